package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.CharInfo;
import com.netease.pris.book.model.CharKind;
import com.netease.pris.book.model.CharType;
import com.netease.pris.book.model.LineSegment;
import com.netease.pris.book.model.PageInfo;
import com.netease.pris.book.model.PageModel;
import com.netease.pris.book.model.TextBlock;
import com.netease.pris.book.model.TextRun;
import com.netease.pris.book.text.hyphenation.BreakChecker;
import com.netease.pris.book.text.hyphenation.BreakCheckerProvider;
import java.util.HashMap;
import java.util.Vector;

public class BookPageFactory2 implements BookPageView {

	private boolean isPlainItem( ChapterInfo c){
		return c.endLine == 1 && c.endWord != 2;
	}

	private void wrapParagraph(BookContent content)
	{
		if (content == null) return;
		content.clearExtras();

		float partHeight = contentHeight;
		float currentTotalH = 0f;

		PageInfo part = new PageInfo();

		for (int i = 0; i < content.getChapterCount(); i++)
		{
			TextBlock block = content.getChapter(i);
			for (int j = 0; j < block.getSegmentCount(); ++j)
			{
				LineSegment seg = block.getSegment(j);

				// A visible image block always gets a part of its own; text collected before it is
				// closed off first.
				if ((block.getType() == 10) && (block.isVisible()))
				{
					if (currentTotalH == 0f)	{
						part.addPage(seg);
						content.addExtra(part);
						part = new PageInfo();
						currentTotalH = 0f;
					}	else	{
						content.addExtra(part);
						part = new PageInfo();
						part.addPage(seg);
						content.addExtra(part);
						part = new PageInfo();
						currentTotalH = 0f;
					}
				}
				else if (currentTotalH + seg.height > partHeight)
				{
					// an image that still fits by two thirds stays on this part
					if (block.getType() == 10 && partHeight - currentTotalH > seg.height * 2.0F / 3.0F)	{
						// Example: a part 900 high with 500 used leaves 400, more than two thirds
						// of a 500-high image (about 333), so the image closes this part.
						part.addPage(seg);
						content.addExtra(part);
						part = new PageInfo();
						currentTotalH = 0f;
					}	else	{
						content.addExtra(part);
						part = new PageInfo();
						// Stepping j back makes the loop retry the same segment on the fresh part,
						// so a segment that overflows moves whole to the next part.
						j--;
						currentTotalH = 0f;
					}
				}	else	 {
					currentTotalH += seg.spaceBefore + seg.height + seg.spaceAfter;
					part.addPage(seg);
				}
			}
		}
		if (part.getPages().size() > 0)
			content.addExtra(part);
	}

