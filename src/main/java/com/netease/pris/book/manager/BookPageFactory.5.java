package com.netease.pris.book.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.netease.juvpris.R;
import com.netease.pris.book.formats.style.TextStyle;
import com.netease.pris.book.model.Annotation;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.Chapter;
import com.netease.pris.book.model.CharInfo;
import com.netease.pris.book.model.ElementKind;
import com.netease.pris.book.model.LineInfo;
import com.netease.pris.book.model.Note;
import com.netease.pris.book.model.PageInfo2;
import com.netease.pris.book.model.PageInfoPair;
import com.netease.pris.book.model.Paragraph;
import com.netease.pris.cache.BookDao;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;

import java.io.IOException;
import java.util.List;

public class BookPageFactory implements BookPageView {

	private float lineHeight;
	private float bottomOffset;
	private float lineSpacing;
	private float padding;
	private boolean nightMode;
	private float touchY;
	private float columnGap;
	private Bitmap commentIcon;
	private String commentText;
	private String footerText;
	private Rect commentRect;
	private Bitmap coverBitmap;
	private Rect selectedRect;
	private String chapterName;
	private boolean selectedIsCover;
	private float leftMargin;
	private int currentColorIndex = -1;
	boolean showHeader = true;
	boolean showEndHandle = true;
	private Context context;
	private int viewWidth;
	private int viewHeight;
	private float contentLeft;
	private float topMargin;
	private float bottomInset;
	private float contentHeight;
	private float contentHeight2;
	private Paint textPaint;
	private Annotation currentHightlight;
	private Paint highlightPaint;
	private List<Annotation> highlightItem;
	private float bottomMargin;
	private int select;
	private PageInfoPair bookState;
	private PageInfoPair selectLeft;
	private PageInfoPair endState;
	// 2 means a two-page spread layout
	private int format;
	private BookDataSource bookData;
	private AnnotationManager highlight;

	@Override
	public Note getPageData() {
		Note note = null;
		try {
			if (bookState.hasContent()) {
				note = new Note();
				note.chapterId = bookState.getLeftSource();
				note.chapterIndex = bookState.getLeftIndex();
				note.paragraph = bookState.leftPage.getFirstLine().paragraphIndex;
				note.word = bookState.leftPage.getFirstLine().charEnd;
				Paragraph para = bookState.leftPage.getFirstChapter()
						.getParagraph(note.paragraph);
				if (para.getKind() == 10
						|| para.getText() == null) {
					note.markText = "";
				} else {
					StringBuffer buffer = new StringBuffer();
					for (int i = bookState.leftPage.getFirstLine().charEnd; i < bookState
							.leftPage.getFirstLine().charStart + 1; i++) {
						CharInfo info = para.getChar(i);
						if (info.isPrintable()) {
							buffer.append(info.ch);
						}
					}
					note.markText = buffer.toString();
				}
				note.createTime = System.currentTimeMillis();
				note.modificationTime = System.currentTimeMillis();
				note.percent = bookState.leftPage.getFirstProgress()
						/ bookData.getPageTotal();
			}
		} catch (Exception e) {
			note = null;
			e.printStackTrace();
		}
		return note;
	}

