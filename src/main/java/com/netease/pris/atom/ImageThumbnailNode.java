/*
 * Wraps a "pris:image_thumbnail" element, exposing its href attribute and reading its width and
 * height attributes as ints with 0 passed as the default.
 */
package com.netease.pris.atom;

import com.netease.xml.AtomElement;

public class ImageThumbnailNode extends AtomElement
{
    public ImageThumbnailNode()
    {
        super("pris:image_thumbnail");
    }

    public final String getHref()
    {
        return getAttribute("href");
    }
    
    public int getWidth() {
        return getIntAttribute("width", 0);
    }
    
    public int getHeight() {
        return getIntAttribute("height",0);
    }
}
