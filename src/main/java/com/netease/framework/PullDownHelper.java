/*
 * Turns a vertical drag into a damped pull distance and, on release, picks one of three outcomes:
 * add the bookmark, delete it, or close. At the start of each pull it asks the listener whether
 * the page is bookmarked and whether to show the side icon. The touch code and the Handler share
 * one Scroller: message 2 flips the arrow for 100 ms when the pull crosses triggerOffset, and
 * message 1 eases the page back to zero over 150 ms after release. draw only reads the state these
 * leave behind: pullOffset, actionState, bookmarked, the arrow angle and the animating flag.
 */
package com.netease.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import com.netease.juvpris.R;
import com.netease.pris.image.ScreenUtils;

/**
 * Tracks a pull-down gesture and draws the bookmark header under a body bitmap that slides down by
 * pullOffset. Set all icons, colours, the body bitmap and the view width, and call invalidateStyle, before
 * onDraw. Set the listener before any touch event.
 */
public class PullDownHelper {
    private Paint paint;
    Scroller scroller;
    private Matrix matrix;
    private Paint.FontMetrics fontMetrics;
    private Context ctx;
    /**
     * Pull distance in pixels: grows by a third of each finger move, is clamped at zero, and is
     * eased back to zero after a release.
     */
    float pullOffset;
    /**
     * One fifth of the screen height; a pull beyond it shows the close-book header, and releasing
     * there closes instead of toggling the bookmark.
     */
    private float pullLimit;
    // 0: idle, 1: add the bookmark on release, 2: delete the bookmark on release
    int actionState;
    /**
     * Direction of the running arrow flip: true turns it from 0 to 180 degrees, false from 180
     * back to 0.
     */
    boolean arrowReversed;
    PullDownListener listener;
    /**
     * Rotation in degrees written by message 2; draw uses it instead of the fixed 0 or 180 only
     * while animating is true.
     */
    int arrowAngle;
    /**
     * True from the start of an arrow flip until its scroll ends or a release cancels it.
     */
    boolean animating;
    private float touchStartX = 0.0f;
    private float touchStartY = 0.0f;

    private float viewWidth;

    private float smallIconRightPadding;
    private float iconRightPadding;
    private float largeIconWidth;

    private float deleteIconGap;
    private float addIconGap;
    private float textSize;
    private float finishTextSize;

    private float textLeftMargin;
    private float iconTopMargin;

    /**
     * Minus the add icon's height, so before any pull the header band spans from that value to 0,
     * just above the view.
     */
    private float topOffset;
    /**
     * Text baseline that centres a line vertically in that band.
     */
    private float textOffset;
    /**
     * Top of the arrow bitmap when it is centred vertically in the same band.
     */
    private float arrowOffset;
    /**
     * pullOffset captured at release; the start point of the ease-back animation.
     */
    float releaseOffset;
    /**
     * pullLimit minus triggerOffset; beyond this pull the header fades out towards pullLimit.
     */
    private float intermediateOffset;

    private Bitmap deleteIcon;
    private Bitmap addIcon;
    private Bitmap finishIcon;
    private Bitmap arrowIcon;
    private Bitmap bookmarkIcon;

    private int backgroundColor;
    private int finishBackgroundColor;
    private int textColor;
    private int finishTextColor;

    private String deleteText;
    private String releaseDeleteText;
    private String addText;
    private String releaseAddText;
    private String finishText;
    private String continueText;

    /**
     * True when the next move begins a new pull and must ask the listener for fresh flags; set
     * again by a release and by reset.
     */
    private boolean needsRefresh = true;
    /**
     * First flag from the listener; true selects the delete flow, false the add flow.
     */
    boolean bookmarked;
    private boolean showIcon;
    /**
     * Whether the previous move was past triggerOffset, so the arrow flips only on the move that
     * crosses it.
     */
    private boolean passedThreshold;

    private int arrowHeight;
    private int arrowWidth;

    private int finishIconWidth;
    private int finishIconHeight;
    private int addIconHeight;
    private int addIconWidth;
    private int bookmarkIconWidth;

    private float addTextWidth;
    private float finishTextWidth;
    private float continueTextWidth;
    private float textHeight;

    private float secondRowTopMargin;

    private Bitmap bodyBitmap;

