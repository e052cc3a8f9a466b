package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.text.TextPaint;
import android.text.TextUtils;

import com.netease.ad.document.AdItem;
import com.netease.juvpris.R;
import com.netease.pris.book.formats.style.TextStyle;
import com.netease.pris.book.model.Annotation2;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.ElementKind;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.LineInfo;
import com.netease.pris.book.model.PageInfo2;
import com.netease.pris.book.model.PageInfoPair;
import com.netease.pris.book.model.Paragraph;
import com.netease.pris.book.model.CharInfo2;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.stat.EventTracker;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Draws a book page onto a canvas: line backgrounds, text, highlight and selection layers,
 * bookmark markers, selection handles and the status bar.
 */
public class BookPageFactory implements BookPageView {
	
	private Context context;

	/**
	 * left/top point of the content view
	 */
	private float contentLeft, contentTop;
	/**
	 * bottom spacing of the line list background
	 */
	private float bottomMargin;
	/**
	 * width of hyphen
	 */
	private float hyphenWidth;
	/**
	 * thickness of underline
	 */
	private float lineHeightScale;
	/**
	 * height of footer text
	 */
	private float footerHeight;
	/**
	 * height of footer bar
	 */
	private float bottomInset;
	/**
	 * right margin of footer text
	 */
	private float bottomOffset;
	/**
	 * width of the screen
	 */
	private int viewWidth;
	/**
	 * height of the screen
	 */
	private int viewHeight;
	/**
	 * width available for the chapter name and progress text
	 */
	private float contentHeight;
	/**
	 * left offset of the lines in the scroll layout
	 */
	private float contentHeight3;
	/**
	 * default frame width of image blocks
	 */
	private float padding;
	/**
	 * width between two column
	 */
	private float columnGap;
	/**
	 * top padding of the line list
	 */
	private float paddingTop;
	/**
	 * line spacing
	 */
	private float lineSpacing;
	private float lineSpacing3;
	/**
	 * whether night mode runs
	 */
	private boolean nightMode;
	private int currentColorIndex = -1;
	/**
	 * current AD display status
	 */
	private boolean adEnabled = true;
	
	private Paint headerPaint;
	
	/**
	 * selection color
	 */
	private int selectionColor;
	/**
	 * highlight bar color
	 */
	private int highlightColor;
	/**
	 * underline color
	 */
	private int underlineColor;
	/**
	 * background painter
	 */
	private Paint backgroundPaint;
	/**
	 * background color
	 */
	private int backgroundColor, backgroundColor3;
	/**
	 * hyphen painter 
	 */
	private Paint highlightPaint;
	private Paint hyphenPaint;
	private AdItem adItem;
	private Drawable adDrawable;
	private Drawable adIcon;
	private RectF adBounds;
	/**
	 * word selection flag
	 */
	private boolean isSelected = false;
	
	private float batteryLevel = 0.0f;
	private Drawable batteryFrame;
	private Drawable batteryFill;

	private Bitmap commentIcon;
	private Drawable bookmarkDrawable;
	private Drawable leftHandle;
	private Drawable rightHandle;
	private Highlight bookState2;
	private Highlight highlightMark;
	private List<Annotation2> pageItems;
	private List<RectF> selectionRects;
	private List<Rect> bookmarkBounds;

	/**
	 * current user action state
	 */
	private int actionState = 0;

	int pageIndex;
	boolean showHeader = true;
	boolean showEndHandle = true;
	HashMap<String, String> cache = new HashMap<>();
	private static BookPageFactory instance = null;
	