	private void layoutParagraph(BookContent content)
	{
		float lineWidth;
		// Content type 4 lays out only the first block, centered, over the view width less both
		// margins.
		if (content.getContentType() == 4) {
			lineWidth = viewWidth - bottomMargin - bottomMargin2;
			TextBlock firstBlock = content.getChapter(0);
			firstBlock.clearSegments();
			applyParagraphStyle(firstBlock);
			layoutLine(1, firstBlock, content, 0, lineWidth);
		}else{
			if (layoutMode != 2){
				lineWidth = contentWidth;
			}else{
				// Layout mode 2 gives each of two columns half of what is left after two gaps;
				// 1000 wide with a 20 gap gives 480.
				lineWidth = (contentWidth - columnGap * 2) / 2;
			}

			// Empty content gets one empty block so the loop always has a chapter to lay out.
			if (content.getChapterCount() <= 0){
				content.addChapter(new TextBlock(null));
			}

			// followsImage is true only right after an image block with a path, and lets a caption
			// there be centered.
			boolean followsImage = false;
			for (int i = 0; i < content.getChapterCount(); i++)
			{
				TextBlock block = content.getChapter(i);
				block.clearSegments();
				applyParagraphStyle(block);

				switch (block.getType())
				{
				default:
					break;
				case 0:
				case 15:
				case 31:
				case 32:
				case 33:
				case 34:
				case 35:
				case 36:
				case 38:
				case 42:
					LineSegment emptySegment;
					// Empty text still gets one zero-size segment so the block always has a
					// segment.
					if ((block.getText() == null) || (block.getText().length() <= 0))
					{
						emptySegment = new LineSegment(0, 0, i, 0, 0, 0, 0, 0, 0, 0);
						emptySegment.setContent(content);
						block.addSegment(emptySegment);
						followsImage = false;
					}else if ((isFigureCaption(block.getText())) && (followsImage) && (content.getContentType() == 0)){
						// a caption right after an image is centered
						layoutLine(1, block, content, i, lineWidth);
						followsImage = false;
					}	else	 {
						int align = block.getStyle().getAlignment();
						int type = block.getType();
						// Types 31 to 36 always use alignment 2, whatever their style says.
						if ((type == 31) || (type == 32) || (type == 33) || (type == 34) || (type == 35) || (type == 36))
							align = 2;
						layoutLine(align, block, content, i, lineWidth);
						followsImage = false;
					}
					break;
				case 10:
					if (block.getImagePath() == null)	{
						LineSegment emptyImageSegment = new LineSegment(0, 0, i, 0, 0, 0, 0, 0, 0, 0);
						emptyImageSegment.setContent(content);
						block.addSegment(emptyImageSegment);
						followsImage = false;
					}	else	{
						followsImage = true;
						if (block.isVisible()){
							// A visible image takes the whole column width and content height;
							// otherwise its size comes from the file, scaled to fit.
							LineSegment fullSegment = new LineSegment(0, 0, 0, 0, 0, lineWidth, contentHeight, 0, 0, 0);
							fullSegment.blockIndex = i;
							fullSegment.setContent(content);
							block.addSegment(fullSegment);
						}	else	{
							LineSegment imgSeg = createImageSegment(block.getImagePath(), lineWidth, contentHeight);
							imgSeg.blockIndex = i;
							imgSeg.setContent(content);
							block.addSegment(imgSeg);
						}
					}
					break;
				}
			}
		}
	}

