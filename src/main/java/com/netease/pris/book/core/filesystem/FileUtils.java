package com.netease.pris.book.core.filesystem;

import java.util.ArrayList;

/**
 * Path helpers for the files of a book, which may lie inside an archive ("a.epub:OEBPS/x.html").
 */
public class FileUtils {

    /**
     * Folds the "." and ".." parts of the path after its archive separator, so
     * "a.epub:OEBPS/text/../images/p.jpg" gives "a.epub:OEBPS/images/p.jpg".
     */
    public static String resolvePath(String path) {
        if (path == null) {
            return null;
        }
        int colon = path.lastIndexOf(':');
        String prefix = colon >= 0 ? path.substring(0, colon + 1) : "";
        String rest = colon >= 0 ? path.substring(colon + 1) : path;
        boolean absolute = rest.startsWith("/");
        ArrayList<String> parts = new ArrayList<String>();
        for (String part : rest.split("/")) {
            if (part.length() == 0 || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                if (!parts.isEmpty() && !parts.get(parts.size() - 1).equals("..")) {
                    parts.remove(parts.size() - 1);
                } else if (!absolute && prefix.length() == 0) {
                    parts.add(part);
                }
                continue;
            }
            parts.add(part);
        }
        StringBuilder sb = new StringBuilder(prefix);
        if (absolute) {
            sb.append('/');
        }
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(parts.get(i));
        }
        return sb.toString();
    }

    /** The path of a file named by a link: its fragment dropped and its parts folded. */
    public static String toFilePath(String href) {
        if (href == null) {
            return null;
        }
        int index = href.indexOf('#');
        return resolvePath(index >= 0 ? href.substring(0, index) : href);
    }
}
