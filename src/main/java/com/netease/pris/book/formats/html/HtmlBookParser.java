/*
 * Parses one HTML chapter file into a Chapter of styled paragraphs. parse resets the per-run
 * state, creates the Chapter and loads stylesheet rules into its right table. It then calls
 * checkFile, and on success scans every paragraph for titles between 《 and 》. The overridden
 * startElement, endElement and characters methods look up handlers by lowercased tag name. The
 * handlers share this parser's fields, chiefly textBuffer, paragraph, inBody and inText. Each
 * handled start tag pushes one style entry, possibly null, that the matching end tag pops. Text is
 * gathered only once the body has begun.
 */
package com.netease.pris.book.formats.html;

import com.netease.net.cache.CacheManager;
import com.netease.pris.app.PrisApp;
import com.netease.pris.book.core.xml.XmlAttributes;
import com.netease.pris.book.core.xml.ParserBase;
import com.netease.pris.book.formats.html2.TextStyle;
import com.netease.pris.book.formats.html2.DayNightStyle;
import com.netease.pris.book.formats.url.UrlUtils;
import com.netease.pris.book.model.EpubCharInfo;
import com.netease.pris.book.model.Chapter;
import com.netease.pris.book.model.Paragraph;
import com.netease.pris.book.model.BookNameRange;
import com.netease.pris.book.natives.NEFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析流程：解析流程中没有关注html的结构，处理了部分标签
 * 解析的开始是先加载样式表，样式表是手动解析到chapter里的
 * 有部分标签是有专门的handler处理的
 * 段落是单独处理
 * 
 */
public class HtmlBookParser extends ParserBase {

    private static ArrayList<String> nameList = new ArrayList<String>();
    /**
     * When set, characters strips leading whitespace from chunks flagged as whitespace. parse sets
     * it.
     */
    boolean skipLeadingSpace;
    /**
     * Set and cleared by BodyHandler. characters only turns on text gathering while it is true.
     */
    boolean inBody;
    /**
     * While true, characters appends to textBuffer. popElement resets it from the enclosing
     * style's lock flag.
     */
    boolean inText;
    boolean pageBreak;
    boolean parsed;
    /**
     * Text gathered since the last flush. Handlers consume it and empty it.
     */
    StringBuilder textBuffer;
    /**
     * Paragraph under construction. StyleHandler creates it on demand and nulls it after adding it
     * to the chapter.
     */
    Paragraph paragraph;
    /**
     * Chapter of the current run, replaced by each parse call.
     */
    Chapter document;
    /**
     * Parent path of the parsed file, taken from UrlUtils.getParentPath.
     */
    String baseDir, styleName;
    TextStyle[] styles;
    /**
     * Passed to CacheManager.getCssFile to find a cached stylesheet. It stays null with the
     * no-argument constructor.
     */
    String filePath;

    public HtmlBookParser() {
    }

    public HtmlBookParser(String path) {
        filePath = path;
    }

    /**
     * Keyed by lowercase tag name. The instances are reused across parse calls.
     */
    private final HashMap<String, ElementHandler> handlers = new HashMap<String, ElementHandler>();
    /**
     * One entry per handled open tag, holding its merged style or null. currentElement reads the
     * top entry.
     */
    final Stack<DayNightStyle> elementStack = new Stack<DayNightStyle>();

    /** Set the handler for a given tag */
    public ElementHandler registerHandler(String tag, ElementHandler handler) {
        // Replaces any handler for the tag and returns the previous one, or null.
        ElementHandler old = handlers.get(tag);
        handlers.put(tag, handler);
        return old;
    }

    public void initHandlers() {
        // Registration happens once. Later parse calls keep the same instances and any
        // replacements registered since.
        if (!handlers.isEmpty()) {
            return;
        }
        registerHandler("body", new BodyHandler());
        registerHandler("style", new StyleHandler());
        registerHandler("p", new ParagraphTag());
        registerHandler("h1", new BlockStyleTag((byte) 31));
        registerHandler("h2", new BlockStyleTag((byte) 32));
        registerHandler("h3", new BlockStyleTag((byte) 33));
        registerHandler("h4", new BlockStyleTag((byte) 34));
        registerHandler("h5", new BlockStyleTag((byte) 35));
        registerHandler("h6", new BlockStyleTag((byte) 36));
        registerHandler("li", new BlockTag());
        registerHandler("a", new AnchorHandler());
        registerHandler("img", new ImageTag(null, "src"));
        registerHandler("image", new ImageTag("http://www.w3.org/1999/xlink",
                "href"));
        registerHandler("object", new ImageTag(null, "data"));
        registerHandler("br", new BrHandler());
        registerHandler("dt", new ParagraphTag());
        registerHandler("hr", new HrHandler());
        registerHandler("link", new StyleSheetTag());
        registerHandler("td", new ParagraphTag());
        registerHandler("th", new ParagraphTag());
        registerHandler("span", new SpecialTag());

        // b/i/sub/sup 标签共用同一个字体样式处理器
        FontStyleTag fontStyleTag = new FontStyleTag();
        // Sharing one instance works because getResult clears its stored style after every start
        // tag.
        registerHandler("b", fontStyleTag);
        registerHandler("i", fontStyleTag);
        registerHandler("sub", fontStyleTag);
        registerHandler("sup", fontStyleTag);

    }