    // message 1 animates the release, message 2 rotates the arrow
    private Handler animHandler = new Handler() {
        // Handler() with no looper binds to the thread that builds the helper. Each step re-posts
        // itself with no delay, so the animation advances once per looper pass, and its progress
        // comes from the Scroller's clock running X from 0 to 100.
        @Override
        public void handleMessage(Message msg) {

            float headerAlpha = 0;

            if (msg.what == 1) {
                if (scroller.computeScrollOffset()) {
                    // ratio runs from 0 to 1, and pullOffset becomes releaseOffset times (1 -
                    // ratio) squared, so the page slows as it nears 0. With releaseOffset 200 and
                    // ratio 0.5, the page sits at 50.
                    float ratio = scroller.getCurrX() / 100.0f;
                    pullOffset = releaseOffset * (1 - ratio);
                    pullOffset *= 1 - ratio;

                    // Header opacity while easing back: full for an add, 0.2 for a delete, and for
                    // an idle release the same ramp as a pull below the trigger.
                    if (actionState == 1) {
                        headerAlpha = 1;
                    } else if (actionState == 2) {
                        headerAlpha = 0.2f;
                    } else if (actionState == 0) {
                        ratio = pullOffset / triggerOffset;

                        if (ratio > 1) {
                            ratio = 1;
                        }

                        if (bookmarked) {
                            headerAlpha = 1 - 0.8f * ratio;
                        } else {
                            headerAlpha = 0.2f + 0.8f * ratio;
                        }
                    } else {
                        headerAlpha = 0;
                    }

                    listener.onPullDownMove(headerAlpha);
                    obtainMessage(1).sendToTarget();
                } else {
                    // The scroll is over: snap to zero and report the action chosen at release, 0
                    // when none was.
                    pullOffset = 0;
                    listener.onPullDownFinish(actionState);
                }
            } else if (msg.what == 2) {
                if (scroller.computeScrollOffset()) {
                    // Over 100 ms the angle runs from 0 to 180 after crossing down past the
                    // trigger, and from 180 to 0 after coming back; ratio 0.25 gives 45 or 135.
                    float ratio = scroller.getCurrX() / 100.0f;
                    if (arrowReversed) {
                        arrowAngle = (int) (180.0f * ratio);
                    } else {
                        arrowAngle = (int) (180.0f * (1 - ratio));
                    }
                    // Re-sends the opacity from the last move, so the header keeps its level
                    // during the flip.
                    listener.onPullDownMove(alpha);
                    obtainMessage(2).sendToTarget();
                } else {
                    animating = false;
                    listener.onPullDownMove(alpha);
                }
            }
        }
    };

    /**
     * Header opacity from 0 to 1, recomputed on each move and re-sent by the arrow animation.
     */
    float alpha;
    /**
     * Pull distance past which a release toggles the bookmark; set to the add icon's height by
     * invalidateStyle.
     */
    float triggerOffset;

    public PullDownHelper(Context context) {

        ctx = context;
        // A linear interpolator keeps scroll X proportional to elapsed time, so the Handler's
        // ratios are plain time fractions.
        scroller = new Scroller(context, new LinearInterpolator());
        textSize = ctx.getResources().getDimension(
                R.dimen.book_pull_down_word_size);
        finishTextSize = ctx.getResources().getDimension(
                R.dimen.book_pull_down_close_word_size);

        paint = new Paint();
        paint.setTextSize(textSize);
        // Metrics are taken at textSize, before the paint is switched to finishTextSize further
        // down.
        fontMetrics = paint.getFontMetrics();

        addText = ctx.getString(R.string.pull_down_add_book_mark);

        releaseAddText = ctx.getString(R.string.release_add_book_mark);
        deleteText = ctx.getString(R.string.pull_down_delete_book_mark);
        releaseDeleteText = ctx.getString(R.string.release_delete_book_mark);
        finishText = ctx.getString(R.string.pull_down_finish_book_mark);
        continueText = ctx.getString(R.string.continue_pull_down_finish_book_mark);

        addTextWidth = paint.measureText(addText);
        // Row spacing: the continue line is drawn this far below the first text line.
        textHeight = fontMetrics.descent - fontMetrics.ascent
                + fontMetrics.bottom;
        continueTextWidth = paint.measureText(continueText);
        // The paint is left at finishTextSize here; draw sets the size again before every text it
        // draws.
        paint.setTextSize(finishTextSize);
        finishTextWidth = paint.measureText(finishText);

        // Both gaps read the same dimension, so the arrow sits the same distance from either icon
        // size.
        deleteIconGap = ctx.getResources().getDimension(
                R.dimen.book_pull_down_arrow_and_ad_mark_gap);

        addIconGap = ctx.getResources().getDimension(
                R.dimen.book_pull_down_arrow_and_ad_mark_gap);
        textLeftMargin = ctx.getResources().getDimension(
                R.dimen.book_pull_down_word_left_margin);
        iconTopMargin = ctx.getResources().getDimension(
                R.dimen.book_pull_down_icon_top_margin);

        // The cast truncates this padding to whole pixels before it is stored as a float.
        smallIconRightPadding = (int) ctx.getResources().getDimension(
                R.dimen.book_mark_ad_little_draw_right_padding);
        iconRightPadding = ctx.getResources().getDimension(
                R.dimen.book_mark_ad_right_padding);
        largeIconWidth = ctx.getResources().getDimension(
                R.dimen.book_mark_ad_large_width);

        secondRowTopMargin = ctx.getResources().getDimension(
                R.dimen.book_pull_down_tips_text_second_row_top_margin);

        matrix = new Matrix();
        pullLimit = ScreenUtils.getScreenHeight(ctx) / 5;
    }

