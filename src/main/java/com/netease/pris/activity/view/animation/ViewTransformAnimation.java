/*
 * Holds alpha, pivot, rotation, scale and translation for one view and applies them through the
 * Animation transformation that is read at draw time. attachTo installs one instance as the view's
 * animation. Each transform setter records the current transformed bounds with refreshBounds,
 * changes its field, then calls invalidateParent. invalidateParent repaints the union of the old
 * and new bounds in the parent, so both the vacated area and the newly covered area redraw.
 * computeBounds and applyTransform build the same matrix for both invalidation and drawing.
 */
package com.netease.pris.activity.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {

	/**
	 * True when the platform SDK level, parsed from the string SDK field, is below Honeycomb.
	 */
	public static final boolean legacy=Integer.valueOf(Build.VERSION.SDK).intValue()<Build.VERSION_CODES.HONEYCOMB;
	/**
	 * One instance per view; the weak keys let a view be collected without being removed here.
	 */
	private static final WeakHashMap<View, ViewTransformAnimation> cache = new WeakHashMap<View, ViewTransformAnimation>();
	/**
	 * Weak, so the animation never keeps its view alive; each use checks for a collected view.
	 */
	private final WeakReference<View> target;
	private final Camera camera = new Camera();
	/**
	 * Transformed bounds captured before the latest change, merged with the new bounds when
	 * invalidating.
	 */
	private final RectF bounds = new RectF();
	private final RectF tempBounds = new RectF();
	private final Matrix tempMatrix = new Matrix();
	private float alpha=1.0f;
	/**
	 * Once either pivot setter runs, both stored pivots are used, so the other one stays 0 instead
	 * of the centre.
	 */
	private boolean hasPivot;
	private float pivotX;
	private float pivotY;
	private float rotationX;
	private float rotationY;
	private float rotationZ;
	private float scaleX =1.0f;
	private float scaleY =1.0f;
	private float translationX;
	private float translationY;
	
	/**
	 * Returns the cached instance only if it is still the view's animation; otherwise a new one
	 * with identity values replaces it, and earlier settings are dropped.
	 */
	public static ViewTransformAnimation attachTo(View view)
	{
		ViewTransformAnimation animation = cache.get(view);
		// Reuse the cached instance only while it is still the view's animation
		if(animation == null || animation != view.getAnimation())
		{
			animation = new ViewTransformAnimation(view);
			cache.put(view, animation);
		}
		return animation;
	}
	
	private ViewTransformAnimation(View view)
	{
		// Zero duration with fill-after makes the transformation apply on every later draw, not
		// only for a single run.
		setDuration(0L);
		setFillAfter(true);
		view.setAnimation(this);
		target = new WeakReference<View>(view);		
	}
	
	public float getAlpha()
	{
		return alpha;
	}
	
	/**
	 * Alpha does not change the bounds, so only the view itself is invalidated.
	 */
	public void setAlpha(float value)
	{
		if(alpha != value)
		{
			alpha = value;
			View view = target.get();
			if(view != null)
				view.invalidate();
		}
	}
	
	public float getPivotX()
	{
		return pivotX;
	}
	
	public void setPivotX(float value)
	{
		// The !hasPivot test lets the first call take effect even for 0, which switches off the
		// default centre pivot.
		if(!hasPivot || pivotX != value)
		{
			// Must run before the field changes, so that bounds holds the old area for
			// invalidateParent to merge.
			refreshBounds();
			hasPivot = true;
			pivotX = value;
			invalidateParent();
		}
	}
	
	public float getPivotY()
	{
		return pivotY;
	}
	
	public void setPivotY(float value)
	{
		if(!hasPivot || pivotY != value)
		{
			refreshBounds();
			hasPivot = true;
			pivotY = value;
			invalidateParent();
		}
	}
	
	public float getRotationZ()
	{
		return rotationZ;
	}
	
	public void setRotationZ(float value)
	{
		if(rotationZ != value)
		{
			refreshBounds();
			rotationZ = value;
			invalidateParent();
		}
	}
	
	public float getRotationX()
	{
		return rotationX;
	}
	
	public void setRotationX(float value)
	{
		if(rotationX != value)
		{
			refreshBounds();
			rotationX = value;
			invalidateParent();
		}
	}
	
	public float getRotationY()
	{
		return rotationY;
	}
	
	public void setRotationY(float value)
	{
		if(rotationY != value)
		{
			refreshBounds();
			rotationY = value;
			invalidateParent();
		}
	}
	
	public float getScaleX()
	{
		return scaleX;
	}
	
	public void setScaleX(float value)
	{
		if(scaleX != value)
		{
			refreshBounds();
			scaleX = value;
			invalidateParent();
		}
	}
	
	public float getScaleY()
	{
		return scaleY;
	}
	
	public void setScaleY(float value)
	{
		if(scaleY != value)
		{
			refreshBounds();
			scaleY = value;
			invalidateParent();
		}
	}
	
	public int getScrollX()
	{
		View view = target.get();
		int scrollX;
		if(view == null)
			scrollX = 0;
		else
			scrollX = view.getScrollX();
		return scrollX;
	}
	
	public int getScrollY()
	{
		View view = target.get();
		int scrollY;
		if(view == null)
			scrollY = 0;
		else
			scrollY = view.getScrollY();
		return scrollY;
	}
	
	public float getTranslationX()
	{
		return translationX;
	}
	
	public void setTranslationX(float value)
	{
		if(translationX != value)
		{
			refreshBounds();
			translationX = value;
			invalidateParent();
		}
	}
	
	public float getTranslationY()
	{
		return translationY;
	}
	
	public void setTranslationY(float value)
	{
		if(translationY != value)
		{
			refreshBounds();
			translationY = value;
			invalidateParent();
		}
	}
	
	/**
	 * Layout left plus translation, ignoring scale and rotation: left 40 and translationX 10 give
	 * 50. Returns 0 once the view is collected.
	 */
	public float getX()
	{
		View view = target.get();
		float x;
		if(view == null)
			x = 0.0F;
		else
			x = view.getLeft() + translationX;
		return x;
	}
	
	/**
	 * Stored as a translation from the layout left: x 120 with left 100 sets translationX 20. Does
	 * nothing once the view is collected.
	 */
	public void setX(float value)
	{
		View view = target.get();
		if(view != null)
			setTranslationX(value - view.getLeft());
	}
	
	public float getY()
	{
		View view = target.get();
		float y;
		if(view == null)
			y = 0.0F;
		else
			y = view.getTop() + translationY;
		return y;
	}
	
	public void setY(float value)
	{
		View view = target.get();
		if(view != null)
			setTranslationY(value - view.getTop());		
	}
	
	// Stores the current transformed bounds before a property changes
	private void refreshBounds()
	{
		View view = target.get();
		if(view != null)
			computeBounds(bounds, view);
	}
	
	// Invalidates the parent area covering both the old and the new bounds
	private void invalidateParent()
	{
		View view = target.get();
		if(view != null)
		{
			View parent = (View)view.getParent();
			if(parent != null)
			{
				RectF rect = tempBounds;
				computeBounds(rect, view);
				rect.union(bounds);
				// Rounds outward so partial pixels are covered: left 10.4 and right 20.2 become 10
				// and 21.
				int left = (int)Math.floor(rect.left);
				int top = (int)Math.floor(rect.top);
				int right = (int)Math.ceil(rect.right);
				int bottom = (int)Math.ceil(rect.bottom);
				parent.invalidate(left, top, right, bottom);
			}
		}
	}
	
	/**
	 * Maps the view's 0,0,width,height rectangle through the transform, then shifts it into parent
	 * coordinates by left and top.
	 */
	private void computeBounds(RectF rect, View view)
	{
		int width = view.getWidth(), height = view.getHeight();
		rect.set(0.0F, 0.0F, width, height);
		Matrix matrix = tempMatrix;
		matrix.reset();
		applyTransform(matrix, view);
		matrix.mapRect(rect);
		rect.offset(view.getLeft(), view.getTop());
		if(rect.right < rect.left)
		{
			float right = rect.right;
			rect.right = rect.left;
			rect.left = right;
		}
		if(rect.bottom < rect.top)
		{
			float top = rect.top;
			rect.top = rect.bottom;
			rect.bottom = top;
		}
	}
	
	/**
	 * Composes rotation about the pivot, then scale about the pivot, then translation. The pivot
	 * defaults to the view centre, for example 50,30 for a 100x60 view.
	 */
	private void applyTransform(Matrix matrix, View view)
	{
		float width = view.getWidth();
		float height = view.getHeight();
		float px, py;
		if(hasPivot)
			px = pivotX;
		else
			px = width / 2.0F;
		if (hasPivot)
            py = pivotY;
        else
            py = height / 2.0F;
		float rx = rotationX;
        float ry = rotationY;
        float rz = rotationZ;
        if (rx != 0.0F || ry != 0.0F || rz != 0.0F)
        {
            Camera cam = camera;
            cam.save();
            cam.rotateX(rx);
            cam.rotateY(ry);
            cam.rotateZ(-rz);
            cam.getMatrix(matrix);
            cam.restore();
            // The camera rotates about the origin; these translations move the rotation centre to
            // px,py.
            matrix.preTranslate(-px, -py);
            matrix.postTranslate(px, py);
        }
        float sx = scaleX;
        float sy = scaleY;
        if (sx != 1.0F || sy != 1.0F)
        {
            matrix.postScale(sx, sy);
            // Moves the scale centre from the origin to the pivot: with width 100, sx 2 and px 50
            // the shift is -50, so x 50 maps to 100 and then back to 50.
            matrix.postTranslate(-(sx * width - width) * (px / width), -(sy * height - height) * (py / height));
        }
        // Applied last, so translation is neither scaled nor rotated.
        matrix.postTranslate(translationX, translationY);
	}
	
	/**
	 * interpolatedTime is ignored, so the stored values apply unchanged on each frame. Nothing is
	 * applied once the view is collected.
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation)
	{
		View view = target.get();
		if(view != null)
		{
			transformation.setAlpha(alpha);
			applyTransform(transformation.getMatrix(), view);
		}
	}

}