    /**
     * 依次尝试加载缓存的样式表和指定的样式表，都失败时清空后加载默认样式表
     */
    private void loadStyles() {
        // The sources are exclusive: a cached stylesheet skips the rest, and the two phone files
        // are tried only without it. The clear drops rules the first phone file may have added
        // before the second one failed.
        if (!loadStyleFile()) {
            if (!loadStyleFiles()) {
                document.getRightMetrics().clear();
                loadAssetStyles();
            }
        }
    }

    /**
     * Adds the stylesheet cached for filePath to the right table. Returns false when there is none
     * or reading it throws.
     */
    private boolean loadStyleFile() {
        boolean result = false;
        File dataFile = null;
        dataFile = CacheManager.getCssFile(filePath);
        if (dataFile == null)
            return result;
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(dataFile);
            String dataString = readStream(fs);
            String data = dataString.trim();
            document.getRightMetrics().addRules(data);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fs = null;
            }
        }
        return result;
    }

    /**
     * 加载指定的样式表文件
     * 
     * @return
     */
    private boolean loadStyleFiles() {
        boolean result = true;
        File[] cssFiles = CacheManager.getPhoneCssFiles();
        // Both files are required. Fewer than two entries, or a null entry, fails before anything
        // is read.
        if (cssFiles == null || cssFiles.length < 2) {
            return false;
        }
        if (cssFiles[0] == null || cssFiles[1] == null) {
            return false;
        }

        FileInputStream fs = null;
        try {
            /* 加载第一个样式表 */
            fs = new FileInputStream(cssFiles[0]);
            String dataString = readStream(fs);
            String data = dataString.trim();
            document.getRightMetrics().addRules(data);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fs = null;
            }
        }

        // A failure here returns false after the first file's rules were already added. loadStyles
        // then clears them.
        try {
            /* 加载第二个样式表 */
            fs = new FileInputStream(cssFiles[1]);
            String dataString = readStream(fs);
            String data = dataString.trim();
            document.getRightMetrics().addRules(data);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fs = null;
            }
        }
        return result;
    }

    /**
     * 加载默认的样式表文件
     * 
     * @return
     */
    private boolean loadAssetStyles() {
        // A failure on the first asset is only logged, and loadStyles ignores the return value.
        boolean result = true;
        InputStream fs = null;
        /* 加载phone-jb-fontcolor.css */
        try {
            fs = PrisApp.getInstance().getResources().getAssets()
                    .open("phone-jb-fontcolor.css");
            String dataString = readStream(fs);
            String data = dataString.trim();
            document.getRightMetrics().addRules(data);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fs = null;
            }
        }

        /* 加载phone-jb-iphone5.css */
        try {
            fs = PrisApp.getInstance().getResources().getAssets()
                    .open("phone-jb-iphone5.css");
            String dataString = readStream(fs);
            String data = dataString.trim();
            document.getRightMetrics().addRules(data);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fs = null;
            }
        }
        return result;
    }

    /*
     * read the whole stream into a string
     */
    public String readStream(InputStream instream) throws IOException {
        // Decodes each chunk with the platform default charset and reads to end of stream. Closing
        // the stream is left to the caller.
        StringBuffer sb = new StringBuffer();
        byte[] b = new byte[4096];
        for (int n; (n = instream.read(b)) != -1;) {
            sb.append(new String(b, 0, n));
        }
        return sb.toString();
    }

    public Chapter parse(NEFile file) {
        // The order matters: document must exist before loadStyles adds rules to it.
        initHandlers();
        skipLeadingSpace = true;
        inBody = false;
        if (elementStack != null)
            elementStack.clear();
        textBuffer = new StringBuilder();
        document = new Chapter();
        paragraph = null;
        loadStyles();
        baseDir = UrlUtils.getParentPath(file);
        // Returns null when checkFile fails; otherwise paragraphs are scanned for title marks
        // first.
        if (checkFile(file)) {
            processParagraphs();
            return document;
        } else
            return null;
    }

    @Override
    public boolean startElement(String name, XmlAttributes atts) {

        // An id on any tag, even one without a handler, is set on the paragraph under
        // construction. While no paragraph exists, the id is ignored here.
        String anchor = atts.getValue("id");
        // 标签内容有链接锚点的情况，在这里处理
        if (anchor != null && paragraph != null) {
            paragraph.setFootnote(anchor);
        }

        // 各个handler对不同的标签进行处理
        ElementHandler tag = handlers.get(name.toLowerCase());
        if (tag != null) {
            tag.onStart(this, atts, name);
            // Pushes the style from this onStart's applyStyles call, or null if it did not call
            // it. endElement pops once for each handled end tag.
            pushElement(tag.getResult());
        }
        return false;
    }

    @Override
    public boolean endElement(String name) {
        ElementHandler tag = handlers.get(name.toLowerCase());
        if (tag != null) {
            // onEnd runs before the pop, so the handler still sees its own style as
            // currentElement.
            tag.onEnd(this);
            popElement();
        }
        return false;
    }

    @Override
    public void characters(char[] chars, int start, int length,
            boolean suggestionIsWhiteSpace) {
        // 多余的空格去掉
        if (skipLeadingSpace && suggestionIsWhiteSpace) {
            int index = 0;
            for (; index < length; ++index) {
                switch (chars[start + index]) {
                    case 0x08:
                    case 0x09:
                    case 0x0A:
                    case 0x0B:
                    case 0x0C:
                    case 0x0D:
                    case 0x20:
                        continue;
                    default:
                        break;
                }
                // The default case only leaves the switch; this break ends the scan at the first
                // other character.
                break;
            }
            start += index;
            length -= index;
        }
        if (length > 0) {
            // The first non-empty chunk inside the body turns gathering on, and it stays on until
            // popElement changes it.
            if (inBody && !inText) {
                inText = true;
            }
            if (inText) {
                String s = new String(chars, start, length);
                // Collapses every whitespace run to one space, so "a \n\t b" is appended as "a b".
                s = s.replaceAll("\\s+", " ");
                textBuffer.append(s);
            }
        }
    }

    public static List<String> emptyList() {
        return Collections.emptyList();
    }

    @Override
    public List<String> getIgnoredTags() {
        return emptyList();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isLenient() {
        return true;
    }

    /**
     * Null when the stack is empty, and also when the top entry is a null pushed by a handler that
     * applied no style.
     */
    public DayNightStyle currentElement() {
        return elementStack.isEmpty() ? null : elementStack.peek();
    }

    public void pushElement(DayNightStyle style) {
        elementStack.push(style);
    }

    /**
     * After the pop, inText follows the new top's lock flag. With an empty stack or a null top,
     * inText keeps its value.
     */
    public DayNightStyle popElement() {
        if (!elementStack.isEmpty()) {
            DayNightStyle tag = elementStack.pop();
            DayNightStyle style = currentElement();
            if (style != null) {
                inText = style.isLocked();
            }
            return tag;
        }
        return null;
    }

    private void processParagraphs() {
        if (document == null || document.getParagraphCount() == 0) {
            return;
        }
        for (int index = 0; index < document.getParagraphCount(); ++index) {
            addBookTitleMarks(document.getParagraph(index));
        }
    }

    /**
     * Finds the text between each 《 and 》 and records its range as a BookNameRange.
     */
    private void addBookTitleMarks(Paragraph paragraph) {
        if (paragraph == null || paragraph.getText() == null) {
            return;
        }
        // The lookbehind and lookahead keep 《 and 》 out of the match, and [^《》] stops two titles
        // from joining. "《A》和《B》" yields A and B.
        Pattern p = Pattern.compile("(?<=《)([^《》]+)(?=》)");
        Matcher m = p.matcher(paragraph.getText());
        int charCountTotal = paragraph.getCharCountTotal();

        while (m.find()) {

            int begin = m.start();
            int end = m.end();

            int beginPos = 0;
            int endPos = 0;

            // Maps string offsets to character slots. Both offsets count down once per printable
            // slot; the slot where begin reaches zero sets beginPos, and endPos is one past the
            // slot where end does.
            for (int i = 0; i < charCountTotal; ++i) {
                EpubCharInfo character = paragraph.getChar(i);

                // 跳过不可显示的“假字符”
                if (character == null || !character.isPrintable()) {
                    continue;
                }
                --begin;
                --end;
                if (begin == 0) {
                    beginPos = i;
                }

                if (end == 0) {
                    endPos = i + 1;
                    break;
                }
            }

            // If end never reached zero, endPos stays 0, and the range is kept only when beginPos
            // is also 0.
            if (m.group() != null && endPos >= beginPos) {
                document.addBookName(new BookNameRange(m.group(), paragraph.index,
                        beginPos, endPos)); // 记录书名号内文字的范围
            }

        }

    }
}
