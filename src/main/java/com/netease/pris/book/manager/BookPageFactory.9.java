package com.netease.pris.book.manager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import com.netease.pris.book.model.Annotation2;
import com.netease.pris.book.model.Chapter;
import com.netease.pris.book.model.CharInfo2;
import com.netease.pris.book.model.ElementKind;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.LineInfo;
import com.netease.pris.book.model.PageInfo2;
import com.netease.pris.book.model.PageInfoPair;
import com.netease.pris.book.model.Paragraph;
import com.netease.pris.book.model.SelectionState;
import java.util.HashMap;
import java.util.List;

/**
 * Turns touches into a text selection on the displayed page(s). bookState2 holds the selection
 * being built or edited, and the handle flags decide which end a drag moves.
 */
public class BookPageFactory implements BookPageView {

	private static BookPageFactory instance = null;

	private int tagColor;

	private float extraSpacing;

	private boolean hasSelection;

	/**
	 * True while the end handle follows the touch. Both this and hasSelection are true right after
	 * a new selection, until the first drag picks a direction.
	 */
	private boolean endHandleActive;

	private float touchX;

	private float touchY;

	/**
	 * Fields hold the chapter index, paragraph index and character index of the first touched
	 * character. Only the single-page path sets it.
	 */
	private ChapterSlot anchor;

	private float columnGap;

	/** Selection point where the current drag started. */
	LineBuffer pageHelper;

	private float lineSpacing3;

	/**
	 * -1 before any hit, 0 for a new selection, 1 when an existing highlight was tapped. Every
	 * drag method returns at once on 1, so a tapped highlight is never reshaped.
	 */
	private int currentColorIndex = -1;

	private int actionState = 0;

	boolean showHeader = true;

	boolean showEndHandle = true;

	HashMap<String, String> cache = new HashMap<String, String>();

	private int viewWidth;

	private float contentLeft;

	private Highlight bookState2;

	private Annotation2 currentAnnotation;

	private List<Annotation2> pageItems;

	private Drawable leftHandle;

	private Drawable rightHandle;

	private int pageNumber;

	private PageInfoPair bookState;

	/**
	 * 2 selects the side-by-side two-page layout; any other value uses the single-page paths.
	 */
	private int type;

