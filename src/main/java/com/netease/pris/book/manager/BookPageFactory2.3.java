package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.Pair;
import com.netease.Log.Logger;
import com.netease.cache.SoftCache;
import com.netease.pris.book.formats.css.CssValues;
import com.netease.pris.book.formats.css.TextStyle;
import com.netease.pris.book.model.Annotation2;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.BookPageTrack;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.CharInfo;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.LineSegment;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.book.model.PageSpread2;
import com.netease.pris.book.model.Paragraph;
import com.netease.pris.book.model.SearchHit;
import com.netease.pris.cache.BookDao;
import com.netease.pris.font.FontManager;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Lays out and draws book pages: text style and font resolution, chapter and bookmark navigation,
// search hits, and drawing of search highlights and notes.
public class BookPageFactory2 implements BookPageView {
    private static BookPageFactory2 instance = null;
    private int overrideColor;
    private int textColor;
    private float baseTextSize;
    private float titleTextSize;
    private float pxOffset;
    private int searchHighlightColor;

    /** indent horizontal */
    private float indentWidth; 
    private float baselineOffset; 
    private float hyphenWidth;
    private boolean isNightMode;
    private float columnGap;
    private int flagOffset;
    int pageIndex;
    private float scrollOffset;
    private float descent;
    private float lineOffset;
    private float titleOffset;
    private boolean loaded = false;
    private boolean colorOverride = true;
    private boolean sizeOverride = true;
    boolean showHeader = true;
    boolean showFooter = true;
    HashMap<String, String> properties = new HashMap<>();
    private Context context;
    private Paint basePaint;
    private int viewWidth;
    private int pageHeight;
    private float leftMargin;
    private float contentHeight;
    private Paint bodyPaint; 
    private Paint narrowTextPaint;
    private Paint textPaint;
    private Paint markerPaint;
    private Highlight currentHighlight;
    private Annotation2 pendingNote;
    private Paint borderPaint;
    private Paint borderPaint2;
    private String searchKeyword;
    private List<Annotation2> searchResults;
    private SoftCache<String, BookContent> chapterCache;
    private List<String> chapterKeys;
    private int pageDelta;
    private PageSpread2 bookState;
    private PageSpread2 leftModel;
    private PageSpread2 nextPage;
    private int linkColors[];
    private int layoutMode;
    private BookDataSource bitmapLoader;
    private HashMap<String, Typeface> typefaceCache;
    private AnnotationManager bookmarkStore;
    private BookNameSearchCache bookmarkCache;