	@Override
	public boolean isReady() {
		if (format != 2) {
			if (bookState.hasContent() && bookState.leftPage.getLineSpacing() == 0) {
				Note note = new Note();
				note.remark = TocCache.createHighlightFileName();
				note.style = "";
				note.chapterId = bookState.leftPage.getFirstChapter().getTitle();
				note.chapterIndex = bookState.leftPage.getFirstChapter()
						.getChapterIndex();
				note.paragraph = bookState.leftPage.getFirstLine().paragraphIndex;
				note.word = bookState.leftPage.getFirstLine().charEnd;
				Paragraph para = bookState.leftPage.getFirstChapter()
						.getParagraph(bookState.leftPage.getFirstLine().paragraphIndex);
				if (para.getKind() == 10
						|| para.getKind() == 41
						|| para.getText() == null) {
					note.markText = "";
				} else {
					StringBuffer buffer = new StringBuffer();
					for (int i = bookState.leftPage.getFirstLine().charEnd; i < bookState
							.leftPage.getFirstLine().charStart + 1; i++) {
						CharInfo info = para.getChar(i);
						if (info.isPrintable()) {
							buffer.append(info.ch);
						}
					}
					note.markText = buffer.toString();
				}
				note.createTime = System.currentTimeMillis();
				note.modificationTime = System.currentTimeMillis();
				note.percent = bookState.leftPage.getFirstProgress()
						/ bookData.getPageTotal();
				boolean isInsertSuccess = BookDao.insertBookmark(context,
						ServiceFacade.getInstance().getUserName(),
						BookSession.getInstance().getBookId(), note);
				if (isInsertSuccess) {
					this.highlight.add(note);
				}
				return isInsertSuccess;
			}
		} else {
			if (bookState.hasContent() && bookState.leftPage.getLineSpacing() == 0) {
				Note note = new Note();
				note.remark = TocCache.createHighlightFileName();
				note.style = "";
				note.chapterId = bookState.getLeftSource();
				note.chapterIndex = bookState.getLeftIndex();
				note.paragraph = bookState.leftPage.getFirstLine().paragraphIndex;
				note.word = bookState.leftPage.getFirstLine().charEnd;
				Paragraph para = bookState.leftPage.getFirstChapter()
						.getParagraph(bookState.leftPage.getFirstLine().paragraphIndex);
				if (para.getKind() == 10
						|| para.getText() == null) {
					note.markText = "";
				} else {
					StringBuffer buffer = new StringBuffer();
					for (int i = bookState.leftPage.getFirstLine().charEnd; i < bookState
							.leftPage.getFirstLine().charStart + 1; i++) {
						CharInfo info = para.getChar(i);
						if (info.isPrintable()) {
							buffer.append(info.ch);
						}
					}
					note.markText = buffer.toString();
				}
				note.createTime = System.currentTimeMillis();
				note.modificationTime = System.currentTimeMillis();
				note.percent = bookState.leftPage.getFirstProgress()
						/ bookData.getPageTotal();
				boolean isInsertSuccess = BookDao.insertBookmark(context,
						ServiceFacade.getInstance().getUserName(),
						BookSession.getInstance().getBookId(), note);
				if (isInsertSuccess) {
					this.highlight.add(note);
				}
				return isInsertSuccess;
			}
		}
		return false;
	}

	@Override
	public boolean hasSelection() {
		boolean isRemoveSuccess1 = false;
		boolean isRemoveSuccess2 = false;
		if (format != 2) {
			if (bookState.hasContent()) {
				isRemoveSuccess1 = BookDao.removeBookmarkRange(context,
						ServiceFacade.getInstance().getUserName(), BookSession
								.getInstance().getBookId(), bookState.leftPage
								.getFirstChapter().getTitle(),
						bookState.leftPage.getFirstChapter().getChapterIndex(),
						bookState.leftPage.getFirstLine().paragraphIndex,
						bookState.leftPage.getFirstLine().charEnd, bookState.leftPage.getLastLine().paragraphIndex,
						bookState.leftPage.getLastLine().charStart);
				if (isRemoveSuccess1) {
					this.highlight.removeAnnotations(bookState.leftPage.getFirstChapter().getTitle(),
							bookState.leftPage.getFirstChapter().getChapterIndex(),
							bookState.leftPage.getFirstLine().paragraphIndex, bookState.leftPage.getFirstLine().charEnd,
							bookState.leftPage.getLastLine().paragraphIndex, bookState.leftPage.getLastLine().charStart);
				}
			}
		} else {
			if (bookState.hasContent()) {
				isRemoveSuccess1 = BookDao.removeBookmarkRange(context,
						ServiceFacade.getInstance().getUserName(), BookSession
								.getInstance().getBookId(), bookState.getLeftSource(),
						bookState.getLeftIndex(), bookState.leftPage.getFirstLine().paragraphIndex,
						bookState.leftPage.getFirstLine().charEnd, bookState.leftPage.getLastLine().paragraphIndex,
						bookState.leftPage.getLastLine().charStart);
				if (isRemoveSuccess1) {
					this.highlight.removeAnnotations(bookState.getLeftSource(), bookState.getLeftIndex(),
							bookState.leftPage.getFirstLine().paragraphIndex, bookState.leftPage.getFirstLine().charEnd,
							bookState.leftPage.getLastLine().paragraphIndex, bookState.leftPage.getLastLine().charStart);
				}
				if (bookState.rightPage.hasLines()) {
					isRemoveSuccess2 = BookDao
							.removeBookmarkRange(
									context,
									ServiceFacade.getInstance()
											.getUserName(),
									BookSession.getInstance()
											.getBookId(),
									bookState.getRightSource(),
									bookState.getRightIndex(),
									bookState.rightPage.getFirstLine().paragraphIndex,
									bookState.rightPage.getFirstLine().charEnd,
									bookState.rightPage.getLastLine().paragraphIndex,
									bookState.rightPage.getLastLine().charStart);
					if (isRemoveSuccess2) {
						this.highlight.removeAnnotations(bookState.getRightSource(),
								bookState.getRightIndex(), bookState.rightPage.getFirstLine().paragraphIndex,
								bookState.rightPage.getFirstLine().charEnd, bookState.rightPage
										.getLastLine().paragraphIndex,
								bookState.rightPage.getLastLine().charStart);
					}
				}
			}
		}
		return isRemoveSuccess1 || isRemoveSuccess2;

	}

