/*
 * Writes small EPUB, HTML and TXT books into a temporary folder and opens each one through its
 * book source. The tests check the metadata, the table of contents, the split into text chapters,
 * entity decoding and styles. The EPUB is built from the fixed container, package, navigation and
 * chapter strings below, with the second chapter's body supplied per test. EpubFileParser is
 * checked for metadata and sections, EpubParser for paragraph styles, HtmlParser for single HTML
 * files and TxtBookManager for chapter headings in plain text.
 */
package com.netease.pris.book.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.Chapter;
import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.MimeType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Opening local EPUB and HTML books through the app's book sources. */
@RunWith(RobolectricTestRunner.class)
public class LocalBookParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Names OEBPS/content.opf as the package file; the zip in the second test lacks this entry and
     * opens no book.
     */
    private static final String CONTAINER = "<?xml version=\"1.0\"?><container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
            + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>";
    /**
     * The manifest writes the first chapter's href with %20 while its zip entry is named with a
     * space, so the source must decode the escape to find it; the two spine items give the page
     * total of 2.
     */
    private static final String OPF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
            + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Test Book</dc:title><dc:creator>Ann Author</dc:creator></metadata>"
            + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
            + "<item id=\"c1\" href=\"text/ch%201.html\" media-type=\"application/xhtml+xml\"/>"
            + "<item id=\"c2\" href=\"text/ch2.html\" media-type=\"application/xhtml+xml\"/></manifest>"
            + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>";
    /**
     * The second navPoint is nested inside the first, so it is expected at level 1; its src
     * carries the fragment #p2, which matches the id in the default second chapter.
     */
    private static final String NCX = "<?xml version=\"1.0\"?><ncx><navMap>"
            + "<navPoint id=\"n1\"><navLabel><text>Chapter One</text></navLabel><content src=\"text/ch%201.html\"/>"
            + "<navPoint id=\"n2\"><navLabel><text>Part &amp; Two</text></navLabel><content src=\"text/ch2.html#p2\"/></navPoint>"
            + "</navPoint></navMap></ncx>";
    private static final String CH1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>x</title>"
            + "</head><body>"
            + "<p style=\"font-weight: bold\">Hello &amp; welcome</p><p>Second<br/>line &#20013;</p><script>var x = 1;</script></body></html>";

    private File writeEpub() throws Exception {
        return writeEpub("<html><body><p id=\"p2\">Two</p></body></html>");
    }

    /**
     * Each call creates book.epub in the test's folder, and TemporaryFolder.newFile fails on an
     * existing name, so one test can build only one EPUB.
     */
    private File writeEpub(String ch2) throws Exception {
        File file = tmp.newFile("book.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // The stylesheet s.css sits beside the chapters, so an href of s.css from a chapter
        // resolves to it.
        String[][] entries = { { "mimetype", "application/epub+zip" }, { "META-INF/container.xml", CONTAINER },
                { "OEBPS/content.opf", OPF }, { "OEBPS/toc.ncx", NCX }, { "OEBPS/text/ch 1.html", CH1 },
                { "OEBPS/text/ch2.html", ch2 }, { "OEBPS/text/s.css", "p.x { font-style: italic }" } };
        for (String[] entry : entries) {
            zip.putNextEntry(new ZipEntry(entry[0]));
            zip.write(entry[1].getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.close();
        return file;
    }

    @Test
    public void opensALocalEpubWithItsTableOfContentsAndParsesASection() throws Exception {
        File epub = writeEpub();
        EpubFileParser source = new EpubFileParser();
        assertTrue(source.canConvert(MimeType.fromFileName(epub.getName()), MimeType.TARGET, BookSources.SOURCE_LOCAL));
        assertTrue(source.openBook(epub.getPath(), "book", null, false, false));

        ParsedBookInfo book = source.getCurrentBook();
        assertEquals("Test Book", book.getTitle());
        assertEquals("Ann Author", book.getAuthor());
        assertEquals(2, source.getPageTotal());
        List<ChapterInfo> toc = book.getChapters();
        assertEquals(2, toc.size());
        assertEquals("Chapter One", toc.get(0).text);
        assertEquals("Part & Two", toc.get(1).text);
        // The entry for the second chapter carries c2, the manifest id of ch2.html, in its author
        // field.
        assertEquals("c2", toc.get(1).author);
        assertEquals(1, toc.get(1).level);

        // Page 0 is the first spine item, ch 1.html.
        BookContent section = source.findSection(source.getPageAt(0));
        assertEquals(3, section.getChapterCount());
        assertEquals("Hello & welcome", section.getChapter(0).getText());
        assertTrue(section.getChapter(0).getLayout().isBold());
        assertEquals("Second", section.getChapter(1).getText());
        assertEquals("line \u4e2d", section.getChapter(2).getText());
        source.close();
    }

    @Test
    public void aZipWithoutPackageFileOpensNoBook() throws Exception {
        File file = tmp.newFile("broken.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // Only the mimetype entry is written, with no META-INF/container.xml to name a package
        // file.
        zip.putNextEntry(new ZipEntry("mimetype"));
        zip.write("application/epub+zip".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        EpubFileParser source = new EpubFileParser();
        source.openBook(file.getPath(), "broken", null, false, false);
        assertNull(source.getCurrentBook());
        assertEquals(0, source.getPageTotal());
    }

    @Test
    public void opensALocalGbkHtmlFileAsOneChapter() throws Exception {
        File html = tmp.newFile("page.html");
        FileOutputStream out = new FileOutputStream(html);
        // The bytes are GBK and the markup declares no charset, so the encoding asserted below has
        // to be found from the bytes.
        out.write("<html><head><title>\u6807\u9898</title></head><body><h1>\u7b2c\u4e00\u7ae0</h1><p>\u6b63\u6587&amp;more</p></body></html>"
                .getBytes("GBK"));
        out.close();
        HtmlParser source = new HtmlParser();
        assertTrue(source.canConvert(MimeType.fromFileName(html.getName()), MimeType.TARGET, BookSources.SOURCE_LOCAL));
        assertFalse(source.canConvert(MimeType.EPUB, MimeType.TARGET, BookSources.SOURCE_LOCAL));
        assertTrue(source.openBook(html.getPath(), "page", null, false, false));

        BookContent content = source.findSection(source.getChapterAt(0));
        assertEquals("gbk", source.getCurrentBook().getEncoding());
        assertEquals("\u6807\u9898", source.getCurrentBook().getTitle());
        // The h1 and the p give two chapters, with &amp; decoded to &.
        assertEquals(2, content.getChapterCount());
        assertEquals("\u7b2c\u4e00\u7ae0", content.getChapter(0).getText());
        assertEquals("\u6b63\u6587&more", content.getChapter(1).getText());
    }

    @Test
    public void aLocalHtmlFileKeepsTheTextAfterItsLastParagraph() throws Exception {
        File html = tmp.newFile("tail.html");
        FileOutputStream out = new FileOutputStream(html);
        // The trailing text lies outside any p, yet it must become a second chapter of its own.
        out.write("<html><body><p>First</p>Last words</body></html>".getBytes("UTF-8"));
        out.close();
        HtmlParser source = new HtmlParser();
        assertTrue(source.openBook(html.getPath(), "tail", null, false, false));
        BookContent content = source.findSection(source.getChapterAt(0));
        assertEquals(2, content.getChapterCount());
        assertEquals("Last words", content.getChapter(1).getText());
    }

    @Test
    public void opensALocalTxtAndFindsItsChapterHeadings() throws Exception {
        File txt = tmp.newFile("novel.txt");
        FileOutputStream out = new FileOutputStream(txt);
        // Four lines: two heading lines, each followed by one line of text; the second heading
        // writes its number as the digit 2, and both lines are expected as headings.
        out.write("\u7b2c\u4e00\u7ae0 \u5f00\u59cb\n\u6b63\u6587\u4e00\u3002\n\u7b2c2\u7ae0 \u7ee7\u7eed\n\u6b63\u6587\u4e8c\u3002\n"
                .getBytes("UTF-8"));
        out.close();
        TxtBookManager source = new TxtBookManager();
        assertTrue(source.canConvert(MimeType.fromFileName(txt.getName()), MimeType.TARGET, BookSources.SOURCE_LOCAL));
        assertTrue(source.openBook(txt.getPath(), "novel", null, false, false));

        List<ChapterInfo> chapters = source.getCurrentBook().getChapters();
        assertEquals(2, chapters.size());
        assertEquals("\u7b2c\u4e00\u7ae0 \u5f00\u59cb", chapters.get(0).text);
        assertEquals("\u7b2c2\u7ae0 \u7ee7\u7eed", chapters.get(1).text);
        BookContent page = source.findSection(source.getPageAt(0));
        // Page 0 holds all four lines, so chapter index 3 is the text line after the second
        // heading.
        assertEquals("\u6b63\u6587\u4e8c\u3002", page.getChapter(3).getText());
    }

    @Test
    public void aBoldTagAroundAParagraphDoesNotGiveItTheItalicOfAnEarlierOne() throws Exception {
        EpubParser source = new EpubParser(); // the reader's source for EPUB chapters
        assertTrue(source.openBook(writeEpub("<html><body><p>One <i>two</i></p><b><p>Three</p></b></body></html>").getPath(),
                "book", null, false, false));
        // Page 1 is the second spine item, the chapter body passed to writeEpub.
        Chapter chapter = source.getPageStyle(source.getPageAt(1));
        // Paragraph 0 ends in the italic word two; paragraph 1, Three, sits in a b around the p
        // and must start with no italic carried over.
        assertEquals("Three", chapter.getParagraph(1).getText());
        assertFalse(chapter.getParagraph(1).getChar(0).getStyle(false).isItalic());
    }

    @Test
    public void aLinkedStylesheetStylesTheChapter() throws Exception {
        EpubParser source = new EpubParser();
        assertTrue(source.openBook(writeEpub("<html><head><link type=\"text/css\" rel=\"stylesheet\" href=\"s.css\"/></head>"
                + "<body><p class=\"x\">Styled</p></body></html>").getPath(), "book", null, false, false));
        // The link's href s.css is relative to text/ch2.html and resolves to OEBPS/text/s.css,
        // whose p.x rule makes the paragraph of class x italic.
        assertTrue(source.getPageStyle(source.getPageAt(1)).getParagraph(0).getChar(0).getStyle(false).isItalic());
    }
}