	private void layoutLine(int align, TextBlock block, BookContent para, int blockIndex, float usableWidth)
	{
		// Centered (1) and right-aligned (4) text, and any content type other than 0, get no
		// first-line indent; indentWidth is a field, so the zero stays after this call.
		if ( (align == 1) || (align == 4) || (para.getContentType() != 0))	indentWidth = 0f;

		float localF8 = indentWidth;
		// Characters that are not text take the width of the hotspot icon.
		float lastCharExtra = hotspotIcon.getWidth();
		int charCount = block.getCharCount();

		Vector localVector;
		TextRun newRun;
		TextRun currentRun = null;
		localVector = new Vector();

		// group the characters into runs that must not be broken apart
		for (int k = 0; k < charCount; k++)
		{
			CharInfo ci = block.getChar(k);
			ci.extraSpace = 0;
			ci.hyphenated = false;
			if (ci.isText() == true)	{
					Paint p = ci.isEnglish() == true ? this.markerPaint :  this.narrowTextPaint ;
					ci.width = p.measureText( String.valueOf( ci.ch ));
			}	else	{
					ci.width = lastCharExtra;
			}

			// In each branch a pending left-punctuation run takes the next character and its type,
			// so opening punctuation stays with what follows it.
			if (ci.kind == CharKind.ENGLISH) {
				if (currentRun == null)	{
						newRun = new TextRun();
						newRun.type = CharType.ENGLISH;
						newRun.append(ci, k);
						currentRun = newRun;
				}	else if(currentRun.type == CharType.LEFT_PUNCTUATION){
						currentRun.type = CharType.ENGLISH;
						currentRun.append(ci, k);
				}	else if(currentRun.type != CharType.ENGLISH){
						localVector.add(currentRun);
						newRun = new TextRun();
						newRun.type = CharType.ENGLISH;
						newRun.append(ci, k);
						currentRun = newRun;
				}	else {
						float runWidth = currentRun.width;
						// The first run of the block has the indent less room; a run that would
						// grow wider is cut, so no single run exceeds a line.
						float limit = localVector.size() == 0 ? (usableWidth - indentWidth) : usableWidth;

						if (runWidth + ci.width > limit)	{
								localVector.add(currentRun);
								newRun = new TextRun();
								newRun.type = CharType.ENGLISH;
								newRun.append(ci, k);
								currentRun = newRun;
						}	else	{
								currentRun.append(ci, k);
						}
				}
			}else if (ci.kind == CharKind.DIGIT)	{
				float limit;
				if (currentRun == null){
					newRun = new TextRun();
					newRun.type = CharType.DIGIT ;
					newRun.append(ci, k);
					currentRun = newRun;
				}	else if (currentRun.type == CharType.LEFT_PUNCTUATION){
					currentRun.type = CharType.DIGIT;
					currentRun.append(ci, k);
				}	else if (currentRun.type != CharType.DIGIT)	{
					localVector.add(currentRun);
					newRun = new TextRun();
					newRun.type = CharType.DIGIT;
					newRun.append(ci, k);
					currentRun = newRun;
				}	else	{
					float runWidth = currentRun.width;
					if(localVector.size() == 0)
						limit = usableWidth - indentWidth;
					else
						limit = usableWidth;
					if (runWidth + ci.width > limit){
						localVector.add(currentRun);
						newRun = new TextRun();
						newRun.type = CharType.DIGIT ;
						newRun.append(ci, k);
						currentRun = newRun;
					}	else	{
						currentRun.append(ci, k);
					}
				}
			}else if (ci.kind == CharKind.PUNCTUATION){
				if (currentRun == null) {
							newRun = new TextRun();
							newRun.type = CharType.PUNCTUATION;
							newRun.append(ci, k);
							currentRun = newRun;
				}	else	{
					float limit;
					// A comma or period between two digits stays inside the number, as in "3.14"
					// or "1,000".
					if (currentRun.type == CharType.DIGIT && (ci.ch == '，' || ci.ch == ',' || ci.ch == '.') && k < charCount - 1 && block.getChar(k + 1).isDigit()){
						float runWidth = currentRun.width;
						if(localVector.size() == 0)
							limit = usableWidth - indentWidth;
						else
							limit = usableWidth;
						if (runWidth + ci.width <=  limit){
							currentRun.append(ci, k);
							continue;
						}
					}
					// Punctuation right after a number, an English word or a plain run stays with
					// that run while it still fits a line, so it does not open the next line.
					if (currentRun.type == CharType.DIGIT && (k == charCount - 1 || k < charCount - 1 && !block.getChar(k + 1).isDigit())){
						float runWidth = currentRun.width;
						if(localVector.size() == 0)
							limit = usableWidth - indentWidth;
						else
							limit = usableWidth;

						if (runWidth + ci.width <= limit){
							currentRun.append(ci, k);
							continue;
						}
					}
					if (currentRun.type == CharType.ENGLISH && (ci.ch == '’' || ci.ch == '.') && k < charCount - 1 && block.getChar(k + 1).isEnglish()){
						float runWidth = currentRun.width;
						if(localVector.size() == 0)
							limit = usableWidth - indentWidth;
						else
							limit = usableWidth;

						if (runWidth + ci.width <= limit){
							currentRun.append(ci, k);
							continue;
						}
					}
					if (currentRun.type == CharType.ENGLISH && (k == charCount - 1 || k < charCount - 1 && !block.getChar(k + 1).isEnglish()))	{
						float runWidth = currentRun.width;
						if(localVector.size() == 0)
							limit = usableWidth - indentWidth;
						else
							limit = usableWidth;
						if (runWidth + ci.width <= limit){
							currentRun.append(ci, k);
							continue;
						}
					}
					if (currentRun.type == CharType.NORMAL){
						float runWidth = currentRun.width;
						if(localVector.size() == 0)
							limit = usableWidth - indentWidth;
						else
							limit = usableWidth;

						if (runWidth + ci.width <= limit){
							currentRun.append(ci, k);
							continue;
						}
					}
					localVector.add(currentRun);
					newRun = new TextRun();
					newRun.type = CharType.PUNCTUATION;
					newRun.append(ci, k);
					currentRun = newRun;
				}
			}else if (ci.kind == CharKind.LEFT_PUNCTUATION)	{
				if (currentRun == null){
						newRun = new TextRun();
						newRun.type = CharType.LEFT_PUNCTUATION;
						newRun.append(ci, k);
						currentRun = newRun;
				}	else	{
						// Left punctuation always starts a new run, even after other punctuation.
						localVector.add(currentRun);
						newRun = new TextRun();
						newRun.type = CharType.LEFT_PUNCTUATION;
						newRun.append(ci, k);
						currentRun = newRun;
				}
			}else {
					if (currentRun != null)	{
						// An apostrophe or hyphen between two letters stays inside the English
						// word.
						if (currentRun.type == CharType.ENGLISH && (ci.ch == '\'' || ci.ch == '-') && k < charCount - 1 && block.getChar(k + 1).isEnglish() == true) {
								float runWidth = currentRun.width;
								float limit;
								if(localVector.size() == 0)
									limit = usableWidth - indentWidth;
								else
									limit = usableWidth;

								if (runWidth + ci.width <=	limit){
										currentRun.append(ci, k);
										continue;
								}
						}
						if (currentRun.type == CharType.LEFT_PUNCTUATION){
								currentRun.type = CharType.NORMAL;
								currentRun.append(ci, k);
						}	else	{
								localVector.add(currentRun);
								newRun = new TextRun();
								newRun.type = CharType.NORMAL;
								newRun.append(ci, k);
								currentRun = newRun;
						}
					}	else	{
						newRun = new TextRun();
						newRun.type = CharType.NORMAL;
						newRun.append(ci, k);
						currentRun = newRun;
					}
			}
		}
		if (currentRun != null)
			localVector.add(currentRun);

		float usedWidth = localF8;
		int lineFirstRun = 0;
		int lineStartChar = 0;

		// fill the runs into lines, justifying every full line
		int runCount = localVector.size();
		for (int run = 0; run < runCount; ++run){

			TextRun tr3 = (TextRun)localVector.get(run);
			if (tr3.width + usedWidth > usableWidth){

					if (tr3.type == CharType.PUNCTUATION){
							// move up to two punctuation runs together with the run before them to the next line
							int tempPunCount = 0;
							localF8 = usedWidth;
							int k = run - 1;
							float punWidth = 0f;
							boolean moveBack = false;
							while (k >= 0 && tempPunCount < 3)
							{
								TextRun currentTr = (TextRun)localVector.get(k);
								punWidth += currentTr.width;

								if (currentTr.type == CharType.PUNCTUATION)	{
									if (tempPunCount != 2)	{
										tempPunCount++;
										k--;
										continue;
									}
									localF8 = usedWidth - punWidth;
									// A move is made only when some width stays on the current
									// line, so the line is never left empty.
									moveBack = localF8 > 0f;
								}else if(run == 1) {
									localF8 = usedWidth;
								}	else if (tr3.width + punWidth > usableWidth)	{
									localF8 = usedWidth;
								}	else	{
									localF8 = usedWidth - punWidth;
									moveBack = localF8 > 0f;
								}
								break;
							}
							if (moveBack){
								usedWidth = localF8;
								// run becomes the last run kept on this line; the loop increment
								// then restarts at run k, so run k and the punctuation after it
								// open the next line.
								run = k - 1;
							}	else	{
								// Without a move the line ends just before this punctuation run,
								// which then opens the next line.
								run--;
							}
					}else if (tr3.type == CharType.ENGLISH){
						// try to hyphenate the word at the end of the line
						int letterCount = 0;
						// The hyphen width is reserved up front, so letters are counted only while
						// the left part plus its hyphen still fits.
						localF8 = usedWidth + hyphenWidth;
						int tmpLetterOnTextCount = 0;
						while(tmpLetterOnTextCount < tr3.end - tr3.start + 1) {
							CharInfo ci = block.getChar(tr3.start + tmpLetterOnTextCount);
							if(ci.width + localF8 > usableWidth){
									letterCount = tmpLetterOnTextCount;
									break;
							}else
								localF8 += ci.width;
							tmpLetterOnTextCount ++;
						}
						// letterCount 0 means not even one letter fits beside the hyphen, so the
						// whole word goes to the next line.
						if(letterCount == 0){
							run--;
						}else{
							StringBuffer mSb = new StringBuffer();
							for(tmpLetterOnTextCount = 0;tmpLetterOnTextCount < tr3.end - tr3.start + 1;tmpLetterOnTextCount++){
								CharInfo ci = block.getChar(tr3.start + tmpLetterOnTextCount);
								mSb.append(ci.ch);
							}
							BreakChecker mChecker = BreakCheckerProvider.getInstance().getChecker(mSb.toString());
							if(mChecker.canBreakAt(letterCount)){
								TextRun leftTr = new TextRun();
								leftTr.type = CharType.ENGLISH;
								for(tmpLetterOnTextCount = 0;tmpLetterOnTextCount < letterCount;tmpLetterOnTextCount++){
									CharInfo ci = block.getChar(tr3.start + tmpLetterOnTextCount);
									leftTr.append(ci, tr3.start + tmpLetterOnTextCount);
									// The last letter of the left part gets a hyphen after it,
									// unless it already is '-', in which case the reserved hyphen
									// width is given back.
									if(tmpLetterOnTextCount == letterCount -1){
										if(ci.ch != '-') ci.hyphenated = true;
										else localF8 -= hyphenWidth;

									}
								}
								TextRun rightTr = new TextRun();
								rightTr.type = CharType.ENGLISH;
								for(;tmpLetterOnTextCount < tr3.end - tr3.start + 1;tmpLetterOnTextCount++){
									CharInfo ci = block.getChar(tr3.start + tmpLetterOnTextCount);
									rightTr.append(ci, tr3.start + tmpLetterOnTextCount);
								}
								// The word run is replaced by its two halves; run stays on the
								// left half so the line ends there, and runCount grows by one for
								// the inserted run.
								localVector.remove(run);
								localVector.add(run,leftTr);
								localVector.add(run + 1,rightTr);
								usedWidth = localF8;

								runCount ++;
							}else{
								// When the checker refuses a break where the letters stop fitting,
								// the nearest shorter allowed break is used, and the widths of the
								// letters after it are taken off again.
								int safeLength = findBreakPoint(mChecker,letterCount);
								// A result of 0 means no allowed break, so the word moves whole.
								if(safeLength > 0){
									for(tmpLetterOnTextCount = safeLength;tmpLetterOnTextCount < letterCount;tmpLetterOnTextCount++)
										localF8 -= block.getChar(tr3.start + tmpLetterOnTextCount).width;

									TextRun leftTr = new TextRun();
									leftTr.type = CharType.ENGLISH;
									for(tmpLetterOnTextCount = 0;tmpLetterOnTextCount < safeLength;tmpLetterOnTextCount++){
										CharInfo ci = block.getChar(tr3.start + tmpLetterOnTextCount);
										leftTr.append(ci, tr3.start + tmpLetterOnTextCount);
										if(tmpLetterOnTextCount == safeLength -1){
											if(ci.ch != '-') ci.hyphenated = true;
											else localF8 -= hyphenWidth;

										}
									}
									TextRun rightTr = new TextRun();
									rightTr.type = CharType.ENGLISH;
									for(;tmpLetterOnTextCount < tr3.end - tr3.start + 1;tmpLetterOnTextCount++){
										CharInfo ci = block.getChar(tr3.start + tmpLetterOnTextCount);
										rightTr.append(ci, tr3.start + tmpLetterOnTextCount);
									}
									localVector.remove(run);
									localVector.add(run,leftTr);
									localVector.add(run + 1,rightTr);
									usedWidth = localF8;

									runCount ++;
								}else run--;
							}
						}
					}else	{
						run--;
					}

					// After the branches above, run indexes the last run of this line.
					int endChar = ((TextRun)localVector.get(run)).end;
					float backup_scrollOffset = scrollOffset;
					float backup_descent = descent;
					float backup_ascent = ascent;
					LineSegment line = new LineSegment(lineStartChar, endChar, blockIndex, 0, 0, usedWidth, backup_scrollOffset, backup_descent, 0, backup_ascent);
					if (lineStartChar == 0)	{
						line.setParagraphStart(true);
						line.offsetX += indentWidth;
						line.width -= indentWidth;
						// For types 31 to 36 in the first block, the first line gets contentBottom
						// as space before it.
						if ((block.getType() == 31) || (block.getType() == 32) || (block.getType() == 33) || (block.getType() == 34) || (block.getType() == 35) || (block.getType() == 36))
							if (blockIndex == 0)
								line.spaceBefore = contentBottom;
					}

					localF8 = usableWidth - usedWidth;
					CharInfo ci1 = block.getChar(line.startIndex);
					CharInfo ci2 = block.getChar(line.endIndex);
					// A leading space gets width 0 and its run is left out of the gaps, so the
					// line starts flush.
					if (ci1.ch == ' '){
						lineFirstRun++;
						localF8 += ci1.width;
						ci1.width = 0;
					}
					int lastRun = run;
					if (ci2.ch == ' '){
						localF8 += ci2.width;
						ci2.width = 0;
						lastRun--;
					}
					// spread the free space over the gaps between the runs of the line
					int gapCount = lastRun - lineFirstRun;
					// The last run of the line gets no extra space after it. Example: 30 px free
					// over four runs gives three gaps of 10 px each, added after the last
					// character of each of the first three runs.
					if (gapCount > 0)
					{
						float extra = localF8 / gapCount;
						for (int gap = 0; gap < gapCount; ++gap)	{
							CharInfo gapChar = block.getChar(((TextRun)localVector.get(gap + lineFirstRun)).end);
							gapChar.extraSpace = extra;
						}
						// The line is widened to the full usable width, since the extra spacing
						// fills it.
						line.width = line.width + (usableWidth - usedWidth);
					}
					line.setContent(para);
					block.addSegment(line);
					// run + 1 always exists here: it is either the run that did not fit or the
					// right half of a split word.
					lineStartChar = ((TextRun)localVector.get(run + 1)).start;
					usedWidth = 0;
					lineFirstRun = run + 1;
			}else	{
					usedWidth += tr3.width;
			}
		}
		// The last line is not justified; it is only shifted, right by the free space for align 4
		// or by half of it for align 1.
		if (usedWidth > 0)
		{
			int k = charCount - 1;
			float backup_scrollOffset = scrollOffset;
			float backup_descent = descent;
			float backup_ascent = ascent;
			// Unlike full lines, the last line adds baselineOffset to its ascent.
			LineSegment lastLine = new LineSegment(lineStartChar, k, blockIndex, 0, 0, usedWidth, backup_scrollOffset, backup_descent, 0, baselineOffset + backup_ascent);
			if (lineStartChar == 0){
				lastLine.setParagraphStart(true);
				lastLine.offsetX += indentWidth;
				lastLine.width -= indentWidth;

				if ((block.getType() == 31) || (block.getType() == 32) || (block.getType() == 33) || (block.getType() == 34) ||(block.getType() == 35) || (block.getType() == 36))
					if (blockIndex == 0)
						lastLine.spaceBefore = contentBottom;
			}
			if ((block.getType() == 31) || (block.getType() == 32) || (block.getType() == 33) || (block.getType() == 34) || (block.getType() == 35) || (block.getType() == 36))
				if (blockIndex == 0)
					lastLine.spaceAfter = contentBottom;

			localF8 = usableWidth - usedWidth;
			CharInfo ci1 = block.getChar(lastLine.startIndex);
			CharInfo ci2 = block.getChar(lastLine.endIndex);
			if (ci1.ch == ' '){
				localF8 += ci1.width;
				ci1.width = 0;
			}
			if (ci2.ch == ' '){
				localF8 += ci2.width;
				ci2.width =0;
			}
			if (align == 4)
				lastLine.offsetX = localF8;
			else if (align == 1)
				lastLine.offsetX = (localF8 / 2);

			lastLine.setContent(para);
			block.addSegment(lastLine);
		}
	}

