/*
 * Maps reading data between the sync transfer objects (HighlightData, BookmarkData, ProgressData)
 * and the reader's models (Highlight, Note, BookLayout), field by field in both directions. The
 * converter holds no state: the constructor ignores its arguments, close does nothing and
 * isAvailable always reports true. Timestamps travel in the desc string, written with
 * String.valueOf and read back with TocCache.parseLongOrZero. The raw bookmark pair differs from
 * the plain one mainly in not parsing the chapter id.
 */
package com.netease.service.sync;

import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.Note;

public class BookDataConverter implements BookConverter {

    /**
     * Every argument is ignored, so each instance behaves the same for any book, path, type or
     * service.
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
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Highlight toModelHighlight(HighlightData dto) {
        // Field names differ between the two sides: chapterId feeds beginChapterId, startPos and
        // endPos feed beginWord and endWord, percent feeds scale, remark feeds markText and color
        // feeds revision.
        Highlight hi = new Highlight();
        hi.bookId = dto.bookId;
        hi.beginChapterId = dto.chapterId;
        hi.selectText = dto.selected;
        // createTime and modificationTime are both taken from the single dto.desc.
        hi.createTime = TocCache.parseLongOrZero(dto.desc);
        hi.modificationTime = TocCache.parseLongOrZero(dto.desc);
        // updated becomes uploadTime, and toDtoHighlight writes uploadTime back to updated.
        hi.uploadTime = dto.updated;
        hi.beginWord = dto.startPos;
        hi.endWord = dto.endPos;
        hi.action = dto.action; 
        hi.scale = dto.percent;
        hi.markText = dto.remark;
        hi.revision = dto.color;
        hi.serviceId = dto.serviceId;
        // The end chapter is always blank on converted objects.
        hi.endChapterId = "";
        
        return hi;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HighlightData toDtoHighlight(Highlight hi) {
        HighlightData dto = new HighlightData();
        dto.bookId = hi.bookId; 
        dto.chapterId = hi.beginChapterId;
        dto.selected = hi.selectText;
        dto.remark = hi.markText;
        dto.updated = hi.uploadTime;
        dto.startPos = hi.beginWord;
        dto.endPos = hi.endWord;
        dto.action = hi.action;
        dto.percent = hi.scale;
        dto.color = hi.revision; 
        dto.serviceId = hi.serviceId;
        // Only modificationTime is sent, so a round trip back to Highlight sets createTime equal
        // to modificationTime.
        dto.desc = String.valueOf(hi.modificationTime);
        
        return dto;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Note toModelBookmark(BookmarkData dto) {
        Note cha = new Note();
        cha.bookId = dto.bookId;
        cha.style = dto.action;
        cha.chapterId = dto.chapterId;
        // chapterId must be a decimal integer string, because it is stored as is and also parsed
        // into chapterIndex. A value of 12 gives index 12, while a non-numeric or null id throws
        // NumberFormatException.
        cha.chapterIndex = Integer.parseInt(dto.chapterId);
        // No position inside the chapter is sent, so paragraph and word start at zero.
        cha.paragraph = 0;
        cha.word = 0;
        cha.percent = dto.percent;
        cha.syncTime = dto.updated;
        // serviceId is kept in remark, and toDtoBookmark reads it back from there.
        cha.remark = dto.serviceId;
        cha.markText = "";
        cha.chapterId = dto.chapterId;
        cha.modificationTime = TocCache.parseLongOrZero(dto.desc);
        cha.createTime = TocCache.parseLongOrZero(dto.desc);
        
        return cha;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BookmarkData toDtoBookmark(Note cha) {
        BookmarkData dto = new BookmarkData();
        dto.action = cha.style;
        dto.bookId = cha.bookId;
        dto.chapterId = cha.chapterId;
        dto.desc = String.valueOf(cha.modificationTime);
        // platform is always 0.
        dto.platform = 0;
        dto.serviceId = cha.remark;
        dto.percent = cha.percent;
        // syncTime goes out as updated, the reverse of toModelBookmark, which reads updated into
        // syncTime.
        dto.updated = cha.syncTime;
        
        return dto;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Highlight toModelHighlightRaw(HighlightData dto) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HighlightData toDtoHighlightRaw(Highlight hi) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Note toModelBookmarkRaw(BookmarkData dto) {
        Note cha = new Note();
        cha.bookId = dto.bookId;
        cha.style = dto.action;
        cha.percent = dto.percent;
        cha.syncTime = dto.updated; 
        cha.remark = dto.serviceId;
        cha.markText = ""; 
        cha.chapterId = dto.chapterId; 
        // Unlike toModelBookmark, this method does not parse the chapter id, so any string is
        // accepted and chapterIndex is set to -1; paragraph and word are not assigned.
        cha.chapterIndex = -1;
        cha.createTime = TocCache.parseLongOrZero(dto.desc);
        cha.modificationTime = TocCache.parseLongOrZero(dto.desc);
        
        return cha;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BookmarkData toDtoBookmarkRaw(Note cha) {
        // Unlike toDtoBookmark, this method does not assign platform.
        BookmarkData dto = new BookmarkData();
        dto.bookId = cha.bookId;
        dto.action = cha.style;
        dto.percent = cha.percent;
        dto.updated = cha.syncTime;
        dto.serviceId = cha.remark;
        dto.chapterId = cha.chapterId;
        dto.desc = String.valueOf(cha.modificationTime);

        return dto;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BookLayout toModelProgress(ProgressData dto) {
        BookLayout bq = new BookLayout();
        // bookId is stored as path and chapterId as text, and toDtoProgress maps them back the
        // same way.
        bq.path = dto.bookId;
        bq.text = dto.chapterId;
        // The same integer parse rule applies as in toModelBookmark.
        bq.startPage = Integer.parseInt(dto.chapterId);
        bq.lineHeight = dto.percent;
        // Both fractions start from the one sent percent.
        bq.spacing = dto.percent;
        // updated is copied as is, without parsing.
        bq.totalLength = dto.updated;
        // endPage and pageIndex are reset to zero for every converted progress.
        bq.endPage = 0;
        bq.pageIndex = 0;
        return bq;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProgressData toDtoProgress(BookLayout bq) {
        ProgressData dto = new ProgressData();
        dto.bookId = bq.path;
        dto.chapterId = bq.text;
        // percent is taken from spacing, not from bq.lineHeight.
        dto.percent = bq.spacing;
        // The time sent is the current time, not bq.totalLength.
        dto.updated = System.currentTimeMillis();
        // totalPercent gets the same spacing value as percent.
        dto.totalPercent = bq.spacing;
        return dto;
    }

}
