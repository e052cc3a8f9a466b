// Stand-in for android-gif-drawable (an AAR with a native decoder): shows the image's first frame through
// BitmapFactory; animation control only keeps the running state.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes only a still image through BitmapFactory and draws it stretched to the bounds, so unlike
 * android-gif-drawable it never animates: start and stop only flip a flag and getNumberOfFrames is
 * fixed at 1.
 */
public class GifDrawable extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private Bitmap frame;
    private boolean running = true;
    private boolean recycled;

    public GifDrawable(String filePath) throws IOException {
        this(BitmapFactory.decodeFile(filePath));
    }

    public GifDrawable(File file) throws IOException {
        this(BitmapFactory.decodeFile(file.getPath()));
    }

    public GifDrawable(byte[] bytes) throws IOException {
        this(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    public GifDrawable(InputStream stream) throws IOException {
        this(BitmapFactory.decodeStream(stream));
    }

    public GifDrawable(Resources res, int id) throws IOException {
        this(BitmapFactory.decodeResource(res, id));
    }

    private GifDrawable(Bitmap frame) throws IOException {
        if (frame == null) {
            throw new IOException("not a decodable image");
        }
        this.frame = frame;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!recycled) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return recycled ? -1 : frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return recycled ? -1 : frame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        running = !recycled;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public boolean isPlaying() {
        return running;
    }

    public int getNumberOfFrames() {
        return 1;
    }

    public void recycle() {
        running = false;
        recycled = true;
        frame.recycle();
    }

    public boolean isRecycled() {
        return recycled;
    }
}
