package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import com.netease.pris.book.formats.style.TextStyle;
import com.netease.pris.book.model.Annotation2;
import com.netease.pris.book.model.Chapter;
import com.netease.pris.book.model.CharInfo2;
import com.netease.pris.book.model.CharType2;
import com.netease.pris.book.model.ElementKind;
import com.netease.pris.book.model.LineInfo;
import com.netease.pris.book.model.Paragraph;
import com.netease.pris.book.model.Segment;
import com.netease.pris.book.text.hyphenation.BreakChecker;
import com.netease.pris.book.text.hyphenation.BreakCheckerProvider;
import java.util.List;
import java.util.Vector;

public class BookPageFactory implements BookPageView {

    private BookDataSource bookData;

    private List<Annotation2> pageItems;

    private boolean nightMode;

    private float firstLineIndent;
    private float bodyIndent;
    private float hyphenWidth;

    private float lineSpacing2, lineSpacing3;

    private float contentHeight;

    private float contentHeight2;

    private Bitmap commentIcon;

    boolean showHeader = true;

    boolean showEndHandle = true;

    /**
     * Lays out one paragraph in two passes. It groups characters into segments that must not be
     * split, then packs the segments into LineInfo lines no wider than n. Full lines are
     * justified; the last line is aligned by align, where 4 shifts it by all leftover width and 1
     * by half. While a paragraph image is present, lines are narrowed to flow beside it.
     */
    private void layoutParagraph(int align, Paragraph paragraph,
                                 Chapter chapter, int parIndex, float contentW) {
        updateParagraphSpacing(paragraph);

        // This overwrites the field itself, not a local, and every later use of firstLineIndent in
        // this call sees the zero.
        if (chapter.getIndentMode() != 0 || align == 1
                || align == 4) {
            firstLineIndent = 0;
        }

        // 段落插图
        String picUrl = paragraph.getSourceName();
        boolean picAlone = false;
        float picW = 0;
        float picH = 0;
        float picHorizontal = 0;
        if (picUrl != null) {

            TextStyle s = paragraph.getStyle(nightMode);
            picAlone = s.getImageAlign() == 1 ? true : false;
            float picRate = s.getImageWidthRatio();
            // With inJustDecodeBounds set, the decoder fills only outWidth and outHeight and
            // allocates no pixels. These are read below to scale the image.
            BitmapFactory.Options imageOptions = new BitmapFactory.Options();
            imageOptions.inJustDecodeBounds = true;
            bookData.loadBitmap(picUrl, 0, 0, imageOptions);
            // The image width is a fraction of contentHeight. For example, 800 × 0.4 = 320.
            picW = contentHeight * picRate;
            picHorizontal = s.getMarginRight() + picW + s.getMarginLeft() + s.getPaddingLeft()
                    + s.getPaddingRight();
            // The height keeps the image's aspect ratio at width picW, plus vertical margins and
            // padding. For example, a 400×300 image at picW 320 gives 240 before the margins.
            picH = imageOptions.outHeight * picW
                    / (float) imageOptions.outWidth
                    + s.getMarginTop() + s.getMarginBottom() + s.getPaddingTop();
            picH = s.getPaddingBottom() + picH;
        }

        float firstLineSpace = 0;
        boolean isParagraphStart = (paragraph.getStartEndStyle(nightMode).hasLineHeight()) ? true
                : false;
        if (isParagraphStart) {
            firstLineSpace = paragraph.getStartEndStyle(nightMode).getLineHeight();
        }
        boolean isParagraphEnd = (paragraph.getStartEndStyle(nightMode).hasMarginLeft()) ? true
                : false;
        float paragraphEndSpace = 0;

        float paddingTop = 0;
        if (isParagraphEnd) {
            paragraphEndSpace = paragraph.getStartEndStyle(nightMode).getMarginLeft();
        }
        if (paragraph.getStartEndStyle(nightMode).hasMarginRight()) {
            paddingTop = paragraph.getStartEndStyle(nightMode).getMarginRight();
        }
        float paddingBottom = 0;
        boolean isParagraphBottom = (paragraph.getStartEndStyle(nightMode).hasPaddingLeft()) ? true
                : false;
        if (isParagraphBottom) {
            paddingBottom = paragraph.getStartEndStyle(nightMode).getPaddingLeft();
        }
        float paddingRight = 0;
        if (paragraph.getStartEndStyle(nightMode).hasPaddingRight()) {
            paddingRight = paragraph.getStartEndStyle(nightMode).getPaddingRight();
        }
        float parFixSpace = 0;
        boolean isEmptyPar = (paragraph.getStartEndStyle(nightMode).hasBorderLeft()) ? true
                : false;
        if (isEmptyPar) {
            parFixSpace = paragraph.getStartEndStyle(nightMode).getBorderLeft();
        }

        float illustrationPadding = 0;
        boolean hasIllustration = (paragraph.getStartEndStyle(nightMode).hasBorderRight()) ? true
                : false;
        if (hasIllustration) {
            illustrationPadding = paragraph.getStartEndStyle(nightMode).getBorderRight();
        }

        // This is the width available to every line once the start/end style insets are removed.
        // For example, 480 - 20 - 10 = 450 if only two insets are set.
        float n = contentW - paragraphEndSpace - paddingTop - paddingBottom
                - paddingRight - parFixSpace - illustrationPadding;

        // 评论图标
        float commentIconW = commentIcon.getWidth();
        float commentIconH = commentIcon.getHeight();
        int startCharIndex, endCharIndex;
        startCharIndex = 0;
        endCharIndex = paragraph.getCharCountTotal() - 1;
        CharInfo2 ch;
        float alw = firstLineIndent;
        float maxA = 0;
        float maxD = 0;
        Segment segment = null;
        Vector<Segment> list = new Vector<Segment>();
        // 将字符分组为不可拆分的片段
        for (int i = 0; i < paragraph.getCharCountTotal(); ++i) {
            ch = paragraph.getChar(i);
            // spacing and isSpaced are written later in this method, so they are cleared first.
            // This keeps values from an earlier layout of the same paragraph from leaking into
            // this one.
            ch.isSpaced = false;
            ch.spacing = 0;
            float charDescent = 0;
            float charHeight = 0;
            if (ch.isPrintable()) {
                Paint paint = getCachedPaint(ch.getStyle(nightMode), ch
                        .isEnglish());
                ch.charWidth = paint.measureText(String.valueOf(ch.ch));
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                charDescent = fontMetrics.descent;
                ch.descent = fontMetrics.descent;
                // Android reports ascent as negative, so the baseline sits -ascent below the top.
                // ch.ascent, by contrast, stores the full glyph height, descent minus ascent.
                ch.baselineOffset = -fontMetrics.ascent;
                charHeight = fontMetrics.descent - fontMetrics.ascent;
                ch.ascent = charHeight;
            } else if (ch.kind == ElementKind.COMMENT) {
                ch.charWidth = commentIconW;
                ch.ascent = commentIconH;
                charHeight = commentIconH;
            } else if (ch.kind == ElementKind.IMAGE) {
                // An inline image must fit within the line width after the indent and within the
                // content height minus the spacing above and below a line.
                float[] imageWH = computeImageSize(ch.imageUrl,
                        contentW - firstLineIndent, contentHeight2 - lineSpacing3
                                * 2);
                ch.charWidth = imageWH[0];
                ch.ascent = imageWH[1];
                charHeight = imageWH[1];
            }
            // Segments of the same type merge. A LEFT_PUNCTUATION segment absorbs the next
            // character and takes on its type, so an opening mark stays with what follows it.
            if (ch.kind == ElementKind.ENGLISH) {
                if (segment == null) {
                    segment = new Segment();
                    segment.type = CharType2.ENGLISH;
                    segment.addChar(ch, i);
                    segment.descent = charDescent;
                    segment.ascent = charHeight;

                } else if (segment.type == CharType2.LEFT_PUNCTUATION) {
                    segment.type = CharType2.ENGLISH;
                    segment.addChar(ch, i);
                    if (charDescent > segment.descent) {
                        segment.descent = charDescent;
                    }
                    if (charHeight > segment.ascent) {
                        segment.ascent = charHeight;
                    }
                } else {
                    if (segment.type != CharType2.ENGLISH) {
                        list.add(segment);
                        segment = new Segment();
                        segment.type = CharType2.ENGLISH;
                        segment.addChar(ch, i);
                        segment.descent = charDescent;
                        segment.ascent = charHeight;

                    } else {
                        float segWidth = segment.width;
                        float maxWidth = 0;
                        // While the list is still empty, this segment will begin the first line,
                        // which loses firstLineIndent of width. The width cap splits a run longer
                        // than one line.
                        if (list.size() == 0) {
                            maxWidth = n - firstLineIndent;
                        } else {
                            maxWidth = n;
                        }
                        if (segWidth + ch.charWidth > maxWidth) {
                            list.add(segment);
                            segment = new Segment();
                            segment.type = CharType2.ENGLISH;
                            segment.addChar(ch, i);
                            segment.descent = charDescent;
                            segment.ascent = charHeight;

                        } else {
                            segment.addChar(ch, i);
                            if (charDescent > segment.descent) {
                                segment.descent = charDescent;
                            }
                            if (charHeight > segment.ascent) {
                                segment.ascent = charHeight;
                            }
                        }
                    }
                }

            } else if (ch.kind == ElementKind.DIGIT) {
                if (segment == null) {
                    segment = new Segment();
                    segment.type = CharType2.DIGIT;
                    segment.addChar(ch, i);
                    segment.descent = charDescent;
                    segment.ascent = charHeight;
                } else if (segment.type == CharType2.LEFT_PUNCTUATION) {
                    segment.type = CharType2.DIGIT;
                    segment.addChar(ch, i);
                    if (charDescent > segment.descent) {
                        segment.descent = charDescent;
                    }
                    if (charHeight > segment.ascent) {
                        segment.ascent = charHeight;
                    }
                } else {
                    if (segment.type != CharType2.DIGIT) {
                        list.add(segment);
                        segment = new Segment();
                        segment.type = CharType2.DIGIT;
                        segment.addChar(ch, i);
                        segment.descent = charDescent;
                        segment.ascent = charHeight;

                    } else {
                        float segWidth = segment.width;
                        float maxWidth = 0;
                        if (list.size() == 0) {
                            maxWidth = n - firstLineIndent;
                        } else {
                            maxWidth = n;
                        }
                        if (segWidth + ch.charWidth > maxWidth) {
                            list.add(segment);
                            segment = new Segment();
                            segment.type = CharType2.DIGIT;
                            segment.addChar(ch, i);
                            segment.descent = charDescent;
                            segment.ascent = charHeight;

                        } else {
                            segment.addChar(ch, i);
                            if (charDescent > segment.descent) {
                                segment.descent = charDescent;
                            }
                            if (charHeight > segment.ascent) {
                                segment.ascent = charHeight;
                            }
                        }
                    }
                }
            } else if (ch.kind == ElementKind.PUNCTUATION) {
                if (segment == null) {
                    segment = new Segment();
                    segment.type = CharType2.PUNCTUATION;
                    segment.addChar(ch, i);
                    segment.descent = charDescent;
                    segment.ascent = charHeight;
                } else {
                    // A comma or period between two digits joins the number, as in 1,000 or 3.14.
                    // This must be tested before the trailing case below, or the number would
                    // close early.
                    boolean append = false;
                    if (segment.type == CharType2.DIGIT
                            && (ch.ch == '，' || ch.ch == ',' || ch.ch == '.')
                            && i < endCharIndex
                            && paragraph.getChar(i + 1).isDigit()) {
                        float segWidth = segment.width;
                        float maxWidth = 0;
                        if (list.size() == 0) {
                            maxWidth = n - firstLineIndent;
                        } else {
                            maxWidth = n;
                        }
                        if (segWidth + ch.charWidth <= maxWidth) {
                            segment.addChar(ch, i);
                            if (charDescent > segment.descent) {
                                segment.descent = charDescent;
                            }
                            if (charHeight > segment.ascent) {
                                segment.ascent = charHeight;
                            }
                            append = true;
                        }
                    }
                    if (!append) {
                        // Punctuation right after the last digit of a number attaches to it, so it
                        // cannot be left to start a line.
                        if (segment.type == CharType2.DIGIT
                                && (i == endCharIndex || (i < endCharIndex && !paragraph
                                .getChar(i + 1).isDigit()))) {
                            float segWidth = segment.width;
                            float maxWidth = 0;
                            if (list.size() == 0) {
                                maxWidth = n - firstLineIndent;
                            } else {
                                maxWidth = n;
                            }
                            if (segWidth + ch.charWidth <= maxWidth) {
                                segment.addChar(ch, i);
                                if (charDescent > segment.descent) {
                                    segment.descent = charDescent;
                                }
                                if (charHeight > segment.ascent) {
                                    segment.ascent = charHeight;
                                }
                                append = true;
                            }
                        }
                    }
                    if (append) {
                        continue;
                    }
                    // A right single quote or period followed by a letter stays inside the English
                    // word.
                    if (segment.type == CharType2.ENGLISH
                            && (ch.ch == '\u2019' || ch.ch == '.') && i < endCharIndex
                            && paragraph.getChar(i + 1).isEnglish()) {
                        float segWidth = segment.width;
                        float maxWidth = 0;
                        if (list.size() == 0) {
                            maxWidth = n - firstLineIndent;
                        } else {
                            maxWidth = n;
                        }
                        if (segWidth + ch.charWidth <= maxWidth) {
                            segment.addChar(ch, i);
                            if (charDescent > segment.descent) {
                                segment.descent = charDescent;
                            }
                            if (charHeight > segment.ascent) {
                                segment.ascent = charHeight;
                            }
                            append = true;
                        }
                    }

                    if (append) {
                        continue;
                    }
                    // Punctuation after the last letter of a word trails that word.
                    if (segment.type == CharType2.ENGLISH
                            && (i == endCharIndex || (i < endCharIndex && !paragraph
                            .getChar(i + 1).isEnglish()))) {
                        float segWidth = segment.width;
                        float maxWidth = 0;
                        if (list.size() == 0) {
                            maxWidth = n - firstLineIndent;
                        } else {
                            maxWidth = n;
                        }
                        if (segWidth + ch.charWidth <= maxWidth) {
                            segment.addChar(ch, i);
                            if (charDescent > segment.descent) {
                                segment.descent = charDescent;
                            }
                            if (charHeight > segment.ascent) {
                                segment.ascent = charHeight;
                            }
                            append = true;
                        }
                    }
                    if (append) {
                        continue;
                    }
                    // Punctuation after ordinary text joins that segment as long as the segment
                    // fits in one line.
                    if (segment.type == CharType2.NORMAL) {
                        float segWidth = segment.width;
                        float maxWidth = 0;
                        if (list.size() == 0) {
                            maxWidth = n - firstLineIndent;
                        } else {
                            maxWidth = n;
                        }
                        if (segWidth + ch.charWidth <= maxWidth) {
                            segment.addChar(ch, i);
                            if (charDescent > segment.descent) {
                                segment.descent = charDescent;
                            }
                            if (charHeight > segment.ascent) {
                                segment.ascent = charHeight;
                            }
                            append = true;
                        }
                    }
                    if (append) {
                        continue;
                    }

                    // Otherwise the punctuation starts its own segment. This happens after another
                    // punctuation or an opening mark, or when the width cap is reached.
                    list.add(segment);
                    segment = new Segment();
                    segment.type = CharType2.PUNCTUATION;
                    segment.addChar(ch, i);
                    segment.descent = charDescent;
                    segment.ascent = charHeight;

                }
            } else if (ch.kind == ElementKind.LEFT_PUNCTUATION) {
                // An opening mark always starts a new segment so that it can bind to the character
                // after it.
                if (segment == null) {
                    segment = new Segment();
                    segment.type = CharType2.LEFT_PUNCTUATION;
                    segment.addChar(ch, i);
                    segment.descent = charDescent;
                    segment.ascent = charHeight;
                } else {
                    list.add(segment);
                    segment = new Segment();
                    segment.type = CharType2.LEFT_PUNCTUATION;
                    segment.addChar(ch, i);
                    segment.descent = charDescent;
                    segment.ascent = charHeight;
                }
            } else {
                if (segment == null) {
                    segment = new Segment();
                    segment.type = CharType2.NORMAL;
                    segment.addChar(ch, i);
                    segment.descent = charDescent;
                    segment.ascent = charHeight;
                } else {
                    boolean append = false;
                    // An apostrophe or hyphen with a letter after it stays inside the English
                    // word.
                    if (segment.type == CharType2.ENGLISH
                            && (ch.ch == '\'' || ch.ch == '-') && i < endCharIndex
                            && paragraph.getChar(i + 1).isEnglish()) {
                        float segWidth = segment.width;
                        float maxWidth = 0;
                        if (list.size() == 0) {
                            maxWidth = n - firstLineIndent;
                        } else {
                            maxWidth = n;
                        }
                        if (segWidth + ch.charWidth <= maxWidth) {
                            segment.addChar(ch, i);
                            if (charDescent > segment.descent) {
                                segment.descent = charDescent;
                            }
                            if (charHeight > segment.ascent) {
                                segment.ascent = charHeight;
                            }
                            append = true;
                        }
                    }

                    if (append) {
                        continue;
                    }

                    if (segment.type == CharType2.LEFT_PUNCTUATION) {
                        segment.type = CharType2.NORMAL;
                        segment.addChar(ch, i);
                        if (charDescent > segment.descent) {
                            segment.descent = charDescent;
                        }
                        if (charHeight > segment.ascent) {
                            segment.ascent = charHeight;
                        }
                    } else {
                        list.add(segment);
                        segment = new Segment();
                        segment.type = CharType2.NORMAL;
                        segment.addChar(ch, i);
                        segment.descent = charDescent;
                        segment.ascent = charHeight;

                    }
                }
            }
        }
        // The last segment is still open when the loop ends and must be added here.
        if (segment != null) {
            list.add(segment);
        }

        // 按可用宽度将片段排成行
        int segmentsCount = list.size();
        int startSegIndex = 0, endSegIndex;
        float addedImageHeight = 0;
        for (int ki = 0; ki < segmentsCount; ++ki) {
            segment = list.get(ki);
            float maxWidth = 0;

            // While the lines placed so far are shorter than the image, each line gives up
            // picHorizontal of width to it.
            if (picW > 0
                    && addedImageHeight < picH) {
                maxWidth = n - picHorizontal;
            } else {
                maxWidth = n;
            }

            // alw starts at firstLineIndent, so the first line's overflow test already counts the
            // indent.
            if ((alw + segment.width) > (float) maxWidth) {
                // A punctuation segment that overflows would start the next line. Up to three
                // preceding segments are pulled down with it so the line break falls before them
                // instead.
                if (segment.type == CharType2.PUNCTUATION) {
                    // 避免标点出现在行首：把前面的片段一起移到下一行
                    float pw = 0;
                    float returnedAlw = alw;
                    boolean returned = false;
                    int pi = ki - 1;
                    int count = 0;
                    while (pi >= 0 && count < 3) {
                        Segment previous = list.get(pi);
                        pw += previous.width;
                        if (previous.type != CharType2.PUNCTUATION) {
                            // With ki == 1 the only earlier segment is index 0. Moving it would
                            // leave the current line empty and endSegIndex at -1, so nothing is
                            // pulled back.
                            if (ki != 1) {
                                maxWidth = 0;
                                if (picW > 0
                                        && addedImageHeight < picH) {
                                    maxWidth = n - picHorizontal;
                                } else {
                                    maxWidth = n;
                                }
                                // Pull back only if the moved segments plus the punctuation fit on
                                // one line. Otherwise the punctuation alone starts the next line.
                                if ((pw + segment.width) > (float) maxWidth) {
                                    break;
                                }

                                returnedAlw = alw - pw;
                                returned = returnedAlw > 0 ? true : false;
                            }
                            break;
                        } else {
                            // After three consecutive punctuation segments the search stops and
                            // those three are moved regardless.
                            if (count == 2) {
                                returnedAlw = alw - pw;
                                returned = returnedAlw > 0 ? true : false;
                                break;
                            }
                            ++count;
                            --pi;
                        }
                    }
                    // When segments were pulled back, the line ends just before the first moved
                    // one at pi. alw drops by their width pw.
                    if (returned) {
                        endSegIndex = pi - 1;
                        alw = returnedAlw;
                    } else {
                        endSegIndex = ki - 1;
                    }
                } else if (segment.type == CharType2.ENGLISH) {
                    // 英文单词在允许的位置断开
                    float sw = 0;
                    // Room for a hyphen is reserved before measuring how many letters still fit on
                    // this line.
                    sw += hyphenWidth;
                    float tempAlw = alw + sw;
                    int l = 0;
                    int pos = 0;
                    for (l = 0; l < segment.end
                            - segment.start + 1; ++l) {
                        ch = paragraph.getChar(segment.start
                                + l);
                        if (tempAlw + ch.charWidth > maxWidth) {
                            pos = l;
                            break;
                        } else {
                            tempAlw += ch.charWidth;
                        }
                    }
                    // pos stays 0 only if not even the first letter fits with the hyphen reserved.
                    // The whole word then moves to the next line.
                    if (pos == 0) {
                        endSegIndex = ki - 1;
                    } else {
                        StringBuffer sb = new StringBuffer();
                        for (int m = 0; m < segment.end
                                - segment.start + 1; ++m) {
                            sb.append(paragraph.getChar(
                                    segment.start + m).ch);
                        }
                        BreakChecker checker = BreakCheckerProvider.getInstance()
                                .createChecker(sb.toString());
                        // segment1 keeps the first pos letters on this line and segment2 carries
                        // the rest down.
                        if (checker.canBreakAt(pos)) {
                            Segment segment1 = new Segment();
                            segment1.type = CharType2.ENGLISH;
                            for (int m = 0; m < pos; ++m) {
                                ch = paragraph.getChar(
                                        segment.start + m);
                                segment1.addChar(ch, segment.start + m);
                                if (ch.descent > segment1.descent) {
                                    segment1.descent = ch.descent;
                                }
                                if (ch.ascent > segment1.ascent) {
                                    segment1.ascent = ch.ascent;
                                }
                                if (m == pos - 1) {
                                    // If the break letter is already '-', no extra hyphen is
                                    // needed and its reserved width is given back. Otherwise the
                                    // letter is marked isSpaced and the reserved hyphenWidth stays
                                    // in the line width.
                                    if (ch.ch == '-') {
                                        tempAlw -= hyphenWidth;
                                    } else {
                                        ch.isSpaced = true;
                                    }
                                }
                            }
                            if (segment1.descent > maxD) {
                                maxD = segment1.descent;
                            }
                            if (segment1.ascent > maxA) {
                                maxA = segment1.ascent;
                            }

                            Segment segment2 = new Segment();
                            segment2.type = CharType2.ENGLISH;

                            for (int m = pos; m < segment.end
                                    - segment.start + 1; ++m) {
                                ch = paragraph.getChar(
                                        segment.start + m);
                                segment2.addChar(ch, segment.start + m);

                                if (ch.descent > segment2.descent) {
                                    segment2.descent = ch.descent;
                                }
                                if (ch.ascent > segment2.ascent) {
                                    segment2.ascent = ch.ascent;
                                }
                            }

                            // The list grows by one here, so segmentsCount must grow too or the
                            // last segment would never be placed. endSegIndex = ki makes segment2
                            // the first segment of the next line.
                            list.remove(ki);
                            list.add(ki, segment1);
                            list.add(ki + 1,
                                    segment2);
                            alw = tempAlw;
                            ++segmentsCount;
                            endSegIndex = ki;

                        } else {
                            // The break at pos is not allowed, so an earlier permitted position is
                            // used. The widths of the letters from that position up to l are
                            // removed from tempAlw because they move down as well.
                            pos = findPreviousMark(checker, pos);
                            if (pos > 0) {
                                int kk = pos;
                                while (kk < l) {
                                    ch = paragraph.getChar(
                                            segment.start + kk);
                                    tempAlw -= ch.charWidth;
                                    ++kk;
                                }
                                Segment segment1 = new Segment();
                                segment1.type = CharType2.ENGLISH;
                                for (kk = 0; kk < pos; ++kk) {
                                    ch = paragraph.getChar(
                                            segment.start + kk);
                                    segment1.addChar(ch, segment.start + kk);
                                    if (ch.descent > segment1.descent) {
                                        segment1.descent = ch.descent;
                                    }
                                    if (ch.ascent > segment1.ascent) {
                                        segment1.ascent = ch.ascent;
                                    }
                                    if (kk == pos - 1) {
                                        if (ch.ch == '-') {
                                            tempAlw -= hyphenWidth;
                                        } else {
                                            ch.isSpaced = true;
                                        }
                                    }
                                }
                                if (segment1.descent > maxD) {
                                    maxD = segment1.descent;
                                }
                                if (segment1.ascent > maxA) {
                                    maxA = segment1.ascent;
                                }

                                Segment segment2 = new Segment();
                                segment2.type = CharType2.ENGLISH;

                                for (kk = pos; kk < segment.end
                                        - segment.start + 1; ++kk) {
                                    ch = paragraph.getChar(
                                            segment.start + kk);
                                    segment2.addChar(ch, segment.start + kk);
                                    if (ch.descent > segment2.descent) {
                                        segment2.descent = ch.descent;
                                    }
                                    if (ch.ascent > segment2.ascent) {
                                        segment2.ascent = ch.ascent;
                                    }
                                }

                                list.remove(ki);
                                list.add(ki, segment1);
                                list.add(ki + 1,
                                        segment2);
                                alw = tempAlw;
                                ++segmentsCount;
                                endSegIndex = ki;
                            } else {
                                endSegIndex = ki - 1;
                            }

                        }
                    }
                } else {
                    endSegIndex = ki - 1;
                }
                // If the paragraph's line height exceeds the tallest segment, the difference is
                // split evenly above and below. For example, 40 and 30 give 5 each. Otherwise
                // lineSpacing3 goes on each side.
                float above = 0, below = 0;
                if (firstLineSpace > maxA) {
                    above = below = (firstLineSpace - maxA) / 2;
                } else {
                    above = below = lineSpacing3;
                }

                LineInfo line = new LineInfo(
                        startCharIndex,
                        list.get(endSegIndex).end,
                        parIndex,
                        paragraphEndSpace + paddingBottom + parFixSpace,
                        0, alw, maxA, maxD, below, above);
                // startCharIndex 0 marks the paragraph's first line, which alone gets the indent
                // and the top margin, padding and border.
                if (startCharIndex == 0) {
                    line.setTopLine(true);
                    line.offsetX += firstLineIndent;
                    line.lineWidth -= firstLineIndent;
                    if (paragraph.getStartEndStyle(nightMode).hasMarginTop()) {
                        line.marginTop = paragraph.getStartEndStyle(nightMode)
                                .getMarginTop();
                    }
                    if (paragraph.getStartEndStyle(nightMode).hasPaddingTop()) {
                        line.paddingTop = paragraph.getStartEndStyle(nightMode)
                                .getPaddingTop();
                    }
                    if (paragraph.getStartEndStyle(nightMode).hasBorderTop()) {
                        line.borderTop = paragraph.getStartEndStyle(nightMode)
                                .getBorderTop();
                    }
                }
                if (picW > 0
                        && addedImageHeight < picH) {
                    maxWidth = n - picHorizontal;
                } else {
                    maxWidth = n;
                }

                // 两端对齐：把剩余宽度分配到各片段之后
                float extra = maxWidth - alw;
                CharInfo2 firstChar = paragraph
                        .getChar(line.startIndex);
                CharInfo2 lastChar = paragraph
                        .getChar(line.endIndex);
                if (firstChar.ch == ' ') {
                    ++startSegIndex;
                    extra += firstChar.charWidth;
                    firstChar.charWidth = 0;
                }
                int lastSegmentIndex = endSegIndex;
                if (lastChar.ch == ' ') {
                    extra += lastChar.charWidth;
                    lastChar.charWidth = 0;
                    lastSegmentIndex = endSegIndex - 1;
                }

                // This is the number of gaps, not segments. For example, maxWidth 300, alw 280 and
                // five segments give 20 / 4 = 5 of spacing on the last char of each of the first
                // four segments.
                int segmentNumberWithoutBlank = lastSegmentIndex
                        - startSegIndex;
                if (segmentNumberWithoutBlank > 0) {
                    extra = extra / segmentNumberWithoutBlank;
                    for (int k = 0; k < segmentNumberWithoutBlank; ++k) {
                        segment = list.get(k + startSegIndex);
                        paragraph.getChar(segment.end).spacing = extra;
                    }
                    line.lineWidth += maxWidth - alw;
                }
                line.setChapter(chapter);
                paragraph.addLine(line);
                // Only lines that fall beside the image count toward its height. With picAlone
                // they are shifted right past the image.
                if (addedImageHeight < picH) {
                    if (picAlone) {
                        line.offsetX += picHorizontal;
                    }
                    addedImageHeight += (line.getTopHeight() + line.height
                            + line.getBottomHeight());
                }
                // Reset for the next line. ki = endSegIndex makes the loop's ++ki resume at the
                // first segment not yet placed, so pulled-back or split segments are measured
                // again.
                maxA = maxD = 0;
                segment = list.get(endSegIndex + 1);
                startCharIndex = segment.start;
                startSegIndex = endSegIndex + 1;
                alw = 0;
                ki = endSegIndex;
            } else {
                if (segment.descent > maxD) {
                    maxD = segment.descent;
                }
                if (segment.ascent > maxA) {
                    maxA = segment.ascent;
                }
                alw += segment.width;
            }
        }
        // Whatever remains forms the paragraph's last line. It is never justified; only align 4 or
        // 1 moves it.
        if (alw > 0) {
            float above = 0, below = 0;
            if (firstLineSpace > maxA) {
                above = below = (firstLineSpace - maxA) / 2;
            } else {
                above = below = lineSpacing3;
            }

            LineInfo line = new LineInfo(startCharIndex,
                    endCharIndex, parIndex, paragraphEndSpace
                    + paddingBottom + parFixSpace, 0,
                    alw, maxA, maxD, below, above);

            line.setBottomLine(true);
            if (paragraph.getStartEndStyle(nightMode)
                    .hasMarginBottom()) {
                line.marginBottom = paragraph.getStartEndStyle(nightMode)
                        .getMarginBottom();
            } else {
                // With no explicit bottom margin, paragraph kinds 31 to 36 fall back to
                // lineSpacing2 and all other kinds to bodyIndent.
                byte paragraphKind = paragraph.getKind();
                if (paragraphKind == 31
                        || paragraphKind == 32
                        || paragraphKind == 33
                        || paragraphKind == 34
                        || paragraphKind == 35
                        || paragraphKind == 36) {
                    line.marginBottom = lineSpacing2;
                } else {
                    line.marginBottom = bodyIndent;
                }
            }

            if (paragraph.getStartEndStyle(nightMode)
                    .hasPaddingBottom()) {
                line.paddingBottom = paragraph.getStartEndStyle(nightMode)
                        .getPaddingBottom();
            }
            if (paragraph.getStartEndStyle(nightMode).hasBorderBottom()) {
                line.borderBottom = paragraph.getStartEndStyle(nightMode)
                        .getBorderBottom();
            }
            if (startCharIndex == 0) {
                line.setTopLine(true);
                line.offsetX += firstLineIndent;
                line.lineWidth -= firstLineIndent;
                if (paragraph.getStartEndStyle(nightMode).hasMarginTop()) {
                    line.marginTop = paragraph.getStartEndStyle(nightMode)
                            .getMarginTop();
                }
                if (paragraph.getStartEndStyle(nightMode).hasPaddingTop()) {
                    line.paddingTop = paragraph.getStartEndStyle(nightMode)
                            .getPaddingTop();
                }
                if (paragraph.getStartEndStyle(nightMode).hasBorderTop()) {
                    line.borderTop = paragraph.getStartEndStyle(nightMode)
                            .getBorderTop();
                }
            }

            float maxWidth = 0;
            if (picW > 0
                    && addedImageHeight < picH) {
                maxWidth = n - picHorizontal;
            } else {
                maxWidth = n;
            }

            float extra = maxWidth - alw;
            CharInfo2 firstChar = paragraph
                    .getChar(line.startIndex);
            CharInfo2 lastChar = paragraph
                    .getChar(line.endIndex);
            if (firstChar.ch == ' ') {
                extra += firstChar.charWidth;
                firstChar.charWidth = 0;
            }
            if (lastChar.ch == ' ') {
                extra += lastChar.charWidth;
                lastChar.charWidth = 0;
            }

            if (align == 4) {
                line.offsetX += extra;
            } else if (align == 1) {
                line.offsetX += extra / 2;
            }
            line.setChapter(chapter);
            paragraph.addLine(line);
            if (addedImageHeight < picH) {
                if (picAlone) {
                    line.offsetX += picHorizontal;
                }
                addedImageHeight += (line.getTopHeight() + line.height
                        + line.getBottomHeight());
            }
        }

        // 段落文字不足插图高度时，补足最后一行的下边距
        if (picW > 0
                && addedImageHeight < picH) {
            LineInfo lastLine = paragraph
                    .getLine(paragraph.getLineCount() - 1);
            lastLine.marginBottom += picH - addedImageHeight;
        }
        // This records the image's horizontal footprint, its height, and how much of that height
        // the text lines covered.
        paragraph.setMetrics(picHorizontal, picH, addedImageHeight);
    }

}
