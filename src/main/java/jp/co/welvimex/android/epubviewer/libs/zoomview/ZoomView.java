/*
 * Displays one bitmap, or two side by side, in a View that can be pinched to zoom, flung and
 * panned, with an optional gradient shadow around the image. The view state is a scale plus a
 * position offset in unscaled image units; draw() translates by that offset plus padding and then
 * scales. Pinch gestures, the fling Scroller and timed smoothMove steps all change that pair.
 * validatePosition pulls it back within the minimum and maximum scale and the offset bounds, and
 * aligns the image when it is smaller than the view. setBitmap, layout passes, and content-mode or
 * content-margin changes rebuild the shadows or reset to the minimum scale and default position.
 */
package jp.co.welvimex.android.epubviewer.libs.zoomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class ZoomView extends View{
    private final Paint paint = new Paint();
    private Bitmap mPrimaryBitmap;
    private Bitmap mSecondaryBitmap;
	/**
	 * Vertical shift that centres the shorter of the two bitmaps against the taller one; set in
	 * setBitmap and added when drawing.
	 */
	private float mSecondaryBitmapTopOffset;
	private float mPrimaryBitmapTopOffset;
	private HorizontalAlign mHorizontalAlign;
	private VerticalAlign mVerticalAlign;
	
	public ZoomView(Context context) {
		super(context);
		//若干パフォーマンス向上のため
        this.setDrawingCacheEnabled(false);
        

        // Binds to the looper of the thread that constructs the view; smoothMove's Timer-thread
        // ticks are posted through it.
        handler = new Handler();
        // Drives the scroll animation that computeScroll reads back; it is aborted on touch-down
        // and before each smoothMove.
        mScroller = new Scroller(this.getContext(), new LinearInterpolator());
        // Must come before setContentMode below, because the reset it triggers reads mDefaultScale
        // through getMinimumScale while no bitmap is set.
        setDefaultScale(1.0f);
        
        //Gestureイベントの処理を設定
        gestureDetector = new GestureDetector(context,
        		new SimpleZoomViewOnGestureListener(this));
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        	// Image point under the pinch focus at gesture start, in the same sign convention as
        	// position; applyScale keeps this point under the fingers.
        	private PointF focusImagePosition;
        	@Override
        	public boolean onScaleBegin(ScaleGestureDetector detector) {
        		focusImagePosition = getImagePositionFromDisplayPosition(new PointF(detector.getFocusX(), detector.getFocusY()));
        		LogUtil.v(LOG_TAG, "onScaleBegin:"+focusImagePosition.x+","+focusImagePosition.y);
        		mScaling = true;
        		return true;
        	}

        	@Override
        	public boolean onScale(ScaleGestureDetector detector) {
                applyScale(detector);
        		return true;
        	}
        	
        	private void applyScale(ScaleGestureDetector detector){
        		// Below the minimum scale, shrinking either continues with a damped factor or
        		// stops at the minimum; validatePosition snaps back when the gesture ends.
        		float newScale = getScale() * detector.getScaleFactor();
                if (newScale <= getMinimumScale()) {
                	if(mAllowOverShrink){
                		newScale = getScale() * getTemperedScaleFactor(detector);
                	}else{
                		newScale = getMinimumScale();
                	}
                }
        		setScale(newScale);
        		// This solves getImagePositionFromDisplayPosition for position at the new scale,
        		// so focusImagePosition stays under the current focus. The image zooms around the
        		// fingers and also follows a two-finger drag.
        		position.x = focusImagePosition.x
        				+ getLeftMargin() / (getScale() / getMinimumScale())
        				+ detector.getFocusX() / getScale();
        		position.y = focusImagePosition.y
        				+ getTopMargin() / (getScale() / getMinimumScale())
        				+ detector.getFocusY() / getScale();
        		onDraw();
        	}

        	@Override
        	public void onScaleEnd(ScaleGestureDetector detector) {
        		// Clamps the view and animates it back into range once the pinch ends.
        		validatePosition();
        	}});

        setDisplayShadow(true);
        setShadowDecreasePercentage(0.85f);
        setMaximumScale(3.0f);
        
    	// With no bitmap yet, the reset this triggers yields mDefaultScale and (0,0) without
    	// reading the alignments set below.
    	setContentMode(ContentMode.ASPECT_FIT);
    	setHorizontalAlign(HorizontalAlign.CENTER);
    	setVerticalAlign(VerticalAlign.MIDDLE);
	}
    public ContentMode getContentMode() {
		return contentMode;
	}
	public void setContentMode(ContentMode contentMode) {
		this.contentMode = contentMode;
		// Any content-mode change discards the current zoom and returns to the minimum scale at
		// the default position.
		this.resetPositionAndScale();
	}

	//スクロール設定
    Timer moveTimer;
	@Override
	public void computeScroll() {
		// Advances the Scroller one frame and makes its point the new position; invalidate
		// schedules the next frame until the scroll finishes.
		if(mScroller.computeScrollOffset()){
			LogUtil.v(LOG_TAG, "computeScroll");
			moveTo(mScroller.getCurrX(), mScroller.getCurrY());
			invalidate();
		}
	}
	/**
	 * Only schedules a redraw; this is a no-argument overload, not View.onDraw(Canvas), and the
	 * painting itself happens in draw().
	 */
	public void onDraw() {
		LogUtil.v(LOG_TAG, "onDraw");
		this.invalidate();
	}
	@Override
    public void draw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);

		if(mPrimaryBitmap != null){
			// postScale is applied after the translation, so image pixel px lands at (px + x) *
			// scale on screen, and padding is divided by scale to stay a fixed screen distance.
			// Example: scale 2, position.x -50, padding 20 gives x = -40, so the image's left edge
			// is at -80 px.
			float x = this.position.x + getWidthPadding() / getScale();
			float y = this.position.y + getHeightPadding() / getScale();

			matrix.setTranslate(x, y);
            matrix.postScale(this.getScale(), this.getScale());

            paint.setFilterBitmap(true);
            canvas.concat(matrix);
            canvas.drawBitmap(mPrimaryBitmap,
            		mContentLeftMargin,
            		mContentTopMargin + mPrimaryBitmapTopOffset, paint);
            if(mSecondaryBitmap != null){
            	// The second page sits directly right of the first; both use the content margins,
            	// and each has its own vertical centring offset.
            	canvas.drawBitmap(mSecondaryBitmap,
            			mContentLeftMargin + mPrimaryBitmap.getWidth(),
            			mContentTopMargin + mSecondaryBitmapTopOffset,
            			paint);
            }
            
            //画像の端に影を表示
            if(displayShadow && mShadows != null){
	        	// Shadows are built in the same unscaled image coordinates, so the concatenated
	        	// matrix places and scales them together with the bitmaps.
	        	for(ShadowRectAndShader shadow : mShadows){
	        		Paint p = new Paint();
	        		p.setShader(shadow.shader);
	        		canvas.drawRect(shadow.rect, p);
	        	}
            }
        }
    }
    //Shadow エッジに表示するShadow (内部クラス定義)
    public final class ShadowRectAndShader {
    	        /**
    	         * Area to fill, already shifted by the content margins.
    	         */
    	        final RectF rect;
    	        final Shader shader;
    	    	/**
    	    	 * Fixed colour ramp running from the image edge outward; null positions spread the
    	    	 * colours evenly along the gradient.
    	    	 */
    	    	private final int[] colors;
    	    	private final float[] positions;

    	//角の影 (円形グラデーション)
    	public ShadowRectAndShader( RectF rect, int x, int y, int radius) {
    		super();

    		colors = new int[]{ 0xff333333, 0xff999999, 0xffcccccc, 0xffffffff };
    		positions=null;

    		this.rect = rect;
    		// Offsets the caller's RectF in place. The rect and the gradient centre both move by
    		// the content margins, so the corner gradient is centred on the image corner and fades
    		// out over radius.
    		this.rect.offset(mContentLeftMargin, mContentTopMargin);

    	        final int centerX = (int) (x + mContentLeftMargin);
    	        final int centerY = (int) (y + mContentTopMargin);
    	        shader = new RadialGradient(centerX, centerY, radius, colors, positions, Shader.TileMode.CLAMP);

    	    }

    	        //辺の影 (線形グラデーション)
    	        public ShadowRectAndShader( RectF rect, int left, int top, int right, int bottom) {
    	    	super();

    	    	colors = new int[]{ 0xff333333, 0xff999999, 0xffcccccc, 0xffffffff };
    	        positions=null;


    	        this.rect = rect;
    	        this.rect.offset(mContentLeftMargin, mContentTopMargin);
    	        
    	        // The gradient runs from the image edge (left, top) to the outer shadow edge
    	        // (right, bottom), both shifted by the content margins; CLAMP holds the end
    	        // colours beyond those points.
    	        final int f1x = (int) (left + mContentLeftMargin);
    	        final int f2x = (int) (right + mContentLeftMargin);
    	        final int f1y = (int) (top + mContentTopMargin);
    	        final int f2y = (int) (bottom + mContentTopMargin);

    	        shader = new LinearGradient(f1x, f1y, f2x, f2y, colors, positions, Shader.TileMode.CLAMP);
    	    }
    }
    
	//傾き、オフセット値が正しいか確認する
	final void validatePosition() {
		// Animated by default.
		validatePosition(true);
	}
	public void validatePosition(boolean animation) {
		// Works on a copy; the view's own position changes only at the end, through smoothMove or
		// moveTo.
		PointF testPosition = new PointF(position.x, position.y);
		// Remembered so the final move can start from the scale the user left, even though
		// this.scale is overwritten below.
		float testScale = this.getScale();

		//// ズームの範囲を越えている場合は弾く.
		if(this.getScale() > this.getMaximumScale()) {
			PointF t = new PointF();
			// Converts position into the centre point of the visible area at the current scale,
			// the same form getCenterPosition returns. It then re-derives the left-top offset at
			// the maximum scale so that the same point stays centred.
			t.x = testPosition.x - this.getContentWidth() / this.getScale() / 2;
			t.y = testPosition.y - this.getContentHeight() / this.getScale() / 2;
			//このままの位置で拡大率を下げた時に見えない部分を画像の中央に合わせる

			this.scale = this.getMaximumScale();
			testPosition =  getLeftTopPositionFromCenterPosition(t);
		}

		// These bounds use this.scale, which is already the maximum if the step above clamped it.
		float min_x = this.getMinX();
		float min_y = this.getMinY();
		float max_x = this.getMaxX();
		float max_y = this.getMaxY();
        LogUtil.v(LOG_TAG, "validatePosition" +
        		" minX=" + min_x +
        		", minY=" + min_y +
        		", maxX=" + max_x +
        		", maxY=" + max_y);
		
		// The offset is clamped so the image edges stay between the margins. Example: area width
		// 500, view width 1000, no margins, scale 2 gives min_x = -(500 - 500) = 0 and max_x = 0,
		// so x is pinned to 0.
		if(testPosition.x < min_x){
			testPosition.x = min_x;
		}
		if(testPosition.y < min_y){
			testPosition.y = min_y;
		}
		if(testPosition.x > max_x){
			testPosition.x = max_x;
		}
		if(testPosition.y > max_y){
			testPosition.y = max_y;
		}
		
		//縮小比率の場合は位置を初期値に戻す
		if(testScale < this.getMinimumScale()){
			// Below the minimum scale, as after a damped over-shrink, the view returns to the
			// default layout instead of clamping.
			testPosition = this.getDefaultPosition();
			this.scale = this.getMinimumScale();
		}

		//拡大率の変化に応じて上下左右寄せた状態になるように補正
		final float add_width = this.getContentWidth() / this.getScale() - this.getBitmapAreaWidth();
		// When the bitmap area is narrower than the view at this scale, min_x exceeds max_x and
		// add_width exceeds max_x, so the alignment decides x. Example: view 1000, area 500, scale
		// 1.6, no margins gives add_width = 625 - 500 = 125, and CENTER sets x to 62.5.
		if(add_width > max_x) {
			switch (mHorizontalAlign) {
			case LEFT:
				testPosition.x = max_x;
				break;
			case CENTER:
				testPosition.x = (this.getContentWidth() / this.scale - this.getBitmapAreaWidth())/2f;
				break;
			case RIGHT:
				testPosition.x = this.getContentWidth() / this.scale - this.getBitmapAreaWidth();
				break;
			}
		}

		// Same rule vertically, using mVerticalAlign.
		final float add_height = this.getContentHeight() / this.scale - this.getBitmapAreaHeight();
		if(add_height > max_y) {
			switch (mVerticalAlign) {
			case TOP:
				testPosition.y = max_y;
				break;
			case MIDDLE:
				testPosition.y = (this.getContentHeight() / this.scale - this.getBitmapAreaHeight())/2f;
				break;
			case BOTTOM:
				testPosition.y = this.getContentHeight() / this.scale - this.getBitmapAreaHeight();
				break;
			}
		}

		//現在のScale値を保持し、Move後に復元する
		float currentScale = this.scale;

		// Puts back the pre-validation scale so that smoothMove interpolates from it to
		// currentScale over the animation.
		this.scale = testScale;
		if(animation){
			smoothMove(testPosition, currentScale);
		}else{
			// Without animation, the target scale and offset apply at once; moveTo redraws only if
			// the integer part of the offset changes.
			this.setScale(currentScale);
			this.moveTo(testPosition.x, testPosition.y);
		}

	}
	public float getMinX() {
		// Lowest x offset: the far edge of the bitmap area may not move left of the view width
		// minus the right margin, in unscaled units. Example: area 800, width 1000, no margin,
		// scale 2 gives -(800 - 500) = -300.
		return -1f*(this.getBitmapAreaWidth() - (this.getWidth() - this.getRightMargin())/this.getScale());
	}
	public float getMinY() {
		// Same bound vertically, using the height and the bottom margin.
		return -1f*(this.getBitmapAreaHeight() - (this.getHeight() - this.getBottomMargin())/this.getScale());
	}
	public float getMaxX() {
		return getMaxX(getScale());
	}
	public float getMaxX(float delta_scale) {
		// The largest offset is the left margin in unscaled units, so the image edge can stop that
		// far from the view edge. Callers pass a target scale to ask about a scale not yet
		// applied.
		return this.getLeftMargin() /delta_scale;
	}
	public float getMaxY() {
		return getMaxY(getScale());
	}
	public float getMaxY(float delta_scale){
		return this.getTopMargin()/delta_scale;
	}

	//現在の傾き、オフセットが正しいか
	public boolean isPositionIsValid(PointF p) {
		// Both axes must lie within [min, max] at the current scale.
		return isXPositionIsValid(p.x) && isYPositionIsValid(p.y);
	}
	public boolean isXPositionIsValid(float x){
		float min = this.getMinX();
		float max = this.getMaxX();
		// The log reads mPrimaryBitmap's width, so this check needs a bitmap to be set.
		LogUtil.v(LOG_TAG, "isXPositionIsValid" +
				" x=" + x +
				", min=" + min +
				", max=" + max +
				", bw=" + mPrimaryBitmap.getWidth() +
				", w=" + this.getWidth() +
				" rmargin=" + this.getRightMargin() +
				", scale=" + getScale());
		if(x < min) return false;
		if(x > max) return false;
		return true;
	}
	public boolean isYPositionIsValid(float y){
		float min = this.getMinY();
		float max = this.getMaxY();
		if(y < min) return false;
		if(y > max) return false;
		return true;
	}
	public boolean isScaleIsValid(float s){
		// Inclusive range from the minimum to the maximum scale.
		if(s < getMinimumScale()) return false;
		if(s > getMaximumScale()) return false;
		return true;
	}
	
	private GestureDetector gestureDetector;

	//拡大縮小処理の流れ
	private ScaleGestureDetector scaleGestureDetector;
	/**
	 * Factor from unscaled image pixels to screen pixels.
	 */
	float scale = 1;
	/**
	 * Offset of the image in unscaled units; positive values move the image right or down.
	 * Drawing, gestures, the Scroller, smoothMove and validatePosition all share it.
	 */
	PointF position = new PointF(0, 0);
	public float getScale() { return scale; }
	public void setScale(float d) { scale = d; }
	public PointF getPosition() { return position; }
	public void setPosition(PointF d) { position = d; }
	public void resetPositionAndScale() {
		// Returns to the minimum scale and the aligned default offset, then schedules a redraw.
		this.setScale(getMinimumScale());
		this.setPosition(getDefaultPosition());
		this.onDraw();
	}
	public PointF getDefaultPosition() {
		PointF p = new PointF(0.0f, 0.0f);
		if(mPrimaryBitmap != null){
			LogUtil.v(LOG_TAG, "DefaultPosition... cw=" + getContentWidth()+", ch=" + getContentHeight() +", sc="+getMinimumScale());
			// Before layout the height is zero or less, and the unaligned (0,0) is returned.
			if(getContentHeight() < 1) return p;
			
			// LEFT keeps 0. Otherwise x is the free width in unscaled units (negative when the
			// bitmap is wider), halved for CENTER. Example: content 1000, minimum scale 1.6, area
			// 500 gives 625 - 500 = 125, and CENTER gives 62.5, which is 100 screen pixels on each
			// side of an 800-pixel image.
			if(mHorizontalAlign != HorizontalAlign.LEFT){
				if(getContentWidth() / getMinimumScale() > getBitmapAreaWidth()) {
					p.x = getContentWidth() / getMinimumScale() - getBitmapAreaWidth();
				}else{
					p.x = (getBitmapAreaWidth() - getContentWidth() / getMinimumScale()) * -1f;
				}
				if(mHorizontalAlign == HorizontalAlign.CENTER) p.x /= 2f;
			}
			// Same rule vertically, where TOP keeps 0.
			if(mVerticalAlign != VerticalAlign.TOP){
				if(getContentHeight() / getMinimumScale() > getBitmapAreaHeight()) {
					p.y = getContentHeight() / getMinimumScale() - getBitmapAreaHeight();
				}else{
					p.y = (getBitmapAreaHeight() - getContentHeight() /  getMinimumScale()) * -1f;
				}
				if(mVerticalAlign == VerticalAlign.MIDDLE) p.y /= 2f;
			}
			LogUtil.v(LOG_TAG, "DefaultPosition:" + p.x + ", " + p.y + ", " + getWidth() + ", " + getHeight());
		}
		
		return p;
	}
	
	
	public void setBitmap(Bitmap bitmap) {
		setBitmap(bitmap, null);
	}
	public void setBitmap(Bitmap primaryBitmap, Bitmap secondaryBitmap) {
		LogUtil.v(LOG_TAG, "setBitmap:" + this.getHeight());
		// The view owns its bitmaps: the previous pair is recycled and dropped before the new ones
		// are stored, and a failure there is only printed.
		try{
			clearBitmaps();
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		mPrimaryBitmap = primaryBitmap;
		mSecondaryBitmap = secondaryBitmap;
		mSecondaryBitmapTopOffset = 0.0f;
		mPrimaryBitmapTopOffset = 0.0f;
		
		// With two pages, the shorter one is pushed down by half the height difference. Example:
		// heights 1000 and 900 give the secondary an offset of 50.
		if(mSecondaryBitmap != null){
			//2枚の縦幅が異なる場合は長い方の中央寄せ
			float b1 = mPrimaryBitmap.getHeight();
			float b2 = mSecondaryBitmap.getHeight();
			if(b2 > b1){
				mPrimaryBitmapTopOffset = (b2 - b1) / 2.0f;
			}else if(b1 > b2){
				mSecondaryBitmapTopOffset = (b1 - b2) / 2.0f;
			}
		}
		//影のサイズを再計算
		createShadows();
		// createShadows above reads getMinimumScale, which depends on the new bitmap sizes, so it
		// runs after they are stored; the reset then drops any previous zoom.
		resetPositionAndScale();
	}

	//setGestureDetector→TAPイベント等の処理を個別にインターセプト
	public GestureDetector getGestureDetector() {
		return this.gestureDetector;
	}
	public void setGestureDetector(GestureDetector newDetector) {
		// Replacing the detector sends the tap, fling and scroll handling in onTouchEvent to the
		// new one; the pinch detector stays as it is.
		gestureDetector = newDetector;
	}
	//getMinimumScale→1/4, getScale→1/2 といった圧縮表示の時の比率を取得
	public float getMinimumScale() {
		float result;

		// Without a bitmap, only the default scale is used.
		if(this.mPrimaryBitmap == null){
			LogUtil.v(LOG_TAG, "BitmapIsNull");
			return mDefaultScale;
		}else{
			float ratio;
			// Ratio of content size to bitmap area: FIT takes the smaller ratio so the whole image
			// shows, and FILL takes the larger so no space is left. Example, ASPECT_FIT with
			// content 1000x1600 and area 500x1000: min(2.0, 1.6) = 1.6.
			switch (this.contentMode) {
			case ASPECT_FILL:
				ratio = Math.max(
						getContentWidth() / getBitmapAreaWidth(),
						getContentHeight() /  getBitmapAreaHeight());
				break;
			case ASPECT_FIT:
				ratio = Math.min(
						getContentWidth() / getBitmapAreaWidth(),
						getContentHeight() /  getBitmapAreaHeight());
				break;
			case WIDTH_FIT:
				ratio = getContentWidth() / getBitmapAreaWidth();
				break;
			case HEIGHT_FIT:
				ratio = getContentHeight() /  getBitmapAreaHeight();
				break;
			case NONE:
				ratio = 1.0f;
				break;
			default:
				ratio = 0.0f;
				break;
			}
			// A zero or negative ratio falls back to 1. This happens with an unmeasured view,
			// padding larger than the view, or an unlisted mode.
			if(ratio <= 0) ratio = 1.0f;
			// mDefaultScale multiplies every mode, including NONE.
			result = ratio * mDefaultScale;
		}
		
		return result;
	}
	
	//横幅のFit状態か
	public boolean isWidthFit(){
		// For the aspect modes the width ratio decides: ASPECT_FIT is width-limited when the width
		// ratio is smaller, and ASPECT_FILL when it is larger. NONE follows the FIT rule.
		if(this.contentMode == ContentMode.WIDTH_FIT) return true;
		if(this.contentMode == ContentMode.HEIGHT_FIT) return false;
		
		boolean fit = getContentWidth() / getBitmapAreaWidth() < getContentHeight() / getBitmapAreaHeight();
		if(this.contentMode == ContentMode.ASPECT_FILL){
			fit = !fit;
		}
		
		return fit;
	}
	
	/** Sets the margin enabled only when the scale is zoomed.
	 * @param mMarginEnabledOnlyWhenTheScaleIsZoomed
	 */
	public void setMarginEnabledOnlyWhenTheScaleIsZoomed(boolean mMarginEnabledOnlyWhenTheScaleIsZoomed) {
		this.mMarginEnabledOnlyWhenTheScaleIsZoomed = mMarginEnabledOnlyWhenTheScaleIsZoomed;
	}
	//表示領域の位置をイメージの位置に変換
	public PointF getImagePositionFromDisplayPosition(PointF p){
		// Maps a view point to the anchor form used for zooming: position, minus the margin scaled
		// by the minimum over the current scale, minus the point in unscaled units. The pinch code
		// and zoomWithPoint feed the result back into the inverse formulas.
		float x = this.position.x
				- this.getLeftMargin() / (this.getScale() / this.getMinimumScale())
				- p.x / this.getScale();
		float y = this.position.y
				- this.getTopMargin() / (this.getScale() / this.getMinimumScale())
				- p.y / this.getScale();

		return new PointF(x, y);
	}
	//指定の位置を中央にするために左上の座標を取得
	public PointF getLeftTopPositionFromCenterPosition(PointF p){
		return getLeftTopPositionFromCenterPosition(p, getScale());
	}
	public PointF getLeftTopPositionFromCenterPosition(PointF p, float delta_scale){
		// Offset that puts p in the middle of the area between the margins when drawn at
		// delta_scale. The margins are divided by the current scale and the centring term by
		// delta_scale.
		float x = p.x
				+ this.getLeftMargin() / (this.getScale())
				+ (this.getContentWidth() - this.getLeftMargin() - this.getRightMargin())/ delta_scale/2f;
		float y = p.y
				+ this.getTopMargin() / (this.getScale())
				+ (this.getContentHeight() - this.getTopMargin() - this.getBottomMargin()) / delta_scale/2f;

		// If the area is narrower than the view at delta_scale, the alignment overrides the
		// centring, using the same rule as validatePosition.
		final float add_width = this.getContentWidth() / delta_scale - this.getBitmapAreaWidth();
		if(add_width > this.getMaxX(delta_scale)) //指定のscaleの時の範囲を取得
		{
			switch (mHorizontalAlign) {
			case LEFT:
				x = this.getMaxX(delta_scale);
				break;
			case CENTER:
				x = (this.getContentWidth() / delta_scale - this.getBitmapAreaWidth())/2f;
				break;
			case RIGHT:
				x = this.getContentWidth() / delta_scale - this.getBitmapAreaWidth();
				break;
			}
		}

		final float add_height = this.getContentHeight() / delta_scale - this.getBitmapAreaHeight();
		if(add_height > this.getMaxY(delta_scale))
		{
			switch (mVerticalAlign) {
			case TOP:
				y = this.getMaxY(delta_scale);
				break;
			case MIDDLE:
				y = (this.getContentHeight() / delta_scale - this.getBitmapAreaHeight())/2f;
				break;
			case BOTTOM:
				y = this.getContentHeight() / delta_scale - this.getBitmapAreaHeight();
				break;
			}
		}
		return new PointF(x, y);
	}
	
	public void smoothMove(PointF p) {
		smoothMove(p, getScale());
	}
	public void smoothMove(final PointF p, final float delta_scale)
	{
		// Nothing to animate when the view is already at the target.
		if(this.position.x == p.x && this.position.y == p.y && this.getScale() == delta_scale) return;
		
		// Cancels any running move and scroll so that only one animation drives position.
		if(moveTimer != null){
			moveTimer.cancel();
		}
		mScroller.abortAnimation();

		// Each step covers 5% of the distance and of the scale change, so about 20 ticks, spaced
		// 15 ms apart (roughly 300 ms), reach the target.
		final float delta_x = (p.x - this.position.x) * 0.05f;
		final float delta_y = (p.y - this.position.y) * 0.05f;
		final float delta_scale2 = (delta_scale - this.getScale()) * 0.05f;
			
		LogUtil.v("ZoomViewer", String.format("SmoothPoint:%.4f, %.4f, %.4f", p.x, this.position.x, delta_x));
		moveTimer = new Timer();
		// Captured so that ticks from a replaced timer can tell they are stale.
		final Timer timer = moveTimer;
		final TimerTask task = new TimerTask(){
			private float progress = 1.0f;
			@Override
			public void run(){
				// Runs on the Timer thread. Each step and its redraw are posted to the handler's
				// thread, so position and scale change only there.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Posted runnables can still be queued after cancel; they are ignored once
						// another smoothMove has replaced moveTimer or the move has finished.
						if(moveTimer != timer || progress <= 0) return;
						position.x += delta_x;
						position.y += delta_y;
						scale += delta_scale2;
						progress -= 0.05f;
						LogUtil.v("ZoomViewer", String.format("SmoothTimer:%.4f, %.4f, %.4f, %.4f", p.x, delta_x, position.x, progress));
						
						// Snaps exactly to the target, because progress reaches zero only
						// approximately after repeated float subtraction.
						if(progress <= 0){
							position.x = p.x;
							position.y = p.y;
							scale = delta_scale;
							timer.cancel();
						}
						onDraw();
					}
				});
			}
		};
		//時間とsleep後に、指定の時間間隔でタイマーを呼び出す
		moveTimer.schedule(task, 15, 15);
	}
	
	public boolean moveTo(float x, float y) {
		// Compares integer parts only. Moving from 10.2 to 10.8 returns false and leaves position
		// unchanged, so sub-pixel steps are dropped.
		if((int)x == (int)position.x && (int)y == (int)position.y) return false;
		
		LogUtil.v("ZoomView", "moveTo " + x + ", " + y);
		position.x = x;
		position.y = y;
		
		this.onDraw();
		return true;
	}
	//指定した表示座標を基準にズーム
	public boolean zoomWithPoint(PointF p, float ratio){
		// Captured at the old scale, before setScale changes the mapping.
		PointF ip = getImagePositionFromDisplayPosition(p);

		this.setScale(ratio);
		// The tapped point becomes the centre of the view at the new scale rather than staying
		// under the finger; this method always returns false.
		this.position = this.getLeftTopPositionFromCenterPosition(ip);
		LogUtil.v("ZoomViewer", "TAP:"+this.position.x+","+this.position.y);

		this.onDraw();
		
		return false;
	}

	public void lockTouchEvent(boolean isLock) {
		// When the lock is released, a synthesized ACTION_CANCEL is passed through onTouchEvent
		// before the flag is cleared.
		if(mLockingTouchEvent && !isLock){
			MotionEvent c = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
			this.onTouchEvent(c);
		}
		mLockingTouchEvent = isLock;
	}
	//外部から操作されるTouchEvent
	@Override
	public boolean onTouchEvent(MotionEvent event){

		LogUtil.v(LOG_TAG, "onTouch" + event.toString());
		
		if(mPrimaryBitmap == null) return false;
		
		// A lift of the first pointer ends any pinch and snaps the view into range. A running
		// scroll is aborted first if the state is out of bounds, so it does not compete with
		// validatePosition's animation.
		if(event.getAction() == MotionEvent.ACTION_UP && event.getPointerId(0) == 0){
			//=============タッチ終了時=============
            mScaling = false;
            if(!this.isXPositionIsValid(this.position.x) || !this.isYPositionIsValid(this.position.y) || !this.isScaleIsValid(this.scale)){
            	this.mScroller.abortAnimation();
            }

			this.validatePosition();
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			//=============タッチ開始時のイベント処理(スクロール停止)=============
            this.mScroller.abortAnimation();  
		}
		
		
		// While locked, the lift and touch-down handling above still runs, but no gesture
		// detection happens.
		if(mLockingTouchEvent){
			return false;
		}
		
		try{
			scaleGestureDetector.onTouchEvent(event);
		}catch(Exception e){
			LogUtil.e(LOG_TAG, e.toString());
		}
		// Events are reported as unhandled while a pinch is active.
		boolean e = !scaleGestureDetector.isInProgress() && !mScaling;

		boolean g = true;
		// Only streams whose first pointer has id 0 reach the tap and fling detector.
		if(event.getPointerId(0) == 0){
			g = gestureDetector.onTouchEvent(event);
		}
		return e && g;
	}

	public boolean onInterceptTouchEvent(MotionEvent event){
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Always claims the event, whatever onTouchEvent returned, so the later events of the
		// gesture keep arriving here.
		super.dispatchTouchEvent(event);
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int delta) {

		if(mPrimaryBitmap == null) return false;
		
		this.invalidate();
		
		// When zoomed in, the view reports that it can scroll either way. At minimum scale it
		// tests the shifted offset against the x bounds, adding padding over scale when the offset
		// falls below the minimum. Each query also schedules a redraw.
		if(this.getScale() > this.getMinimumScale()){
			//最小値より拡大表示中はtrue
			LogUtil.v("ZoomView", "canScrollHorizontally true"
					+ " scale=" + getScale() + ", minScale=" + getMinimumScale());
			return true;
		}else{
			float a = this.position.x + delta;
			if(a < this.getMinX()) a += getWidthPadding() / getScale();
			boolean res = this.isXPositionIsValid(a);
			LogUtil.v("ZoomView", "canScrollHorizontally"
					+ " dx=" + delta + ", a=" + a
					+ ", res=" + res);
			return res;
		}
	}
	@Override
	public boolean canScrollVertically(int delta) {
		if(mPrimaryBitmap == null) return false;

		this.invalidate();

		if(this.getScale() > this.getMinimumScale()){
			//最小値より拡大表示中はtrue
			LogUtil.v("ZoomView", "canScrollVertically true"
					+ " scale=" + getScale() + ", minScale=" + getMinimumScale());
			return true;
		}else{
			// Same test vertically.
			float a = this.position.y + delta;
			if(a < this.getMinY()) a += getHeightPadding() / getScale();
			boolean res = this.isYPositionIsValid(a);
			LogUtil.v("ZoomView", "canScrollVertically"
					+ " dy=" + delta + ", a=" + a
					+ ", res=" + res);
			return res;
		}
	}

    public float getHeightPadding() {
		return mHeightPadding;
	}
	public void setHeightPadding(float padding) {
		this.mHeightPadding = padding;
		// Shadow thickness depends on the paddings.
		createShadows();
	}
	public float getMaximumScale() {
		return mMaximumScale;
	}
	public void setMaximumScale(float mMaximumScale) {
		this.mMaximumScale = mMaximumScale;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		LogUtil.v(LOG_TAG, "onLayoutReset:" + this.getHeight());
		super.onLayout(changed, left, top, right, bottom);

		// Every layout pass resets zoom and offset, because the minimum scale and default position
		// depend on the view size.
		this.resetPositionAndScale();
		
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		invalidate();
	}

	boolean mScaling;
	private boolean mLockingTouchEvent;

    private float mHeightPadding;
	private float mWidthPadding;
	private Matrix matrix = new Matrix();
	Handler handler;
	private Scroller mScroller;
	private boolean displayShadow;
	private float mShadowDecreasePercentage;
	private float mMaximumScale;

	/**
	 * When true, pinching below the minimum continues with a damped factor instead of stopping.
	 */
	boolean mAllowOverShrink = true;

	public HorizontalAlign getHorizontalAlign() {
		return mHorizontalAlign;
	}
	public void setHorizontalAlign(HorizontalAlign mHorizontalAlign) {
		this.mHorizontalAlign = mHorizontalAlign;
	}
	public VerticalAlign getVerticalAlign() {
		return mVerticalAlign;
	}
	public void setVerticalAlign(VerticalAlign mVerticalAlign) {
		this.mVerticalAlign = mVerticalAlign;
	}

	private void createShadows(){
		if(mPrimaryBitmap != null){
		// Shadow thickness in unscaled units is the average padding divided by the minimum scale,
		// so at minimum scale it is about as wide on screen as the padding. Example: paddings 20
		// and 30 with minimum 1.6 give 25 / 1.6 = 15.6, truncated to 15.
		int shadowSize = (int) (((mWidthPadding + mHeightPadding) / 2f)/getMinimumScale());
		
		int w1 = mPrimaryBitmap.getWidth();
		int h1 = mPrimaryBitmap.getHeight();
		int w = w1;
		int h = h1;
		if(mSecondaryBitmap != null){
			int w2 = mSecondaryBitmap.getWidth();
			int h2 = mSecondaryBitmap.getHeight();
			w = w1 + w2;
			h = Math.max(h1, h2);
			LogUtil.v(LOG_TAG, "createShadows with secondary bitmap. w="+w);
		}

		// A zero thickness or an empty bitmap returns here and leaves mShadows as it was.
		if(shadowSize <= 0) return;
		if(w <= 0) return;
		if(h <= 0) return;

		// The four edges use linear gradients from the image border outward, and the four corners
		// use radial ones centred on the image corner. Rects are given in bitmap coordinates
		// before the content-margin shift.
		mShadows = new ShadowRectAndShader[]{
			//Shadow幅に合わせて、Shadowで使用する長方形をRectFで作成
	        //Shadow (RightMargin)
			new ShadowRectAndShader(new RectF(w, 0, w + shadowSize, h), w, 0, w + shadowSize, 0),
			//Shadow (BottomMargin)
			new ShadowRectAndShader(new RectF(0, h, w, h + shadowSize), 0, h, 0, h + shadowSize),
			//Shadow (LeftMargin)
			new ShadowRectAndShader(new RectF(-shadowSize, 0, 0, h), 0, 0, -shadowSize, 0),
			//Shadow (TopMargin)
			new ShadowRectAndShader(new RectF(0, -shadowSize, w, 0), 0, 0, 0, -shadowSize),
			//Shadow (BottomRight)
			new ShadowRectAndShader(
					new RectF(w, h, w + shadowSize, h  + shadowSize),
					w, h, shadowSize),
	        //Shadow (TopLeft)
			new ShadowRectAndShader(
					new RectF(-shadowSize, -shadowSize, 0, 0),
					0, 0, shadowSize),
			//Shadow (BottomLeft)
			new ShadowRectAndShader(
					new RectF(-shadowSize, h, 0, h + shadowSize),
					0, h, shadowSize),
			//Shadow (TopRight)
			new ShadowRectAndShader(
					new RectF(w, -shadowSize, w + shadowSize, 0),
					w, 0, shadowSize)
		};
		}
	}
	private ShadowRectAndShader[] mShadows;
	private float mDefaultScale;
	public float getDefaultScale() {
		return mDefaultScale;
	}
	public void setDefaultScale(float mDefaultScale) {
		this.mDefaultScale = mDefaultScale;
	}
	
	public float getLeftMargin() {
		// With this flag set, margins count only while zoomed above the minimum; at the minimum
		// scale they are 0.
		if(mMarginEnabledOnlyWhenTheScaleIsZoomed
				&& this.getScale() <= this.getMinimumScale()){
			return 0f;
		}else{
			return mLeftMargin;
		}
	}
	public void setLeftMargin(float mLeftMargin) {
		this.mLeftMargin = mLeftMargin;
	}
	public float getRightMargin() {
		if(mMarginEnabledOnlyWhenTheScaleIsZoomed
				&& this.getScale() <= this.getMinimumScale()){
			return 0f;
		}else{
			return mRightMargin;
		}
	}
	public void setRightMargin(float mRightMargin) {
		this.mRightMargin = mRightMargin;
	}
	public float getTopMargin() {
		if(mMarginEnabledOnlyWhenTheScaleIsZoomed
				&& this.getScale() <= this.getMinimumScale()){
			return 0f;
		}else{
			return mTopMargin;
		}
	}
	public void setTopMargin(float mTopMargin) {
		this.mTopMargin = mTopMargin;
	}
	public float getBottomMargin() {
		if(mMarginEnabledOnlyWhenTheScaleIsZoomed
				&& this.getScale() <= this.getMinimumScale()){
			return 0f;
		}else{
			return mBottomMargin;
		}
	}
	public void setBottomMargin(float mBottomMargin) {
		this.mBottomMargin = mBottomMargin;
	}
	public Scroller getScroller() {
		return mScroller;
	}
	public float getContentLeftMargin() {
		return mContentLeftMargin;
	}
	public void setContentLeftMargin(float mContentLeftMargin) {
		// Content margins move the bitmaps inside the area, so the shadows are rebuilt and the
		// zoom is reset.
		this.mContentLeftMargin = mContentLeftMargin;
		this.createShadows();
		this.resetPositionAndScale();
	}
	public float getContentRightMargin() {
		return mContentRightMargin;
	}
	public void setContentRightMargin(float mContentRightMargin) {
		this.mContentRightMargin = mContentRightMargin;
		this.createShadows();
		this.resetPositionAndScale();
	}
	public float getContentTopMargin() {
		return mContentTopMargin;
	}
	public void setContentTopMargin(float mContentTopMargin) {
		this.mContentTopMargin = mContentTopMargin;
		this.createShadows();
		this.resetPositionAndScale();
	}
	public float getContentBottomMargin() {
		return mContentBottomMargin;
	}
	public void setContentBottomMargin(float mContentBottomMargin) {
		this.mContentBottomMargin = mContentBottomMargin;
		this.createShadows();
		this.resetPositionAndScale();
	}

	public PointF getCenterPosition(){
		// Same form as the zoom anchors: the offset minus half the content size in unscaled units.
		float div = this.getScale() * 2f;
		float centerX = this.position.x - getContentWidth() / div;
		float centerY = this.position.y - getContentHeight() / div;
		return new PointF(centerX, centerY);
	}

	public boolean isMarginEnabledOnlyWhenTheScaleIsZoomed() {
		return mMarginEnabledOnlyWhenTheScaleIsZoomed;
	}

	/** Checks if is zoomed.
	 * 現在の拡大率から、等倍よりも拡大率が大きい場合はtrue
	 * @return true, if is zoomed
	 */
	public boolean isZoomed() {
		return this.getScale() > this.getMinimumScale();
	}

	private static final String LOG_TAG = "ZoomView";
	private float mTopMargin;
	private float mRightMargin;
	private float mLeftMargin;
	private float mBottomMargin;

	float mContentLeftMargin;
	float mContentTopMargin;
	private float mContentRightMargin;
	private float mContentBottomMargin;
	private boolean mMarginEnabledOnlyWhenTheScaleIsZoomed;
    
    private ContentMode contentMode;
	public float getWidthPadding() {
		return mWidthPadding;
	}
	public void setWidthPadding(float padding) {
		this.mWidthPadding = padding;
		createShadows();
	}
	public float getShadowDecreasePercentage() {
		return mShadowDecreasePercentage;
	}
	public void setShadowDecreasePercentage(float percentage) {
		this.mShadowDecreasePercentage = percentage;
	}

	//ScaleGestureDetectorで縮小した場合に、該当処理で縮小効果をアレンジ
	 static float getTemperedScaleFactor(ScaleGestureDetector scaleGestureDetector) {
	        // Damps shrinking so the span moves only a third of the way from the previous value to
	        // the current one. Example: previous 300 and current 240 give tempered 280, a factor
	        // of 0.93 instead of 0.8.
	        float p = scaleGestureDetector.getPreviousSpan();
	        float c = scaleGestureDetector.getCurrentSpan();
	        float tempered = c - (c - p) * 2.0f / 3.0f;
	        float tempered_scaleFactor = tempered / p;
	        
	        return tempered_scaleFactor;
	    }
	public boolean isDisplayShadow() {
		return displayShadow;
	}
	public void setDisplayShadow(boolean displayShadow) {
		this.displayShadow = displayShadow;
	}
	public float getContentWidth(){
		// Padding applies on both sides.
		return this.getWidth() - this.getWidthPadding() * 2;
	}
	
	public float getContentHeight(){
		return this.getHeight() - this.getHeightPadding() * 2;
	}
	
	//2ページのBitmapサイズを計算
	public float getBitmapAreaWidth() {
		// Pages sit side by side, so their widths add and the taller height wins, with the content
		// margins included; a primary bitmap must be set.
		float a = mPrimaryBitmap.getWidth();
		if(mSecondaryBitmap != null){
			a += mSecondaryBitmap.getWidth();
		}
		a = a + mContentLeftMargin + mContentRightMargin;
		return a;
	}
	
	public float getBitmapAreaHeight() {
		float a = mPrimaryBitmap.getHeight();
		if(mSecondaryBitmap != null){
			a = Math.max(a, mSecondaryBitmap.getHeight());
		}
		a = a + mContentTopMargin + mContentBottomMargin;
		return a;
	}
	
	public void clearBitmaps() throws Throwable{
		LogUtil.d("View", "ZoomView finarize");
		// Bitmaps that are already recycled are only dropped.
		if(mPrimaryBitmap != null){
			if(!mPrimaryBitmap.isRecycled()) mPrimaryBitmap.recycle();
			mPrimaryBitmap = null;
		}

		if(mSecondaryBitmap != null){
			if(!mSecondaryBitmap.isRecycled()) mSecondaryBitmap.recycle();
			mSecondaryBitmap = null;
		}
	}
}