    private float applyParagraphStyle(Paragraph chapter) {
        float textSize = baseTextSize;
        TextStyle style = chapter.getLayout();
        byte classId = style.getStyleClass();
        
        Typeface typeface = resolveTypeface(style);
        Typeface loraTypeface = loadLoraTypeface();
        // The int passed to Typeface.create is the Android style constant: 0 normal, 1 bold, 2
        // italic, 3 bold italic.
        if (style.isBold() && style.isItalic()) {
            narrowTextPaint.setTypeface(Typeface.create(typeface,3));
             markerPaint.setTypeface(  Typeface.create(loraTypeface,3));
        }else{
            if (style.isBold()) {
                narrowTextPaint.setTypeface(Typeface.create(typeface,1));
                markerPaint.setTypeface(    Typeface.create(loraTypeface,3));
            }else if(style.isItalic()){
                narrowTextPaint.setTypeface(Typeface.create(typeface,2));
                markerPaint.setTypeface(    Typeface.create(loraTypeface,3));
            }else{
                narrowTextPaint.setTypeface(Typeface.create(typeface, 0));
                 markerPaint.setTypeface(   Typeface.create(loraTypeface,3)
);
            }
        }

        
        // The override colour takes precedence over the style's own colour, but only for classes 6
        // to 11.
        if(colorOverride&&(classId==6
                ||classId==7
                ||classId==8
                ||classId==9
                ||classId==10
                ||classId==11)) {
            narrowTextPaint.setColor(overrideColor);
            markerPaint.setColor(overrideColor);
        } else if (style.hasColor()) {
            narrowTextPaint.setColor(style.getColor());
            markerPaint.setColor(style.getColor());
        }else{
            narrowTextPaint.setColor(textColor);
            markerPaint.setColor(textColor);
        }

        // Style classes 5 to 11 ignore the CSS size while sizeOverride is set. Class 5 takes the
        // base size, but it is not in the colour override above.
        if(sizeOverride&&(classId==6
                ||classId==7
                ||classId==8
                ||classId==9
                ||classId==10
                ||classId==11
                ||classId==5)) {
            switch(classId) {
            case 5:
                textSize = baseTextSize;
                break;
            case 6:
                textSize = titleTextSize;
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                textSize = titleTextSize - 2;
                break;
            }
        }else{
            // A px size is shifted by pxOffset and a rem size is scaled by the base size. For
            // example, 12px with pxOffset 4 gives 16, and 1.5rem with a base of 20 gives 30. Any
            // other unit keeps the base size. Results at or below zero are clamped to 1.
            Pair<Float,String> sizeValue = style.getFontSizeValue();
            if (sizeValue != null && sizeValue.first > 0) {
                if (sizeValue.second.equals("px")) {
                    textSize = sizeValue.first + pxOffset;
                } else if (sizeValue.second.equals("rem")) {
                    textSize = sizeValue.first * baseTextSize;
                }
                if (textSize <= 0) {
                    textSize = 1;
                }
            } else {
                // Keywords are the single-bit values 1 to 64. An unmatched keyword keeps the base
                // size. Only the three smaller steps can reach zero, so only they clamp to 1.
                switch (style.getFontSizeKeyword()) {
                case 1:
                    textSize = baseTextSize - 6;
                    if (textSize <= 0) {
                        textSize = 1;
                    }
                    break;
                case 2:
                    textSize = baseTextSize - 4;
                    if (textSize <= 0) {
                        textSize = 1;
                    }
                    break;
                case 4:
                    textSize = baseTextSize - 2;
                    if (textSize <= 0) {
                        textSize = 1;
                    }
                    break;
                case 8:
                    textSize = baseTextSize;
                    break;
                case 16:
                    textSize = baseTextSize + 2;
                    break;
                case 32:
                    textSize = baseTextSize + 4;
                    break;
                case 64:
                    textSize = baseTextSize + 6;
                    break;
                }
            }
        }  
        
        narrowTextPaint.setTextSize(textSize);
        markerPaint.setTextSize(textSize);
        
        // Paragraph types not listed here leave indentWidth and baselineOffset as the previous
        // call set them, and type 10 keeps the previous indentWidth, so these fields carry over
        // between paragraphs.
        switch (chapter.getType()) {
        case 0:
        case 15:
            indentWidth = narrowTextPaint.getTextSize() * 2;
            baselineOffset = lineOffset; 
            break;
        case 10:
            baselineOffset = lineOffset; 
            break;
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
            indentWidth = 0;
            baselineOffset = titleOffset; 
            break;
        case 38:
            indentWidth = flagOffset*2;
            baselineOffset = lineOffset; 
            break;
        case 42:
            indentWidth = narrowTextPaint.getTextSize() * 2;
            baselineOffset = lineOffset; 
            break;
        }
        
        Paint.FontMetrics fontMetrics = narrowTextPaint.getFontMetrics();
        float  paintLineHeight = fontMetrics.descent - fontMetrics.ascent;
        float  paintDescent = fontMetrics.descent;
        fontMetrics = markerPaint.getFontMetrics();
        float markerPaintLineHeight = fontMetrics.descent - fontMetrics.ascent;
        float markerPaintDecent =  fontMetrics.descent;
        // The line height and descent are the larger of the two paints' values, so a line fits
        // text in either face. For example, heights of 24 and 26 give 26.
        scrollOffset =paintLineHeight>=markerPaintLineHeight?paintLineHeight:markerPaintLineHeight;
        descent =paintDescent>=markerPaintDecent?paintDescent:markerPaintDecent;
        
        // This must come after setTextSize above, or the hyphen is measured at the previous
        // paragraph's size.
        hyphenWidth = markerPaint.measureText("-");
        return textSize;
        
       }

