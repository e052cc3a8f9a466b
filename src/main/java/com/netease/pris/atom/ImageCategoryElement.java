/*
 * Represents one image of a pris:image_category element. It exposes the a_href link in raw,
 * decrypted, Base64 and resized forms, and turns an optional pris:exif child into caption text.
 */
package com.netease.pris.atom;

import com.netease.pris.template.ArticleTemplate;
import com.netease.pris.template.ImageUrls;
import com.netease.xml.AtomElement;

public class ImageCategoryElement extends AtomElement {
    public ExifElement exifElement;
    int seq;

    public ImageCategoryElement() {
        super("pris:image_category");
    }
    
    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    public AtomElement createChild(String qname, String value) {
        AtomElement ae = new AtomElement(qname);
        if (qname != null) {
            if (qname.equals("pris:exif")) {
                exifElement = new ExifElement();
                ae = exifElement;
            }
        }

        if (value != null) {
            ae.setText(value);
        }

        return addChild(ae);
    }

    public boolean hasExif() {
        return exifElement != null;
    }

    public final String getDecodedLink() {
        return ImageUrls.decryptAes(getAttribute("a_href"));
    }

    public final String getDecodedAltLink() {
        return ImageUrls.encodeBase64(getAttribute("a_href"));
    }

    /**
     * Uses the seq field set by setSeq, not the seq attribute that getSeq reads, which defaults to
     * -1 when absent.
     */
    public final String getLocalizedLink() {
        return ArticleTemplate.resizeByPercent(getAttribute("a_href"), seq);
    }

    public final String getHref() {
        return getAttribute("a_href");
    }

    public final int getSeq() {
        return getIntAttribute("seq", -1);
    }

    /**
     * Empty when there is no exif child.
     */
    public String getExifText() {
        final StringBuilder sb = new StringBuilder();
        if (hasExif()) {
            sb.append(exifElement.getCaption());
        }
        return sb.toString();
    }
}