	/**
	 * draw paragraph of image block 
	 * @param startVal
	 * @param p
	 * @param item
	 */
	private void drawBitmapBlock(Canvas canvas, float startVal, Paragraph p, LineInfo item) {
		String url = p.getSourceName();
		TextStyle style = p.getStyle(this.nightMode);
		float textWidth = p.getSpacing()
			- style.getPaddingLeft() - style.getPaddingRight()
			- style.getMarginLeft() - style.getMarginRight();
		float textHeight = p.getHeight()
			- style.getPaddingTop() - style.getPaddingBottom()
			- style.getMarginTop() - style.getMarginBottom();
		Bitmap image = p.getBitmap();
		// The loaded bitmap is stored on the paragraph so later draws reuse it. A recycled one is
		// loaded again.
		if(null == image || image.isRecycled())
		{
		    image = loadImage(url, textWidth, textHeight);
	        if(image != null)
	            p.setBitmap(image);
		}
		
		if(image != null)
		{
		    Matrix m = new Matrix();
		    // The scale comes from height alone and is applied to both axes, so the image keeps
		    // its aspect ratio and fills the content height. Example: a 100-pixel-high image in a
		    // 250-high box scales by 2.5.
		    float scale = textHeight / image.getHeight();
		    m.postScale(scale, scale);
		    
			float imageY, imageX;
			switch(style.getAlignment())
			{
				// Alignment 1 anchors at the line start; alignment 2 shifts right by the line's
				// leftPos plus rightPos. Any other value draws at the canvas origin.
				case 1:
					imageX = startVal + style.getPaddingLeft() + style.getMarginLeft();
					imageY = item.topPos + style.getPaddingTop() + style.getMarginTop();
					break;
				case 2:
					imageX = startVal + item.leftPos + item.rightPos + style.getPaddingLeft() + style.getMarginLeft();
					imageY = item.topPos + style.getPaddingTop() + style.getMarginTop();
					break;
				default:
					imageY = 0.0f;
					imageX = 0.0f;
					break;
			}
			m.postTranslate(imageX, imageY);
			canvas.drawBitmap(image, m, null);
			canvas.drawRect(new RectF((float)imageX, (float)imageY, 
		                    (float)(imageX + textWidth + 1), (float)(imageY + textHeight + 1)), backgroundPaint);
			// Frame thickness follows the top margin, falling back to padding when that is zero,
			// and the frame sits outside the image box. Example: stroke 4 around a 200 by 100 box
			// gives a 208 by 108 frame with bars 5 thick.
			float stroke = style.getMarginTop();
			if(stroke == 0)
			    stroke = padding;
			drawRectFrame(canvas, imageX - stroke, imageY - stroke, textWidth + 2*stroke, textHeight + 2*stroke, 1 + stroke);
		}
	}
	
	private void drawBookmarks(Canvas canvas)
    {
        final int len = bookmarkBounds.size();
        for(int i = 0; i < len; i++)
        {
            Rect bounds = bookmarkBounds.get(i);
            bookmarkDrawable.setBounds(bounds);
            bookmarkDrawable.draw(canvas);
        }
    }
	
	/**
	 * draw rectangle frame
	 * @param canvas
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param stroke
	 */
	private void drawRectFrame(Canvas canvas, float x, float y, float width, float height, float stroke) {
		Paint style = new Paint();
		style.setColor(backgroundColor3);
		canvas.drawRect(x, y, x + width, y + stroke, style);
		// Top and bottom bars span the full width, while the side bars run only between them, so
		// each corner is painted once. Example: height 100 and stroke 5 give side bars from y+5 to
		// y+95.
		canvas.drawRect(x, y + stroke, x + stroke, y + height - stroke, style);
		canvas.drawRect(x, y + height - stroke, x + width, y + height, style);
		canvas.drawRect(x + width - stroke, y + stroke, x + width, y + height - stroke, style);
	}
	
	
	/**
	 * draw watermark
	 * @param canvas
	 */
	private void drawWatermark(Canvas canvas) {
		// The watermark is drawn only on wide screens, in the top-right corner, inset by the
		// dimension margins.
		if ( BookSession.getInstance().isWideScreen() ) {
			int iconWidth = adDrawable.getIntrinsicWidth();
			int iconHeight = adDrawable.getIntrinsicHeight();
			int iconMarginTop = (int) context.getResources()
					.getDimension(R.dimen.book_pageview_watermark_margin_top);
			int iconMarginRight = (int) context.getResources().getDimension(
					R.dimen.book_pageview_watermark_margin_right);
			int cornerX = viewWidth - iconWidth - iconMarginRight;
			int cornerY = iconMarginTop;
			adDrawable.setBounds(cornerX, cornerY, cornerX + iconWidth , cornerY + iconHeight);
			adDrawable.draw(canvas);
		}
	}
	