    private Typeface resolveTypeface(TextStyle style) {
        Typeface typeface;
        if(!style.hasFontFamily()) {
            typeface = FontManager.getInstance().getTypeface();
        }else {
            String fontFamily = style.getFontFamily();
            if(fontFamily.equals("monospace")) {
                typeface = Typeface.MONOSPACE;
            }else if(fontFamily.equals("sans-serif")) {
                typeface = Typeface.SANS_SERIF;
            }else if(fontFamily.equals("serif")) {
                typeface = Typeface.SERIF;
            }else {
                // Named families are resolved to a file path. Each file is created once and then
                // reused from typefaceCache. An unknown name falls back to the FontManager
                // default.
                String path = CssValues.findFontPath(fontFamily);
                if(path==null) {
                    typeface = FontManager.getInstance().getTypeface();
                }else {
                    typeface = typefaceCache.get(path);
                    if(typeface==null) {
                        typeface = Typeface.createFromFile(path);
                        typefaceCache.put(path, typeface);
                    }
                }
            }
        }
        return typeface;
    }

    private Typeface loadLoraTypeface() {
        // This shares typefaceCache with the file-path entries and is keyed by the bare asset
        // name.
        Typeface typeface = typefaceCache.get("Lora-Regular.ttf");
        if(typeface==null) {
            typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Lora-Regular.ttf");
            typefaceCache.put("Lora-Regular.ttf", typeface);
        }
        return typeface;
    }


    /**
     * This sets only the paints' typeface, colour and size. Unlike applyParagraphStyle, it leaves
     * indent, metrics and hyphen width unchanged.
     */
    private float applyInlineStyle(Paragraph line) {
        float textSize = baseTextSize;
        TextStyle style = line.getLayout();
        byte classId = style.getStyleClass();
        Typeface typeface = resolveTypeface(style);
        if (style.isBold() && style.isItalic()) {
            bodyPaint.setTypeface(Typeface.create(typeface,3));
        }else{
            if (style.isBold()) {
                bodyPaint.setTypeface(Typeface.create(typeface,1));
            }else if(style.isItalic()){
                bodyPaint.setTypeface(Typeface.create(typeface,2));
            }else{
                bodyPaint.setTypeface(Typeface.create(typeface, 0));
            }
        }
        textPaint.setTypeface(loadLoraTypeface());
        
        if(colorOverride&&(classId==6
                ||classId==7
                ||classId==8
                ||classId==9
                ||classId==10
                ||classId==11)) {
            bodyPaint.setColor(overrideColor);
            textPaint.setColor(overrideColor);
        } else if(line.getType()==42) {
            if (isNightMode) {
                bodyPaint.setColor(linkColors[1]);
                textPaint.setColor(linkColors[1]);
            }else{
                bodyPaint.setColor(linkColors[0]);
                textPaint.setColor(linkColors[0]);
            }
        } else if (style.hasColor()) {
            bodyPaint.setColor(style.getColor());
            textPaint.setColor(style.getColor());
        }else{
            bodyPaint.setColor(textColor);
            textPaint.setColor(textColor);
        }
        
        if(sizeOverride&&(classId==6
                ||classId==7
                ||classId==8
                ||classId==9
                ||classId==10
                ||classId==11
                ||classId==5)) {
            switch(classId) {
            case 5:
                textSize = baseTextSize;
                break;
            case 6:
                textSize = titleTextSize;
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                textSize = titleTextSize - 2;
                break;
            }
        }else{
            Pair<Float,String> sizeValue = style.getFontSizeValue();
            if (sizeValue != null && sizeValue.first > 0) {
                if (sizeValue.second.equals("px")) {
                    textSize = sizeValue.first + pxOffset;
                } else if (sizeValue.second.equals("rem")) {
                    textSize = sizeValue.first * baseTextSize;
                }
                if (textSize <= 0) {
                    textSize = 1;
                }
            } else {
                switch (style.getFontSizeKeyword()) {
                case 1:
                    textSize = baseTextSize - 6;
                    if (textSize <= 0) {
                        textSize = 1;
                    }
                    break;
                case 2:
                    textSize = baseTextSize - 4;
                    if (textSize <= 0) {
                        textSize = 1;
                    }
                    break;
                case 4:
                    textSize = baseTextSize - 2;
                    if (textSize <= 0) {
                        textSize = 1;
                    }
                    break;
                case 8:
                    textSize = baseTextSize;
                    break;
                case 16:
                    textSize = baseTextSize + 2;
                    break;
                case 32:
                    textSize = baseTextSize + 4;
                    break;
                case 64:
                    textSize = baseTextSize + 6;
                    break;
                }
            }
        }  
        
        bodyPaint.setTextSize(textSize);
        textPaint.setTextSize(textSize);
        
        return textSize;
       }

