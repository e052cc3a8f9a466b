package com.netease.pris.book.formats.html2;

import com.netease.pris.book.core.entity.EntityLoader;
import com.netease.pris.book.core.markup.MarkupListener;
import com.netease.pris.book.core.markup.MarkupParser;
import com.netease.pris.book.core.markup.TagAttributes;
import com.netease.pris.book.formats.html.HtmlParser;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.TextBlock;
import com.netease.pris.book.natives.NEFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;

public class HtmlBookParser implements MarkupListener {
    // Conversion codes, indexed by tag id
    private final byte[] tagMap = new byte[37];

    {
        tagMap[6] = 31;  // h1
        tagMap[7] = 32;  // h2
        tagMap[8] = 33;  // h3
        tagMap[9] = 34;  // h4
        tagMap[10] = 35; // h5
        tagMap[11] = 36; // h6
        tagMap[13] = 28; // b
        tagMap[27] = 19; // sub
        tagMap[28] = 20; // sup
        tagMap[26] = 22; // s
        tagMap[29] = 9;  // pre
        tagMap[31] = 17; // em
        tagMap[32] = 29; // def
        tagMap[33] = 12; // cite
        tagMap[30] = 21; // code
        tagMap[16] = 18; // strong
        tagMap[14] = 27; // i
    }

    // -----------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------
    private NEFile                          sourceFile;
    private HashMap<String, char[]>         entityCache;
    protected final CharsetDecoder          decoder;

    private boolean                         inTitle;
    private boolean                         inHead;
    private boolean                         inBody;
    BookContent                             document;
    StringBuilder                           textBuffer;
    boolean                                 textSeen;
    private ParsedBookInfo                bookContext;

    private final char[]                    spaceChars = { ' ' };

    private String                          linkAttribute = "href";

    // this holds the current element in the document we're processing
    TextBlock currentElement;

    private boolean                         inAnchor = false;
    private int                             depth = 0;
    private byte[]                          tagBuffer = new byte[10];
    private byte                            lastTag = 0;

    public HtmlBookParser(ParsedBookInfo bookContext, String htmlPath) throws UnsupportedEncodingException {
        this.bookContext = bookContext;

        try {
            // To start with, we have not see the body tag yet.
            inBody = false;
            textSeen = false;

            document = new BookContent();
            this.textBuffer = new StringBuilder();

            sourceFile = NEFile.createFileByPath(htmlPath);
            this.decoder = createDecoder();
        } catch (UnsupportedCharsetException e) {
            throw new UnsupportedEncodingException(e.getMessage());
        }
    }

    protected final CharsetDecoder createDecoder() throws UnsupportedEncodingException {
        final Charset dec_charset = Charset.forName(bookContext.getEncoding());
        return dec_charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
    }

    // -----------------------------------------------------------------------
    // public methods
    // -----------------------------------------------------------------------
    public BookContent parse() throws IOException {
        final boolean isOK = MarkupParser.parse(this, openStream());
        return !isOK ? null : document;
    }

    public InputStream openStream() throws IOException {
        return sourceFile.getInputStream();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEnd() {
    }

    /**
     * Called with a run of plain text from the markup.
     * 
     * @param bytes the text.
     * @param offset the starting offset in the text.
     * @param length the length of the text.
     */
    @Override
    public void onText(final byte[] bytes, final int offset, final int length) {
        try {
            // Trim leading spaces
            int i = 0;
            while (i < length) {
                switch (bytes[offset + i]) {
                case '\b':
                case '\r':
                case '\n':
                case '\f':
                case '\t':
                case '\u000b':
                case ' ':
                    ++i;
                    continue;
                }
                break;
            }

            final int newOffset = offset + i;
            final int newLength = length - i;

            if (newLength <= 0) {
                return;
            }

            // We are trying to retrieve the title
            if (inTitle) {
                String title = new String(bytes, newOffset, newLength, this.bookContext.getEncoding());
                this.bookContext.setTitle(title);
            }
            else if (inBody) {
                textSeen = true;
                String content = new String(bytes, newOffset, newLength, this.bookContext.getEncoding());
                textBuffer.append(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEntity(final String name) {
        if (entityCache == null) {
            entityCache = new HashMap<String, char[]>(EntityLoader.load(HtmlParser.emptyTagList()));
        }
        char[] chars = entityCache.get(name);
        if (chars == null) {
            if (name.length() > 0 && name.charAt(0) == '#') {
                try {
                    int value = name.charAt(1) == 'x' ? Integer.parseInt(name.substring(2), 16) : Integer
                            .parseInt(name.substring(1));
                    chars = new char[] { (char) value };
                } catch (NumberFormatException e) {
                }
            }
            if (chars == null) {
                chars = new char[0];
            }
            entityCache.put(name, chars);
        }
        if (inBody) {
            textBuffer.append(chars);
        }
    }

    private void flushStartElement(byte type) {
        // Add any pending text to the document first, then start a new
        // TextBlock of the given type.
        if (textBuffer.length() > 0) {
            if (currentElement == null) {
                currentElement = new TextBlock(null);
                currentElement.setType(type);
            }

            // Set the text for the element

            // Add the element to the document
            currentElement.setText(textBuffer.toString().replaceAll("(\n|\t)", ""));
            document.addChapter(currentElement);

            // reset the textBuffer
            textBuffer.setLength(0);

            currentElement = null;

        }

        if (currentElement == null) {
            currentElement = new TextBlock(null);
        }
        currentElement.setType(type);
    }

    /**
     * Close out and record the pending text as an element of the given type
     * and reset the text buffer.
     * 
     * @param type the element type
     */
    private void flushElement(byte type) {
        // add the text element
        if (textBuffer.length() > 0) {
            if (currentElement == null) {
                currentElement = new TextBlock(null);
                currentElement.setType(type);
            }

            // Set the text for the element

            // Add the element to the document
            currentElement.setText(textBuffer.toString().replaceAll("(\n|\t)", ""));
            document.addChapter(currentElement);
            // reset the textBuffer
            textBuffer.setLength(0);

            // reset the current element
            currentElement = null;
        }
    }

    @Override
    public final void onEndTag(final String tag) {
        final byte id = HtmlTags.tagId(tag);
        handleEndTag(id);
    }

    public void handleEndTag(final byte id) {
        switch (id) {
            case 3: // /body
                flushElement((byte) 0);
                inBody = false;
                break;
    
            case 4: // /title
                inTitle = false;
                break;
    
            case 5: // p
                flushElement((byte) 0);
                break;
    
            case 6: // h1
            case 7: // h2
            case 8: // h3
            case 9: // h4
            case 10: // h5
            case 11: // h6
            case 29: // pre
                flushElement((byte) 33);
                break;
    
            case 18: // script
            case 22: // select
            case 25: // style
                textBuffer.setLength(0);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStartTag(final String tag, final int length,
        final TagAttributes atts) {
        final byte id = HtmlTags.tagId(tag);
        handleStartTag(id, length, atts);
    }

    public void handleStartTag(final byte id, final int length,
            final TagAttributes atts) {
        switch (id) {

            case 3: // body
                inBody = true;
                break;
    
            case 4: // title
                inTitle = true;
                break;
    
            case 5: // p
                flushStartElement((byte) 0);
                break;
            case 6: // h1
            case 7: // h2
            case 8: // h3
            case 9: // h4
            case 10: // h5
            case 11: // h6
                flushStartElement((byte) 33);
                break;
    
            case 18: // script
            case 22: // select
            case 25: // style
                flushStartElement((byte) 0);
                break;
            default:
                break;
        }
    }
}
