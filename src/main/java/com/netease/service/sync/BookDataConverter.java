package com.netease.service.sync;

import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.Note;

public class BookDataConverter implements BookConverter {

    /**
     * The arguments are not stored. This converter's output depends only on the objects passed to
     * each method.
     */
    public BookDataConverter(String bookId, String path, MimeType sourceType, MimeType targetType ,String service){

    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable() {
        // Always reports availability.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Highlight toModelBookmark(HighlightData dto) {
        Highlight hi = new Highlight();
        hi.bookId = dto.bookId;
        hi.chapterId = dto.chapterId;
        hi.text = dto.text;
        // createTime and updateTime are both taken from the single dto.time.
        hi.createTime = TocCache.parseLongOrZero(dto.time);
        hi.updateTime = TocCache.parseLongOrZero(dto.time);
        hi.chapterName = dto.chapterName;
        hi.startPosition = dto.startPosition;
        hi.endPosition = dto.endPosition;
        hi.summary = dto.summary; 
        hi.percent = dto.percent;
        hi.note = dto.note;
        hi.style = dto.style;
        hi.markId = dto.markId;
        // The account is always blank on converted objects.
        hi.account = "";
        
        return hi;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HighlightData toDtoBookmark(Highlight hi) {
        HighlightData dto = new HighlightData();
        dto.bookId = hi.bookId; 
        dto.chapterId = hi.chapterId;
        dto.text = hi.text;
        dto.note = hi.note;
        dto.chapterName = hi.chapterName;
        dto.startPosition = hi.startPosition;
        dto.endPosition = hi.endPosition;
        dto.summary = hi.summary;
        dto.percent = hi.percent;
        dto.style = hi.style; 
        dto.markId = hi.markId;
        // Only updateTime is sent, so a round trip back to Highlight sets createTime equal to
        // updateTime.
        dto.time = String.valueOf(hi.updateTime);
        
        return dto;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Note toModelChapter(BookmarkData dto) {
        Note cha = new Note();
        cha.bookId = dto.bookId;
        cha.markId = dto.markId;
        cha.chapterId = dto.chapterId;
        // chapterId must be a decimal integer string, for example "12" gives chapterIndex 12. Null
        // or non-numeric ids throw NumberFormatException.
        cha.chapterIndex = Integer.parseInt(dto.chapterId);
        cha.paragraphIndex = 0;
        cha.charIndex = 0;
        cha.title = dto.title;
        cha.content = dto.content;
        cha.position = dto.position;
        cha.account = "";
        cha.chapterId = dto.chapterId;
        cha.updateTime = TocCache.parseLongOrZero(dto.time);
        cha.createTime = TocCache.parseLongOrZero(dto.time);
        
        return cha;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BookmarkData toDtoChapter(Note cha) {
        // content is not copied here, unlike toDtoChapterRaw.
        BookmarkData dto = new BookmarkData();
        dto.markId = cha.markId;
        dto.bookId = cha.bookId;
        dto.chapterId = cha.chapterId;
        dto.time = String.valueOf(cha.updateTime);
        // status is always 0.
        dto.status = 0;
        dto.position = cha.position;
        dto.title = cha.title;
        
        return dto;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Highlight toModelBookmarkRaw(HighlightData dto) {
        // The raw highlight conversions always return null.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HighlightData toDtoBookmarkRaw(Highlight hi) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Note toModelChapterRaw(BookmarkData dto) {
        Note cha = new Note();
        cha.bookId = dto.bookId;
        cha.markId = dto.markId;
        cha.title = dto.title;
        cha.content = dto.content; 
        cha.position = dto.position;
        cha.account = ""; 
        cha.chapterId = dto.chapterId; 
        // chapterId is not parsed here, so non-numeric ids are accepted and chapterIndex is set to
        // -1.
        cha.chapterIndex = -1;
        cha.createTime = TocCache.parseLongOrZero(dto.time);
        cha.updateTime = TocCache.parseLongOrZero(dto.time);
        
        return cha;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BookmarkData toDtoChapterRaw(Note cha) {
        BookmarkData dto = new BookmarkData();
        dto.bookId = cha.bookId;
        dto.markId = cha.markId;
        dto.title = cha.title;
        dto.content = cha.content;
        dto.position = cha.position;
        dto.chapterId = cha.chapterId;
        dto.time = String.valueOf(cha.updateTime);

        return dto;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BookLayout toModelPage(ProgressData dto) {
        BookLayout bq = new BookLayout();
        bq.bookId = dto.bookId;
        bq.chapterId = dto.chapterId;
        // The same integer parse rule applies as in toModelChapter.
        bq.chapterIndex = Integer.parseInt(dto.chapterId);
        bq.position = dto.position;
        // Both positions start from the one sent position.
        bq.lastPosition = dto.position;
        // time is copied as is, without parsing.
        bq.updateTime = dto.time;
        bq.paragraphIndex = 0;
        bq.charIndex = 0;
        return bq;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProgressData toDtoPage(BookLayout bq) {
        ProgressData dto = new ProgressData();
        dto.bookId = bq.bookId;
        dto.chapterId = bq.chapterId;
        // position is taken from lastPosition, not from bq.position.
        dto.position = bq.lastPosition;
        // The time sent is the current time, not bq.updateTime.
        dto.time = System.currentTimeMillis();
        dto.lastPosition = bq.lastPosition;
        return dto;
    }

}