    /**
     * Loads the stored marks of the chapter and attaches them to it.
     * @param bookContent
     */
    private void attachMarksToChapter(BookContent bookContent) {
        Highlight[] marks = BookDao.refreshChapterTags(context,ServiceFacade.getInstance().getUserName(),BookSession.getInstance().getBookId(),bookContent.getBookTitle(),bookContent.getCurrentChapter());
        // A null result leaves the chapter's marks unchanged.
        if(marks!=null) {
            for(Highlight mark:marks) {
                bookContent.addHighlight(mark);
            }
        }
    }

      @Override
      public void reloadPages() {
          
          // Soft-cache entries already dropped come back null and are skipped.
          for(int i=0;i<chapterKeys.size();i++) {
              String key = chapterKeys.get(i);
              BookContent content = chapterCache.get(key);
              if(content!=null) {
                  content.clearHighlights();
                  attachMarksToChapter(content);
              }
          }
          
          // The marks were just rebuilt, so the current highlight is swapped for its match on the
          // left page. If none is found, the old object is kept.
          if(currentHighlight!=null) {
              Highlight relocated = bookState.leftPage.findMarkContaining(currentHighlight);
              if(relocated!=null) {
                  currentHighlight = relocated;
              }
          }
      }

    @Override
    public void flipPage() {
        // Created on first use; the stored data is loaded again on every call.
        if (bookmarkStore == null) {
            bookmarkStore = new AnnotationManager();
        }
        bookmarkStore.load(context);
    }

    @Override
    public void resetPosition() {
        // Without a left page there is no position to return to, so nothing happens.
        if(this.bookState.hasLeftPage()) {
            String chapterFile = bookState.getLeftChapterId();
            int chapter = bookState.getLeftChapterIndex();
            int para = bookState.leftPage.getFirstPage().paragraphIndex;
            int offset = bookState.leftPage.getFirstPage().charIndex;
            // The position is read first; the caches are then emptied before jumping back to the
            // same place.
            this.chapterCache.clear();
            this.chapterKeys.clear();
            setLayoutParams(chapterFile,chapter, para, offset, false, true);
        }
    }

    @Override
    public void dismissMenu() {
        // Opens the chapter after the last one on the left page, at its start. A null result means
        // there is none, and nothing happens.
        BookPageTrack bookPage = bitmapLoader.getNextPage(bookState.getLeftEndChapterIndex());
        if(bookPage!=null) {
            setLayoutParams(bookPage.fileName,bookPage.index, 0, 0, false, false);
        }
    }

    @Override
    public void lockOrientation() {
        // Opens the chapter before the first one on the left page, at its start.
        BookPageTrack book = bitmapLoader.getPrevPage(bookState.getLeftChapterIndex());
        if(book!=null) {
            setLayoutParams(book.fileName,book.index, 0, 0, false, false);
        }
    }

    /**
     * Jumps to the chapter of a link, and to the anchor after '#' if there is one.
     * @param href
     * @param unused
     * @param useCache
     */
    @Override
    public void applyFilter(String href, int unused, boolean useCache) {
        try {
            BookPageTrack page = bitmapLoader.findPageByHref(href);
            if (page != null) {
                String id = null;
                // The anchor is taken from the original href before resolveLink may replace the
                // page.
                int tmp = page.href.indexOf('#');
                if(tmp!=-1) {
                    id = page.href.substring(tmp+1);
                }
                page = bitmapLoader.resolveLink(page);
                if(page == null) {
                    return;
                }
                BookContent chapter = loadChapter(page, useCache, false);
                if (chapter != null) {
                    // This local hides the field of the same name. It is passed as the paragraph
                    // index, and the field stays unchanged.
                    int pageIndex = 0;
                    if(useCache) {
                        List<BookContent> contentList = new ArrayList<BookContent>();
                        contentList.add(chapter);
                        cacheChapters(contentList);
                    }

                    // Anchors are honoured only in ordinary chapters; special chapters always open
                    // at paragraph 0. Other mime types also open at paragraph 0.
                    if(chapter.getSpecialType()==0) {
                        if(id!=null) {
                            if(BookSession.getInstance().getMimeType().equals(MimeType.ID_ANCHORED)
                                   ||BookSession.getInstance().getMimeType().equals(MimeType.ID_ANCHORED_PRIMARY)
                                   ||BookSession.getInstance().getFallbackMimeType().equals(MimeType.ID_ANCHORED)
                                    ||BookSession.getInstance().getFallbackMimeType().equals(MimeType.ID_ANCHORED_FALLBACK)) {
                                  pageIndex = chapter.findChapterIndex(id);
                            }else if(BookSession.getInstance().getMimeType().equals(MimeType.INDEX_ANCHORED)
                                  || BookSession.getInstance().getFallbackMimeType().equals(MimeType.INDEX_ANCHORED)){
                                 // A non-numeric anchor throws NumberFormatException. It is logged
                                 // by the catch below, and no jump happens.
                                 int chapterIndex = Integer.parseInt(id);
                                 pageIndex = chapterIndex;
                            }
                        }
                    }
                    updatePages(chapter, pageIndex, 0, useCache);
                }
            }
        } catch (Exception e) {
            Logger.d("BookPageFactory", "goToChapter error : " + e.getMessage());
        }
    }
    