	/**
	 * Starts a selection at the touched character. Returns 1 for a new
	 * selection, 2 when the character lies in an existing highlight and 0
	 * when nothing selectable was hit.
	 */
	@Override
	public int getPageIndexAt(float x, float y) {
		int points = 0;
		boolean singlePage = type != 2;
		PageInfo2 pageInfo;
		float offsetX;

		if (singlePage) {
			if (bookState.leftPage.hasLines()) {
				pageInfo = bookState.leftPage;
				offsetX = contentLeft;
			} else {
				return points;
			}
		} else {
			// two-page layout: pick the page under the touch
			if (bookState.hasPages()) {
				// Integer half of the width. For viewWidth 1081 the split is at 540 and the right
				// page starts at 540 + columnGap.
				if (x < viewWidth / 2) {
					pageInfo = bookState.leftPage;
					offsetX = contentLeft;
				} else {
					pageInfo = bookState.rightPage;
					offsetX = viewWidth / 2 + columnGap;
				}
				if (!pageInfo.hasLines()) {
					return points;
				}
			} else {
				return points;
			}
		}

		List<LineInfo> lines = pageInfo.getLines();

		RectF rect = new RectF();

		layoutLines(lines);

		for (int i = 0; i < lines.size(); i++) {
			LineInfo line = lines.get(i);
			Paragraph paragraph = line.chapter
					.getParagraph(line.paragraphIndex);
			// These paragraph kinds never take a selection. Kind 42 is skipped only in single-page
			// layout, as in dragHandle's two-page branch.
			if (paragraph.getKind() == 10 || paragraph.getKind() == 39
					|| paragraph.getKind() == 41
					|| (singlePage && paragraph.getKind() == 42)) {
				continue;
			}

			// rightPos and bottomPos serve as width and height. Adding lineSpacing3 makes the gap
			// below a line hit that line; the drag methods test only topPos..topPos+bottomPos.
			rect.set(offsetX + line.leftPos, line.topPos, offsetX + line.leftPos
					+ line.rightPos, line.topPos + line.bottomPos
					+ lineSpacing3);

			if (rect.contains(x, y)) {
				float wordX = offsetX + line.leftPos;
				CharInfo2 charInfo = null;
				int j = 0;
				// Walks the characters, adding width plus spacing, and stops at the first whose
				// right edge passes x. With left edge 30 and widths 12 plus spacing 2, x = 45
				// passes 44 and stops at 58, so j = 1.
				for (j = 0; j < line.charEnd - line.charStart + 1; j++) {

					charInfo = paragraph.getChar(line.charStart + j);

					if (x < wordX + charInfo.charWidth + charInfo.spacing) {
						break;
					}

					wordX = wordX + charInfo.charWidth + charInfo.spacing;
				}

				// A touch right of the last character is clamped to the line's last character.
				if (j == line.charEnd - line.charStart + 1) {
					j = line.charEnd - line.charStart;
					charInfo = paragraph.getChar(line.charEnd);
				}

				if (!charInfo.isPrintable()) {
					// Moves on to the next line rather than failing, so 0 is returned only if no
					// later line yields a printable hit.
					continue;
				}

				// charLeft/charRight are CharInfo indexes (stored as beginWord/endWord);
				// startPos/endPos are character offsets in the paragraph (stored as
				// beginOffset/endOffset). Both pairs must be kept in step.
				int charLeft = charInfo.index;
				int charRight = charInfo.index;
				int startPos = j + line.charStart;
				int endPos = line.charStart + j;

				// an English word is selected as a whole
				if (singlePage && charInfo.kind == ElementKind.ENGLISH) {
					PageSlot pageLeft = findPrevWord(lines, i, j,
							line.paragraphIndex);
					PageSlot pageRight = findNextWord(lines, i, j,
							line.paragraphIndex);
					// When a neighbour bound is null, that side stays on the touched character;
					// when both are null the selection is the single character.
					if (pageLeft != null && pageRight == null) {
						charLeft = pageLeft.start;
						startPos = pageLeft.end;
					} else if (pageLeft == null && pageRight != null) {
						charRight = pageRight.start;
						endPos = pageRight.end;
					} else if (pageLeft != null && pageRight != null) {
						charLeft = pageLeft.start;
						startPos = pageLeft.end;
						charRight = pageRight.start;
						endPos = pageRight.end;
					}
				}
				bookState2 = new Highlight();
				bookState2.tagColor = tagColor;
				bookState2.beginChapterId = line.chapter.getTitle();
				bookState2.beginChapterIndex = line.chapter.getChapterIndex();
				bookState2.endChapterId = bookState2.beginChapterId;
				bookState2.endChapterIndex = bookState2.beginChapterIndex;
				bookState2.beginParagraph = line.paragraphIndex;
				bookState2.beginWord = charLeft;
				bookState2.endParagraph = line.paragraphIndex;
				bookState2.endWord = charRight;
				bookState2.beginOffset = startPos;
				bookState2.endOffset = endPos;

				if (singlePage) {
					anchor = new ChapterSlot(this);
					anchor.start = bookState2.beginChapterIndex;
					anchor.end = line.paragraphIndex;
					anchor.count = charInfo.index;
				}

				// On a match the stored highlight replaces the new one, and index 1 blocks later
				// drags from changing it.
				Highlight found = pageInfo.findHighlight(bookState2);
				if (found == null) {
					points = 1;
					currentColorIndex = 0;
					// Both handle flags on means the first drag decides which end moves.
					hasSelection = true;
					endHandleActive = true;
					return points;
				}

				points = 2;
				bookState2 = found;
				currentColorIndex = 1;
				return points;
			}
		}

		return points;
	}