    public void invalidateStyle() {
        // Runs only once: after arrowWidth is set, later calls do nothing, so bitmaps swapped in
        // afterwards keep the old sizes. All four icons must be set first, or getWidth throws a
        // NullPointerException.
        if (arrowWidth == 0) {
            arrowWidth = arrowIcon.getWidth();
            arrowHeight = arrowIcon.getHeight();

            finishIconWidth = finishIcon.getWidth();
            finishIconHeight = finishIcon.getHeight();

            addIconWidth = addIcon.getWidth();
            addIconHeight = addIcon.getHeight();

            bookmarkIconWidth = bookmarkIcon.getWidth();

            triggerOffset = addIconHeight;

            topOffset = -addIconHeight;

            // -(top + bottom) / 2 is how far the baseline lies below the text's midpoint, and it
            // is added to the band's centre. With icon height 60, top -30 and bottom 8, this gives
            // 11 - 30 = -19.
            textOffset = -(addIconHeight / 2 - (-fontMetrics.top - (fontMetrics.bottom - fontMetrics.top) / 2));

            // Integer division: for icon height 60 and arrow height 20 this is -40, so the arrow
            // spans -40 to -20, centred at -30.
            arrowOffset = -(addIconHeight + arrowHeight) / 2;

            intermediateOffset = pullLimit - triggerOffset;
        }
    }

    public void setListener(PullDownListener listener) {
        this.listener = listener;
    }