    /**
     * Jumps to a chapter and a position in it.
     * @param chapterFile
     * @param chapterIndex
     * @param para
     * @param offset
     * @param charMode
     * @param useCache
     */
    @Override
    public void setLayoutParams(String chapterFile, int chapterIndex, int para, int offset, boolean charMode, boolean useCache) {
         try {
             BookPageTrack page = null;
            // A negative index means the chapter is looked up by file name instead.
            if(chapterIndex<0) {
                page = bitmapLoader.getPageByName(chapterFile);
            }else {
                page = bitmapLoader.getPageAt(chapterIndex);
            }
            BookContent chapter = loadChapter(page, useCache, false);
            if (chapter != null) {
                if(useCache) {
                    List<BookContent> contentList = new ArrayList<BookContent>();
                    contentList.add(chapter);
                    cacheChapters(contentList);
                }
                
                // Special chapters always open at their start, whatever position was asked for.
                if(chapter.getSpecialType()!=0) {
                    para = 0;
                    offset = 0;
                }
                // If no visible char has that source offset, the offset is passed on unchanged.
                if(charMode) {
                    // the offset is a source offset: map it to the index of the visible char
                    Paragraph paraInfo = chapter.getChapter(para);
                    int j;
                    offsetLoop :
                    for(j=0;j<paraInfo.getCharListSize();j++) {
                        CharInfo ch = paraInfo.getChar(j);
                        if(ch.isVisible()) {
                            if(ch.offset==offset) {
                                offset = j;
                                break offsetLoop;
                            }
                        }
                    }
                }

                    updatePages(chapter, para, offset, useCache);
            }
        } catch (Exception e) {
            Logger.d("BookPageFactory", "goToBookMark error : " + e.getMessage());
        }
    }

    @Override
    public void animateScroll(float percentage, boolean drawAfterSlide) {
         try {
             // Layout mode 2 does not support jumping by percentage.
             if(layoutMode==2) {
                 return;
             }
            // For example, 10 chapters at 0.37 give chapter 3 with phase 0.7, and the offset is
            // 0.7 × (chars − 1). At 1.0 the index 10 is pulled back to 9, which is why 1.0 is laid
            // out from the end below.
            int pageIndex = (int) (bitmapLoader.getPageTotal() * percentage);
            if(pageIndex == bitmapLoader.getPageTotal()) {
                pageIndex -= 1;
            }
            float pagePhase = bitmapLoader.getPageTotal() * percentage - pageIndex;
            BookPageTrack page = bitmapLoader.getPageAt(pageIndex);
            if (page != null) {
                BookContent chapter = loadChapter(page, false, false);
                if (chapter != null) {
                    int offset = (int) (pagePhase * (chapter.getTotalCharCount() - 1));

                    if (percentage == 1.0f) {
                        int lastChapterIndex = chapter.getChapterCount() - 1;
                        Paragraph lastChapter = chapter.getChapter(lastChapterIndex);
                        int lastPara = lastChapter.getSegmentCount() - 1;
                        collectLinesByOffset(chapter, bookState.leftPage, lastChapterIndex, lastPara, contentHeight, bitmapLoader.getFormatVersion()==0);
                    } else {
                        if (offset > 0&&chapter.getSpecialType()==0) {
                            collectLinesAtPosition(chapter, bookState.leftPage, offset, contentHeight, bitmapLoader.getFormatVersion()==0);
                        } else {
                            collectLinesInPage(chapter, bookState.leftPage, 0, 0, contentHeight, bitmapLoader.getFormatVersion()==0);
                        }
                    }

                    // All three spreads start from the same freshly laid-out page.
                    leftModel.leftPage.copyFrom(bookState.leftPage);
                    nextPage.leftPage.copyFrom(bookState.leftPage);
                    
                    
                    // This loads the chapters after and before the ones on the page.
                    if(drawAfterSlide) {
                        loadChapter(bitmapLoader.getNextPage(bookState.leftPage.getLastChapter().getChapterIndex()), false, true);
                        loadChapter(bitmapLoader.getPrevPage(bookState.leftPage.getFirstChapter().getChapterIndex()), false, true);
                    }
                }
            }
        } catch (Exception e) {
            Logger.d("BookPageFactory", "goToPercentage error : " + e.getMessage());
        }
    }

