/*
 * Shows either a still image or a GIF animated from a linked list of GifFrame objects.
 * setImageResource picks the mode. For a multi-frame list, each onDraw schedules one delayed step
 * that scales and shows the current frame, and showing it triggers the next draw and so the next
 * step. Attaching and detaching start and stop the loop. setDestWH must run first, because it sets
 * the target size and creates s_bitmaps, the list of scaled frames that later steps recycle.
 */
package com.netease.ad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.netease.ad.pic.tool.BaseImage;
import com.netease.ad.pic.tool.GifFrame;
import com.netease.ad.pic.tool.JPGifDecoder;

import java.util.Vector;

public class GImageView extends ImageView {
	public static final int FrameCachedNum = 3;
	int m_destW, m_destH;

	Vector<Bitmap> s_bitmaps = null;
	private GifFrame frame_del = null;
	private Bitmap bitmap_del = null;

	public GImageView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isGif)
			loop = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		loop = false;
	}

	public void setDestWH(int w, int h) {
		m_destW = w;
		m_destH = h;
		s_bitmaps = new Vector<Bitmap>();

	}

	public void destroyImg() {
		if (s_bitmaps != null) {
			for (Bitmap bitmap : s_bitmaps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			s_bitmaps.clear();
		}
	}

	long times_delay = 1;

	long lastTime = 0;

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// free makes sure only one step is pending, however often onDraw runs.
		if (loop && isGif && free) {
			free = false;
			if (curFrame != null) {
				this.postDelayed(new Runnable() {
					@Override
					public void run() {
						long tm = System.currentTimeMillis();

						if (curFrame.image != null
								&& !curFrame.image.isRecycled()) {
							Bitmap bitmap = BaseImage.setBitmapAttr(
									curFrame.image, m_destW, m_destH);
							if (bitmap != null) {
								setImageBitmap(bitmap);
								s_bitmaps.add(bitmap);
							}
						}
						free = true;
						curFrame = curFrame.nextFrame;
						// When the new frame is the last one decoded so far, the decoder is asked
						// to read more after it.
						if (curFrame != null && curFrame.nextFrame == null) {
							JPGifDecoder.getInstance().continueReadFrame(
									curFrame);
						}
						// Recycles all but the two newest bitmaps: with 5 entries the loop runs
						// for i from 0 to 2. Recycled entries stay in the list, so later passes
						// skip them as already recycled.
						int size = s_bitmaps.size();
						for (int i = 0; i < size - FrameCachedNum + 1; i++) {
							Bitmap bitmap = s_bitmaps.elementAt(i);
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
						// The next wait is the frame delay minus the time spent here, and at least
						// 1 ms: a delay of 100 with 30 ms of work gives 70.
						if (curFrame != null) {
							long temp = System.currentTimeMillis() - tm;
							if (temp >= curFrame.delay)
								times_delay = 1;
							else
								times_delay = curFrame.delay - temp;
						}

					}
				}, times_delay);
			}
		}
	}

	/**
	 * Bound to the thread that created the view, so setImageResourceASync can hand over a frame
	 * from another thread.
	 */
	private Handler redrawHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			GifFrame obj = (GifFrame) msg.obj;
			setImageResource(obj);
		}
	};

	public void setImageResourceASync(GifFrame obj) {
		Message msg = new Message();
		msg.obj = obj;
		redrawHandler.sendMessage(msg);
	}

	boolean free = true;
	boolean loop = false;
	GifFrame gifFrame = null;
	GifFrame curFrame = null;

	boolean isGif = false;

	public void setImageResource(GifFrame resid) {
		gifFrame = resid;
		curFrame = gifFrame;
		if (resid == null) {
			isGif = false;
			setImageBitmap(null);
			return;
		}
		if (resid.nextFrame == null) {
			isGif = false;
			Bitmap bitmap = BaseImage.setBitmapAttr(curFrame.image, m_destW,
					m_destH);
			if (bitmap != null) {

				setImageBitmap(bitmap);
			}
		} else {
			times_delay = resid.delay;
			isGif = true;
			loop = true;
		}

	}
}