	@Override
	public boolean isRunning() {
		return saveSpread(this.bookState);
	}

	private boolean saveSpread(PageInfoPair spread) {
		boolean hasNote = false;
		if (format != 2) {
			if (spread.hasContent()) {
				hasNote = this.highlight.hasAnnotationAt(
						spread.leftPage.getFirstChapter().getTitle(),
						spread.leftPage.getFirstChapter().getChapterIndex(),
						spread.leftPage.getFirstLine().paragraphIndex,
						spread.leftPage.getFirstLine().charEnd,
						spread.leftPage.getLastLine().paragraphIndex,
						spread.leftPage.getLastLine().charStart);
			}
		} else {
			if (spread.hasContent()) {
				hasNote = this.highlight.hasAnnotationAt(spread.getLeftSource(), spread.getLeftIndex(),
						spread.leftPage.getFirstLine().paragraphIndex,
						spread.leftPage.getFirstLine().charEnd,
						spread.leftPage.getLastLine().paragraphIndex,
						spread.leftPage.getLastLine().charStart);
				if (!hasNote && spread.rightPage.hasLines()) {
					hasNote = this.highlight.hasAnnotationAt(spread.getRightSource(),
							spread.getRightIndex(),
							spread.rightPage.getFirstLine().paragraphIndex,
							spread.rightPage.getFirstLine().charEnd,
							spread.rightPage.getLastLine().paragraphIndex,
							spread.rightPage.getLastLine().charStart);
				}
			}
		}
		return hasNote;
	}

