/*
 * Holds the caption data of a pris:exif element, tracking its title and subtitle children and
 * collecting every info child in order. getCaption joins the non-empty title and subtitle into one
 * text.
 */
package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.xml.AtomElement;

import java.util.LinkedList;

public class ExifElement extends AtomElement {
    AtomElement titleElement;
    AtomElement subtitleElement;
    LinkedList<AtomElement> infoList;

    public ExifElement() {
        super("pris:exif");
    }

    @Override
    public AtomElement createChild(String qname, String value) {
        AtomElement ae = new AtomElement(qname);
        if (!TextUtils.isEmpty(qname)) {
            switch (qname.charAt(0)) {
                case 'i':
                    if (qname.equals("info")) {
                        addInfo(ae);
                    }
                    break;
                case 's':
                    if (qname.equals("subtitle")) {
                        subtitleElement = ae;
                    }
                    break;
                case 't':
                    if (qname.equals("title")) {
                        titleElement = ae;
                    }
                    break;
            }
        }

        if (value != null) {
            ae.setText(value);
        }

        return addChild(ae);
    }

    private void addInfo(AtomElement ae) {
        // The info list is created on the first info child, so it stays null when there is none.
        if (infoList == null) {
            infoList = new LinkedList<AtomElement>();
        }

        infoList.add(ae);
    }

    public boolean hasTitle() {
        return titleElement != null;
    }

    public boolean hasSubtitle() {
        return subtitleElement != null;
    }

    public String getTitle() {
        return hasTitle() ? titleElement.getText() : null;
    }

    public String getSubtitle() {
        return hasSubtitle() ? subtitleElement.getText() : null;
    }

    // Title and subtitle, one per line, without a trailing newline.
    public String getCaption() {
        final StringBuilder sb = new StringBuilder();
        if (hasTitle() && !TextUtils.isEmpty(getTitle())) {
            sb.append(getTitle());
            sb.append("\n");
        }
        if (hasSubtitle() && !TextUtils.isEmpty(getSubtitle())) {
            sb.append(getSubtitle());
            sb.append("\n");
        }
        // Every non-empty part ends with a newline, so dropping the last character removes the
        // trailing one. For title "Sunset" and subtitle "f/2.8" the result is "Sunset\nf/2.8", and
        // with neither it is "".
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

}