	@Override
	public void onTouchAt(float x, float y, SelectionState selection) {
		touchX = x;
		touchY = y;

		// If no action is started, check for text selection
		if (actionState == 0 && hasSelectableAt(x, y)) {
			actionState = 1;
			// Snapshots the selection start as the fixed end the selection grows from. It must be
			// taken before extendSelectionTo rewrites bookState2.
			pageHelper = new LineBuffer(this);
			pageHelper.text = bookState2.beginChapterId;
			pageHelper.type = bookState2.beginChapterIndex;
			pageHelper.start = bookState2.beginParagraph;
			pageHelper.length = bookState2.beginWord;
			pageHelper.flags = bookState2.beginOffset;
		}

		if (actionState == 1) {
			extendSelectionTo(x, y);
		} else if (actionState == 2) {
			dragHandle(x, y, selection);
		}
	}

	/** Whether the touch has moved to a printable character other than the anchor. */
	private boolean hasSelectableAt(float x, float y) {
		if (currentColorIndex == 1) {
			return false;
		}

		PageInfo2 pageInfo;
		if (type != 2) {
			if (!bookState.leftPage.hasLines()) {
				return false;
			}
			pageInfo = bookState.leftPage;
		} else {
			return false;
		}

		float offsetX = contentLeft;

		List<LineInfo> lines = pageInfo.getLines();
		for (int i = 0; i < lines.size(); i++) {
			LineInfo line = lines.get(i);
			Paragraph paragraph = line.chapter
					.getParagraph(line.paragraphIndex);

			if (paragraph.getKind() == 10 || paragraph.getKind() == 39
					|| paragraph.getKind() == 41 || paragraph.getKind() == 42) {
				continue;
			}

			if (y < line.topPos || y >= line.topPos + line.bottomPos) {
				continue;
			}

			int chapterIndex = line.chapter.getChapterIndex();
			int paragraphIndex = line.paragraphIndex;

			float wordX = offsetX + line.leftPos;
			CharInfo2 charInfo = null;
			int j = 0;
			for (j = 0; j < line.charEnd - line.charStart + 1; j++) {

				charInfo = paragraph.getChar(line.charStart + j);

				if (x < wordX + charInfo.charWidth + charInfo.spacing) {
					break;
				}

				wordX = wordX + charInfo.charWidth + charInfo.spacing;
			}

			if (j == line.charEnd - line.charStart + 1) {
				charInfo = paragraph.getChar(line.charEnd);
			}

			if (!charInfo.isPrintable()) {
				continue;
			}

			int charPos = charInfo.index;

			// A touch within one character of the anchor counts as not moved, so jitter does not
			// start a drag. With anchor.count 7, indexes 6 to 8 in the same paragraph return
			// false.
			if (!(chapterIndex == anchor.start
					&& paragraphIndex == anchor.end && Math.abs(charPos
					- anchor.count) <= 1)) {
				return true;
			}
		}

		return false;
	}

