/*
 * Reads the whole stream into memory, then scans the bytes once. textStart marks where the pending
 * text run begins, and each entity or '<' first hands that run to the listener. An entity is
 * recognised only as '&', a name of 1 to 10 bytes and ';'; anything else leaves the '&' as plain
 * text. Tag names are lowercased, and attribute keys and values are taken byte for byte, with no
 * entity handling. An unclosed comment or tag swallows the rest of the file.
 */
package com.netease.pris.book.core.markup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Splits an HTML file, byte by byte, into tags, text and entities for a MarkupListener. Comments,
 * declarations and processing instructions are skipped. The text stays in the file's bytes, so
 * the listener decodes it in the book's encoding.
 */
public class MarkupParser {

    /** Reads the stream to its end and closes it; false when it cannot be read. */
    public static boolean parse(MarkupListener listener, InputStream in) {
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            // Returning here comes before onStart, so a read failure gives the listener no
            // callbacks at all.
            return false;
        } finally {
            // The stream is closed both after a full read and after a failure.
            try {
                in.close();
            } catch (IOException e) {
                // ignored
            }
        }
        listener.onStart();
        int n = data.length;
        int i = 0;
        // Bytes from textStart up to i are text that has not yet been reported.
        int textStart = 0;
        while (i < n) {
            byte b = data[i];
            if (b == '&') {
                int semi = i + 1;
                // The scan stops at ';', '<' or '&', or after 10 name bytes. "&amp;" gives the
                // entity "amp", while in "&&amp;" the first '&' stops at the second and stays as
                // text.
                while (semi < n && semi - i <= 10 && data[semi] != ';' && data[semi] != '<' && data[semi] != '&') {
                    semi++;
                }
                // semi > i + 1 rules out an empty name such as "&;".
                if (semi < n && data[semi] == ';' && semi > i + 1) {
                    text(listener, data, textStart, i);
                    listener.onEntity(ascii(data, i + 1, semi));
                    i = semi + 1;
                    textStart = i;
                    continue;
                }
                // The bare '&' is not flushed and stays part of the current text run.
                i++;
                continue;
            }
            if (b != '<') {
                i++;
                continue;
            }
            // Pending text is reported before any markup so that callbacks keep document order.
            text(listener, data, textStart, i);
            if (startsWith(data, i, "<!--")) {
                int end = indexOf(data, i + 4, "-->");
                // An unclosed comment runs to the end of the data, and a comment produces no
                // callback.
                i = end < 0 ? n : end + 3;
            } else if (i + 1 < n && (data[i + 1] == '!' || data[i + 1] == '?')) {
                int end = indexOf(data, i + 2, ">");
                i = end < 0 ? n : end + 1;
            } else {
                // tagEnd skips any '>' inside a quoted attribute value.
                int end = tagEnd(data, i + 1);
                if (end < 0) {
                    // A tag with no closing '>' drops the rest of the data; it is not reported as
                    // text.
                    i = n;
                } else {
                    tag(listener, data, i + 1, end);
                    i = end + 1;
                }
            }
            // Text starts again right after the markup that was just skipped.
            textStart = i;
        }
        // Trailing text after the last markup is flushed before onEnd.
        text(listener, data, textStart, n);
        listener.onEnd();
        return true;
    }

    private static void text(MarkupListener listener, byte[] data, int start, int end) {
        if (end > start) {
            listener.onText(data, start, end - start);
        }
    }

    private static void tag(MarkupListener listener, byte[] data, int start, int end) {
        // For "</p>" the '/' is skipped so that the name starts at 'p'.
        boolean closing = start < end && data[start] == '/';
        if (closing) {
            start++;
        }
        // For "<br/>" the trailing '/' is cut off, and the tag later gets a matching onEndTag.
        boolean empty = end > start && data[end - 1] == '/';
        if (empty) {
            end--;
        }
        int nameEnd = start;
        while (nameEnd < end && !isSpace(data[nameEnd])) {
            nameEnd++;
        }
        String name = ascii(data, start, nameEnd).toLowerCase();
        // A tag whose name is empty, such as "< p>" or "<>", is dropped with no callback.
        if (name.length() == 0) {
            return;
        }
        if (closing) {
            listener.onEndTag(name);
            return;
        }
        TagAttributes attributes = new TagAttributes();
        int i = nameEnd;
        while (i < end) {
            while (i < end && isSpace(data[i])) {
                i++;
            }
            int keyStart = i;
            while (i < end && data[i] != '=' && !isSpace(data[i])) {
                i++;
            }
            // A byte that cannot start a key, such as a stray '=', is skipped one at a time.
            if (keyStart == i) {
                i++;
                continue;
            }
            String key = ascii(data, keyStart, i);
            while (i < end && isSpace(data[i])) {
                i++;
            }
            // An attribute with no '=' gets an empty value, as in "<input disabled>".
            String value = "";
            if (i < end && data[i] == '=') {
                i++;
                while (i < end && isSpace(data[i])) {
                    i++;
                }
                if (i < end && (data[i] == '"' || data[i] == '\'')) {
                    byte quote = data[i];
                    int valueEnd = i + 1;
                    while (valueEnd < end && data[valueEnd] != quote) {
                        valueEnd++;
                    }
                    value = ascii(data, i + 1, valueEnd);
                    // If the closing quote is missing, the value runs to the end of the tag, and i
                    // moves past end, which ends the loop.
                    i = valueEnd + 1;
                } else {
                    int valueStart = i;
                    while (i < end && !isSpace(data[i])) {
                        i++;
                    }
                    value = ascii(data, valueStart, i);
                }
            }
            attributes.put(key, value);
        }
        // The length passed to the listener is the number of attributes.
        listener.onStartTag(name, attributes.size(), attributes);
        if (empty) {
            listener.onEndTag(name);
        }
    }

    private static int tagEnd(byte[] data, int from) {
        // Holds the open quote byte, or 0 when outside quotes; a '>' counts only when it is not
        // quoted.
        byte quote = 0;
        for (int i = from; i < data.length; i++) {
            byte b = data[i];
            if (quote != 0) {
                if (b == quote) {
                    quote = 0;
                }
            } else if (b == '"' || b == '\'') {
                quote = b;
            } else if (b == '>') {
                return i;
            }
        }
        return -1;
    }

    private static boolean isSpace(byte b) {
        return b == ' ' || b == '\t' || b == '\n' || b == '\r' || b == '\f';
    }

    private static String ascii(byte[] data, int start, int end) {
        // ISO-8859-1 maps each byte to exactly one char, so names and values keep their raw bytes;
        // a multibyte character comes out as several chars. Math.max turns a reversed range into
        // an empty string.
        return new String(data, start, Math.max(0, end - start), java.nio.charset.Charset.forName("ISO-8859-1"));
    }

    private static boolean startsWith(byte[] data, int at, String s) {
        // Checking the length first keeps a match near the end of the data inside the array.
        if (at + s.length() > data.length) {
            return false;
        }
        for (int k = 0; k < s.length(); k++) {
            // Each byte is compared with a char, so this only works for the ASCII patterns used
            // here.
            if (data[at + k] != s.charAt(k)) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(byte[] data, int from, String s) {
        for (int i = from; i + s.length() <= data.length; i++) {
            if (startsWith(data, i, s)) {
                return i;
            }
        }
        return -1;
    }
}
