/*
 * Writes TXT, HTML and UMD books into a temporary folder and opens each one through
 * ReadBookTest.open, which starts the reader as the shelf would and waits for layout.
 * readsAndTurns is the shared check. The first page must hold the first numbered word, and one
 * turn must give a different page that still holds the word. The UMD tests assemble a file by hand
 * from the header bytes and the blocks that block writes.
 */
package com.netease.pris.activity.view;

import static org.junit.Assert.assertTrue;

import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.book.formats.umd.UmdHeader;
import com.netease.pris.book.formats.umd.UmdUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.Deflater;

/** Local TXT, HTML and UMD books open from the shelf into the reader, which shows their text and turns pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReadBookTest.FontHeight.class})
public class LocalBookFormatsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // The file is created by TemporaryFolder, which deletes it after the test.
    private File write(String name, byte[] data) throws Exception {
        File file = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** Opens the book, checks that its first page shows word0 and that the next page goes on with the text; gives that page. */
    private static String readsAndTurns(File book, String word) throws Exception {
        ActivityController<ReadBookActivity> reader = ReadBookTest.open(book);
        BookPageView view = reader.get().bookView;
        String first = ReadBookTest.pageText(view);
        assertTrue(first, first.contains(word + "0 "));
        ReadBookTest.turnPage(view);
        String second = ReadBookTest.pageText(view);
        // The second page must differ from the first yet still show the same word, which shows the
        // turn stayed within the book's text.
        assertTrue(second, !second.equals(first) && second.contains(word));
        return second;
    }

    @Test
    public void opensALocalTxtFromTheShelf() throws Exception {
        StringBuilder text = new StringBuilder("\u7b2c\u4e00\u7ae0 Start\n");
        for (int i = 0; i < 40; i++) {
            text.append("Plain").append(i).append(" and some more words to fill the line of the page.\n");
        }
        readsAndTurns(write("novel.txt", text.toString().getBytes("UTF-8")), "Plain");
    }

    @Test
    public void opensALocalHtmlFromTheShelf() throws Exception {
        // chapter builds an HTML page with a title, a heading and 40 numbered Markup paragraphs.
        readsAndTurns(write("page.html", ReadBookTest.chapter("Chapter One", "Markup", 40).getBytes("UTF-8")), "Markup");
    }

    /** A UMD block: '#', its id, two flag bytes, its length and data; then '$' locations, each with its data. */
    private static void block(ByteArrayOutputStream out, int id, byte[] data, byte[]... locations) {
        // Worked example: a block with one data byte is written as 5 header bytes plus that byte,
        // so its length byte holds 6. The length fits one byte, so it is exact only while the data
        // is at most 250 bytes.
        out.write(new byte[] {0x23, (byte) id, 0, 0, (byte) (data.length + 5)}, 0, 5);
        out.write(data, 0, data.length);
        for (byte[] location : locations) {
            // Each location is '$', the block id in four bytes, a length equal to the data plus 9
            // (the 1+4+4 bytes before it), then the data. A 4-byte location therefore records 13.
            out.write(0x24);
            out.write(UmdUtils.intToBytes(id), 0, 4);
            out.write(UmdUtils.intToBytes(location.length + 9), 0, 4);
            out.write(location, 0, location.length);
        }
    }

    @Test
    public void opensALocalUmdFromTheShelf() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            text.append("Packed").append(i).append(" and some more words to fill the line of the page.\u2029");
        }
        // The text is encoded as UTF-16LE, and block 11 below records this uncompressed length.
        byte[] content = text.toString().getBytes("UTF-16LE");
        Deflater deflater = new Deflater();
        deflater.setInput(content);
        deflater.finish();
        // deflate fills a buffer 64 bytes longer than the input, and copyOf trims it to the count
        // deflate returns.
        byte[] packed = new byte[content.length + 64];
        packed = Arrays.copyOf(packed, deflater.deflate(packed));
        byte[] title = "Chapter One".getBytes("UTF-16LE");
        // Titles are length-prefixed. 'Chapter One' is 11 characters, or 22 UTF-16LE bytes, so
        // titles[0] is 22.
        byte[] titles = new byte[title.length + 1];
        titles[0] = (byte) title.length;
        System.arraycopy(title, 0, titles, 1, title.length);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The file starts with the four header bytes, followed by the blocks in the order written
        // below.
        out.write(UmdHeader.HEADER_BYTES, 0, 4);
        block(out, 1, new byte[] {1}); // a text book
        block(out, 2, "Umd Book".getBytes("UTF-16LE"));
        block(out, 11, UmdUtils.intToBytes(content.length));
        block(out, 131, new byte[4], new byte[4]); // one chapter, at offset 0
        block(out, 132, new byte[4], titles);
        // Block 10 carries the deflated text as its location data.
        block(out, 10, new byte[4], packed);
        // Block 12's header and its 4-byte data take 9 bytes, so out.size() + 9 is the finished
        // file's length.
        block(out, 12, UmdUtils.intToBytes(out.size() + 9));
        String page = readsAndTurns(write("packed.umd", out.toByteArray()), "Packed");
        assertTrue(page, page.contains("Chapter One")); // the status bar names the chapter
    }

    @Test
    public void aLocalUmdShowsTheLastParagraphOfAChapter() throws Exception {
        // The last paragraph has no closing separator, so this checks that it is still shown.
        byte[] content = "Packed0 begins the chapter.\u2029It ends here".getBytes("UTF-16LE");
        Deflater deflater = new Deflater();
        deflater.setInput(content);
        deflater.finish();
        byte[] packed = new byte[content.length + 64];
        packed = Arrays.copyOf(packed, deflater.deflate(packed));
        // A single title: a length byte of 2, then 'O' in UTF-16LE.
        byte[] titles = {2, 'O', 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(UmdHeader.HEADER_BYTES, 0, 4);
        block(out, 1, new byte[] {1});
        block(out, 11, UmdUtils.intToBytes(content.length));
        block(out, 131, new byte[4], new byte[4]);
        block(out, 132, new byte[4], titles);
        block(out, 10, new byte[4], packed);
        block(out, 12, UmdUtils.intToBytes(out.size() + 9));
        String page = ReadBookTest.pageText(ReadBookTest.open(write("short.umd", out.toByteArray())).get().bookView);
        assertTrue(page, page.contains("It ends here"));
    }
}