	private void drawParagraphLines(Canvas canvas, PageInfo2 page, int lineStyle)
	{
	    
        List<LineInfo> items = page.getLines();
        // The scroll band starts a quarter of the way down. viewHeight/4 is integer division, so
        // 1001 gives 250.
        float scollHeight = viewHeight/4;
        float ScrollWidth = viewWidth;
        // Band height is the top padding, one lineSpacing per gap, the bottom margin and all line
        // heights. Example: three 20-high lines with spacing 4, paddingTop 10 and bottomMargin 6
        // give 84.
        float textHeight = paddingTop + (items.size() - 1) * lineSpacing + bottomMargin;
        for(int i = 0; i < items.size(); i++)
            textHeight += items.get(i).bottomPos;
        
        Paint fill = new Paint();
        fill.setColor(backgroundColor);
        canvas.drawRect(0, scollHeight, 0 + ScrollWidth, scollHeight + textHeight, fill);
        
        float startY = scollHeight + paddingTop;
        for(int i = 0; i < items.size(); i++)
        {
            LineInfo item = items.get(i);
            Paragraph paragraph = item.chapter.getParagraph(item.paragraphIndex);
            // Lines with no height are skipped and do not advance startY.
            if(item.bottomPos > 0)
            {
                float startVal = contentHeight3 + item.leftPos;
                float nextY = startY +item.bottomPos;
                // charEnd is the line's first character index and charStart its last, both
                // inclusive, so the line holds charStart - charEnd + 1 elements.
                for(int j = 0; j < item.charStart - item.charEnd + 1; j++)
                {
  
                    CharInfo2 info = paragraph.getChar(item.charEnd + j); 
                    if (info.isPrintable()) {
                    	Paint mTextPaint = getCachedPaint(info.getStyle(nightMode), info.isEnglish());
                        canvas.drawText(String.valueOf(info.ch), startVal, nextY - item.ascent, mTextPaint);
                        if(info.isSpaced)
                        {
                            // The hyphen is drawn directly after the character's glyph width.
                            canvas.drawText("-", info.charWidth + startVal, nextY - item.ascent, hyphenPaint);
                        }
                    } else if (info.kind == ElementKind.COMMENT) {
                        // Centres the comment icon in the line. Example: a 30-high line and a
                        // 20-high icon put it 5 below the line top.
                        float offsetY = nextY - item.bottomPos + (item.bottomPos - commentIcon.getHeight())/2;
                        canvas.drawBitmap(commentIcon, startVal, offsetY, null);
                    } else if (info.kind == ElementKind.IMAGE) {
                        Bitmap bitmap = loadImage(info.imageUrl, info.charWidth, info.ascent);
                        float imageY = nextY - info.ascent;
                        if (bitmap != null) {
                        	canvas.drawBitmap(bitmap, startVal, imageY, null);
                        }
                    }
                    // The pen advances by width plus spacing for every element, including comment
                    // markers and images.
                    startVal += info.charWidth + info.spacing;
                }
                startY = nextY + lineSpacing;
            }
        }   
    }
	
