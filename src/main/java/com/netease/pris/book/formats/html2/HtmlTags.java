/*
 * Keeps one static table from tag names to byte ids and resolves names through it, first by the
 * exact spelling and then in lower case. Misses are written back into the same table, so a new
 * spelling costs at most two lookups the first time and one afterwards.
 */
package com.netease.pris.book.formats.html2;

import java.util.HashMap;

/**
 * Maps HTML tag names to numeric tag ids.
 */
public final class HtmlTags {
    private final static HashMap<String, Byte>  tagIds         = new HashMap<String, Byte>(256, 0.2f);

    /**
     * Boxed id 0, handed out for every name the table does not know.
     */
    private final static Byte                   unknownTagId;
    static {
        tagIds.put("unknown", (byte) 0);
        unknownTagId = tagIds.get("unknown");
        tagIds.put("html", (byte) 1);
        tagIds.put("head", (byte) 2);
        tagIds.put("body", (byte) 3);
        tagIds.put("title", (byte) 4);
        tagIds.put("p", (byte) 5);
        tagIds.put("h1", (byte) 6);
        tagIds.put("h2", (byte) 7);
        tagIds.put("h3", (byte) 8);
        tagIds.put("h4", (byte) 9);
        tagIds.put("h5", (byte) 10);
        tagIds.put("h6", (byte) 11);
        tagIds.put("a", (byte) 12);
        tagIds.put("b", (byte) 13);
        tagIds.put("i", (byte) 14);
        tagIds.put("br", (byte) 15);
        tagIds.put("strong", (byte) 16);
        tagIds.put("img", (byte) 17);
        tagIds.put("script", (byte) 18);
        tagIds.put("ol", (byte) 19);
        tagIds.put("ul", (byte) 20);
        tagIds.put("li", (byte) 21);
        tagIds.put("select", (byte) 22);
        tagIds.put("tr", (byte) 24);
        tagIds.put("style", (byte) 25);
        tagIds.put("s", (byte) 26);
        tagIds.put("sub", (byte) 27);
        tagIds.put("sup", (byte) 28);
        tagIds.put("pre", (byte) 29);
        tagIds.put("code", (byte) 30);
        tagIds.put("em", (byte) 31);
        tagIds.put("def", (byte) 32);
        tagIds.put("cite", (byte) 33);
        tagIds.put("hr", (byte) 34);
        tagIds.put("guide", (byte) 36);
        tagIds.put("reference", (byte) 35);
    };

    /**
     * Looks up the id of a tag; names not in the table map to the unknown id.
     * Each spelling looked up is cached.
     */
    public static byte tagId(final String tag) {
        final HashMap<String, Byte> map = tagIds;
        Byte obj = map.get(tag);
        if (null == obj) {
            // The exact spelling missed, so the lower-case form is tried: "P" finds 5, and "P"
            // itself is then stored with 5.
            final String lowersKey = tag.toLowerCase().intern();
            obj = map.get(lowersKey);
            if (null == obj) {
                obj = unknownTagId;
                // An unknown name is cached as id 0 under its lower-case form as well, so "Foo"
                // and "foo" both map to 0 afterwards.
                map.put(lowersKey, obj);
            }
            // Add the search case to the map.
            map.put(tag, obj);
        }
        return obj;
    }
}