    @Override
    public List<Annotation2> findBookmarks(String keyword) {
        // The same list instance is cleared and refilled by each search, so a list returned
        // earlier changes with it.
        searchKeyword = keyword;
        if(searchResults == null) {
            searchResults = new ArrayList<Annotation2>();
        }else {
            searchResults.clear();
        }

        BookPageTrack page;
        BookContent chapter;
        for(int i=0;i<bitmapLoader.getPageTotal();i++) {
            page = bitmapLoader.getPageAt(i);
            if(page==null) continue;
            try {
                chapter = loadChapterPages(page,false);
                if(chapter != null) {
                    // Only ordinary chapters are searched. A failing chapter is logged and the
                    // search goes on with the next one.
                    if(chapter.getSpecialType()==0) {
                        findSearchMatches(chapter,keyword);
                    }
                }
            }catch(Exception e) {
                Logger.d("BookPageFactory", "search chapter = " + page.fileName + " error = " + e.getMessage());
            }
        }
        return searchResults;
    }

    @Override
    public String getCurrentChapterId() {
        // Returns the last search keyword.
        return searchKeyword;
    }

    @Override
    public List<Annotation2> getPageItems() {
        return searchResults;
    }

    @Override
    public void setOffsetX(int currentItem) {
        // An index out of range clears the pending note. Either way, pageDelta restarts from 0.
        if(currentItem>=0&&currentItem<this.searchResults.size()) {
            pendingNote = searchResults.get(currentItem);
            pageDelta = 0;
            setLayoutParams(pendingNote.chapterFile, pendingNote.chapterIndex, pendingNote.paragraphIndex, pendingNote.excerptStart, false, false);
        }else {
            pendingNote = null;
            pageDelta = 0;
        }
    }

    /**
     * The keyword is compared against visible chars only, so hidden chars between matched chars
     * are skipped. start and end are char-list indices. An empty keyword finds nothing.
     */
    private void findSearchMatches(BookContent content,String keyword) {
        for(int i=0;i<content.getChapterCount();i++) {
            Paragraph para = content.getChapter(i);
            if(para.getText() == null) {
                continue;
            }
            for(int j=0;j<para.getCharListSize();j++) {
                int start = j;
                int end = j;
                int matchI = 0;
                int matchJ = j;
                CharInfo ch = null;
                while(matchI<keyword.length()){
                    // skip to the next visible char
                    for(;matchJ<para.getCharListSize();matchJ++) {
                        ch = para.getChar(matchJ);
                        if(ch != null && ch.isVisible()) {
                            break;
                        }
                    }
                    if(ch == null || keyword.charAt(matchI)!=ch.value) {
                        break;
                    }
                        if(matchI==0) {
                            start = matchJ;
                            end = matchJ;
                        }
                        if(matchI==keyword.length()-1) {
                            end = matchJ;
                           Annotation2 offset = new Annotation2();
                            offset.chapterFile = content.getBookTitle();
                            offset.chapterIndex = content.getCurrentChapter();
                            offset.paragraphIndex = i;
                            offset.startIndex = start;
                            offset.endIndex = end;
                            // The excerpt runs up to 10 chars before the match and up to 20 after
                            // it, clamped to the paragraph. For example, with start 15 and end 12
                            // in 30 chars, it spans 5 to 29, because 30 − 12 = 18 is not more than
                            // 20.
                            int bound = 10;
                            int phase = 20;
                            
                            int startIndex = 0;
                            if(offset.startIndex>=bound) {
                                startIndex = offset.startIndex - bound;
                            }
                            int endIndex = 0;
                            if(para.getCharListSize() - offset.endIndex > phase) {
                                endIndex = offset.endIndex + phase;
                            }else {
                                endIndex = para.getCharListSize() - 1;
                            }
                            offset.excerpt = para.getVisibleText(startIndex, endIndex);
                            offset.excerptStart = startIndex;
                            offset.excerptEnd = endIndex;
                            offset.progress = getChapterProgress(content,i,offset.excerptStart);
                            searchResults.add(offset);
                            // Only one match is recorded per starting position.
                            break;
                        }
                        matchI++;
                        matchJ++;
                }
            }
        }
    }
    
