/*
 * Buffers a whole stream, decodes it to one string and walks that string once, calling the
 * subclass's startElement, endElement and characters in document order; as soon as either element
 * callback returns true, the walk ends with no further callback. Text between tags collects in a
 * buffer and is flushed, with entities replaced, before each tag or CDATA block, so one characters
 * call carries one run of text. Comments, doctypes and processing instructions are dropped. In
 * lenient mode a stack of open lower-cased names lets an end tag close the elements left open
 * inside it, and whatever is still open at the end is closed innermost first.
 */
package com.netease.pris.book.core.xml;

import com.netease.pris.book.natives.NEFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an XML or HTML file and hands its tags and text to the subclass: startElement and
 * endElement (either returns true to stop reading) and characters. The text is decoded by the
 * charset its XML declaration or meta tag names (UTF-8 when none), and entities are replaced. A
 * lenient parser also closes the HTML elements that have no end tag (br, img, ...) and the ones an
 * end tag of an outer element leaves open. The text inside an ignored tag is skipped.
 */
public abstract class ParserBase {

    /**
     * In lenient mode these names get an endElement right after their startElement, even without
     * "/>".
     */
    private static final List<String> VOID_TAGS = Arrays.asList("br", "img", "hr", "meta", "link",
            "input", "area", "base", "col", "param", "embed", "source", "wbr");

    /**
     * Only these names are replaced by unescape; any other named entity stays as literal text.
     */
    private static final HashMap<String, Character> ENTITIES = new HashMap<String, Character>();

    static {
        ENTITIES.put("amp", '&');
        ENTITIES.put("lt", '<');
        ENTITIES.put("gt", '>');
        ENTITIES.put("quot", '"');
        ENTITIES.put("apos", '\'');
        ENTITIES.put("nbsp", '\u00a0');
        ENTITIES.put("copy", '\u00a9');
        ENTITIES.put("reg", '\u00ae');
        ENTITIES.put("hellip", '\u2026');
        ENTITIES.put("mdash", '\u2014');
        ENTITIES.put("ndash", '\u2013');
        ENTITIES.put("lsquo", '\u2018');
        ENTITIES.put("rsquo", '\u2019');
        ENTITIES.put("ldquo", '\u201c');
        ENTITIES.put("rdquo", '\u201d');
        ENTITIES.put("middot", '\u00b7');
        ENTITIES.put("bull", '\u2022');
        ENTITIES.put("times", '\u00d7');
        ENTITIES.put("emsp", '\u2003');
        ENTITIES.put("ensp", '\u2002');
        ENTITIES.put("thinsp", '\u2009');
    }

    /**
     * For a self-closing or void tag, endElement with the same name follows right after this call.
     */
    public abstract boolean startElement(String name, XmlAttributes attributes);

    public abstract boolean endElement(String name);

    /**
     * whiteSpace is true when every char is whitespace, which includes an empty run such as an
     * empty CDATA block.
     */
    public abstract void characters(char[] ch, int start, int length, boolean whiteSpace);

    /** Tags whose content is skipped, e.g. script. */
    public abstract List<String> getIgnoredTags();

    public abstract boolean isValid();

    /** True for HTML, which may leave elements unclosed. */
    public abstract boolean isLenient();

