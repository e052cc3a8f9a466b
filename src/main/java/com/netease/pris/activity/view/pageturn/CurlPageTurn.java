/*
 * A PageAnimation whose touches move currentPoint away from startPoint. The first sideways move
 * fixes a turn direction (1 previous, 2 next), and the listener is asked to prepare and redraw. On
 * release, startAutoTurn has the Scroller carry the point to the end or back. scrollHandler steps
 * it and redraws until the scroll ends, then reports the result. drawPage derives a fold point
 * from the touch, splits the page rectangle along the fold line, and paints the flat part, the
 * page below and the mirrored back. turnPrevPage and turnNextPage fake a 1 px drag near a bottom
 * corner to run the same path.
 */
package com.netease.pris.activity.view.pageturn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Simulated page curl: the turning page folds over along the perpendicular bisector of its corner
 * and the touch point; its back is painted with the back colour or drawable, the page under it
 * shows through where it has lifted.
 */
public class CurlPageTurn extends PageAnimation {

    /**
     * Created with the creating thread's looper, so every step runs there. Each message 0 advances
     * the scroller, moves the touch point, redraws and posts itself again. When the scroll is
     * done, it reports the direction and result once instead.
     */
    Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (scroller.computeScrollOffset()) {
                    currentPoint.x = scroller.getCurrX();
                    currentPoint.y = scroller.getCurrY();
                    listener.invalidatePage();
                    obtainMessage(0).sendToTarget();
                } else {
                    listener.onTurnFinished(turnDirection, turnResult);
                }
            }
        }
    };

    Scroller scroller;
    Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // the corner that is lifted: the bottom one when the touch starts in the lower half
    float cornerY;

    public CurlPageTurn(Context context, int pageWidth, int pageHeight) {
        super(context, pageWidth, pageHeight);
        scroller = new Scroller(context);
        turnDirection = -1;
    }

    @Override
    protected void startTouch(float x, float y) {
        super.startTouch(x, y);
        turnDirection = -1;
        cornerY = y > pageHeight / 2 ? pageHeight : 0;
    }

    /** Where the folding corner stands for the current touch. */
    PointF foldPoint() {
        // For a turn back, the fold point moves at twice the finger's speed from the left edge;
        // for a turn forward, it starts at the right edge. For example, on an 800 px page, a
        // forward drag 200 px left gives x 600, and a backward drag 300 px right gives -800 + 600
        // = -200. The result is clamped to ±pageWidth.
        float diff = currentPoint.x - startPoint.x;
        float x;
        if (getTurnDirection() == 1) {
            x = -pageWidth + 2 * diff;
        } else {
            x = pageWidth + diff;
        }
        x = Math.max(-pageWidth, Math.min(pageWidth, x));
        float y = currentPoint.y;
        // keeps the fold from tearing the page off its spine
        if (Math.abs(y - cornerY) > pageHeight / 2) {
            // For example, with pageHeight 1000 and the bottom corner, a touch at y 300 lies 700
            // away, so y is pulled to 1000 - 500 = 500.
            y = cornerY + Math.signum(y - cornerY) * pageHeight / 2;
        }
        return new PointF(x, y);
    }

    public void startAutoTurn(int duration) {
        // The direction is fixed before the bitmap check. A turn with no page on that side ends at
        // once as TURNFAIL, without scrolling.
        turnDirection = getTurnDirection();
        if (turnDirection == 1) {
            if (prevBitmap == null) {
                listener.onTurnFinished(turnDirection, TurnResult.TURNFAIL);
                return;
            }
        } else {
            if (nextBitmap == null) {
                listener.onTurnFinished(turnDirection, TurnResult.TURNFAIL);
                return;
            }
        }
        int dx;
        int dy;
        if (isTurnSuccess()) {
            turnResult = TurnResult.TURNSUCCESS;
            if (turnDirection == 1) {
                // A successful turn ends the point at startPoint.x + pageWidth going back, or at
                // startPoint.x - 2*pageWidth going forward. For example, a start at 750 on an 800
                // px page ends forward at -850. dy always brings y to the lifted corner's edge.
                dx = (int) (startPoint.x + pageWidth - currentPoint.x);
            } else {
                dx = (int) (startPoint.x - 2 * pageWidth - currentPoint.x);
            }
            dy = (int) (cornerY - currentPoint.y);
        } else {
            turnResult = TurnResult.TURNFAIL;
            // A failed turn carries x back to where the touch began.
            dx = (int) (startPoint.x - currentPoint.x);
            dy = (int) (cornerY - currentPoint.y);
        }
        scroller.startScroll((int) currentPoint.x, (int) currentPoint.y, dx, dy, duration);
        // Starts the step loop. Each step is a posted message, so the first step runs on a later
        // pass of the looper.
        scrollHandler.obtainMessage(0).sendToTarget();
    }

    public boolean isTurnSuccess() {
        if (isClick) {
            return true;
        }
        // Turns when the drag exceeds an eighth of the width, by integer division. For example, on
        // an 800 px page the threshold is 100, so 101 px turns.
        return Math.abs(currentPoint.x - startPoint.x) > pageWidth / 8;
    }

    @Override
    public void stopAnimation() {
        // Only a running scroll is cut short. The listener then hears the turn's result at once,
        // as if it had finished.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollHandler.removeMessages(0);
            listener.onTurnFinished(turnDirection, turnResult);
        }
    }

    @Override
    public void drawPage(Canvas canvas) {
        Bitmap top;
        Bitmap under;
        // Turning back, the previous page is the one lifted over the current page; turning
        // forward, the current page lifts off the next one.
        if (getTurnDirection() == 1) {
            top = prevBitmap;
            under = currentBitmap;
        } else {
            top = currentBitmap;
            under = nextBitmap;
        }
        // Without the pages this direction needs, the current page is drawn still.
        if (top == null || under == null) {
            canvas.drawBitmap(currentBitmap, 0, 0, null);
            return;
        }
        PointF fold = foldPoint();
        PointF corner = new PointF(pageWidth, cornerY);
        // the fold line: points nearer the corner than the fold point are lifted
        float nx = corner.x - fold.x;
        float ny = corner.y - fold.y;
        float len = (float) Math.sqrt(nx * nx + ny * ny);
        // The corner is always on the right edge. A fold point within a pixel of it means nothing
        // is lifted, so the top page is drawn whole.
        if (len < 1f) {
            canvas.drawBitmap(top, 0, 0, null);
            return;
        }
        // (nx, ny) becomes the unit vector from the fold point to the corner, and (mx, my) their
        // midpoint, so the fold line is their perpendicular bisector with the corner on the
        // positive side.
        nx /= len;
        ny /= len;
        float mx = (corner.x + fold.x) / 2;
        float my = (corner.y + fold.y) / 2;

        List<PointF> page = new ArrayList<PointF>();
        page.add(new PointF(0, 0));
        page.add(new PointF(pageWidth, 0));
        page.add(new PointF(pageWidth, pageHeight));
        page.add(new PointF(0, pageHeight));
        // Clipping the page rectangle both ways gives the lifted polygon (corner side) and the
        // flat polygon. Points on the line fall in both.
        List<PointF> lifted = clip(page, mx, my, nx, ny, true);
        List<PointF> flat = clip(page, mx, my, nx, ny, false);

        canvas.save();
        canvas.clipPath(toPath(flat));
        canvas.drawBitmap(top, 0, 0, null);
        canvas.restore();

        canvas.save();
        canvas.clipPath(toPath(lifted));
        canvas.drawBitmap(under, 0, 0, null);
        // shadow the lifted page casts on the page under it
        shadowPaint.setShader(new LinearGradient(mx, my, mx + nx * 30, my + ny * 30,
                0x55000000, 0x00000000, Shader.TileMode.CLAMP));
        // The gradient fades out within 30 px of the fold, toward the corner; the clip keeps it
        // inside the lifted region.
        canvas.drawPaint(shadowPaint);
        canvas.restore();

        // the back of the lifted part, mirrored over the fold line
        List<PointF> back = new ArrayList<PointF>();
        for (PointF p : lifted) {
            // Reflects each lifted vertex over the fold line (p - 2d·n), where d is its signed
            // distance, which places the folded-over back on the flat side.
            float d = (p.x - mx) * nx + (p.y - my) * ny;
            back.add(new PointF(p.x - 2 * d * nx, p.y - 2 * d * ny));
        }
        // A mirrored polygon of fewer than three points encloses no area, so no back is drawn.
        if (back.size() >= 3) {
            Path backPath = toPath(back);
            canvas.save();
            canvas.clipPath(backPath);
            if (backDrawable != null) {
                RectF bounds = new RectF();
                backPath.computeBounds(bounds, true);
                // The drawable is stretched over the back's bounding box and cut to its shape by
                // the clip.
                backDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
                backDrawable.draw(canvas);
            } else {
                backPaint.setColor(backColor);
                canvas.drawPaint(backPaint);
            }
            // A shorter, lighter gradient runs from the fold onto the back and shades it near the
            // crease.
            shadowPaint.setShader(new LinearGradient(mx, my, mx - nx * 20, my - ny * 20,
                    0x33000000, 0x00000000, Shader.TileMode.CLAMP));
            canvas.drawPaint(shadowPaint);
            canvas.restore();
        }
    }

    /** The part of the polygon on one side of the line through (mx, my) with normal (nx, ny). */
    static List<PointF> clip(List<PointF> poly, float mx, float my, float nx, float ny, boolean positive) {
        // One pass of Sutherland–Hodgman clipping against a half-plane, keeping polygon order.
        // Each vertex on the wanted side (distance >= 0) is kept, and the crossing point is added
        // on each edge that changes side. When positive is false, the signs are flipped to keep
        // the other side.
        List<PointF> out = new ArrayList<PointF>();
        int n = poly.size();
        for (int i = 0; i < n; i++) {
            PointF a = poly.get(i);
            PointF b = poly.get((i + 1) % n);
            float da = (a.x - mx) * nx + (a.y - my) * ny;
            float db = (b.x - mx) * nx + (b.y - my) * ny;
            if (!positive) {
                da = -da;
                db = -db;
            }
            if (da >= 0) {
                out.add(a);
            }
            if ((da >= 0) != (db >= 0)) {
                // da and db differ in sign here, so the divisor is not zero. For example,
                // distances 30 and -10 give t = 30/40 = 0.75 of the edge.
                float t = da / (da - db);
                out.add(new PointF(a.x + t * (b.x - a.x), a.y + t * (b.y - a.y)));
            }
        }
        return out;
    }

    /**
     * Joins the points in order and closes the path back to the first one; an empty list gives an
     * empty path.
     */
    static Path toPath(List<PointF> poly) {
        Path path = new Path();
        for (int i = 0; i < poly.size(); i++) {
            PointF p = poly.get(i);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        path.close();
        return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new touch first stops any running animation, which reports its result, then starts
        // over at the touch point.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            resetTouchState();
            stopAnimation();
            startTouch(event.getX(), event.getY());
            moveTouch(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // While touchLocked is set, moves and releases are ignored, although the touch state
            // is still reset on release.
            if (!touchLocked) {
                isClick = false;
                moveTouch(event.getX(), event.getY());
                if (!prepared) {
                    // prepareTurn is asked on each move until it agrees; redraws happen only after
                    // that.
                    prepared = listener.prepareTurn();
                }
                if (prepared) {
                    listener.invalidatePage();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!touchLocked) {
                // A tap with no drag becomes a 1 px drag. The left half goes back unless
                // leftRightAllNext sends both halves forward, and the right half goes forward. The
                // turn is then prepared.
                if (!prepared && isClick) {
                    if (startPoint.x < pageWidth / 2 && !leftRightAllNext) {
                        currentPoint.x = startPoint.x + 1;
                    } else {
                        currentPoint.x = startPoint.x - 1;
                    }
                    prepared = listener.prepareTurn();
                }
                if (prepared) {
                    startAutoTurn(800);
                } else {
                    // A turn the listener won't prepare ends as TURNOVER.
                    listener.onTurnFinished(getTurnDirection(), TurnResult.TURNOVER);
                }
            }
            resetTouchState();
        }
        return true;
    }

    // 1 turns to the previous page, 2 to the next page; the side is kept for the whole gesture
    @Override
    public int getTurnDirection() {
        // Until x changes, 2 is returned but not stored, so the first real move still decides.
        if (turnDirection == -1 && currentPoint.x != startPoint.x) {
            turnDirection = currentPoint.x > startPoint.x ? 1 : 2;
        }
        return turnDirection == -1 ? 2 : turnDirection;
    }

    @Override
    public void turnPrevPage() {
        resetTouchState();
        stopAnimation();
        // A 1 px rightward drag at the bottom-left fixes the direction as back and lifts the
        // bottom corner.
        startTouch(0.09f, pageHeight);
        moveTouch(1.09f, pageHeight);
        prepared = listener.prepareTurn();
        if (prepared) {
            startAutoTurn(800);
        } else {
            listener.onTurnFinished(getTurnDirection(), TurnResult.TURNOVER);
        }
    }

    @Override
    public void turnNextPage() {
        resetTouchState();
        stopAnimation();
        // A 1 px leftward drag at the bottom-right fixes the direction as forward and lifts the
        // bottom corner.
        startTouch(pageWidth - 0.09f, pageHeight);
        moveTouch(pageWidth - 1.09f, pageHeight);
        prepared = listener.prepareTurn();
        if (prepared) {
            startAutoTurn(800);
        } else {
            listener.onTurnFinished(getTurnDirection(), TurnResult.TURNOVER);
        }
    }
}
