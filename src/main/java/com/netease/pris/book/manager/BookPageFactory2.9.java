package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import com.netease.Log.Logger;
import com.netease.pris.atom.data.BookNameSearch;
import com.netease.pris.book.model.BookInfo;
import com.netease.pris.book.model.BookRecord;
import com.netease.pris.book.model.MonthlySubscription;
import com.netease.pris.cache.BookDao;
import com.netease.pris.image.DeviceUtils;
import com.netease.service.task.ServiceFacade;
import java.util.HashMap;
import java.util.List;

public class BookPageFactory2 implements BookPageView
{
    private String                     bookPath;
    private Paint                      borderPaint;
    private boolean                    dirtyFlag         = false;
    private BookNameSearchCache        bookmarkCache;
    private boolean                    loaded;
    private int                        searchHighlightColor;
    
    private com.netease.pris.book.model.PageState bookState;
    private BookDataSource             bitmapLoader;

    private String                     bookName2         = "";
    private String                     bookAuthor        = "";
    boolean                            showFooter        = true;
    private Context                    context;
    private HashMap<Integer, Bitmap>   bitmapCache;
    private HashMap<Integer, String>   bitmapPathCache;
    private HashMap<Integer, RectF>    rectCache;
    
    private Bitmap                     cacheBitmap;
    private float                      cornerRadius;
    int                                pageIndex;
    private int                        selectionState    = -1;
    private boolean                    isLongPressed     = false;
    private float                      scrollOffset;
    boolean                            showHeader        = true;
    private Drawable                   bottomDrawable;
    HashMap<String, String>            attributes        = new HashMap<String, String>();
    private static BookPageFactory2    instance          = null;
    private List<com.netease.pris.book.model.Highlight> highlights;
    private com.netease.pris.book.model.Highlight       highlightModel;
    
    private com.netease.pris.book.model.TextSelection selection;
    private com.netease.pris.book.model.TextSelection lastSelection;
    private com.netease.pris.book.model.TextSelection tempSelection;
    
    private float lineHeight;
    private int   pageWidth;
    private int   pageHeight;
    private float baselineOffset;
    private Drawable bitmapHeader;
    private Paint textPaint;
    private Paint highlightPaint;
    private Paint titlePaint;
    private float hyphenWidth;
    private Drawable batteryFillDrawable;
    private Drawable batteryFrameDrawable;
    private boolean endHandlePressed;
    private boolean leftHandleActive;
    private boolean showAd;
    private String searchKeyword;
    private int[] bookMargin;
    