	// Returns what was hit at (x, y): 0 comment mark, 1 picture, 2 embedded
	// reference, 3 kind-42 element, -1 nothing.
	@Override
	public int hitTestCharOffset(float x, float y) {
		int hitType = -1;
		float column = 0.0F;
		float height = 0.0F;
		List<LineInfo> lines = null;
		if (format != 2) {
			if (!bookState.leftPage.hasLines())
				return hitType;
			column = this.contentLeft;
			height = this.contentHeight;
			lines = bookState.leftPage.getLines();
		} else {
			if (!bookState.hasContent())
				return hitType;
			PageInfo2 prag = null;
			if (x < viewWidth / 2) {
				prag = bookState.leftPage;
				if (!prag.hasLines())
					return hitType;
				column = this.contentLeft;
			} else {
				prag = bookState.rightPage;
				if (!prag.hasLines())
					return hitType;
				column = viewWidth / 2 + columnGap;
			}
			height = (contentHeight - 2.0F * columnGap) / 2.0F;
			lines = prag.getLines();
		}
		layoutLines(lines);
		for (int i = 0; i < lines.size(); i++) {
			LineInfo pos = lines.get(i);
			Paragraph para = pos.chapter.getParagraph(pos.paragraphIndex);
			if (para.getKind() == 10) {
				RectF rect = new RectF();
				if (para.isHeading()) {
					return hitType;
				}
				float x0 = (height - pos.lineSpacing) / 2.0F
						+ (pos.leftPos + column);
				float y0 = pos.topPos;
				float x1 = x0 + pos.lineSpacing;
				float y1 = pos.topPos + pos.bottomPos > viewHeight - bottomInset ? viewHeight
						- bottomInset
						: pos.bottomPos + y0;
				rect.set(x0, y0, x1, y1);
				if (rect.contains(x, y)) {
					this.coverBitmap = bookData.loadCover(para.getCaption());
					selectedRect = new Rect((int) x0, (int) (padding + y0),
							(int) x1, (int) (y1 - padding));
					this.chapterName = para.getAnchor();
					this.selectedIsCover = para.isSelectedFlag();
					return 1;
				}
			}
			// picture attached to the paragraph, drawn on its top line
			if (para.getSourceName() != null && pos.isTopLine) {
				RectF rect = new RectF();
				float x0 = 0.0F;
				float y0 = 0.0F;
				TextStyle style = para.getStyle(nightMode);
				float w = para.getSpacing() - style.getLeftMargin()
						- style.getRightMargin() - style.getPaddingLeft()
						- style.getPaddingRight();
				float h = para.getHeight() - style.getTopMargin()
						- style.getBottomMargin() - style.getPaddingTop()
						- style.getPaddingBottom();
				if (style.getAlignment() == 1) {
					x0 = column + style.getLeftMargin() + style.getPaddingLeft();
					y0 = pos.topPos + style.getTopMargin()
							+ style.getPaddingTop();
				} else if (style.getAlignment() == 2) {
					x0 = column + pos.leftPos + pos.rightPos
							+ style.getLeftMargin() + style.getPaddingLeft();
					y0 = pos.topPos + style.getTopMargin()
							+ style.getPaddingTop();
				}
				float x1 = x0 + w;
				float y1 = y0 + h;
				rect.set(x0, y0, x1, y1);
				if (rect.contains(x, y)) {
					this.coverBitmap = bookData.loadCover(para.getSourceName());
					selectedRect = new Rect((int) x0, (int) y0, (int) x1,
							(int) y1);
					this.chapterName = "";
					this.selectedIsCover = false;
					return 1;
				}
			}
			if (para.getKind() == 42) {
				RectF rect = new RectF();
				float x0 = column + pos.leftPos;
				float x1 = x0 + pos.rightPos;
				float y0 = pos.topPos;
				float y1 = y0 + pos.bottomPos;
				rect.set(x0, y0, x1, y1);
				if (rect.contains(x, y)) {
					return 3;
				}
			}
			float xtmp = column + pos.leftPos;
			int cc = para.getCharCountTotal();
			for (int charIndex = pos.charEnd; charIndex <= pos.charStart
					&& charIndex < cc; charIndex++) {
				CharInfo info = para.getChar(charIndex);
				if (info.isPrintable()) {
					if (info.isEmbedded) {
						RectF rect = new RectF();
						float x0 = xtmp;
						float x1 = x0 + info.charWidth;
						float y0 = pos.topPos;
						float y1 = pos.topPos + pos.bottomPos;
						rect.set(x0, y0, x1, y1);
						if (rect.contains(x, y)) {
							this.footerText = para.getImageRef(info.imageIndex);
							return 2;
						}
					}
					xtmp = xtmp + info.charWidth + info.spacing;
				} else {
					if (info.kind == ElementKind.COMMENT) {
						RectF rect = new RectF();
						float x0 = xtmp;
						float x1 = x0 + info.charWidth;
						float y0 = pos.topPos;
						float y1 = pos.topPos + pos.bottomPos;
						float add = context.getResources().getDimension(
								R.dimen.book__click_area_add);
						rect.set(x0 - add, y0 - add, x1 + add, y1 + add);
						if (rect.contains(x, y)) {
							commentText = para
									.getCommentAt(info.segmentIndex);
							commentRect = new Rect();
							int rectY = (int) ((pos.bottomPos - this.commentIcon
									.getHeight()) / 2.0F + y0);
							commentRect.set((int) x0, rectY, (int) x1, rectY
									+ this.commentIcon.getHeight());
							return 0;
						}
						xtmp = xtmp + info.charWidth + info.spacing;
					} else if (info.kind == ElementKind.IMAGE) {
						xtmp = xtmp + info.charWidth + info.spacing;
					}
				}
			}
		}
		return hitType;
	}

