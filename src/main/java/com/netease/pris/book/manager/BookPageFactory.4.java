package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Pair;
import com.netease.Log.Logger;
import com.netease.cache.SoftCache;
import com.netease.pris.book.formats.style.TextStyle;
import com.netease.pris.book.model.Annotation2;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.Chapter;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.CharInfo2;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.LineInfo;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.PageInfo2;
import com.netease.pris.book.model.PageInfoPair;
import com.netease.pris.book.model.Paragraph;
import com.netease.pris.book.model.SearchHit;
import com.netease.pris.book.text.linebreak.BreakChecker;
import com.netease.pris.cache.BookDao;
import com.netease.pris.image.BitmapUtils;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookPageFactory implements BookPageView {
	private static final String TAG = "PrisBookPageFactory";

	private static BookPageFactory instance = null;

	private Context context;
	private BookDataSource bookData;

	private boolean nightMode;
	private int currentStyle;

	private boolean isEnabled;
	private int viewWidth;
	private int viewHeight;

	private Paint textPaint;
	private Paint backgroundPaint;
	private Paint highlightPaint;

	private float columnGap;
	private float bodyIndent;
	private float lineSpacing3;

	private float hyphenWidth;

	private float contentHeight2;
	private float bottomInset;
	private float contentLeft;

	private float fontSize;
	private float firstLineIndent;
	private float padding;

	HashMap<String, String> cache = new HashMap<String, String>();
	int pageIndex;

	private float lineHeight;

	boolean showHeader = true;
	boolean showEndHandle = true;

	private BookNameSearchCache noteRenderer;

	private SoftCache<String, Chapter> chapterCache;
	private List<String> cachedChapterIds;
	private PageInfoPair bookState;
	private PageInfoPair leftPageInfo;
	private PageInfoPair endPosition;
	private Highlight bookState2;
	private AnnotationManager paragraphCache;

	private List<Annotation2> pageItems;
	private String pageTitle;
	private int pageNumber;
	private int bookType;

	private Annotation2 currentAnnotation;

	private boolean dirty = false;

	private int findPreviousBreak(BreakChecker checker, int index) {
		// Walks back from index - 1 and never tests position 0; returns 0 when no break is found.
		for (int i = index - 1; i > 0; i--) {
			if (checker.canBreakAt(i)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * True for text that starts with that one char or with "figure" in any case. Null gives false,
	 * and text shorter than six chars matches only by its first char.
	 */
	private boolean isFigureCaption(String text) {
		boolean result = false;
		if (text != null) {
			if (text.startsWith("\u56fe")) {
				result = true;
			} else if (text.length() >= 6 && text.substring(0, 6).equalsIgnoreCase("figure")) {
				result = true;
			}
		}
		return result;
	}

	private LineInfo createImageLine(Paragraph paragraph, float maxWidth, float maxHeight) {
		float[] size = getImageSize(paragraph.getImagePath(), maxWidth, maxHeight);
		float spaceAfter = paragraph.getStyle(nightMode).hasSpaceAfter() ? 0.0F + paragraph
			.getStyle(nightMode).getSpaceAfter() : 0.0F;
		float spaceBefore;
		if (paragraph.getStyle(nightMode).hasSpaceBefore()) {
			spaceBefore = paragraph.getStyle(nightMode).getSpaceBefore() + 0.0F;
		} else {
			spaceBefore = lineSpacing3 + 0.0F;
		}
		// Space above the image comes from the style, then the line spacing; if that is zero, one
		// line height is used.
		float topSpace = spaceBefore == 0.0F ? lineHeight : spaceBefore;
		// an image that fills the whole page height gets no space above it
		float top = size[1] + padding * 2.0F == contentHeight2 ? 0.0F : topSpace;
		// The line's width and height include the padding on both sides.
		return new LineInfo(0, 0, 0, 0.0F, 0.0F, size[0] + padding * 2.0F, size[1] + padding
				* 2.0F, 0.0F, spaceAfter, top);
	}

	private float[] getImageSize(String path, float maxWidth, float maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		bookData.decodeImage(path, maxWidth, maxHeight, options);
		// Image pixels are scaled by screen density relative to 240 dpi. For example, at 480 dpi a
		// 300x200 image becomes 600x400.
		float density = context.getResources().getDisplayMetrics().densityDpi * 1.0F / 240.0F;
		float width = options.outWidth * density;
		float height = options.outHeight * density;
		float scaleX = width / maxWidth;
		float scaleY = height / maxHeight;
		// shrink to fit while keeping the aspect ratio
		if (!(scaleX > 1.0F) && !(scaleY > 1.0F)) {
			maxHeight = height;
			maxWidth = width;
		} else if (scaleX > scaleY) {
			maxHeight = height / scaleX;
		} else {
			maxWidth = width / scaleY;
		}
		return new float[] { maxWidth, maxHeight };
	}

	private Bitmap loadImage(String path, float maxWidth, float maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		return bookData.decodeImage(path, maxWidth, maxHeight, options);
	}

	private Bitmap loadScaledImage(String path) {
		Bitmap bitmap = loadImage(path, viewWidth, viewHeight);
		// Returns null when the image cannot be decoded.
		return bitmap != null ? BitmapUtils.scaleBitmap(bitmap, viewWidth, viewHeight, true) : null;
	}

	private float getFontSize(TextStyle style) {
		float size;
		if (style.hasFontSize()) {
			Pair pair = style.getFontSizeValue();
			// px is absolute and em is relative to the base size; any other unit yields 0 and
			// falls through to the kind-based size. For example, with base 20, level 1 gives 14
			// and kind 6 gives 32.
			if (pair != null && (Float) pair.first > 0.0F) {
				if (((String) pair.second).equals("px")) {
					size = (Float) pair.first;
				} else if (((String) pair.second).equals("em")) {
					size = (Float) pair.first * fontSize;
				} else {
					size = 0.0F;
				}
			} else {
				switch (style.getFontSizeLevel()) {
				case 1:
					size = fontSize - 6.0F;
					// Small levels never go below 1.
					if (size <= 0.0F) {
						size = 1.0F;
					}
					break;
				case 2:
					size = fontSize - 4.0F;
					if (size <= 0.0F) {
						size = 1.0F;
					}
					break;
				case 4:
					size = fontSize - 2.0F;
					if (size <= 0.0F) {
						size = 1.0F;
					}
					break;
				case 8:
					size = fontSize;
					break;
				case 16:
					size = fontSize + 2.0F;
					break;
				case 32:
					size = fontSize + 4.0F;
					break;
				case 64:
					size = fontSize + 6.0F;
					break;
				default:
					size = 0.0F;
					break;
				}
			}
		} else {
			size = 0.0F;
		}
		// no explicit size: derive it from the kind of the style
		if (size <= 0.0F) {
			switch (style.getKind()) {
			case 6:
				size = fontSize * 1.6F;
				break;
			case 7:
				size = fontSize * 1.3F;
				break;
			case 8:
				size = fontSize * 1.1F;
				break;
			case 9:
			case 10:
			case 11:
				size = fontSize * 1.1F;
				break;
			default:
				size = fontSize * 1.0F;
				break;
			}
		}
		return size;
	}

	private void updateFirstLineIndent(Paragraph paragraph) {
		// Kinds 0 and 15 with indent use the style's text indent, otherwise two widths of the
		// first char's font, otherwise two base font sizes. Kinds 31 to 36 only use an explicit
		// indent.
		switch (paragraph.getKind()) {
		case 0:
		case 15:
			if (paragraph.isIndented()) {
				TextStyle style = paragraph.getStyle(nightMode);
				if (style.hasTextIndent()) {
					firstLineIndent = style.getTextIndent();
					break;
				}
				CharInfo2 firstChar = paragraph.getChar(0);
				if (firstChar != null && firstChar.getStyle(nightMode) != null) {
					firstLineIndent = getFontSize(firstChar.getStyle(nightMode)) * 2.0F;
					break;
				}
				firstLineIndent = fontSize * 2.0F;
				break;
			}
			firstLineIndent = 0.0F;
			break;
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36: {
			TextStyle style = paragraph.getStyle(nightMode);
			if (style.hasTextIndent()) {
				firstLineIndent = style.getTextIndent();
				break;
			}
			firstLineIndent = 0.0F;
			break;
		}
		case 38:
			firstLineIndent = 0.0F;
			break;
		default:
			firstLineIndent = 0.0F;
			break;
		}
	}

	@Override
	public void flipPage() {
		// Created once, but loaded again on every call.
		if (paragraphCache == null) {
			paragraphCache = new AnnotationManager();
		}
		paragraphCache.load(context);
	}

	@Override
	public void reloadPages() {
		// Marks are cleared and fetched again for every chapter still in the cache.
		for (int i = 0; i < cachedChapterIds.size(); i++) {
			String title = cachedChapterIds.get(i);
			Chapter chapter = chapterCache.get(title);
			if (chapter != null) {
				chapter.clearHighlights();
				attachMarks(chapter);
			}
		}

		// Highlights were just rebuilt as new objects, so the selected one is rebound to its copy
		// on the left page. If no copy is found, the old object is kept.
		if (bookState2 != null) {
			Highlight item = bookState.leftPage.findHighlight(bookState2);
			if (item != null) {
				bookState2 = item;
			}
		}
	}

	/**
	 * 设置当前的阅读的位置
	 */
	@Override
	public void resetPosition() {
		if (bookState.hasLeft()) {
			String chapterId = bookState.getLeftChapterTitle();
			// Read the position before the caches are cleared. The chapter is then loaded and laid
			// out again from scratch with the current parameters.
			int chapterIndex = bookState.getLeftChapterIndex();
			int paragraphIndex = bookState.leftPage.getFirstLine().paragraphIndex;
			int charIndex = bookState.leftPage.getFirstLine().charEnd;

			chapterCache.clear();
			cachedChapterIds.clear();
			setLayoutParams(chapterId, chapterIndex, paragraphIndex, charIndex, false, true);
		}
	}

	private void attachMarks(Chapter chapter) {
		final Highlight[] items = BookDao.refreshChapterTags(context, ServiceFacade
			.getInstance().getUserName(), BookSession.getInstance().getBookId(), chapter
			.getTitle(), chapter.getChapterIndex());
		if (items != null) {
			for (Highlight item : items) {
				chapter.addHighlight(item);
			}
		}
	}

	@Override
	public void dismissMenu() {
		// Opens the chapter after the last one on the left page, at its start.
		final ChapterInfo page = bookData.getNextPage(bookState.getLeftLastChapterIndex());
		if (page != null) {
			setLayoutParams(page.author, page.chapterIndex, 0, 0, false, false);
		}
	}

	@Override
	public void lockOrientation() {
		// Opens the chapter before the first one on the left page, at its start.
		final ChapterInfo page = bookData.getPrevPage(bookState.getLeftChapterIndex());
		if (page != null) {
			setLayoutParams(page.author, page.chapterIndex, 0, 0, false, false);
		}
	}

	@Override
	public void applyFilter(String chapterTitle, int marker, boolean prefetch) {
		try {
			final ChapterInfo page = bookData.findPageByHref(chapterTitle);
			if (page != null) {
				final String pTitle;
				// A '#' in the href splits off a fragment. For HTML, XHTML and XML books it is an
				// anchor resolved to a paragraph. For TXT it is parsed as a paragraph number, and
				// a non-number throws into the catch below, so nothing is shown.
				final int prefPos = page.title.indexOf('#');
				if (prefPos != -1)
					pTitle = page.title.substring(prefPos + 1);
				else
					pTitle = null;
				ChapterInfo page2 = bookData.resolveLink(page);
				if (page2 != null) {
					Chapter chapter = loadChapter(page2, prefetch, false);
					if (chapter != null) {
						if (prefetch) {
							List<Chapter> chapters = new ArrayList<Chapter>();
							chapters.add(chapter);
							cacheChapters(chapters);
						}
						int paragraphIndex = 0;
						// Non-text chapters always open at paragraph 0.
						if (chapter.getType() != 0) {
						} else if (pTitle != null) {
							if (BookSession.getInstance().getMimeType().equals(MimeType.HTML)
									|| BookSession.getInstance().getMimeType().equals(MimeType.XHTML)
									|| BookSession.getInstance().getFallbackMimeType()
											.equals(MimeType.HTML)
									|| BookSession.getInstance().getFallbackMimeType()
											.equals(MimeType.XML)) {
								paragraphIndex = chapter.findParagraphIndex(pTitle);
							} else if (BookSession.getInstance().getMimeType()
									.equals(MimeType.TXT)
									|| BookSession.getInstance().getFallbackMimeType()
											.equals(MimeType.TXT)) {
								paragraphIndex = Integer.parseInt(pTitle);
							}
						}
						updateSpread(chapter, paragraphIndex, 0, prefetch);
					}
				}
			}
		} catch (Exception e) {
			Logger.d(TAG, "goToChapter error : " + e.getMessage());
		}
	}

	@Override
	public void showToast(String pageId, boolean prefetch) {
		try {
			final ChapterInfo pageInfo = bookData.getPageByName(pageId);
			if (pageInfo != null) {
				Chapter chapter = loadChapter(pageInfo, prefetch, false);
				if (chapter != null) {
					if (prefetch) {
						List<Chapter> chapters = new ArrayList<Chapter>();
						chapters.add(chapter);
						cacheChapters(chapters);
					}
					int paragraphIndex = 0;
					if (chapter.getType() != 0) {
					}
					updateSpread(chapter, paragraphIndex, 0, prefetch);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, "goToChapter error : " + e.getMessage());
		}
	}

	@Override
	public void setLayoutParams(String chapterTitle, int chapterIndex, int paragraphIndex,
			int charIndex, boolean adjustChar, boolean prefetch) {
		try {
			final ChapterInfo page;
			// A negative chapterIndex means the chapter is looked up by its name instead.
			if (chapterIndex < 0) {
				page = bookData.getPageByName(chapterTitle);
			} else {
				page = bookData.getPageAt(chapterIndex);
			}
			Chapter chapter = loadChapter(page, prefetch, false);
			if (chapter != null) {
				if (prefetch) {
					List<Chapter> chapters = new ArrayList<Chapter>();
					chapters.add(chapter);
					cacheChapters(chapters);
				}

				if (chapter.getType() != 0) {
					paragraphIndex = 0;
					charIndex = 0;
				}
				// Here charIndex is a CharInfo2.index value. It is turned into the position of the
				// printable char carrying that index, and it stays as given if no such char
				// exists.
				if (adjustChar) {
					final Paragraph paragraph2 = chapter.getParagraph(paragraphIndex);
					for (int i = 0; i < paragraph2.getCharCountTotal(); i++) {
						CharInfo2 charInfo = paragraph2.getChar(i);
						if (charInfo.isPrintable()) {
							if (charInfo.index == charIndex) {
								charIndex = i;
								break;
							}
						}
					}
				}
				updateSpread(chapter, paragraphIndex, charIndex, prefetch);
			}
		} catch (Exception e) {
			Logger.d(TAG, "goToBookMark error : " + e.getMessage());
		}
	}

	@Override
	public void animateScroll(float percent, boolean preFetch) {
		try {
			if (bookType != 2) {
				// Map percent to a chapter and a fraction inside it. For example, 10 chapters at
				// 0.37 give chapter 3 at 0.7, so charIndex is 0.7 * (charCount - 1). At exactly
				// 1.0 the product equals the total, so it is pulled back to the last chapter.
				int pageIndex = (int) (bookData.getPageTotal() * percent);
				if (pageIndex == bookData.getPageTotal())
					--pageIndex;
				float pagePosition = bookData.getPageTotal() * percent - pageIndex;
				ChapterInfo page = bookData.getPageAt(pageIndex);
				if (page != null) {
					Chapter chapter = loadChapter(page, false, false);
					if (chapter != null) {
						int charIndex = (int) (pagePosition * (chapter.getCharCount() - 1));
						// At 100% the page is laid out to end on the last line of the last
						// paragraph, not at a char offset.
						if (percent == 1.0F) {
							int paragraphIndex = chapter.getParagraphCount() - 1;
							int lineIndex = chapter.getParagraph(paragraphIndex).getLineCount() - 1;
							findSectionByChapter(chapter, bookState.leftPage, paragraphIndex,
								lineIndex, contentHeight2, bookData.getFormatVersion() == 0);
						} else if (charIndex > 0 && chapter.getType() == 0) {
							findSectionByOffset(chapter, bookState.leftPage, charIndex,
								contentHeight2, bookData.getFormatVersion() == 0);
						} else {
							findSectionByPosition(chapter, bookState.leftPage, 0, 0,
								contentHeight2, bookData.getFormatVersion() == 0);
						}

						// Both saved positions start from the newly laid out left page.
						leftPageInfo.leftPage.copyFrom(bookState.leftPage);
						endPosition.leftPage.copyFrom(bookState.leftPage);
						if (preFetch) {
							loadChapter(
								bookData.getNextPage(bookState.leftPage.getLastChapter()
										.getChapterIndex()), false, true);
							loadChapter(
								bookData.getPrevPage(bookState.leftPage.getFirstChapter()
										.getChapterIndex()), false, true);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.d(TAG, "goToPercentage error : " + e.getMessage());
		}
	}

	@Override
	public List<Annotation2> findBookmarks(String term) {
		// The same list instance is cleared and refilled on each search, so a list returned
		// earlier changes too. Only text chapters are searched, and a chapter that fails is logged
		// and skipped.
		pageTitle = term;
		if (pageItems == null)
			pageItems = new ArrayList<Annotation2>();
		else
			pageItems.clear();

		for (int i = 0; i < bookData.getPageTotal(); i++) {
			ChapterInfo pageInfo = bookData.getPageAt(i);
			if (pageInfo != null) {
				try {
					Chapter chapter = loadChapter(pageInfo, false);
					if (chapter != null && chapter.getType() == 0) {
						collectSearchHits(chapter, term);
					}
				} catch (Exception e) {
					Logger.d(TAG, "search chapter = " + pageInfo.author + " error = "
							+ e.getMessage());
				}
			}
		}
		return pageItems;
	}

	@Override
	public String getCurrentChapterId() {
		return pageTitle;
	}

	@Override
	public List<Annotation2> getPageItems() {
		return pageItems;
	}

	@Override
	public void setOffsetX(int index) {
		// An out-of-range index clears the selected hit. The page opens at the excerpt start, so
		// the hit appears with its leading context.
		if (index >= 0 && index < pageItems.size()) {
			currentAnnotation = pageItems.get(index);
			pageNumber = 0;
			setLayoutParams(currentAnnotation.chapterTitle, currentAnnotation.chapterIndex,
				currentAnnotation.paragraphIndex, currentAnnotation.excerptStart, false, false);
		} else {
			currentAnnotation = null;
			pageNumber = 0;
		}
	}

	private void collectSearchHits(Chapter chapter, String term) {
		for (int i = 0; i < chapter.getParagraphCount(); i++) {
			Paragraph paragraph = chapter.getParagraph(i);
			if (paragraph.getText() == null)
				continue;
			int idx1, idx2 = 0, idx3 = 0;
			CharInfo2 charinfo = null;
			for (int j = 0; j < paragraph.getCharCountTotal(); j++) {
				idx1 = 0;
				idx2 = idx3 = j;
				// Match the term char by char and skip non-printable chars in the paragraph, so a
				// hit can span hidden chars. idx3 keeps the first matched position and idx2 the
				// last, both inclusive.
				while (idx1 < term.length()) {
					while (idx2 < paragraph.getCharCountTotal()) {
						charinfo = paragraph.getChar(idx2);
						if (charinfo != null) {
							if (charinfo.isPrintable()) {
								break;
							}
						}
						idx2++;
					}
					if ((charinfo != null) && (term.charAt(idx1) == charinfo.ch)) {
						if (idx1 == 0) {
							idx3 = idx2;
						}
						if (idx1 == term.length() - 1) {
							Annotation2 item = new Annotation2();
							item.chapterTitle = chapter.getTitle();
							item.chapterIndex = chapter.getChapterIndex();
							item.paragraphIndex = i;
							item.startChar = idx3;
							item.endChar = idx2;
							// The excerpt runs about 10 chars before and 20 after the hit, clamped
							// to the paragraph. For example, startChar 4 gives excerptStart 0, and
							// endChar 50 in a 60-char paragraph gives excerptEnd 59.
							item.excerptStart = item.startChar >= 10 ? (item.startChar - 10) : 0;
							item.excerptEnd = paragraph.getCharCountTotal() - item.endChar > 20 ? (item.endChar + 20) : (paragraph
								.getCharCountTotal() - 1);
							item.excerpt = paragraph.getTextRange(item.excerptStart, item.excerptEnd);
							item.pageProgress = getPageProgress(chapter, i, item.excerptStart);
							pageItems.add(item);
							break;
						}
					} else {
						break;
					}
					++idx1;
					++idx2;
				}
			}
		}
	}

	private void drawSearchHighlight(Canvas canvas, PageInfo2 page,
			int pageType) {
		if (currentAnnotation != null) {
			float offsetX = 0.0F;
			// The search highlight is dropped once pageNumber reaches 2 in either direction.
			if (Math.abs(pageNumber) >= 2) {
				currentAnnotation = null;
				pageNumber = 0;
				return;
			}
			List<LineInfo> list = page.getLinesAt(currentAnnotation);
			if (list != null) {
				switch (pageType) {
				case 0:
					offsetX = contentLeft;
					break;
				case 1:
					offsetX = contentLeft;
					break;
				case 2:
					// pageType 2 is the right column, which starts past half the view plus the
					// gap.
					offsetX = viewWidth / 2 + columnGap;
					break;
				}
				Path path = new Path();
				for (int i = 0; i < list.size(); i++) {
					LineInfo lineInfo = list.get(i);
					final Paragraph paragraph = lineInfo.chapter
						.getParagraph(currentAnnotation.paragraphIndex);
					float left = offsetX + lineInfo.leftPos;
					float right = left + lineInfo.rightPos;
					float top = 1 + lineInfo.topPos;
					float bottom = top + lineInfo.bottomPos - 1;
					// 左端调整
					if (currentAnnotation.startChar > lineInfo.charEnd) {
						for (int k = 0; k < currentAnnotation.startChar
								- lineInfo.charEnd; k++) {
							CharInfo2 charInfo = paragraph
								.getChar(lineInfo.charEnd + k);
							left += charInfo.charWidth + charInfo.spacing;
						}
					}
					// 右端调整
					if (currentAnnotation.endChar < lineInfo.charStart) {
						// Trim the right edge back from the line's last char to endChar. Each
						// char's spacing is removed, the width of every char after endChar is
						// removed, and if the line's last char is marked isSpaced the hyphen width
						// is removed as well.
						for (int k = currentAnnotation.endChar - lineInfo.charEnd; k <= lineInfo.charStart
								- lineInfo.charEnd; k++) {
							CharInfo2 charInfo = paragraph
								.getChar(lineInfo.charEnd + k);
							right -= charInfo.spacing;
							if (k != currentAnnotation.endChar - lineInfo.charEnd) {
								right -= charInfo.charWidth;
							}
							if (k == lineInfo.charStart - lineInfo.charEnd
									&& charInfo.isSpaced) {
								right -= hyphenWidth;
							}
						}
					}

					path.moveTo(left, top);
					path.lineTo(right, top);
					path.lineTo(right, bottom);
					path.lineTo(left, bottom);
					path.close();
					highlightPaint.setColor(currentStyle);
					canvas.drawPath(path, highlightPaint);
					path.reset();
				}
			}
		}
	}

	private void drawNotes(Canvas canvas, PageInfo2 page,
			int pageType) {
		// Rects are cleared on every draw, so only notes on the current page stay registered.
		noteRenderer.clearRects();
		List<SearchHit> list = page.getImages();
		if (list != null) {
			boolean hadNote = false;
			for (SearchHit hit : list) {
				if (hit.hasTarget) {
					drawNote(canvas, page, hit,
						pageType);
					hadNote = true;
				}
			}
			// The show event fires at most once per draw.
			if (hadNote) {
				EventTracker.trackBookTextLinksShow();
			}
		}
	}

	private void drawNote(Canvas canvas, PageInfo2 page, SearchHit hit,
			int pageType) {
		float offsetX = 0.0F;
		switch (pageType) {
		case 0:
			offsetX = contentLeft;
			break;
		case 1:
			offsetX = contentLeft;
			break;
		case 2:
			offsetX = viewWidth / 2 + columnGap;
			break;
		}
		List<LineInfo> list = page.getLinesAtImage(hit);
		boolean first = true;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				LineInfo lineInfo = list.get(i);
				final Paragraph paragraph = lineInfo.chapter
					.getParagraph(lineInfo.paragraphIndex);
				// Paragraphs of kind 10 get no note rect.
				if (paragraph.getKind() == 10) {
					continue;
				}
				float left = offsetX + lineInfo.leftPos;
				float right = left + lineInfo.rightPos;
				float top = 1 + lineInfo.topPos;
				float bottom = top + lineInfo.bottomPos - 1;
				// 左端调整
				if (hit.endPage > lineInfo.charEnd) {
					for (int k = 0; k < hit.endPage - lineInfo.charEnd; k++) {
						CharInfo2 charInfo = paragraph.getChar(lineInfo.charEnd + k);
						left += charInfo.charWidth + charInfo.spacing;
					}
				}
				// 右端调整
				if (hit.pageCount < lineInfo.charStart) {
					for (int k = hit.pageCount - lineInfo.charEnd; k <= lineInfo.charStart
							- lineInfo.charEnd; k++) {
						CharInfo2 charInfo = paragraph.getChar(lineInfo.charEnd + k);
						right -= charInfo.spacing;
						if (k != hit.pageCount - lineInfo.charEnd) {
							right -= charInfo.charWidth;
						}
						if (k == lineInfo.charStart - lineInfo.charEnd && charInfo.isSpaced) {
							right -= hyphenWidth;
						}
					}
				}
				// Only on the first line, the chars from endPage to pageCount are marked
				// breakable.
				if (first) {
					first = false;
					for (int k = hit.endPage; k <= hit.pageCount; ++k) {
						CharInfo2 charInfo = paragraph.getChar(k);
						if (charInfo != null)
							charInfo.isBreakable = true;
					}
				}
				RectF rect = new RectF(left, top, right, bottom);
				// Each line of a note gets its own rect under the same id.
				noteRenderer.putRectName(rect, hit.id);
			}
		}
	}

}