	/**
	 * draw status bar header
	 * @param canvas
	 * @param chapter
	 * @param position
	 * @param pageIndex
	 * @param pair
	 */
	private void drawStatusBar(Canvas canvas, String chapter,
            PageInfo2 position, int pageIndex,
			PageInfoPair pair) {
	    
        // draw battery
		int batteryFrameWidth = batteryFrame.getIntrinsicWidth();
		int batteryFrameHeight = batteryFrame.getIntrinsicHeight();
		int batteryFrameLeft = (int) (contentLeft);
		// Centres the battery frame in the bottom bar. Example: viewHeight 800, bottomInset 40 and
		// a 20-high frame give a top of 770, inside the 760-800 bar.
		int batteryFrameTop = (int) (viewHeight
				- (bottomInset + batteryFrameHeight) / 2);
		batteryFrame.setBounds(batteryFrameLeft, batteryFrameTop,
				batteryFrameLeft + batteryFrameWidth, batteryFrameTop
						+ batteryFrameHeight);
		batteryFrame.draw(canvas);

		int batteryFillLeft = batteryFrameLeft + DensityUtil.dpToPx(context, 1.0F);
		// Fill width is 21dp scaled by batteryLevel, so the fill stays empty until a level is set.
		// Example: level 0.5 at density 2 gives 21 pixels. The fill is inset 1dp from the frame's
		// left and top and is 2dp shorter than the frame.
		int batteryFillMaxWidth = (int)(DensityUtil.dpToPx(context, 21.0F) * this.batteryLevel);
		int batteryFillHeight = batteryFrameHeight;
		int batteryFillTop = batteryFrameTop + DensityUtil.dpToPx(context, 1.0F);
		batteryFillHeight = batteryFillHeight - DensityUtil.dpToPx(context, 2.0F);
		batteryFill.setBounds(batteryFillLeft, batteryFillTop, batteryFillLeft
				+ batteryFillMaxWidth, batteryFillTop + batteryFillHeight);
		batteryFill.draw(canvas);

		// Measured from the fill's 1dp-inset left edge, so the clock starts 6dp past the frame's
		// right edge.
		final int x0 = batteryFillLeft + batteryFrameWidth
				+ DensityUtil.dpToPx(context, 5.0F);
		this.headerPaint.setTextAlign(Paint.Align.LEFT);
		float y = viewHeight - (bottomInset - this.footerHeight)/2 - headerPaint.descent();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String time = format.format(new Date());
		canvas.drawText(time, x0, y, headerPaint);
		
		final int rightMargin = (int)(viewWidth - bottomOffset);
		this.headerPaint.setTextAlign(Paint.Align.RIGHT);
		// The progress value is read as a fraction, so 0.1234 prints as "12.34%".
		String progress = String.format("%.2f%%", getProgressOf(position) * 100);
	    canvas.drawText(progress, rightMargin, y, headerPaint);
	  
	    // draw chapterName
		if(!position.isAtStart()) {
		    int startPos = (int)contentLeft;
			
			// A blank chapter name falls back to the book URL. With neither, no title is drawn,
			// and none is drawn while the position is at its start.
			if(chapter == null || chapter.trim().length() <= 0)
			{
			    if(BookSession.getInstance().getBookUrl() != null)
			        chapter = BookSession.getInstance().getBookUrl();
			    else
			        chapter = null;
			}
			if(chapter != null)
			{
			    headerPaint.setTextAlign(Paint.Align.LEFT);
			    float strLen = headerPaint.measureText(progress);
			    // The title is ellipsized to the width left after the progress text and a 2dp gap.
			    float width = this.contentHeight - strLen - DensityUtil.dpToPx(context, 2.0F);
			    chapter = (String)TextUtils.ellipsize(chapter, new TextPaint(headerPaint), width, TextUtils.TruncateAt.END);
			    canvas.drawText(chapter, contentLeft, this.contentTop - DensityUtil.dpToPx(context, 27.0F), headerPaint);
			}
		}
		
		// draw AD
        boolean showAd = adEnabled;
        if(showAd && saveSpread(pair))
        {
            int adItemWidth = adIcon.getIntrinsicWidth();
            int adItemHeight = adIcon.getIntrinsicHeight();
            int adItemRightPadding = (int) context.getResources().getDimension(R.dimen.book_mark_ad_little_draw_right_padding);
            int cornerX = viewWidth - adItemWidth - adItemRightPadding;
            int cornerY = 0 ;
            adIcon.setBounds(cornerX, cornerY, cornerX + adItemWidth, cornerY + adItemHeight);
            // adBounds keeps the icon's rectangle from the last draw.
            adBounds.set(cornerX, cornerY, cornerX + adItemWidth, cornerY + adItemHeight);
            adIcon.draw(canvas);

            // The ad event is sent on every status-bar draw that shows the icon while an ad item
            // is set.
            if (null != this.adItem) {
            	EventTracker.trackAdBookmarkS(adItem.getMainTitle(), false);	
            }
        }
        
        // draw watermark
        drawWatermark(canvas);
	}
	