	@Override
	public String getPageName() {
		return this.commentText;
	}

	@Override
	public String getBookTitle() {
		return this.footerText;
	}

	@Override
	public Rect getViewRect() {
		return this.commentRect;
	}

	@Override
	public void reset() {
		this.commentText = null;
		this.commentRect = null;
	}

	@Override
	public Bitmap getCoverBitmap() {
		return this.coverBitmap;
	}

	@Override
	public void invalidate() {
		this.coverBitmap = null;
		this.selectedRect = null;
		this.chapterName = null;
		this.selectedIsCover = false;
	}

	@Override
	public Rect getBounds() {
		return this.selectedRect;
	}

	@Override
	public String getAuthorName() {
		return this.chapterName;
	}

	@Override
	public boolean isEmpty() {
		return this.selectedIsCover;
	}

	public float getProgressOf(PageInfo2 page) {
		PageInfo2 page2;
		if (page != null) {
			page2 = page;
		} else {
			page2 = bookState.leftPage;
		}
		if (!page2.hasLines()) {
			return 0.0F;
		}
		if (page2.getFirstChapter().getChapterIndex() == (bookData
				.getPageTotal() - 1) && page2.isAtEnd()) {
			return 1.0F;
		}
		float prog1 = 0.0F;
		float prog2 = page2.getFirstProgress();
		prog1 = (float) page2.getFirstChapter().getChapterIndex()
				/ bookData.getPageTotal();
		prog2 /= bookData.getPageTotal();
		return prog1 + prog2;
	}

	@Override
	public float getProgress() {
		return getProgressOf(null);
	}

	public float getPageProgress(Chapter chapter, int start, int end) {
		return ((float) chapter.getChapterIndex() / bookData.getPageTotal())
				+ (chapter.getProgress(start, end) / bookData.getPageTotal());
	}

	@Override
	public boolean isReadable() {
		return !bookState.hasContent() || bookState.getLeftIndex() == 0 && bookState.isLeftAtStart();
	}

	@Override
	public boolean isLoading() {
		boolean flag = true;
		if (bookState.hasContent()) {
			if (format != 2) {
				if (bookState.leftPage.getLastChapter().getChapterIndex() != (bookData
						.getPageTotal() - 1) || !bookState.leftPage.isAtEnd()) {
					flag = false;
				}
			} else {
				if (bookState.rightPage.hasLines()) {
					flag = bookState.getRightIndex() == (bookData.getPageTotal() - 1)
							&& (bookState.isRightAtEnd());
				} else {
					flag = true;
				}
			}
		}
		return flag;
	}

	private void updateSpread(Chapter chap, int page, int para, boolean keepPos)
			throws IOException {
		if (format != 2) {
			findSectionByPosition(chap, bookState.leftPage, page, para,
					contentHeight2, bookData.getFormatVersion() == 0);
			selectLeft.leftPage.copyFrom(bookState.leftPage);
			endState.leftPage.copyFrom(bookState.leftPage);

			loadChapter(bookData.getNextPage(bookState.leftPage
					.getLastChapter().getChapterIndex()), keepPos, true);
			loadChapter(bookData.getPrevPage(bookState.leftPage
					.getFirstChapter().getChapterIndex()), keepPos, true);
		}
	}