	/**
	 * Returns the largest position from safeLength - 1 down to 1 where the checker allows a break,
	 * or 0 when none does, so a split never leaves an empty left part.
	 */
	private int findBreakPoint(BreakChecker mChecker, int safeLength) {
		for(int i = safeLength - 1;i > 0;i--){
			if(mChecker.canBreakAt(i)) return i;
		}
		return 0;
	}

	/**
	 * True for text starting with 图, or whose first six characters are "figure" in any case; text
	 * shorter than six characters is checked only for the first prefix.
	 */
	private boolean isFigureCaption(String text) {
		boolean bool = false;
		if (text == null)	{
		}	else if(text.startsWith("图"))	{
				bool = true;
		}	else if (text.length() < 6)	{
		}	else if(text.substring(0, 6).equalsIgnoreCase("figure"))	{
				bool = true;
		}
		return bool;
	}

	private LineSegment createImageSegment(String path, float maxWidth, float maxHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds asks only for outWidth and outHeight, without pixel data.
		options.inJustDecodeBounds = true;

		bitmapLoader.loadBitmap(path,  maxWidth, maxHeight,options);

		float radioOfWidth = options.outWidth / maxWidth;
		float radioOfHeight = options.outHeight / maxHeight;//高度与原高的比率

		float width = options.outWidth;
		float height = options.outHeight;

		// The image only shrinks, never grows, and keeps its aspect ratio by dividing both sides
		// by the larger ratio. Example: 1200x800 into 600x900 gives ratios 2 and about 0.89, so
		// 600x400.
		if (radioOfWidth > 1f || radioOfHeight > 1f)	{
			if (radioOfWidth > radioOfHeight)	{
				width = maxWidth;
				height = height / radioOfWidth;
			}	else	{
				height = maxHeight;
				width = width / radioOfHeight;
			}
		}

		return new LineSegment(0, 0, 0, 0, 0, width, height, 0, 0, baselineOffset);
	}

	private Bitmap loadBitmap(String path, float paramInt2, float paramInt3)	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Here the pixels are decoded in full.
		options.inJustDecodeBounds = false;
		return bitmapLoader.loadBitmap(path, paramInt2, paramInt3, options);
	}

	private static BookPageFactory2 instance = null;
	private Paint markerPaint;
	private Paint narrowTextPaint;
	private Paint textPaint;
	private Paint extraPaint;
	private Paint auxiliaryPaint;
	private PageModel pageModel;
	private Bitmap hotspotIcon;
	private float ascent;
	private float baselineOffset;
	private float bottomMargin;
	private float bottomMargin2;
	private float columnGap;
	private float contentBottom;
	private float contentHeight;
	private float contentWidth;
	private float descent;
	private float hyphenWidth;
	private float indentWidth;
	private float scrollOffset;
	private int layoutMode;
	private int pageHeight;
	private int viewWidth;
	private int currentIndex = -1;
	boolean primaryEnabled = true;
	boolean secondaryEnabled = true;
	HashMap<String, String> properties = new HashMap<>();
	private BookDataSource bitmapLoader;
	int pageIndex;
}