	/**
	 * draw annotation layers, include highlight, underline, selection
	 * @param canvas
	 * @param position
	 * @param lineType
	 */
	private void drawMarkLayers(Canvas canvas, PageInfo2 position, int lineType)
	{
	    // drawSpanRange only appends marker bounds, so the list is emptied before this page's
	    // spans are walked.
	    bookmarkBounds.clear();
		List<Highlight> marks = position.getHighlights();
		if(null != marks)
		{
			for(Highlight s: marks)
			{
				// The active highlight is skipped here. It is drawn once below, in the style
				// chosen by currentColorIndex and actionState.
				if(s != this.bookState2)
					drawSpanRange(canvas, position, s, false, false, lineType);
			}
		}
		if(this.bookState2 != null)
		{
		    if(currentColorIndex == 1)
		    {
		        drawSpanRange(canvas, position, this.bookState2, false, true, lineType);
		    }
		    else if(currentColorIndex == 0 || currentColorIndex == 2)
		    {
                if(actionState == 1)
                    drawSpanRange(canvas, position, this.bookState2, false, true, lineType);
                else if(actionState == 2 || actionState == 0)
                {
                    // This method never changes isSelected, so the short vibration repeats on
                    // every draw while actionState is 0 and isSelected is false.
                    if(actionState == 0 && !isSelected)
                    {
                        vibrate2();
                    }
                    drawSpanRange(canvas, position, this.bookState2, true, true, lineType);
                }
		    }
		}
	}

	private void drawHighlightSpans(Canvas canvas, PageInfo2 position, int lineType)
    {
        if(null != this.highlightMark && position != null)
        {
            // draw highlight
            Highlight s = this.highlightMark;
            float startVal = 0;
            List<LineInfo> items = position.getLinesIn(s);
            if(null != items && items.size() > 0)
            {
                switch(lineType)
                {
                    case 0:
                        startVal = contentLeft;
                        break;
                    case 1:
                        startVal = contentLeft;
                        break;
                    case 2:
                        // lineTypes 0 and 1 start at the left content edge. lineType 2 is the
                        // right column of a two-column spread and starts columnGap past the
                        // middle.
                        startVal = viewWidth/2 + columnGap;
                        break;
                }
                for(int i = 0; i < items.size(); i++)
                {
                    LineInfo item = items.get(i);
                    Paragraph paragraph = item.chapter.getParagraph(item.paragraphIndex);

                    // Paragraphs of kind 10 get no highlight.
                    if(paragraph.getKind() != 10)
                    {
                        float leftPosition = startVal + item.leftPos;
                        float rightPosition = leftPosition + item.rightPos;
                        float upPosition = item.topPos;
                        float bottomPosition = upPosition + item.bottomPos;

                        if(s.beginParagraph == item.paragraphIndex && s.beginOffset > item.charEnd)
                        {
                            for(int j = 0; j < s.beginOffset - item.charEnd; j++)
                            {
                                CharInfo2 ch = paragraph.getChar(item.charEnd + j);
                                leftPosition += ch.charWidth + ch.spacing;
                            }
                        }
                        if(s.endParagraph == item.paragraphIndex && s.endOffset < item.charStart)
                        {
                            // Trims the end of the bar. Every character from endOffset to the
                            // line's last one gives up its spacing, and all but the endOffset
                            // character also give up their width, so the bar stops right after the
                            // glyph at endOffset. Example: for line characters 0..9 and endOffset
                            // 6, the spacing of 6..9 and the widths of 7..9 are removed.
                            for(int j = s.endOffset - item.charEnd; j <= item.charStart - item.charEnd; j++)
                            {
                                CharInfo2 ch = paragraph.getChar(item.charEnd + j);
                                rightPosition -= ch.spacing;
                                if(j != s.endOffset-item.charEnd)
                                {
                                    rightPosition -= ch.charWidth;
                                }
                                if(j == item.charStart-item.charEnd && ch.isSpaced)
                                    rightPosition -= hyphenWidth;
                            }
                        }
                        this.highlightPaint.setColor(highlightColor);
                        canvas.drawRect(leftPosition, upPosition, rightPosition, bottomPosition, this.highlightPaint);
                    }
                }
            }
        }
    }
	
	/**
	 * vibrator controller method
	 */
	private void vibrate2()
	{
		Vibrator vibator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		vibator.vibrate(20);
	}
	
