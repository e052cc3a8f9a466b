package com.netease.pris.book.formats.html;

import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.core.xml.ParserBase;
import com.netease.pris.book.formats.url.UrlUtils;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.CharInfo;
import com.netease.pris.book.model.BookNameRange;
import com.netease.pris.book.model.TextBlock;
import com.netease.pris.book.natives.NEFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlParser extends ParserBase
{
    private static final HashMap<String, HtmlParserHandler> handlers = new HashMap<String, HtmlParserHandler>();

    private static ArrayList<String> ids = new ArrayList<String>();

    String baseDir;
    boolean inBody;
    boolean inElement;
    boolean textStarted;
    boolean pageBreak;
    BookContent book;
    StringBuilder text;
    TextBlock currentParagraph;

    boolean hasPendingIds;
    Vector<Integer> pendingStarts;
    Vector<String> pendingNames;

    public static HtmlParserHandler registerHandler(String tag, HtmlParserHandler handler) {
        HtmlParserHandler old = handlers.get(tag);
        handlers.put(tag, handler);
        return old;
    }

    public static void initHandlers() {
        if (!handlers.isEmpty()) {
            return;
        }

        registerHandler("body", new BodyTag());
        registerHandler("script", new ScriptTag());
        registerHandler("style", new TextFlushTag());
        registerHandler("p", new BoldTag());
        registerHandler("h1", new SpanTag((byte) 31));
        registerHandler("h2", new SpanTag((byte) 32));
        registerHandler("h3", new SpanTag((byte) 33));
        registerHandler("h4", new SpanTag((byte) 34));
        registerHandler("h5", new SpanTag((byte) 35));
        registerHandler("h6", new SpanTag((byte) 36));
        registerHandler("li", new BulletTag());
        registerHandler("a", new AnchorTag());
        registerHandler("img", new HtmlParserImageTag(null, "src"));
        registerHandler("image", new HtmlParserImageTag("http://www.w3.org/1999/xlink", "href"));
        registerHandler("object", new HtmlParserImageTag(null, "data"));
        registerHandler("br", new BreakTag());
        registerHandler("div", new DivTag());
        registerHandler("dt", new BoldTag());
        registerHandler("link", new StylesheetTag());
        registerHandler("td", new BoldTag());
        registerHandler("th", new BoldTag());
        registerHandler("span", new MarkHandler());
    }

    public BookContent parse(NEFile file) {
        initHandlers();

        BookContent document = null;
        inBody = true;
        inElement = false;
        text = new StringBuilder();
        book = new BookContent();

        pendingStarts = new Vector<Integer>();
        pendingNames = new Vector<String>();

        currentParagraph = null;

        baseDir = UrlUtils.getParentPath(file);

        if (readFile(file)) {
            addAllBookTitleMarks();
            document = book;
        }

        return document;
    }

    @Override
    public boolean startElement(String tag, XmlAttributes attributes) {
        String note = attributes.getValue("id");
        if (note != null) {
            if (currentParagraph != null) {
                currentParagraph.setNote(note);
            }
        }

        HtmlParserHandler handler = handlers.get(tag.toLowerCase());
        if (handler != null) {
            handler.startTag(this, attributes, tag);
        }

        return false;
    }

    @Override
    public boolean endElement(String tag) {
        tag = tag.toLowerCase();
        HtmlParserHandler handler = handlers.get(tag);
        if (handler != null) {
            handler.endTag(this);
        }

        return false;
    }

    @Override
    public void characters(char[] ch, int start, int length, boolean ignorableWhitespace) {
        if (inBody && ignorableWhitespace) {
            int current = 0;
            while (current < length) {
                switch (ch[start + current]) {
                    case '\b':
                    case '\t':
                    case '\n':
                    case '\u000b':
                    case '\f':
                    case '\r':
                    case ' ':
                        ++current;
                        continue;
                    default:
                        break;
                }
                break;
            }
            start += current;
            length -= current;
        }

        if (length > 0) {
            if (inElement && !textStarted) {
                textStarted = true;
            }

            if (textStarted) {
                String content = new String(ch, start, length);
                text.append(content.replaceAll("\\s+", " "));
            }
        }
    }

    public static List<String> emptyTagList() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getIgnoredTags() {
        return emptyTagList();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isLenient() {
        return true;
    }

    private void addAllBookTitleMarks() {
        if (book == null || book.getChapterCount() == 0) {
            return;
        }

        for (int i = 0; i < book.getChapterCount(); i++) {
            TextBlock chapter = book.getChapter(i);
            addBookTitleMarks(chapter);
        }
    }

    private void addBookTitleMarks(TextBlock chapter) {
        if (chapter == null || chapter.getText() == null) {
            return;
        }

        Matcher matcher = Pattern.compile("(?<=\u300a)([^\u300a\u300b]+)(?=\u300b)").matcher(chapter.getText());
        int chapterChars = chapter.getCharListSize();
        while (matcher.find()) {
            int current = 0;
            int keywordStart = 0;
            int keywordEnd = 0;
            int from = matcher.start();
            int to = matcher.end();
            while (current < chapterChars) {
                CharInfo charInfo = chapter.getChar(current);
                if (charInfo != null && charInfo.isDisplayable()) {
                    --from;
                    --to;
                    if (from == -1) {
                        keywordStart = current;
                    }
                    if (to == 0) {
                        keywordEnd = current + 1;
                        break;
                    }
                }
                ++current;
            }
            if (matcher.group() != null && keywordEnd >= keywordStart) {
                BookNameRange bookName = new BookNameRange(matcher.group(), chapter.index, keywordStart, keywordEnd);
                book.addBookName(bookName);
            }
        }
    }

}