    @Override
    public int getLastVisibleIndex()
    {
        com.netease.pris.book.model.ChapterInfo chapterData = null;
        com.netease.pris.book.model.Chapter chapter = null;
        
        int tag = 0;
        try
        {
            chapter = bookState.leftPage.pages.get(0).block;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (chapter != null && !chapter.isFinished())
        {
            try
            {
                chapterData = this.bitmapLoader.getPageAt(chapter.getCurrentChapter());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            if (chapterData != null)
            {
                if (chapterData.invalid)
                {
                    tag = 3;
                }
                else
                {
                    // Tag is still 0 here, so being offline returns the same value as "nothing to
                    // do". Callers can tell the two apart only by the status set on the chapter.
                    if (!DeviceUtils.isConnected(context))
                    {
                        chapter.setStatus(7);
                        return tag;
                    }
                    
                    // The three subscription lookups run in order: author, then publisher, then
                    // cover path. The first unexpired match ends the method with status 5 and tag
                    // 2. Author and publisher matches also need a non-guest user and
                    // isWideScreen() false.
                    if (BookInfo.getInstance().hasAuthor())
                    {
                        MonthlySubscription baoyue = BookDao.getBaoYue(
                                this.context, ServiceFacade.getInstance()
                                        .getUserName(), BookInfo.getInstance().getAuthor());
                        if (baoyue != null && !baoyue.isExpired()
                                && !ServiceFacade.getInstance().isGuest() && !BookInfo.getInstance().isWideScreen())
                        {
                            chapter.setStatus(5);
                            tag = 2;
                            return tag;
                        }
                    }
                    
                    if (BookInfo.getInstance().hasPublisher())
                    {
                        MonthlySubscription baoyue = BookDao.getBaoYue(
                                this.context, ServiceFacade.getInstance()
                                        .getUserName(), BookInfo.getInstance().getPublisher());
                        if (baoyue != null && !baoyue.isExpired()
                                && !ServiceFacade.getInstance().isGuest() && !BookInfo.getInstance().isWideScreen())
                        {
                            chapter.setStatus(5);
                            tag = 2;
                            return tag;
                        }
                    }
                    Logger.debug("BookPageFactory","is book bao yue:" + BookInfo.getInstance().hasCoverPath());
                    // Unlike the two lookups above, this match ignores guest state and wide-screen
                    // mode.
                    if (BookInfo.getInstance().hasCoverPath())
                    {
                        MonthlySubscription baoyue = BookDao.getBaoYue(
                                this.context, ServiceFacade.getInstance()
                                        .getUserName(), BookInfo.getInstance().getCoverPath());
                        Logger.debug("BookPageFactory","baoyue is not null:" + (baoyue != null));
                        if (baoyue != null && !baoyue.isExpired())
                        {
                            chapter.setStatus(5);
                            tag = 2;
                            return tag;
                        }
                    }
                    
                    if (BookInfo.getInstance().isFollowing())
                    {
                        com.netease.pris.book.model.CatalogItem item = BookDao.findCatalogItemByChapter(
                                this.context,
                                ServiceFacade.getInstance().getUserName(), BookInfo.getInstance().getBookId(),
                                chapterData.chapterId);
                        if (item != null)
                        {
                            // Replaces chapterData.title in place whenever a catalog entry exists,
                            // even if a later check decides nothing is required.
                            chapterData.title = item.title;
                        }
                        BookRecord record = BookDao.findBookRecord(
                                this.context,
                                ServiceFacade.getInstance().getUserName(), BookInfo.getInstance().getBookId());                        
                        // A purchase is required for a plain item unless a record exists with kind
                        // 2 and state 1. A null record counts as no such record. The encrypted
                        // flag then picks status 5 with tag 1, or status 1 with tag 4.
                        if (isPlainItem(chapterData) && (record == null || record.kind != 2 || record.state != 1))
                        {   
                            if(BookInfo.getInstance().isEncrypted())
                            {
                                chapter.setStatus(5);
                                tag = 1;
                            }
                            else
                            {
                                chapter.setStatus(1);
                                tag = 4;
                            }
                            return tag;
                        }
                    }
                    // Every case not caught above ends here as tag 2 with status 5.
                    chapter.setStatus(5);
                    tag = 2;
                }
            }
        }
        
        return tag;
    }
    
    @Override
    public void saveNote(String key, String value)
    {
        try
        {
            String previousValue = this.attributes.get(key);
            if ((previousValue == null)
                    || (Float.parseFloat(value) >= Float.parseFloat(previousValue)))
            {
                this.attributes.put(key, value);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void setHeaderText(String key)
    {
        this.attributes.remove(key);
    }
    
    @Override
    public void setFontByName(String book, int status)
    {
        
        com.netease.pris.book.model.Page leftPage = this.bookState.leftPage;
        if (leftPage != null && leftPage.pages != null && leftPage.pages.size() > 0)
        {
            com.netease.pris.book.model.PageSegment firstHead = leftPage.pages.get(0);
            if (firstHead != null)
            {
                com.netease.pris.book.model.Chapter firstPiece = firstHead.block;
                if (!firstPiece.isFinished() && firstPiece.getBookTitle().equals(book))
                {
                    firstPiece.setStatus(status);
                }
            }
        }
    }
    
    private boolean touchFlagA;
    private boolean touchFlagB;
    private boolean touchFlagC;
    private boolean touchFlagD;
    private boolean touchFlagE;
    private boolean touchFlagF;
    private boolean touchFlagG;
    private boolean touchFlagH;
    private boolean touchFlagI;
    private boolean touchFlagJ;
    private boolean touchFlagK;
    private boolean touchFlagL;
    private boolean touchFlagM;
    
    @Override
    public void setIndent(boolean bVertical)
    {
        if (bVertical != touchFlagA)
        {
            touchFlagA = bVertical;
        }
    }
    
    @Override
    public boolean isVerticalMode()
    {
        boolean bVertical = touchFlagA;
        return bVertical;
    }
    
    /**
     * Each rectangle is hit-tested only when the left page's getFirstChapterCount() has a set
     * value: buy, subscribe, tail, free and exception need 1; login needs 2; vip needs 2 or 3;
     * notice needs 3; retry needs 6; connect needs 7; pay needs 9 or 10; month needs 12. Because
     * && short-circuits, a rectangle is never read unless its count matches and a left page
     * exists.
     */
    private RectF subscribeRect;
    private RectF buyRect;
    private RectF retryRect;
    private RectF connectRect;
    private RectF tailRect;
    private RectF noticeRect;
    private RectF vipRect;
    private RectF loginRect;
    private RectF exceptionRect;
    private RectF payRect;
    private RectF freeRect;
    private RectF monthRect;
    
    @Override
    public boolean isInRange(float x, float y)
    {
        boolean bInside = bookState.hasLeftPage() && (bookState.leftPage.getFirstChapterCount() == 1)
                && buyRect.contains(x, y);
        return bInside;
    }
    
    @Override
    public void setShowTitle(boolean bTitle)
    {
        if (bTitle != touchFlagB)
        {
            touchFlagB = bTitle;
        }
    }
    
    @Override
    public boolean isPageCurlEnabled()
    {
        boolean bTitle = touchFlagB;
        return bTitle;
    }
    
    @Override
    public boolean isInBounds(float x, float y)
    {
        boolean bInside = bookState.hasLeftPage() && (bookState.leftPage.getFirstChapterCount() == 1)
                && subscribeRect.contains(x, y);
        return bInside;
    }
    
    @Override
    public void setInteractive(boolean bInteractive)
    {
        if (bInteractive != touchFlagM)
        {
            touchFlagM = bInteractive;
        }
    }
    
    @Override
    public boolean isAutoScroll()
    {
        boolean bInteractive = touchFlagM;
        return bInteractive;
    }
    
    @Override
    public boolean isWithinArea(float x, float y)
    {
        boolean bInside = bookState.hasLeftPage() && (bookState.leftPage.getFirstChapterCount() == 1)
                && tailRect.contains(x, y);
        return bInside;
    }
    
    @Override
    public void setVisible(boolean bVisible)
    {
        if (bVisible != touchFlagC)
        {
            touchFlagC = bVisible;
        }
    }
    
    @Override
    public boolean isBookLoaded()
    {
        boolean bVisible = touchFlagC;
        return bVisible;
    }
    
    @Override
    public boolean isOnPath(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && (bookState.leftPage.getFirstChapterCount() == 1)
                && freeRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public void setTouchEnabled(boolean bTouch)
    {
        if (bTouch != touchFlagD)
        {
            this.touchFlagD = bTouch;
        }
    }
    
    @Override
    public boolean isChapterLoaded()
    {
        boolean bTouch = touchFlagD;
        return bTouch;
    }
    
    @Override
    public boolean isOverlapping(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && (bookState.leftPage.getFirstChapterCount() == 6)
                && retryRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public void setReadMode(boolean bReadMode)
    {
        if (bReadMode != touchFlagE)
        {
            touchFlagE = bReadMode;
        }
    }
    
    @Override
    public boolean isPaginated()
    {
        boolean bReadMode = touchFlagE;
        return bReadMode;
    }
    
    @Override
    public boolean containsPoint(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && (bookState.leftPage.getFirstChapterCount() == 2)
                && loginRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public void setWrap(boolean bWrap)
    {
        if (bWrap != touchFlagF)
        {
            touchFlagF = bWrap;
        }
    }
    
    @Override
    public boolean isTextSelectable()
    {
        boolean bWrap = touchFlagF;
        return bWrap;
    }
    
    @Override
    public boolean isVertical(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && (bookState.leftPage.getFirstChapterCount() == 2 || bookState.leftPage.getFirstChapterCount() == 3)
                && vipRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public void setCenter(boolean bCenter)
    {
        if (bCenter != this.touchFlagG)
        {
            this.touchFlagG = bCenter;
        }
    }
    
    @Override
    public boolean isHighlightEnabled()
    {
        boolean bCenter = this.touchFlagG;
        return bCenter;
    }
    
    @Override
    public boolean isBetween(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && (bookState.leftPage.getFirstChapterCount() == 3)
                && noticeRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public void setJustify(boolean bJustify)
    {
        if (bJustify != this.touchFlagH)
        {
            this.touchFlagH = bJustify;
        }
    }
    
    @Override
    public boolean isNoteVisible()
    {
        boolean bJustify = this.touchFlagH;
        return bJustify;
    }
    
    @Override
    public boolean isInsideRegion(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && (bookState.leftPage.getFirstChapterCount() == 7)
                && connectRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public void setTopVisible(boolean bTopVisible)
    {
        if (bTopVisible != this.touchFlagI)
        {
            this.touchFlagI = bTopVisible;
        }
    }
    
    @Override
    public boolean isBookmarked()
    {
        boolean bTopVisible = this.touchFlagI;
        return bTopVisible;
    }
    
    @Override
    public boolean isInBox(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && ((bookState.leftPage.getFirstChapterCount() == 9) || (bookState.leftPage.getFirstChapterCount() == 10))
                && payRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public void setSelectable(boolean bLandscape)
    {
        if (bLandscape != this.touchFlagJ)
        {
            this.touchFlagJ = bLandscape;
        }
    }
    
    @Override
    public boolean isLandscape()
    {
        boolean bLandscape = this.touchFlagJ;
        return bLandscape;
    }
    
    @Override
    public boolean isInCircle(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && (bookState.leftPage.getFirstChapterCount() == 12)
                && monthRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public boolean isPointValid(float x, float y)
    {
        boolean bIn = bookState.hasLeftPage() && (bookState.leftPage.getFirstChapterCount() == 1)
                && exceptionRect.contains(x, y);
        return bIn;
    }
    
    @Override
    public void setShadow(boolean bFullScreen)
    {
        if (bFullScreen != this.touchFlagK)
        {
            this.touchFlagK = bFullScreen;
        }
    }
    
    @Override
    public void setRounded(boolean bTwoPage)
    {
        if (bTwoPage != this.touchFlagL)
        {
            this.touchFlagL = bTwoPage;
        }
    }
    
    @Override
    public boolean isFullScreen()
    {
        boolean bFullScreen = this.touchFlagK;
        return bFullScreen;
    }
    
    @Override
    public boolean isTwoPage()
    {
        boolean bTwoPage = this.touchFlagL;
        return bTwoPage;
    }
    
    @Override
    public void setFontFamily(String fontFamily)
    {
        if (!TextUtils.isEmpty(fontFamily))
        {
            this.bookName2 = fontFamily;
        }
    }
    
    @Override
    public void setUrl(String author)
    {
        if (!TextUtils.isEmpty(author))
        {
            this.bookAuthor = author;
        }
        
    }
    
    @Override
    public void setProgressDrawable(Drawable batteryDrawable)
    {
        this.batteryFrameDrawable = batteryDrawable;
    }
    
    @Override
    public void setCoverDrawable(Drawable iconDrawable)
    {
        this.batteryFillDrawable = iconDrawable;
    }
    
    @Override
    public Bitmap getThumbnail()
    {
        return cacheBitmap;
    }
    
    /**
     * Searches the neighbouring page for the first (forward) or last (backward)
     * displayable element and moves the selection's end or begin onto it.
     */
    @Override
    public boolean setSaved(boolean bRight)
    {
        boolean nRet = false;
        if (bRight)
        {
            searchtb: for (com.netease.pris.book.model.PageSegment head : ((com.netease.pris.book.model.Page) this.bookState.leftPage.getLastChapter().getExtras()
                    .get(this.bookState.leftPage.chapterOffset + 1)).pages)
            {
                com.netease.pris.book.model.Paragraph label = head.block.getLabel(head.index);
                if (label.getCharListSize() == 0)
                {
                    continue;
                }
                else
                {
                    for (int nIndex = head.start; nIndex <= head.end; nIndex++)
                    {
                        com.netease.pris.book.model.TextElement nDisplay = label.getChar(nIndex);
                        if (nDisplay.isDisplayable())
                        {
                            selection.endParagraph = head.index;
                            selection.endWord = nDisplay.position;
                            selection.endOffset = nIndex;
                            nRet = true;
                            break searchtb;
                        }
                    }
                }
            }
        }
        else
        {
            com.netease.pris.book.model.PageSegment head = null;
            com.netease.pris.book.model.Paragraph label = null;
            int nIndex = 0;
            List pages = ((com.netease.pris.book.model.Page) this.bookState.leftPage.getLastChapter().getExtras()
                    .get(this.bookState.leftPage.chapterOffset - 1)).pages;
            searchtf: for (int nPage = pages.size() - 1; nPage >= 0; nPage--)
            {
                head = (com.netease.pris.book.model.PageSegment) pages.get(nPage);
                label = head.block.getLabel(head.index);
                if (label.getCharListSize() == 0)
                {
                    continue;
                }
                else
                {
                    for (nIndex = head.end; nIndex >= head.start; nIndex--)
                    {
                        com.netease.pris.book.model.TextElement nDisplay = label.getChar(nIndex);
                        if (nDisplay.isDisplayable())
                        {
                            selection.beginParagraph = head.index;
                            selection.beginWord = nDisplay.position;
                            selection.beginOffset = nIndex;
                            nRet = true;
                            break searchtf;
                        }
                    }
                }
            }
        }
        
        return nRet;
    }

    @Override
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    @Override
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public void setTitle(String mBookPath) {
        this.bookPath = mBookPath;
    }

    @Override
    public void setRadius(float value) {
        cornerRadius = value;
    }

    @Override
    public void setMargins(int left, int top) {
        bookMargin[0] = left;
        bookMargin[1] = top;
    }

    @Override
    public void drawPageImage(int position, Bitmap bitmap, String imageId) {
        if(bitmapCache != null)
        {
            if(bitmap == null)
            {
            	bitmapCache.remove(position);
            	bitmapPathCache.remove(position);
            }
        	else
        	{
	            bitmapCache.put(position, bitmap);
	            bitmapPathCache.put(position, imageId);
        	}
        }
    }

    @Override
    public Bitmap getPageBitmap(int pageIdx) {
        if(bitmapCache != null)
        {
            if(bitmapCache.containsKey(pageIdx))
            {
                return bitmapCache.get(pageIdx);
            }
        }
        
        return null;
    }

    @Override
    public boolean onTouchEvent(int pageIdx, float curX, float curY) {
        boolean bRet = false;
        if (bookState.hasLeftPage() && (bookState.leftPage.getFirstChapterCount() == 1))
        {
        	if(rectCache != null)
        	{
	        	if(rectCache.containsKey(pageIdx))
	        	{
	                RectF rc = rectCache.get(pageIdx);
	                if(rc != null)
	                {
	                	bRet = rc.contains(curX, curY);
	                }
	        	}
        	}
        }
        
        return bRet;
    }

    @Override
    public boolean isDownloading()
    {
        com.netease.pris.book.model.Chapter chapter = null;
        com.netease.pris.book.model.Page leftPage = null;
        try
        {
        	leftPage = this.bookState.leftPage;
            chapter = leftPage.pages.get(0).block;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return chapter == null ? false : (chapter.getStatus() == 0 && leftPage.hasPages());
    }

    @Override
    public boolean isOffline()
    {
        com.netease.pris.book.model.Chapter chapter = null;
        com.netease.pris.book.model.Page leftPage = null;
        try
        {
        	leftPage = this.bookState.leftPage;
            chapter = leftPage.pages.get(0).block;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return chapter == null ? false : (chapter.getStatus() == 0 && leftPage.isAtEnd());
    }
    
    void loadChapterNotes(com.netease.pris.book.model.Chapter chapter)
    {
        List<com.netease.pris.book.model.Bookmark> bookmarks;
        if(chapter != null)
        {
        	if((bookmarks = chapter.getBookmarks()) != null && bookmarks.size() > 0)
               {
                if(this.bookmarkCache.isSearched(chapter.getBookTitle()))
                {
                	this.bookmarkCache.fillBookNames(bookmarks);
                }
                else
                {
                	this.bookmarkCache.requestSearch(bookmarks, chapter.getBookTitle());
                }
               }
        }
    }

    @Override
    public boolean matchBookNames(List<BookNameSearch> result, String bookTitle) {
        boolean bRet = false;
        
    	if(result != null && bookTitle != null)
    	{
    		this.bookmarkCache.cacheSearchResults(result, bookTitle);
    		if (bookState.hasLeftPage())
            {
                com.netease.pris.book.model.Chapter currentChapter = this.bookState.leftPage.getFirstChapter();
                if(bookTitle.equals(currentChapter.getBookTitle()))
                {
                	this.bookmarkCache.fillBookNames(currentChapter.getBookmarks());
                	bRet = true;
                }
            }
    		
    		if(!bRet)
    		{
    			com.netease.pris.book.model.Chapter chapter = this.getCachedChapter(bookTitle);
    			if(chapter != null)
    			{
    				this.bookmarkCache.fillBookNames(chapter.getBookmarks());
    			}
    		}
    	}
        return bRet;
    }
	
	@Override
	public BookNameSearch findNameMatch(float curX, float curY) {
		return this.bookmarkCache.findSearchAt(curX, curY);
	}

    @Override
    public String getChapterName(int pageCount)
    {
    	com.netease.pris.book.model.ChapterInfo chapter = null;
    	try
        {
    		chapter = this.bitmapLoader.getNextPage(pageCount);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    	
        String bookName = "false";
        if(chapter == null)
        {
        	return bookName;
        }
        else if(chapter.invalid)
        {
        	bookName = "false";
        }
        else if(!DeviceUtils.isConnected(this.context))
        {
        	bookName = "false";
        }
        else
        {
            if (BookInfo.getInstance().hasAuthor())
            {
                MonthlySubscription baoyue = BookDao.getBaoYue(this.context,
                        ServiceFacade.getInstance().getUserName(), BookInfo.getInstance().getAuthor());
                if (baoyue != null && !baoyue.isExpired() && !ServiceFacade.getInstance().isGuest()
                        && !BookInfo.getInstance().isWideScreen())
                {
                	bookName = "false";
                	return bookName;
                }
            }
            
            if (BookInfo.getInstance().hasPublisher())
            {
                MonthlySubscription baoyue = BookDao.getBaoYue(this.context,
                        ServiceFacade.getInstance().getUserName(), BookInfo.getInstance().getPublisher());
                if (baoyue != null && !baoyue.isExpired() && !ServiceFacade.getInstance().isGuest()
                        && !BookInfo.getInstance().isWideScreen())
                {
                	bookName = "false";
                	return bookName;
                }
            }
            if (BookInfo.getInstance().hasCoverPath())
            {
                MonthlySubscription baoyue = BookDao.getBaoYue(this.context,
                        ServiceFacade.getInstance().getUserName(), BookInfo.getInstance().getCoverPath());
                if (baoyue != null && !baoyue.isExpired())
                {
                	bookName = "false";
                	return bookName;
                }
            }
            
            if (BookInfo.getInstance().isFollowing())
            {
                com.netease.pris.book.model.CatalogItem item = BookDao.findCatalogItemByChapter(this.context,
                		ServiceFacade.getInstance().getUserName(), BookInfo.getInstance().getBookId(),
                        chapter.chapterId);
                if (item != null)
                {
                    // The chapter info's title is overwritten here as a side effect of the check.
                    chapter.title = item.title;
                }
                BookRecord record = BookDao.findBookRecord(
                        this.context, ServiceFacade.getInstance().getUserName(),
                        BookInfo.getInstance().getBookId());
                if (isPlainItem(chapter)
                        && (record == null || record.kind != 2 || record.state != 1))
                {
                	bookName = BookInfo.getInstance().isEncrypted() ? chapter.chapterId : "false";
                	return bookName;
                }
            }
            bookName = "false";
        }
        
        return bookName;
    }

    @Override
    public boolean isPlaying()
    {
        return this.bitmapLoader.getNextPage(this.bookState.getLeftEndChapterIndex()) == null;
    }

    @Override
    public boolean isMenuShown()
    {
        return this.bitmapLoader.getPrevPage(this.bookState.getLeftChapterIndex()) == null;
    }
}
