/*
 * Loads external CSS from link elements. A link is used only if its type is absent or text/css and
 * its rel is exactly "stylesheet". Its href is resolved against the parser's baseDir, the file is
 * read whole, and its rules are added to the book's left region. Any failure is printed and
 * swallowed so the HTML parse continues.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.core.filesystem.FileUtils;
import com.netease.pris.book.formats.url.UrlUtils;
import com.netease.pris.book.natives.NEFile;

import java.io.IOException;
import java.io.InputStream;

public class StylesheetTag extends HtmlParserHandler {

    @Override
    protected void startTag(HtmlParser pHtmlParser, XmlAttributes pAtts, String pName) {
        String type = pAtts.getValue("type");
        // type is trimmed and compared ignoring case, but rel is compared exactly, so "Stylesheet"
        // or " stylesheet" is skipped.
        if (type == null || type.trim().equalsIgnoreCase("text/css")) {
            String rel = pAtts.getValue("rel");
            if (rel != null && rel.equals("stylesheet")) {
                String href = pAtts.getValue("href");
                if (href != null && href.trim().length() != 0) {
                    InputStream stream = null;
                    try {
                        // Decoded before baseDir is prefixed, e.g. href "css/a%20b.css" becomes
                        // baseDir + "css/a b.css" and is then converted to a file path.
                        href = UrlUtils.urlDecode(href);
                        href = pHtmlParser.baseDir + href;
                        href = FileUtils.toFilePath(href);
                        stream = NEFile.createFileByPath(href).getInputStream();
                        String text = readAll(stream).trim();
                        pHtmlParser.book.getLeftRegion().addRules(text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closed in finally whether or not reading or rule parsing threw.
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void endTag(HtmlParser pHtmlParser) {
    }

    /**
     * Reads 4096-byte chunks until read returns -1; each chunk is turned into a String with the
     * platform default charset.
     */
    public String readAll(InputStream pStream) throws IOException {
        StringBuffer buff = new StringBuffer();
        byte[] buffer = new byte[4096];
        while (true) {
            int read = pStream.read(buffer);
            if (read == -1) {
                break;
            }
            buff.append(new String(buffer, 0, read));
        }
        return buff.toString();
    }
}
