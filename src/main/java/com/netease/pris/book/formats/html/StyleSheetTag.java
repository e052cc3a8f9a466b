/*
 * Loads an external CSS file named by a link element and adds its rules to the document's left
 * metrics on HtmlBookParser. Only links with type exactly "text/css", rel exactly "stylesheet" and
 * a non-blank href are followed, and the href is URL-decoded and resolved against baseDir. Any
 * failure while opening or reading is printed and skipped, so parsing continues without those
 * rules.
 */
package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.core.filesystem.FileUtils;
import com.netease.pris.book.formats.url.UrlUtils;
import com.netease.pris.book.natives.NEFile;

import java.io.IOException;
import java.io.InputStream;

public class StyleSheetTag extends ElementHandler
{
    @Override
    protected void onEnd(HtmlBookParser parser) {
    }

    @Override
    protected void onStart(HtmlBookParser parser, XmlAttributes attributes, String tag) {
        String type = attributes.getValue("type");
        // Comparisons are exact and case-sensitive, so rel="Stylesheet" is not loaded.
        if(type != null && type.equals("text/css")){
            String rel = attributes.getValue("rel");
            if(rel != null && rel.equals("stylesheet")){
                String hrf = attributes.getValue("href");
                if(hrf != null && hrf.trim().length() != 0){
                    InputStream stream = null;
                    try {
                        String href = UrlUtils.urlDecode(hrf);
                        NEFile file = NEFile.createFileByPath(FileUtils.resolvePath(parser.baseDir + href));
                        stream = file.getInputStream();
                        String str = readStream(stream);
                        parser.document.getLeftMetrics().addRules(str.trim());
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        // The stream is closed in finally, whether or not reading succeeded.
                        if(stream != null){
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
    /**
     * Reads the stream in 4096-byte chunks until read returns -1, and decodes each chunk with the
     * platform default charset.
     */
    public String readStream(InputStream inStream) throws IOException {
        StringBuffer sb = new StringBuffer();
        byte[] buffer = new byte[4096];
        int len = 0;
        while((len = inStream.read(buffer)) != -1){
            sb.append(new String(buffer, 0, len));
        }
        return sb.toString();
    }

}