	private void extendSelectionTo(float x, float y) {
		if (currentColorIndex == 1) {
			return;
		}

		PageInfo2 pageInfo;
		if (type != 2) {
			if (!bookState.leftPage.hasLines()) {
				return;
			}
			pageInfo = bookState.leftPage;
		} else {
			return;
		}

		float offsetX = contentLeft;

		List<LineInfo> lines = pageInfo.getLines();
		for (int i = 0; i < lines.size(); i++) {
			LineInfo line = lines.get(i);
			Paragraph paragraph = line.chapter
					.getParagraph(line.paragraphIndex);

			if (paragraph.getKind() == 10 || paragraph.getKind() == 39
					|| paragraph.getKind() == 41 || paragraph.getKind() == 42) {
				continue;
			}

			if (y < line.topPos || y >= line.topPos + line.bottomPos) {
				continue;
			}

			int chapterIndex = line.chapter.getChapterIndex();
			int paragraphIndex = line.paragraphIndex;
			int position = line.charStart;

			float wordX = offsetX + line.leftPos;
			CharInfo2 charInfo = null;
			int j = 0;
			for (j = 0; j < line.charEnd - line.charStart + 1; j++) {

				charInfo = paragraph.getChar(line.charStart + j);

				if (x < wordX + charInfo.charWidth + charInfo.spacing) {
					position = line.charStart + j;
					break;
				}

				wordX = wordX + charInfo.charWidth + charInfo.spacing;
			}

			if (j == line.charEnd - line.charStart + 1) {
				position = line.charEnd;
				charInfo = paragraph.getChar(position);
			}

			if (!charInfo.isPrintable()) {
				continue;
			}

			int charPos = charInfo.index;

			// Compares (chapter, paragraph, word index) in that order against the fixed point.
			// Here the touched position is at or before it.
			if (chapterIndex <= pageHelper.type
					&& (chapterIndex != pageHelper.type || paragraphIndex <= pageHelper.start)
					&& (chapterIndex != pageHelper.type
							|| paragraphIndex != pageHelper.start || charPos <= pageHelper.length)) {
				// At or after as well means the touch is on the fixed point itself, and the
				// selection is left as it was.
				if (chapterIndex >= pageHelper.type
						&& (chapterIndex != pageHelper.type || paragraphIndex >= pageHelper.start)
						&& (chapterIndex != pageHelper.type
								|| paragraphIndex != pageHelper.start || charPos >= pageHelper.length)) {
					if (chapterIndex == pageHelper.type
							&& paragraphIndex == pageHelper.start
							&& charPos > pageHelper.length) {
						bookState2.beginChapterId = pageHelper.text;
						bookState2.beginChapterIndex = pageHelper.type;
						bookState2.beginParagraph = pageHelper.start;
						bookState2.beginWord = pageHelper.length;
						bookState2.beginOffset = pageHelper.flags;

						bookState2.endChapterId = pageHelper.text;
						bookState2.endChapterIndex = pageHelper.type;
						bookState2.endParagraph = pageHelper.start;
						bookState2.endWord = pageHelper.length;
						bookState2.endOffset = pageHelper.flags;
					}
					// The loop does not stop at a hit, so if several lines contain y the last one
					// decides.
					continue;
				}
				// touched character lies before the anchor
				bookState2.beginChapterId = line.chapter.getTitle();
				bookState2.beginChapterIndex = chapterIndex;
				bookState2.beginParagraph = paragraphIndex;
				bookState2.beginWord = charPos;
				bookState2.beginOffset = position;

				bookState2.endChapterId = pageHelper.text;
				bookState2.endChapterIndex = pageHelper.type;
				bookState2.endParagraph = pageHelper.start;
				bookState2.endWord = pageHelper.length;
				bookState2.endOffset = pageHelper.flags;
				continue;
			}
			// touched character lies after the anchor
			bookState2.beginChapterId = pageHelper.text;
			bookState2.beginChapterIndex = pageHelper.type;
			bookState2.beginParagraph = pageHelper.start;
			bookState2.beginWord = pageHelper.length;
			bookState2.beginOffset = pageHelper.flags;

			bookState2.endChapterId = line.chapter.getTitle();
			bookState2.endChapterIndex = chapterIndex;
			bookState2.endParagraph = paragraphIndex;
			bookState2.endWord = charPos;
			bookState2.endOffset = position;
		}
	}