	/**
	 * draw the span of Highlight object of current position
	 * @param canvas
	 * @param position
	 * @param s
	 * @param fill
	 * @param legencyMode
	 * @param lineType
	 */
	private void drawSpanRange(Canvas canvas, PageInfo2 position, Highlight s, boolean fill, boolean legencyMode, int lineType)
	{
		if(null == s || position == null) return;
		float startVal = 0;
		int left = 0, right = 0;
		switch(lineType)
		{
			case 0:
			    if(fill)
			        selectionRects.clear();
			    startVal = contentLeft;
			    left = (int) (viewWidth - bottomOffset/2 - bookmarkDrawable.getIntrinsicWidth()/2);
			    break;
			case 1:
			    if(fill)
		            selectionRects.clear();
				startVal = contentLeft;
				left = (int)(viewWidth/2 - columnGap/2 - bookmarkDrawable.getIntrinsicWidth()/2);
				break;
			// The right column does not clear selectionRects. On a two-column spread its
			// rectangles are appended after those collected for the left column (lineType 1).
			case 2:
				startVal = viewWidth/2 + columnGap;
				right = (int)(viewWidth - bottomOffset/2 - bookmarkDrawable.getIntrinsicHeight()/2);
				break;
		}
		List<LineInfo> items = position.getLinesIn(s);
		if(null != items && items.size() > 0)
		{
		    Path path = new Path();
    		for(int i = 0; i < items.size(); i++)
    		{
    			LineInfo item = items.get(i);
    			Paragraph paragraph = item.chapter.getParagraph(item.paragraphIndex);
    			if(paragraph.getKind() != 10)
    			{
        			float leftPosition = startVal + item.leftPos;
        			float rightPosition = leftPosition + item.rightPos;
        			// The +1 and -1 cancel at the bottom. Example: topPos 100 and bottomPos 30
        			// give a box from 101 to 130, inset only at the top.
        			float topPosition = item.topPos + 1;
        			float bottomPosition = topPosition + item.bottomPos - 1;
        			
                    if(s.beginParagraph == item.paragraphIndex && s.beginOffset > item.charEnd)
                    {
                        for(int j = 0; j < s.beginOffset - item.charEnd; j++)
                        {
                            CharInfo2 ch = paragraph.getChar(item.charEnd + j);
                            leftPosition += ch.charWidth + ch.spacing;
                        }
                    }
                    if(s.endParagraph == item.paragraphIndex && s.endOffset < item.charStart)
                    {
                        // Same end trim as in drawHighlightSpans. The character at endOffset keeps
                        // its glyph width, later ones lose width and spacing, and a trailing
                        // hyphen is dropped when the last character is hyphenated.
                        for(int j = s.endOffset - item.charEnd; j <= item.charStart - item.charEnd; j++)
                        {
                            CharInfo2 ch = paragraph.getChar(item.charEnd + j);
                            rightPosition -= ch.spacing;
                            if(j != s.endOffset-item.charEnd)
                                rightPosition -= ch.charWidth;
                            if(j == item.charStart-item.charEnd && ch.isSpaced)
                                rightPosition -= hyphenWidth;
                        }
                    }
                    
        			if(fill)
        			{
        			    this.highlightPaint.setColor(selectionColor);
        			    path.moveTo(leftPosition, topPosition);
        			    path.lineTo(rightPosition, topPosition);
        			    path.lineTo(rightPosition, bottomPosition);
        			    path.lineTo(leftPosition, bottomPosition);
                        path.close();
                        canvas.drawPath(path, this.highlightPaint);
                        // The path is reset after each line, so every line is filled as its own
                        // closed rectangle instead of accumulating into one path.
                        path.reset();
        			}
        			else
        			{
        			    byte kind = paragraph.getKind();
        			    // Underlines sit just below the line box and are lineHeightScale thick.
        			    // Paragraph kinds 41 and 39 get none.
        			    if(kind != 41 && kind != 39)
                        {
                            this.highlightPaint.setColor(underlineColor);
                            canvas.drawRect(leftPosition, bottomPosition, rightPosition, bottomPosition + lineHeightScale, this.highlightPaint);
                        }
        			}
        			if(legencyMode)
        			{
        			    RectF frame = new RectF(leftPosition, topPosition, rightPosition, bottomPosition);
        			    selectionRects.add(frame);
        			}
        			// The bookmark marker goes only after the last line, and only when that line
        			// reaches the span's end offset and the span carries mark text.
        			if(i == items.size() - 1 && item.paragraphIndex == s.endParagraph && item.charStart >= s.endOffset)
			        {
        			    if(s.markText != null && s.markText.length() > 0)
		                {
		                    int xPos = (int) rightPosition;
		                    // The marker is vertically centred on the underline. Its rectangle
		                    // starts at the span's right edge and is one bookmark icon wide.
		                    int yPos = (int) (lineHeightScale/2 + bottomPosition - bookmarkDrawable.getIntrinsicHeight()/2);
		                    Rect frame = new Rect(xPos, yPos, (int)(rightPosition + bookmarkDrawable.getIntrinsicWidth()), (int)(bottomPosition + 2 + bookmarkDrawable.getIntrinsicHeight()/2));
		                    bookmarkBounds.add(frame);
		                }
			        }
    			}
    		}
    		if(fill && selectionRects.size() > 0)
    		{
    		    RectF f1 = selectionRects.get(0);
    		    RectF f2 = selectionRects.get(selectionRects.size() - 1);
    		    // Handles are placed only when the selection does not collapse: the first
    		    // rectangle's left edge must differ from the last one's right edge, or the two
    		    // must lie on different rows.
    		    if(f1.left != f2.right || f1.top != f2.top)
    		    {
    		        int width = leftHandle.getIntrinsicWidth();
    	            int height = leftHandle.getIntrinsicHeight();
    	            
    	            // The left handle is centred on the first rectangle's top-left corner, above
    	            // the text. The right handle hangs below the last rectangle's bottom-right
    	            // corner.
    	            leftHandle.setBounds((int)f1.left - width/2,(int)f1.top - height,(int)f1.left + width/2, (int)f1.top);
    	            rightHandle.setBounds((int)f2.right - width/2,(int)f2.bottom,(int)f2.right + width/2, (int)f2.bottom + height);
    		    }
    		}
		}
		else
		{
		    // When none of the span's lines are on this page, the handles get empty bounds, so
		    // drawCursorHandles paints nothing for them.
		    leftHandle.setBounds(0, 0, 0, 0);
		    rightHandle.setBounds(0, 0, 0, 0);
		}
	}

