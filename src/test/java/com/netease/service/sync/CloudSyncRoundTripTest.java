/*
 * Gets a converter from ServiceFactory for an online book and runs three round trips: a note, a
 * bookmark and a reading position. Each trip goes from model to DTO, from the DTO to JSON text,
 * from that text to a new DTO and from that DTO back to a model. Before converting back, each trip
 * sets bookId on the rebuilt DTO, and the test then checks the model's values field by field.
 */
package com.netease.service.sync;

import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.Note;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Cloud sync of an online book's notes, bookmarks and progress: the converter the sync task asks
 * the factory for turns each record into the DTO it uploads, the DTO travels as JSON, and the
 * record read back keeps its values.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncRoundTripTest {

    private static BookConverter converter() {
        // The assertion message is the converter's string form, so a failure shows which converter
        // the factory returned.
        BookConverter converter = ServiceFactory.createConverter("book-7", "/books/book-7", false,
                MimeType.ONLINE_BOOK, MimeType.DATA, "subscribe");
        assertTrue(String.valueOf(converter), converter instanceof BookDataConverter);
        return converter;
    }

    @Test
    public void noteBookmarkAndProgressSurviveTheTrip() throws Exception {
        BookConverter converter = converter();

        Highlight note = new Highlight();
        note.bookId = "book-7";
        note.beginChapterId = "12";
        note.selectText = "the chosen words";
        note.markText = "my remark";
        note.beginWord = 30;
        note.endWord = 46;
        note.action = "add";
        note.scale = 0.25f;
        note.revision = 3;
        note.serviceId = "svc-1";
        note.uploadTime = 1700000000000L;
        note.modificationTime = 1700000000123L;
        // Turning the JSON into text and parsing it again forces a real round trip, so only values
        // that survive serialisation come back.
        HighlightData sentNote = new HighlightData(new JSONObject(converter.toDtoHighlight(note).toJson().toString()));
        // bookId is set by hand on the rebuilt DTO, so the test does not depend on bookId being
        // carried in the JSON.
        sentNote.bookId = "book-7";
        Highlight backNote = converter.toModelHighlight(sentNote);
        assertEquals("book-7", backNote.bookId);
        assertEquals("12", backNote.beginChapterId);
        assertEquals("the chosen words", backNote.selectText);
        assertEquals("my remark", backNote.markText);
        assertEquals(30, backNote.beginWord);
        assertEquals(46, backNote.endWord);
        assertEquals("add", backNote.action);
        // A delta of 0 demands exact float equality, so the scale must not lose precision in the
        // JSON.
        assertEquals(0.25f, backNote.scale, 0f);
        assertEquals(3, backNote.revision);
        assertEquals("svc-1", backNote.serviceId);
        assertEquals(1700000000000L, backNote.uploadTime);
        assertEquals(1700000000123L, backNote.modificationTime);

        Note mark = new Note();
        mark.bookId = "book-7";
        mark.chapterId = "12";
        mark.style = "add";
        mark.percent = 0.5f;
        mark.remark = "svc-2";
        mark.modificationTime = 1700000000456L;
        BookmarkData sentMark = new BookmarkData(new JSONObject(converter.toDtoBookmark(mark).toJson().toString()));
        sentMark.bookId = "book-7";
        Note backMark = converter.toModelBookmark(sentMark);
        assertEquals("book-7", backMark.bookId);
        assertEquals("12", backMark.chapterId);
        // chapterIndex was never set on the source note and so started at 0; the 12 must come from
        // the chapter id "12" during the trip.
        assertEquals(12, backMark.chapterIndex);
        assertEquals("add", backMark.style);
        assertEquals(0.5f, backMark.percent, 0f);
        assertEquals("svc-2", backMark.remark);
        assertEquals(1700000000456L, backMark.modificationTime);

        BookLayout progress = new BookLayout();
        progress.path = "book-7";
        progress.text = "12";
        progress.spacing = 0.75f;
        ProgressData sentProgress = new ProgressData(new JSONObject(converter.toDtoProgress(progress).toJson().toString()));
        sentProgress.bookId = "book-7";
        BookLayout backProgress = converter.toModelProgress(sentProgress);
        assertEquals("book-7", backProgress.path);
        assertEquals("12", backProgress.text);
        // startPage was never set on the source either, so the 12 comes from the text "12" during
        // the trip.
        assertEquals(12, backProgress.startPage);
        assertEquals(0.75f, backProgress.spacing, 0f);
    }
}