	public void dragHandle(float x, float y, SelectionState selection) {
		if (currentColorIndex == 1) {
			return;
		}

		if (type != 2) {
			if (!bookState.leftPage.hasLines()) {
				return;
			}

			// With neither handle held, a touch only tests the handle bounds and grabs one; the
			// selection moves on later calls. In single-page layout showHeader and showEndHandle
			// can disable a handle.
			if (!hasSelection && !endHandleActive) {
				Rect boundsLeft = leftHandle.getBounds();
				Rect boundsRight = rightHandle.getBounds();

				if (showHeader && boundsLeft.contains((int) x, (int) y)) {
					hasSelection = true;
				} else if (showEndHandle && boundsRight.contains((int) x, (int) y)) {
					endHandleActive = true;
				}

				return;
			}

			if (hasSelection) {
				// Shifts y by the handle's height so the text row hit is the one the handle marks,
				// not the one under the finger. With both flags set and equal heights the shifts
				// cancel.
				y += leftHandle.getIntrinsicHeight();
			}
			if (endHandleActive) {
				y -= rightHandle.getIntrinsicHeight();
			}

			float offsetX = contentLeft;

			List<LineInfo> lines = bookState.leftPage.getLines();
			int lineCount = lines.size();

			for (int i = 0; i < lines.size(); i++) {
				LineInfo line = lines.get(i);
				Paragraph paragraph = line.chapter
						.getParagraph(line.paragraphIndex);

				if (paragraph.getKind() == 10 || paragraph.getKind() == 39
						|| paragraph.getKind() == 41
						|| paragraph.getKind() == 42) {
					continue;
				}

				if (y < line.topPos || y >= line.topPos + line.bottomPos) {
					continue;
				}

				int chapterIndex = line.chapter.getChapterIndex();
				int paragraphIndex = line.paragraphIndex;
				int position = line.charStart;

				float wordX = offsetX + line.leftPos;
				CharInfo2 charInfo = null;
				int j = 0;
				for (j = 0; j < line.charEnd - line.charStart + 1; j++) {

					charInfo = paragraph.getChar(line.charStart + j);

					if (x < wordX + charInfo.charWidth + charInfo.spacing) {
						position = line.charStart + j;
						break;
					}

					wordX = wordX + charInfo.charWidth + charInfo.spacing;
				}

				if (j == line.charEnd - line.charStart + 1) {
					position = line.charEnd;
					charInfo = paragraph.getChar(position);
				}

				if (!charInfo.isPrintable()) {
					continue;
				}

				int charPos = charInfo.index;

				// On the first drag after a new selection, moving before the start makes this the
				// start handle and drops the end flag. Moving after it makes this the end handle
				// and drops the start flag. A touch exactly on the start changes nothing.
				if (hasSelection && endHandleActive) {
					if (chapterIndex <= bookState2.beginChapterIndex
							&& (chapterIndex != bookState2.beginChapterIndex || paragraphIndex <= bookState2.beginParagraph)
							&& (chapterIndex != bookState2.beginChapterIndex
									|| paragraphIndex != bookState2.beginParagraph || charPos <= bookState2.beginWord)) {
						if (chapterIndex >= bookState2.beginChapterIndex
								&& (chapterIndex != bookState2.beginChapterIndex || paragraphIndex >= bookState2.beginParagraph)
								&& (chapterIndex != bookState2.beginChapterIndex
										|| paragraphIndex != bookState2.beginParagraph || charPos >= bookState2.beginWord)) {
							break;
						}
						bookState2.beginChapterId = line.chapter.getTitle();
						bookState2.beginChapterIndex = chapterIndex;
						bookState2.beginParagraph = paragraphIndex;
						bookState2.beginWord = charPos;
						bookState2.beginOffset = position;

						endHandleActive = false;
						break;
					}
					bookState2.endChapterId = line.chapter.getTitle();
					bookState2.endChapterIndex = chapterIndex;
					bookState2.endParagraph = paragraphIndex;
					bookState2.endWord = charPos;
					bookState2.endOffset = position;

					hasSelection = false;
					break;
				}

				if (hasSelection) {
					// The start may reach the end but not pass it, so a selection can shrink to
					// one character.
					if (chapterIndex >= bookState2.endChapterIndex
							&& (chapterIndex != bookState2.endChapterIndex || paragraphIndex >= bookState2.endParagraph)
							&& (chapterIndex != bookState2.endChapterIndex
									|| paragraphIndex != bookState2.endParagraph || charPos > bookState2.endWord)) {
						break;
					}

					bookState2.beginChapterId = line.chapter.getTitle();
					bookState2.beginChapterIndex = chapterIndex;
					bookState2.beginParagraph = paragraphIndex;
					bookState2.beginWord = charPos;
					bookState2.beginOffset = position;

					break;
				}

				// The end only follows touches at or after the start.
				if (endHandleActive
						&& (chapterIndex > bookState2.beginChapterIndex
								|| chapterIndex == bookState2.beginChapterIndex && paragraphIndex > bookState2.beginParagraph
								|| chapterIndex == bookState2.beginChapterIndex
										&& paragraphIndex == bookState2.beginParagraph && charPos >= bookState2.beginWord)) {
					bookState2.endChapterId = line.chapter.getTitle();
					bookState2.endChapterIndex = chapterIndex;
					bookState2.endParagraph = paragraphIndex;
					bookState2.endWord = charPos;
					bookState2.endOffset = position;
				}

				break;
			}

			// dragging the start handle left of the first text line asks for the previous page
			if (hasSelection) {
				LineInfo line = null;

				int k;
				for (k = 0; k < lineCount; k++) {
					line = lines.get(k);
					if (line.chapter.getParagraph(line.paragraphIndex)
							.getCharCountTotal() > 0) {
						break;
					}
				}

				// With no line holding text, line would still point at the last line checked, so
				// it is reset.
				if (k == lineCount) {
					line = null;
				}

				if (line != null && !bookState.leftPage.isAtStart()
						&& y > line.topPos
						&& y < line.topPos + line.bottomPos) {
					// selected marks a request to change page; highlighted false here and true
					// below tells the two directions apart. Neither is sent on the first or last
					// page.
					if (x < line.leftPos + offsetX) {
						selection.selected = true;
						selection.highlighted = false;
					}
				}
			}

			// dragging the end handle right of the last text line asks for the next page
			if (endHandleActive) {
				LineInfo line = null;

				int k;
				for (k = lineCount - 1; k >= 0; k--) {
					line = lines.get(k);
					if (line.chapter.getParagraph(line.paragraphIndex)
							.getCharCountTotal() > 0) {
						break;
					}
				}

				if (k == -1) {
					line = null;
				}

				if (line != null && !bookState.leftPage.isAtEnd()
						&& y > line.topPos
						&& y < line.topPos + line.bottomPos) {
					if (x > line.leftPos + offsetX + line.rightPos) {
						selection.selected = true;
						selection.highlighted = true;
					}
				}
			}
		} else if (bookState.hasPages()) {
			// The two-page branch has no showHeader/showEndHandle gating, no kind-42 skip and no
			// page-turn requests.
			if (!hasSelection && !endHandleActive) {
				Rect boundsLeft = leftHandle.getBounds();
				Rect boundsRight = rightHandle.getBounds();

				if (boundsLeft.contains((int) x, (int) y)) {
					hasSelection = true;
				} else if (boundsRight.contains((int) x, (int) y)) {
					endHandleActive = true;
				}
				return;
			}

			if (hasSelection) {
				y += leftHandle.getIntrinsicHeight();
			}
			if (endHandleActive) {
				y -= rightHandle.getIntrinsicHeight();
			}

			PageInfo2 pageInfo;
			float offsetX;
			if (x < viewWidth / 2) {
				pageInfo = bookState.leftPage;
				if (!pageInfo.hasLines()) {
					return;
				}
				offsetX = contentLeft;
			} else {
				pageInfo = bookState.rightPage;
				if (!pageInfo.hasLines()) {
					return;
				}
				offsetX = viewWidth / 2 + columnGap;
			}

			List<LineInfo> lines = pageInfo.getLines();
			for (int i = 0; i < lines.size(); i++) {
				LineInfo line = lines.get(i);
				Paragraph paragraph = line.chapter
						.getParagraph(line.paragraphIndex);

				if (paragraph.getKind() == 10 || paragraph.getKind() == 39
						|| paragraph.getKind() == 41) {
					continue;
				}

				if (y < line.topPos || y >= line.topPos + line.bottomPos) {
					continue;
				}

				int chapterIndex = line.chapter.getChapterIndex();
				int paragraphIndex = line.paragraphIndex;
				int position = line.charStart;

				float wordX = offsetX + line.leftPos;
				CharInfo2 charInfo = null;
				int j = 0;
				for (j = 0; j < line.charEnd - line.charStart + 1; j++) {

					charInfo = paragraph.getChar(line.charStart + j);

					if (x < wordX + charInfo.charWidth + charInfo.spacing) {
						position = line.charStart + j;
						break;
					}

					wordX = wordX + charInfo.charWidth + charInfo.spacing;
				}

				if (j == line.charEnd - line.charStart + 1) {
					position = line.charEnd;
					charInfo = paragraph.getChar(position);
				}

				if (!charInfo.isPrintable()) {
					continue;
				}

				int charPos = charInfo.index;

				if (hasSelection && endHandleActive) {
					if (chapterIndex <= bookState2.beginChapterIndex
							&& (chapterIndex != bookState2.beginChapterIndex || paragraphIndex <= bookState2.beginParagraph)
							&& (chapterIndex != bookState2.beginChapterIndex
									|| paragraphIndex != bookState2.beginParagraph || charPos <= bookState2.beginWord)) {
						if (chapterIndex >= bookState2.beginChapterIndex
								&& (chapterIndex != bookState2.beginChapterIndex || paragraphIndex >= bookState2.beginParagraph)
								&& (chapterIndex != bookState2.beginChapterIndex
										|| paragraphIndex != bookState2.beginParagraph || charPos >= bookState2.beginWord)) {
							return;
						}
						bookState2.beginChapterId = line.chapter.getTitle();
						bookState2.beginChapterIndex = chapterIndex;
						bookState2.beginParagraph = paragraphIndex;
						bookState2.beginWord = charPos;
						bookState2.beginOffset = position;

						endHandleActive = false;
						return;
					}
					bookState2.endChapterId = line.chapter.getTitle();
					bookState2.endChapterIndex = chapterIndex;
					bookState2.endParagraph = paragraphIndex;
					bookState2.endWord = charPos;
					bookState2.endOffset = position;

					hasSelection = false;
					return;
				}

				if (hasSelection) {
					if (chapterIndex >= bookState2.endChapterIndex
							&& (chapterIndex != bookState2.endChapterIndex || paragraphIndex >= bookState2.endParagraph)
							&& (chapterIndex != bookState2.endChapterIndex
									|| paragraphIndex != bookState2.endParagraph || charPos > bookState2.endWord)) {
						return;
					}

					bookState2.beginChapterId = line.chapter.getTitle();
					bookState2.beginChapterIndex = chapterIndex;
					bookState2.beginParagraph = paragraphIndex;
					bookState2.beginWord = charPos;
					bookState2.beginOffset = position;
					return;
				}

				if (endHandleActive
						&& (chapterIndex > bookState2.beginChapterIndex
								|| chapterIndex == bookState2.beginChapterIndex && paragraphIndex > bookState2.beginParagraph
								|| chapterIndex == bookState2.beginChapterIndex
										&& paragraphIndex == bookState2.beginParagraph && charPos >= bookState2.beginWord)) {
					bookState2.endChapterId = line.chapter.getTitle();
					bookState2.endChapterIndex = chapterIndex;
					bookState2.endParagraph = paragraphIndex;
					bookState2.endWord = charPos;
					bookState2.endOffset = position;
				}
				return;
			}
		}
	}