	@Override
	public boolean startPaging(Canvas canvas) {
		if (format != 2) {
			if (!selectLeft.leftPage.equals(bookState.leftPage)) {
				if (canvas != null) {
					Chapter chapter = selectLeft.leftPage.getFirstChapter();
					if (chapter != null && !chapter.isLoaded()) {
						chapter.setState(8);
					}
					drawPageContent(canvas, selectLeft.leftPage, selectLeft);
				}
			} else {
				Chapter chapter = bookState.leftPage.getFirstChapter();
				if (bookState.leftPage.isAtStart()) {
					chapter = loadChapter(
							bookData.getPrevPage(chapter.getChapterIndex()),
							false, false);
					if (chapter == null) {
						return false;
					}
					selectLeft.leftPage.copyFrom(
							(PageInfo2) chapter.getPages().get(chapter.getPageCount() - 1));
				} else {
					selectLeft.leftPage.copyFrom(
							(PageInfo2) chapter.getPages()
									.get(bookState.leftPage.index - 1));
				}
				if (canvas != null) {
					if (chapter != null && !chapter.isLoaded()) {
						chapter.setState(8);
					}
					drawPageContent(canvas, selectLeft.leftPage, selectLeft);
				}
			}
			loadChapter(
					bookData.getPrevPage(selectLeft.leftPage.getFirstChapter()
							.getChapterIndex()), false, true);
			return true;
		} else {
			return true;
		}
	}

	@Override
	public boolean isPageTurning() {
		if (format != 2) {
			if (bookState.leftPage.equals(selectLeft.leftPage)) {
				if (!startPaging(null)) {
					return false;
				}
			}
			endState.leftPage.copyFrom(bookState.leftPage);
			bookState.leftPage.copyFrom(selectLeft.leftPage);
			if (currentHightlight != null) {
				select--;
			}
			startPaging(null);
			// chapter changed
			if (endState.getLeftIndex() != bookState.getLeftIndex()
					&& !isPointInside((float) (viewWidth / 2), (float) (viewHeight / 2))) {
				ActionTracker.logEvent(4107, BookSession.getInstance()
						.getBookId(), BookSession.getInstance()
						.buildChapterPath(bookState.getLeftSource()), String.valueOf(getProgress()));
				EventTracker.trackReadProgress("", BookSession.getInstance()
						.getBookId(), "", String.valueOf((int) (getProgress() * 100.0F)),
						BookSession.getInstance().buildChapterPath(bookState.getLeftSource()),
						BookSession.getInstance().isLoading() ? "" : "");
			}
			reportPageView();
			return true;
		} else {
			if (bookState.equals(selectLeft)) {
				if (!startPaging(null)) {
					return false;
				}
			}
			endState.copyFrom(bookState);
			bookState.copyFrom(selectLeft);
			if (currentHightlight != null) {
				select--;
			}
			startPaging(null);
			if (!(endState.getLeftSource()
					.equalsIgnoreCase(bookState.getRightSource()))
					&& !isPointInside((float) (viewWidth * 3 / 4), (float) (viewHeight / 2))) {
				ActionTracker.logEvent(4107, BookSession.getInstance()
						.getBookId(), BookSession.getInstance()
						.buildChapterPath(bookState.getRightSource()), String.valueOf(getProgress()));
				EventTracker.trackReadProgress("", BookSession.getInstance()
						.getBookId(), "", String.valueOf((int) (getProgress() * 100.0F)),
						BookSession.getInstance().buildChapterPath(bookState.getLeftSource()),
						BookSession.getInstance().isLoading() ? "" : "");
			} else if (!bookState.isSameChapterAsRight()
					&& !isPointInside((float) (viewWidth / 4), (float) (viewHeight / 2))) {
				ActionTracker.logEvent(4107, BookSession.getInstance()
						.getBookId(), BookSession.getInstance()
						.buildChapterPath(bookState.getLeftSource()), String.valueOf(getProgress()));
				EventTracker.trackReadProgress("", BookSession.getInstance()
						.getBookId(), "", String.valueOf((int) (getProgress() * 100.0F)),
						BookSession.getInstance().buildChapterPath(bookState.getLeftSource()),
						BookSession.getInstance().isLoading() ? "" : "");
			}
			reportPageView();
			return true;
		}
	}

	private void reportPageView() {
		ActionTracker.logBookTurn();
		if (bookState != null) {
			EventTracker.trackPoint("", new String[]{});
		}
	}