    public boolean onTouch(MotionEvent event) {

        // reset runs before stopScrolling, so an interrupted release is reported to the listener
        // as action 0.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            reset();
            stopScrolling();

            touchStartX = event.getX();
            touchStartY = event.getY();

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            float curX = event.getX();
            float curY = event.getY();

            float dy = curY - touchStartY;
            // Dividing by 3 damps the pull: a 90 px finger move adds 30 px.
            pullOffset = pullOffset + dy / 3;

            if (pullOffset < 0) {
                pullOffset = 0;
            }

            // Only the first move of a pull asks the listener; the array it returns needs at least
            // two entries.
            if (needsRefresh) {
                boolean[] values = listener.onPullDownStart();
                bookmarked = values[0];
                showIcon = values[1];
            }

            // Past intermediateOffset the header fades from its full level to 0 at pullLimit. With
            // pullLimit 400 and triggerOffset 60, intermediateOffset is 340, and a pull of 370
            // gives ratio 0.5, so alpha is 0.5 when not bookmarked.
            if (pullOffset > intermediateOffset) {
                float ratio = (pullOffset - intermediateOffset / 1) / (pullLimit - intermediateOffset / 1);

                if (ratio > 1) {
                    ratio = 1;
                }

                if (!bookmarked) {
                    alpha = 1 * (1 - ratio);
                } else {
                    alpha = 0.2f * (1 - ratio);
                }
            } else {
                // Over the first triggerOffset pixels the header fades in from 0.2 to 1, or out
                // from 1 to 0.2 when bookmarked; a pull of 30 out of 60 gives 0.6. The two ramps
                // join without a jump when intermediateOffset is at least triggerOffset.
                float ratio = pullOffset / triggerOffset;

                if (ratio > 1) {
                    ratio = 1;
                }

                if (bookmarked) {
                    alpha = 1 - 0.8f * ratio;
                } else {
                    alpha = 0.2f + 0.8f * ratio;
                }
            }

            // A pull exactly at triggerOffset counts as below it. For the move that crosses, the
            // Handler reports the alpha instead of this method.
            if (pullOffset > triggerOffset) {
                if (!passedThreshold) {
                    passedThreshold = true;
                    arrowReversed = true;

                    animating = true;
                    scroller.startScroll(0, 0, 100, 0, 100);
                    animHandler.obtainMessage(2).sendToTarget();
                } else {
                    listener.onPullDownMove(alpha);
                }
            } else {
                if (passedThreshold) {
                    arrowReversed = false;

                    animating = true;
                    scroller.startScroll(0, 0, 100, 0, 100);
                    animHandler.obtainMessage(2).sendToTarget();
                } else {
                    listener.onPullDownMove(alpha);
                }
                passedThreshold = false;
            }

            needsRefresh = false;

            touchStartX = curX;
            touchStartY = curY;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release beyond pullLimit closes with no animation; pullOffset is kept and
            // needsRefresh stays false until the next press resets them.
            if (pullOffset > pullLimit) {
                listener.onPullDownClose();
            } else {
                // At or below the trigger, actionState stays 0 and the header simply eases back.
                if (pullOffset > triggerOffset) {
                    if (bookmarked) {
                        actionState = 2;
                    } else { // mark
                        actionState = 1;
                    }
                }

                releaseOffset = pullOffset;
                // The arrow flip and the release share the scroller, so pending flip steps must be
                // dropped before the scroller is restarted.
                if (animating) {
                    animHandler.removeMessages(2);
                    animating = false;
                }
                scroller.startScroll(0, 0, 100, 0, 150);
                animHandler.obtainMessage(1).sendToTarget();
                needsRefresh = true;
            }
        }
        // Every event is reported as handled, including actions this method ignores.
        return true;
    }

    /**
     * Header layers are drawn first, then the body bitmap at pullOffset, so only the strip above
     * the body stays visible. Which layers appear depends on bookmarked, actionState and whether
     * the pull has passed triggerOffset and pullLimit.
     */
    public void draw(Canvas canvas) {
        float addIconX = 0;
        float addTextX = 0;
        float addIconY = 0;
        float addTextY = 0;
        float arrowX = 0;
        float arrowY = 0;
        float continueTextY = 0;

        float continueTextX = 0;
        float finishTextX = 0;
        float finishIconX = 0;
        float finishTextY = 0;
        float finishIconY = 0;
        float collectIconX = 0;
        float rowOffsetY = 0;

        // The icon sits against the right edge, the arrow left of it, and the text left of the
        // arrow; without the small icon the larger width and padding are used instead.
        if (showIcon) {
            addIconX = (int) (viewWidth - addIconWidth - smallIconRightPadding);
            arrowX = addIconX - deleteIconGap - arrowWidth;
        } else {
            addIconX = viewWidth - iconRightPadding - largeIconWidth;
            arrowX = addIconX - addIconGap - arrowWidth;
        }
        addTextX = arrowX - textLeftMargin - addTextWidth;
        // The continue line ends textLeftMargin before the icon, so its right edge differs from
        // the first line's.
        continueTextX = addIconX - textLeftMargin - continueTextWidth;

        // Text and icon are centred as a pair, then the icon is pushed right by textLeftMargin.
        // With width 1080, text 200 and icon 40, the text starts at 420.
        finishTextX = (viewWidth - finishTextWidth - finishIconWidth) / 2.0f;
        finishIconX = textLeftMargin + finishTextX + finishTextWidth;

        // 以上位置的计算跟pullOffset无关

        collectIconX = (viewWidth - bookmarkIconWidth) / 2.0f;

        // the icon follows the pull but never goes below the top edge
        addIconY = topOffset + pullOffset;
        if (addIconY > 0) {
            addIconY = 0;
        }

        // This reduces to pullOffset minus the margin until the pull passes icon height plus
        // margin, then holds at icon height. With height 60 and margin 20, a pull of 30 gives 10
        // and a pull of 100 gives 60, so the text follows the pull and then stops.
        rowOffsetY = topOffset + pullOffset - secondRowTopMargin;

        if (rowOffsetY > 0) {
            rowOffsetY = 0;
        }

        rowOffsetY = rowOffsetY - topOffset;
        addTextY = rowOffsetY + textOffset + secondRowTopMargin;
        continueTextY = textHeight + addTextY;
        arrowY = rowOffsetY + arrowOffset + secondRowTopMargin;

        // The close text's baseline and the close icon's bottom both sit at half of pullLimit.
        finishTextY = pullLimit / 2.0f;
        finishIconY = pullLimit / 2.0f - finishIconHeight;
        if (bookmarked) {
            // actionState is chosen from bookmarked at release; the other pairings, bookmarked
            // with 1 or unbookmarked with 2, draw nothing.
            if (actionState == 0) {
                if (pullOffset <= pullLimit) {
                    canvas.drawColor(backgroundColor);

                    paint.setTextSize(textSize);
                    paint.setColor(textColor);

                    String text = null;

                    Bitmap icon;
                    // Below the trigger the arrow points one way; past it the arrow is turned 180
                    // degrees, and the continue hint appears under the release text.
                    if (pullOffset <= triggerOffset) {
                        icon = deleteIcon;
                        text = deleteText;
                        matrix.setRotate(0, arrowWidth / 2, arrowHeight / 2);

                    } else {
                        icon = addIcon;
                        text = releaseDeleteText;
                        matrix.setRotate(180, arrowWidth / 2, arrowHeight / 2);
                        canvas.drawText(continueText, continueTextX, continueTextY, paint);
                    }
                    canvas.drawText(text, addTextX, addTextY, paint);
                    if (animating) {
                        // During a flip, the animated angle replaces the fixed one.
                        matrix.setRotate(arrowAngle, arrowWidth / 2, arrowHeight / 2);
                    }
                    // setRotate resets the matrix, so the translation is applied after the
                    // rotation about the arrow's own centre.
                    matrix.postTranslate(arrowX, arrowY);
                    canvas.drawBitmap(arrowIcon, matrix, null);


                    if (showIcon) {
                        // In this flow the icon is drawn at y 0 and does not slide with the pull.
                        canvas.drawBitmap(icon, addIconX, 0, null);
                    }
                    canvas.drawBitmap(bookmarkIcon, collectIconX, iconTopMargin, null);
                } else {
                    // Beyond pullLimit the whole header switches to the close-book colours, icon
                    // and text.
                    canvas.drawColor(finishBackgroundColor);
                    paint.setTextSize(finishTextSize);
                    paint.setColor(finishTextColor);

                    canvas.drawBitmap(finishIcon, finishIconX, finishIconY, null);
                    canvas.drawText(finishText, finishTextX, finishTextY, paint);
                }

                // Drawn last so the page covers the lower part of the header.
                canvas.drawBitmap(bodyBitmap, 0, pullOffset, null);

            } else if (actionState == 2) {
                Bitmap addIcon = this.addIcon;
                if (pullOffset <= pullLimit) {
                    canvas.drawColor(backgroundColor);

                    paint.setTextSize(textSize);
                    paint.setColor(textColor);

                    String text = releaseDeleteText;
                    matrix.setRotate(180, arrowWidth / 2, arrowHeight / 2);
                    canvas.drawText(text, addTextX, addTextY, paint);
                    canvas.drawText(continueText, continueTextX, continueTextY, paint);
                    matrix.postTranslate(arrowX, arrowY);
                    canvas.drawBitmap(arrowIcon, matrix, null);
                    canvas.drawBitmap(bookmarkIcon, collectIconX, iconTopMargin, null);

                } else {
                    canvas.drawColor(finishBackgroundColor);
                    paint.setTextSize(finishTextSize);

                    canvas.drawBitmap(finishIcon, finishIconX, finishIconY, null);
                    paint.setColor(finishTextColor);
                    canvas.drawText(finishText, finishTextX, finishTextY, paint);
                }

                // The icon is drawn before the body, so the page covers it as it slides up.
                if (showIcon) {
                    canvas.drawBitmap(addIcon, addIconX, addIconY, null);
                }
                canvas.drawBitmap(bodyBitmap, 0, pullOffset, null);
            }
        } else {
            if (actionState == 0) {
                if (pullOffset <= pullLimit) {

                    canvas.drawColor(backgroundColor);
                    paint.setTextSize(textSize);
                    paint.setColor(textColor);

                    String text = null;
                    Bitmap icon;
                    if (pullOffset <= triggerOffset) {
                        icon = addIcon;
                        text = addText;
                        matrix.setRotate(0, arrowWidth / 2, arrowHeight / 2);
                    } else {
                        icon = deleteIcon;
                        text = releaseAddText;
                        matrix.setRotate(180, arrowWidth / 2, arrowHeight / 2);
                        canvas.drawText(continueText, continueTextX, continueTextY, paint);
                    }

                    canvas.drawText(text, addTextX, addTextY, paint);
                    if (animating) {
                        matrix.setRotate(arrowAngle, arrowWidth / 2, arrowHeight / 2);
                    }
                    matrix.postTranslate(arrowX, arrowY);
                    canvas.drawBitmap(arrowIcon, matrix, null);

                    if (showIcon) {
                        canvas.drawBitmap(icon, addIconX, addIconY, null);
                    }
                    canvas.drawBitmap(bookmarkIcon, collectIconX, iconTopMargin, null);
                } else {
                    canvas.drawColor(finishBackgroundColor);
                    paint.setTextSize(finishTextSize);
                    paint.setColor(finishTextColor);

                    canvas.drawBitmap(finishIcon, finishIconX, finishIconY, null);
                    canvas.drawText(finishText, finishTextX, finishTextY, paint);
                }

                canvas.drawBitmap(bodyBitmap, 0, pullOffset, null);
            } else if (actionState == 1) {
                Bitmap icon = deleteIcon;
                canvas.drawColor(backgroundColor);
                if (pullOffset <= pullLimit) {
                    canvas.drawColor(backgroundColor);

                    paint.setTextSize(textSize);
                    paint.setColor(textColor);

                    String text = releaseAddText;
                    matrix.setRotate(180, arrowWidth / 2, arrowHeight / 2);
                    canvas.drawText(text, addTextX, addTextY, paint);
                    matrix.postTranslate(arrowX, arrowY);
                    canvas.drawBitmap(arrowIcon, matrix, null);
                    canvas.drawText(continueText, continueTextX, continueTextY, paint);


                    canvas.drawBitmap(bookmarkIcon, collectIconX, iconTopMargin, null);
                } else {
                    canvas.drawColor(finishBackgroundColor);
                    paint.setTextSize(finishTextSize);
                    paint.setColor(finishTextColor);

                    canvas.drawBitmap(finishIcon, finishIconX, finishIconY, null);
                    canvas.drawText(finishText, finishTextX, finishTextY, paint);
                }

                canvas.drawBitmap(bodyBitmap, 0, pullOffset, null);

                if (showIcon) {
                    canvas.drawBitmap(icon, addIconX, 0, null);
                }

            }
        }
    }

    /**
     * Cuts short the shared scroller's animation and drops pending release steps, still telling
     * the listener that the gesture finished.
     */
    private void stopScrolling() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            animHandler.removeMessages(1);

            listener.onPullDownFinish(actionState);
        }
    }

    /**
     * Clears the state of each gesture.
     */
    private void reset() {
        needsRefresh = true;
        pullOffset = 0;
        releaseOffset = 0;
        bookmarked = false;
        actionState = 0;
    }

    public void setPageBitmap(Bitmap bodyBitmap) {
        this.bodyBitmap = bodyBitmap;
    }

    /**
     * Set this before draw; every horizontal position is derived from it.
     */
    public void setWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setWordColor(int textColor) {
        this.textColor = textColor;
    }

    public void setCloseWordColor(int color) {
        this.finishTextColor = color;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setCloseBackgroundColor(int finishBackgroundColor) {
        this.finishBackgroundColor = finishBackgroundColor;
    }

    /**
     * The first argument is drawn on a bookmarked page below the trigger and on an add release;
     * the second in the remaining cases.
     */
    public void setBookMarkBitmaps(Bitmap deleteIcon, Bitmap addIcon) {
        this.deleteIcon = deleteIcon;
        this.addIcon = addIcon;
    }

    public void setArrowBitmap(Bitmap arrowIcon) {
        this.arrowIcon = arrowIcon;
    }

    public void setCloseBookBitmap(Bitmap finishIcon) {
        this.finishIcon = finishIcon;
    }

    public void setLogoBitmap(Bitmap bookmarkIcon) {
        this.bookmarkIcon = bookmarkIcon;
    }


}