	@Override
	public void setPivot(float x, float y) {
		// Text is captured only for indexes 0 and 2, so a tapped existing highlight keeps its own
		// selectText.
		if ((currentColorIndex == 0 || currentColorIndex == 2) && bookState2 != null) {
			bookState2.selectText = getSelectedText(bookState2);
		}
	}

	/** Text of the current selection; empty when it cannot be read. */
	public String getSelectedText(Highlight highlight) {
		String selectedText;
		try {
			StringBuffer stringBuffer = new StringBuffer();
			// Paragraph indexes are resolved in the chapter of the left page's first line.
			Chapter tocChapter = bookState.leftPage.lines.getFirst().chapter;
			if (bookState2.beginParagraph == bookState2.endParagraph) {
				stringBuffer.append(tocChapter.getParagraph(bookState2.beginParagraph)
						.getTextRange(bookState2.beginOffset, bookState2.endOffset));
			} else {
				for (int i = bookState2.beginParagraph; i <= bookState2.endParagraph; i++) {
					Paragraph paragraph = tocChapter.getParagraph(i);
					if (i == bookState2.beginParagraph) {
						// The first paragraph is read from beginOffset to its last character
						// (count - 1), the same inclusive form as endOffset.
						stringBuffer.append(paragraph.getTextRange(
								bookState2.beginOffset, paragraph.getCharCountTotal() - 1));
					} else if (i == bookState2.endParagraph) {
						stringBuffer.append(paragraph.getTextRange(0,
								bookState2.endOffset));
					} else {
						stringBuffer.append(paragraph.getText());
					}
				}
			}
			selectedText = stringBuffer.toString();
		} catch (Exception e) {
			// Any failure, such as a paragraph index outside the chapter or no lines, yields an
			// empty string instead of an exception.
			e.printStackTrace();
			selectedText = "";
		}

		return selectedText;
	}

}