	private void drawCursorHandles(Canvas canvas)
    {
        // This is the same condition under which drawMarkLayers fills the active highlight, so
        // handles show only for a filled selection.
        if(this.bookState2 != null && (currentColorIndex == 0 || currentColorIndex ==2) && actionState != 1)
        {
            if(showHeader)
                leftHandle.draw(canvas);
            if(showEndHandle)
                rightHandle.draw(canvas);
        }
    }
	
	/**
	 * draw line backgrounds and the page background image
	 * @param canvas
	 * @param items
	 * @param lineType
	 */
	private void drawLineList(Canvas canvas, List<LineInfo> items, int lineType)
	{
	    float startVal = 0;
        switch(lineType)
        {
            case 0:
                startVal = contentLeft;
                break;
            case 1:
                startVal = contentLeft;
                break;
            case 2:
                startVal = viewWidth/2 + columnGap;
                break;
        }
	    Paint fill = new Paint();
	    Vector<LineInfo> indexs = new Vector<LineInfo>();
	    Paragraph bgDrawer = null;
	    Bitmap bitmap = null;
	    for(int i = 0; i < items.size(); i++)
	    {
	        LineInfo item = items.get(i);
            Paragraph paragraph = item.chapter.getParagraph(item.paragraphIndex);
            // The page background image comes from the first paragraph with a non-empty label
            // whose image loads. It is cached on the paragraph and loaded again once recycled.
            if(bitmap == null && !TextUtils.isEmpty(paragraph.getLabel()))
            {
                Bitmap img = paragraph.getBackBitmap();
                if(null == img || img.isRecycled())
                {
                    img = loadBackgroundImage(paragraph.getLabel());
                    if(img != null)
                        paragraph.setBackBitmap(img);
                }
                if(img != null)
                    bitmap = img;
            }
            switch(paragraph.getKind())
            {
            case 0: 
            case 15: 
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36: 
            case 38:
                {
                    if(item.bottomPos > 0)
                    {
                        // Consecutive lines of one paragraph whose start/end style has a non-zero
                        // background are collected, so the block is drawn once. Other paragraphs
                        // get only their per-character backgrounds, drawn at once.
                        if(bgDrawer == null)
                        {
                            if(paragraph.getStartEndStyle(nightMode).hasBackground() && paragraph.getStartEndStyle(nightMode).getBackgroundColor() != 0)
                            {
                                indexs.add(item);
                                bgDrawer = paragraph;
                            }
                            else
                                drawElementBackground(startVal, paragraph, item, canvas, fill);
                        }
                        else if(paragraph != bgDrawer)
                        {
                            // A different paragraph ends the current group. The group's block
                            // background is drawn first, then the per-character backgrounds of its
                            // lines on top.
                            drawLineGroup(startVal, bgDrawer, items, indexs, canvas, fill);
                            for(int j = 0; j < indexs.size(); j++)
                            {
                                drawElementBackground(startVal, bgDrawer, indexs.get(j), canvas, fill);
                            }
                            bgDrawer = null;
                            indexs.removeAllElements();
                            if(paragraph.getStartEndStyle(nightMode).hasBackground() && paragraph.getStartEndStyle(nightMode).getBackgroundColor() != 0)
                            {
                                indexs.add(item);
                                bgDrawer = paragraph;
                            }
                            else
                                drawElementBackground(startVal, paragraph, item, canvas, fill);
                        }
                        else
                            indexs.add(item);
                    }
                }
                break;
            default : 
                break;
            }
	    }
	    // Flushes the group still open after the last line.
	    if(bgDrawer != null)
        {
            drawLineGroup(startVal, bgDrawer, items, indexs, canvas ,fill);
            for(int j = 0; j < indexs.size(); j++)
            {
                drawElementBackground(startVal, bgDrawer, indexs.get(j), canvas, fill);
            }
            indexs.removeAllElements();
        }
	    // Drawn after all line backgrounds, so it covers them wherever it is opaque.
	    if(bitmap != null)
        {
            Matrix m = new Matrix();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if(width > 0 && height > 0)
            {
                // Stretched to the whole view on each axis independently, so the aspect ratio is
                // not kept. Example: 400x300 on a 1080x1920 view scales by 2.7 and 6.4.
                float scalex = viewWidth * 1.f / width;
                float scaley = viewHeight * 1.f / height;
                m.postScale(scalex, scaley);
                canvas.drawBitmap(bitmap, m, null);
            }
        }
	}
	
