/*
 * Parses a two-entry Atom feed through the app's parsing chain, an XmlParseHandler feeding a
 * ResponseBuilder that reports to a ProtocolCallback, and checks what the callback receives. Each
 * entry reaches onEntry as it is parsed, and the whole response reaches onResponseParsed. The
 * assertions run right after parse returns, so both kinds of callback must have been made by then.
 */
package com.netease.pris.protocol;

import android.app.Application;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ErrorNode;
import com.netease.pris.atom.LinkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * A book feed as the server answers it, parsed the way the app parses every Atom answer: the
 * builder hands each top-level entry to the callback, and the entry reads its book's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedParseTest {

    /**
     * The first entry carries an alternate link and a pris:book block; the second has neither, to
     * show the defaults.
     */
    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:pris=\"http://pris.example/ns\">"
            + "<title>Shelf</title>"
            + "<entry><id>b-100</id><title>First Book</title>"
            + "<link rel=\"alternate\" href=\"http://books.example/b-100\"/>"
            + "<pris:book><author>Ann Writer</author><price>120</price><page>320</page>"
            + "<isbn>978-0-00</isbn><vip>1</vip></pris:book></entry>"
            + "<entry><id>b-200</id><title>Second</title></entry>"
            + "</feed>";

    @Test
    public void entriesAndTheirBookDetails() throws Exception {
        final List<AtomEntry> entries = new ArrayList<AtomEntry>();
        // A one-element array lets the anonymous callback hand the response back to the test
        // method.
        final FeedResponse[] done = new FeedResponse[1];
        XmlParseHandler handler = new XmlParseHandler(new ResponseBuilder(new ProtocolCallback() {
            public void onEntry(AtomEntry entry) {
                entries.add(entry);
            }

            // Errors and the start of the response are ignored here.
            public void onErrorNode(ErrorNode error) {
            }

            public void onResponseParsed(FeedResponse response) {
                done[0] = response;
            }

            public void onResponseStarted(FeedResponse response) {
            }
        }));
        handler.parse(new ByteArrayInputStream(FEED.getBytes("UTF-8")));

        assertEquals(2, entries.size());
        assertNotNull(done[0]);
        // The finished response holds the same two entries the callback saw one by one.
        assertEquals(2, done[0].entries.size());

        AtomEntry first = entries.get(0);
        assertEquals("b-100", first.getEntryId());
        assertEquals("First Book", first.getTitleText());
        assertEquals("http://books.example/b-100", first.getLinkHref(LinkType.EAlernate));
        assertEquals("Ann Writer", first.getBookAuthor());
        // The price and page texts come back as ints, 120 and 320.
        assertEquals(120, first.getBookPrice());
        assertEquals(320, first.getBookPages());
        assertEquals("978-0-00", first.getBookIsbn());

        // an entry without a book answers the defaults
        AtomEntry second = entries.get(1);
        // The defaults differ by field: a null author, a price of 0 and an empty ISBN.
        assertNull(second.getBookAuthor());
        assertEquals(0, second.getBookPrice());
        assertEquals("", second.getBookIsbn());
    }
}