    /** Reads the file; false when it cannot be read. */
    public boolean readFile(NEFile file) {
        // A null file counts as a failure; an I/O error is printed and also gives false, and the
        // stream is closed in every case.
        if (file == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = file.getInputStream();
            return read(in);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    /** The value of the attribute name, or of fallback when the tag has no name attribute. */
    public String getAttribute(XmlAttributes attributes, String name, String fallback) {
        String value = attributes.getValue(name);
        // The fallback name is tried only when the first attribute is absent, not when its value
        // is empty.
        if (value == null && fallback != null) {
            value = attributes.getValue(fallback);
        }
        return value;
    }

    public boolean checkFile(NEFile file) {
        return readFile(file);
    }

    /**
     * The whole input is buffered first because the charset can only be chosen by looking at the
     * bytes; the result is true unless reading throws.
     */
    public boolean read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        parse(decode(out.toByteArray()));
        return true;
    }

    /**
     * Captures the charset name from an XML declaration (encoding="...") or a meta tag
     * (charset=...), quoted or not.
     */
    private static final Pattern ENCODING = Pattern.compile(
            "(?:encoding|charset)\\s*=\\s*[\"']?([A-Za-z0-9_\\-]+)", Pattern.CASE_INSENSITIVE);

    /**
     * A byte-order mark decides the charset and is skipped. Without one, the first 1024 bytes are
     * read as ISO-8859-1, one char per byte, so the ASCII markup is readable whatever the real
     * charset is, and they are searched for a declared name.
     */
    static String decode(byte[] data) {
        int offset = 0;
        String charset = null;
        if (data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf) {
            offset = 3;
            charset = "UTF-8";
        } else if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
            offset = 2;
            charset = "UTF-16LE";
        } else if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
            offset = 2;
            charset = "UTF-16BE";
        }
        if (charset == null) {
            String head = new String(data, 0, Math.min(data.length, 1024), java.nio.charset.Charset.forName("ISO-8859-1"));
            // Searching only before <body keeps a charset= in body text from being taken for the
            // declaration; when <body is at index 0 or absent, the whole head is searched.
            int end = head.toLowerCase(Locale.US).indexOf("<body");
            Matcher m = ENCODING.matcher(end > 0 ? head.substring(0, end) : head);
            // For example, <?xml version="1.0" encoding="GBK"?> gives GBK; with no match the text
            // is read as UTF-8.
            charset = m.find() ? m.group(1) : "UTF-8";
        }
        try {
            return new String(data, offset, data.length - offset, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data, offset, data.length - offset, java.nio.charset.Charset.forName("UTF-8"));
        }
    }

    private void parse(String s) {
        List<String> ignored = getIgnoredTags();
        boolean lenient = isLenient();
        // Lower-cased names of open elements, innermost last; filled only in lenient mode or for
        // ignored tags.
        ArrayList<String> open = new ArrayList<String>();
        int n = s.length();
        int i = 0;
        StringBuilder text = new StringBuilder();
        while (i < n) {
            char c = s.charAt(i);
            if (c != '<') {
                // Plain text up to the next '<' is only buffered here; it reaches characters when
                // a later tag, CDATA block or the end flushes it.
                int next = s.indexOf('<', i);
                if (next < 0) {
                    next = n;
                }
                text.append(s, i, next);
                i = next;
                continue;
            }
            if (s.startsWith("<!--", i)) {
                // An unclosed comment swallows the rest of the input.
                int end = s.indexOf("-->", i + 4);
                i = end < 0 ? n : end + 3;
                continue;
            }
            if (s.startsWith("<![CDATA[", i)) {
                int end = s.indexOf("]]>", i + 9);
                int stop = end < 0 ? n : end;
                // Pending text is flushed first, so the CDATA content arrives in its own call, as
                // written and without entity replacement.
                flush(text);
                char[] chars = s.substring(i + 9, stop).toCharArray();
                characters(chars, 0, chars.length, isWhiteSpace(chars));
                i = end < 0 ? n : end + 3;
                continue;
            }
            // Doctypes and processing instructions, <?xml ...?> included, are skipped up to the
            // first '>'.
            if (s.startsWith("<!", i) || s.startsWith("<?", i)) {
                int end = s.indexOf('>', i);
                i = end < 0 ? n : end + 1;
                continue;
            }
            // A '<' not followed by a letter or '/' is kept as text, so "a < b" keeps its '<'; a
            // '<' as the last char falls through to tagEnd, which finds no end, so it also becomes
            // text.
            if (i + 1 < n && !(Character.isLetter(s.charAt(i + 1)) || s.charAt(i + 1) == '/')) {
                text.append(c);
                i++;
                continue;
            }
            // tagEnd skips over quoted attribute values, so a '>' inside one does not end the tag;
            // a tag with no end turns the rest of the input into text.
            int end = tagEnd(s, i + 1);
            if (end < 0) {
                text.append(s, i, n);
                break;
            }
            String body = s.substring(i + 1, end);
            i = end + 1;
            if (body.length() == 0 || !(Character.isLetter(body.charAt(0)) || body.charAt(0) == '/')) {
                text.append('<').append(body).append('>');
                continue;
            }
            flush(text);
            if (body.charAt(0) == '/') {
                // The end tag's name loses surrounding spaces and any prefix, so "</xhtml:p >"
                // gives "p".
                String name = localName(body.substring(1).trim());
                if (lenient) {
                    // An end tag that matches no open element is dropped. One that does match
                    // closes each element opened after it, innermost first: with open [html, body,
                    // p, b], "</body>" calls endElement for b, then p, then body.
                    int index = open.lastIndexOf(name.toLowerCase(Locale.US));
                    if (index < 0) {
                        continue;
                    }
                    for (int k = open.size() - 1; k > index; k--) {
                        if (endElement(open.remove(k))) {
                            return;
                        }
                    }
                    open.remove(index);
                }
                // In strict mode every end tag is passed on as written, matched or not.
                if (endElement(name)) {
                    return;
                }
                continue;
            }
            // For "<br/>" the body "br/" loses its slash before the name and attributes are split.
            boolean empty = body.endsWith("/");
            if (empty) {
                body = body.substring(0, body.length() - 1);
            }
            int k = 0;
            // The name ends at the first whitespace; everything after it is parsed as attributes.
            while (k < body.length() && !Character.isWhitespace(body.charAt(k))) {
                k++;
            }
            String name = localName(body.substring(0, k));
            XmlAttributes attributes = parseAttributes(body.substring(k));
            if (startElement(name, attributes)) {
                return;
            }
            String lower = name.toLowerCase(Locale.US);
            // The void-tag check runs after startElement, so the subclass sees a void tag's start
            // before its implied end.
            if (!empty && lenient && VOID_TAGS.contains(lower)) {
                empty = true;
            }
            if (empty) {
                if (endElement(name)) {
                    return;
                }
            } else if (ignored != null && ignored.contains(lower)) {
                // For an ignored tag the walk jumps to the first "</name" after it, ignoring case,
                // and parses that end tag normally, so endElement still follows; with no end tag,
                // the rest of the input is skipped.
                int close = s.toLowerCase(Locale.US).indexOf("</" + lower, i);
                i = close < 0 ? n : close;
                open.add(lower);
            } else if (lenient) {
                open.add(lower);
            }
        }
        // Trailing text is flushed before the elements still open are closed.
        flush(text);
        if (lenient) {
            // Elements still open are closed innermost first, with their lower-cased names.
            for (int k = open.size() - 1; k >= 0; k--) {
                if (endElement(open.get(k))) {
                    return;
                }
            }
        }
    }

    /**
     * Returns the index of the '>' that ends a tag whose body starts at from, or -1. A quote
     * starts a quoted value only right after '=', so an apostrophe in a bare word does not hide
     * the '>'; in href="x>y" the inner '>' is skipped.
     */
    private static int tagEnd(String s, int from) {
        char quote = 0;
        char last = 0;
        for (int i = from; i < s.length(); i++) {
            char c = s.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if ((c == '"' || c == '\'') && last == '=') {
                quote = c;
            } else if (c == '>') {
                return i;
            }
            // last holds the previous non-whitespace char, so "= \"" with spaces still starts a
            // quote.
            if (!Character.isWhitespace(c)) {
                last = c;
            }
        }
        return -1;
    }

    /** Drops a namespace prefix, so "xhtml:p" gives "p". */
    private static String localName(String name) {
        // Only the first colon counts, so "a:b:c" gives "b:c".
        int index = name.indexOf(':');
        return index >= 0 ? name.substring(index + 1) : name;
    }

    /**
     * Splits name=value pairs whose values are double-quoted, single-quoted, bare up to whitespace
     * or missing (giving ""), and replaces the entities in each value; for example, ` id=a class =
     * "b c" hidden` gives id=a, class=b c and hidden="".
     */
    private static XmlAttributes parseAttributes(String s) {
        XmlAttributes attributes = new XmlAttributes();
        int n = s.length();
        int i = 0;
        while (i < n) {
            while (i < n && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            int start = i;
            while (i < n && s.charAt(i) != '=' && !Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            // A stray '=' with no name before it is stepped over one char at a time.
            if (start == i) {
                i++;
                continue;
            }
            String name = s.substring(start, i);
            while (i < n && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            String value = "";
            if (i < n && s.charAt(i) == '=') {
                i++;
                while (i < n && Character.isWhitespace(s.charAt(i))) {
                    i++;
                }
                if (i < n && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
                    char quote = s.charAt(i);
                    int end = s.indexOf(quote, i + 1);
                    // An unclosed quote takes the rest of the tag body as the value.
                    if (end < 0) {
                        end = n;
                    }
                    value = s.substring(i + 1, end);
                    i = end + 1;
                } else {
                    start = i;
                    while (i < n && !Character.isWhitespace(s.charAt(i))) {
                        i++;
                    }
                    value = s.substring(start, i);
                }
            }
            attributes.add(name, unescape(value));
        }
        return attributes;
    }

    /**
     * An empty buffer produces no call, so plain text never yields an empty characters call; the
     * buffer is cleared before the callback runs.
     */
    private void flush(StringBuilder text) {
        if (text.length() > 0) {
            char[] chars = unescape(text.toString()).toCharArray();
            text.setLength(0);
            characters(chars, 0, chars.length, isWhiteSpace(chars));
        }
    }

    /**
     * An empty array counts as whitespace.
     */
    private static boolean isWhiteSpace(char[] chars) {
        for (char c : chars) {
            if (!Character.isWhitespace(c)) {
                return false;
            }
        }
        return true;
    }

    /** Replaces the entities of a text, e.g. "&amp;lt;" gives "&lt;" and "&#20013;" gives its char. */
    public static String unescape(String s) {
        // With no '&', the same string is returned without copying.
        int amp = s.indexOf('&');
        if (amp < 0) {
            return s;
        }
        StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (amp >= 0) {
            out.append(s, i, amp);
            // An entity is replaced only when a ';' follows with 1 to 9 chars between; otherwise
            // the '&' is kept as text and scanning resumes just after it.
            int semi = s.indexOf(';', amp);
            Character value = null;
            if (semi > amp + 1 && semi - amp <= 10) {
                String name = s.substring(amp + 1, semi);
                if (name.charAt(0) == '#') {
                    try {
                        // "&#x4E2D;" is read as hex and "&#20013;" as decimal, giving the same
                        // code 20013.
                        int code = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X')
                                ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
                        // Codes above 0xFFFF need a surrogate pair, so they are appended as a code
                        // point instead of being cast to one char; &#128512; becomes two chars.
                        if (code > 0xffff) {
                            out.appendCodePoint(code);
                            i = semi + 1;
                            amp = s.indexOf('&', i);
                            continue;
                        }
                        value = (char) code;
                    } catch (NumberFormatException e) {
                        value = null;
                    }
                } else {
                    value = ENTITIES.get(name);
                }
            }
            if (value != null) {
                out.append(value.charValue());
                i = semi + 1;
            } else {
                out.append('&');
                i = amp + 1;
            }
            amp = s.indexOf('&', i);
        }
        // Copies whatever follows the last handled reference.
        out.append(s, i, s.length());
        return out.toString();
    }
}