    private void drawSearchHighlights(Canvas canvas,PageInfo page,int compatMode) {
        if(pendingNote!=null) {
            // Once the page has moved two or more steps from the search hit, the pending note is
            // dropped.
            if(Math.abs(pageDelta)>=2) {
                pendingNote = null;
                pageDelta = 0;
                return;
            }
            List<LineSegment> boxes = page.getPagesInRange(pendingNote);
            if(boxes == null) {
                return;
            }
            float offset = 0;
            // Modes 0 and 1 draw from the left margin. Mode 2 draws in the right half, with
            // viewWidth halved by integer division.
            switch(compatMode) {
            case 0:
                offset = leftMargin; 
                break;
            case 1:
                offset = leftMargin; 
                break;
            case 2:
                offset = viewWidth/2 + columnGap; 
                break;
            }
            Path path = new Path();
            for(int i=0;i<boxes.size();i++) {
                LineSegment bound = boxes.get(i);
                Paragraph paraInfo = bound.content.getChapter(pendingNote.paragraphIndex);
                float left = offset + bound.x;
                float right = left + bound.width;
                // The box is inset by 1 at the top, so its bottom lands at y + height.
                float top = 1 + bound.y;
                float bottom = bound.height + top - 1;
                // Moves the left edge past the width and spacing of each char before the hit on
                // this line.
                if(pendingNote.startIndex>bound.startIndex) {
                    for(int j=0;j<pendingNote.startIndex-bound.startIndex;j++) {
                        CharInfo ch = paraInfo.getChar(bound.startIndex+j);
                        left = left + ch.width + ch.spacing;
                    }
                }
                // Trims the chars after the hit's end on this line. The end char loses only its
                // spacing, and a trailing hyphen's width is removed too.
                if(pendingNote.endIndex<bound.endIndex) {
                    for(int j=pendingNote.endIndex-bound.startIndex;j<=bound.endIndex-bound.startIndex;j++) {
                        CharInfo ch = paraInfo.getChar(bound.startIndex+j);
                        right-= ch.spacing;
                        if(j!=pendingNote.endIndex-bound.startIndex)
                            right-=ch.width;
                        if(j==bound.endIndex-bound.startIndex&&ch.hyphenated) {
                            right -= hyphenWidth;
                        }
                    }
                }
                path.moveTo(left, top);
                path.lineTo(right,top);
                path.lineTo(right,bottom);
                path.lineTo(left,bottom);
                path.close();
                borderPaint.setColor(searchHighlightColor);
                canvas.drawPath(path, borderPaint);
                // One Path is reused, so it is reset after each box.
                path.reset();
            }
        }
    }

    private void drawNotes(Canvas canvas,PageInfo page,int compatMode) {
        // The rects are cleared on every draw, even when the page has no selections.
        bookmarkCache.clearRects();
        List<SearchHit> highlights = page.getSelections();
        if (highlights == null) {
            return;
        }

        boolean hasNote = false;
        for(SearchHit highlight:highlights) {
            if(highlight.visible) {
                drawHighlights(canvas, page, highlight,compatMode);
                hasNote = true;
            }
        }
        
        // The show event is sent at most once per draw, and only if any visible selection was
        // drawn.
        if(hasNote) {
            EventTracker.trackBookTextLinksShow();
        }
    }

}