	private void drawElementBackground(float startX, Paragraph p, LineInfo item, Canvas canvas, Paint fill)
    {
        float startVal = startX + item.leftPos;
        for(int i = 0; i < item.charStart - item.charEnd + 1; i++)
        {
            CharInfo2 ch = p.getChar(item.charEnd + i);
            if(ch.isPrintable())
            {
                int bg = ch.getStyle(nightMode).getBackgroundColor();
                if(bg != 0)
                {
                    fill.setColor(bg);
                    CharInfo2 next = p.getChar(item.charEnd + i + 1);
                    // A background run continues over the spacing only when the next character
                    // also has a background. Adjacent coloured characters join without gaps, and a
                    // run ends at the glyph edge. The next lookup can pass the line end, hence the
                    // null checks.
                    if(next == null || next.getStyle(nightMode) == null || next.getStyle(nightMode).getBackgroundColor() == 0)
                    {
                        float right = startVal + ch.charWidth;
                        canvas.drawRect(startVal, item.topPos, right, item.topPos + item.bottomPos, fill);
                    }
                    else
                    {
                        float right = startVal + ch.charWidth + ch.spacing;
                        canvas.drawRect(startVal, item.topPos, right, item.topPos + item.bottomPos, fill);
                    }
                }
            }
            // Every element advances the pen, printable or not, to stay in step with the layout
            // widths.
            startVal += ch.charWidth + ch.spacing;
        }
    }
	
}