	@Override
	public boolean drawOverlay(Canvas canvas) {
		if (format != 2) {
			if (!endState.leftPage.equals(bookState.leftPage)) {
				if (canvas != null) {
					Chapter chapter = endState.leftPage.getFirstChapter();
					if (chapter != null && !chapter.isLoaded()) {
						chapter.setState(8);
					}
					drawPageContent(canvas, endState.leftPage, endState);
				}
			} else {
				Chapter chapter = bookState.leftPage.getLastChapter();
				if (bookState.leftPage.isAtEnd()) {
					chapter = loadChapter(
							bookData.getNextPage(chapter.getChapterIndex()),
							false, false);
					if (chapter == null) {
						return false;
					}
					endState.leftPage.copyFrom(
							(PageInfo2) chapter.getPages().get(0));
				} else {
					endState.leftPage.copyFrom(
							(PageInfo2) chapter.getPages()
									.get(bookState.leftPage.index + 1));
				}
				if (canvas != null) {
					if (chapter != null && !chapter.isLoaded()) {
						chapter.setState(8);
					}
					drawPageContent(canvas, endState.leftPage, endState);
				}
			}
			loadChapter(
					bookData.getNextPage(endState.leftPage.getLastChapter()
							.getChapterIndex()), false, true);
			return true;
		} else {
			return true;
		}
	}

	@Override
	public boolean isSelecting() {
		if (format != 2) {
			if (bookState.leftPage.equals(endState.leftPage)) {
				if (!drawOverlay(null)) {
					return false;
				}
			}
			selectLeft.leftPage.copyFrom(bookState.leftPage);
			bookState.leftPage.copyFrom(endState.leftPage);
			if (currentHightlight != null) {
				select++;
			}
			this.drawOverlay(null);
			// chapter changed
			if (selectLeft.getLeftIndex() != bookState.getLeftIndex()
					&& !isPointInside((float) (viewWidth / 2), (float) (viewHeight / 2))) {
				ActionTracker.logEvent(4107, BookSession.getInstance()
						.getBookId(), BookSession.getInstance()
						.buildChapterPath(bookState.getLeftSource()), String.valueOf(getProgress()));
				EventTracker.trackReadProgress("", BookSession.getInstance()
						.getBookId(), "", String.valueOf((int) (getProgress() * 100.0F)),
						BookSession.getInstance().buildChapterPath(bookState.getLeftSource()),
						BookSession.getInstance().isLoading() ? "" : "");
			}
			reportPageView();
			return true;
		} else {
			if (bookState.equals(endState)) {
				if (!drawOverlay(null)) {
					return false;
				}
			}
			selectLeft.copyFrom(bookState);
			bookState.copyFrom(endState);
			if (currentHightlight != null) {
				select++;
			}
			this.drawOverlay(null);
			if (!(selectLeft.getRightSource()
					.equalsIgnoreCase(bookState.getLeftSource()))
					&& !isPointInside((float) (viewWidth / 4), (float) (viewHeight / 2))) {
				ActionTracker.logEvent(4107, BookSession.getInstance()
						.getBookId(), BookSession.getInstance()
						.buildChapterPath(bookState.getLeftSource()), String.valueOf(getProgress()));
				EventTracker.trackReadProgress("", BookSession.getInstance()
						.getBookId(), "", String.valueOf((int) (getProgress() * 100.0F)),
						BookSession.getInstance().buildChapterPath(bookState.getLeftSource()),
						BookSession.getInstance().isLoading() ? "" : "");
			} else if (!bookState.isSameChapterAsRight() && this.bookState.getRightSource() != null
					&& !isPointInside((float) (viewWidth * 3 / 4), (float) (viewHeight / 2))) {
				// 右侧指向不为空，使用右侧取值
				ActionTracker.logEvent(4107, BookSession.getInstance()
						.getBookId(), BookSession.getInstance()
						.buildChapterPath(bookState.getRightSource()), String.valueOf(getProgress()));
				EventTracker.trackReadProgress("", BookSession.getInstance()
						.getBookId(), "", String.valueOf((int) (getProgress() * 100.0F)),
						BookSession.getInstance().buildChapterPath(bookState.getLeftSource()),
						BookSession.getInstance().isLoading() ? "" : "");
			}
			reportPageView();
			return true;
		}
	}

}
