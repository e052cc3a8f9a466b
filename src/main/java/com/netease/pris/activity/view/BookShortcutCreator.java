/*
 * Builds a home-screen launcher shortcut that opens one book, with an icon drawn from the book's
 * cover. createShortcut either draws the default cover at once or fetches the cover through
 * ImageLoader. A cache hit installs the shortcut right away, while a miss parks the creator in the
 * static loading set until imageCallback receives the bitmap and installs it. makeShortcutIcon
 * scales the cover under a frame image, rounds its corners with roundCorners and centres it on a
 * square canvas. installShortcut then broadcasts the install request carrying the intent from
 * createBookIntent, and the static hasShortcut and removeShortcut look up or remove a shortcut by
 * title.
 */
package com.netease.pris.activity.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.stat.ActionTracker;

import java.util.HashSet;
import java.util.Set;

/**
 * 添加桌面快捷图标需要执行的操作
 * 
 */
public class BookShortcutCreator {

	/**
	 * Loader callback for the cover fetch; it reads urlBuilder, context and subscribe from the
	 * enclosing creator.
	 */
	ImageCallback imageCallback = new ImageCallback() {

		@Override
		public boolean checkRequest(String key, int type) {
			return true;
		}

		@Override
		public void onBitmapLoaded(String key, Bitmap bitmap) {
			// The creator leaves the loading set on every delivered bitmap, matched or not, so the
			// set no longer keeps it reachable. The shortcut is installed only when the key equals
			// the contents of urlBuilder, which was handed to loadImageWithKey.
			loading.remove(BookShortcutCreator.this);
			if (key.equals(urlBuilder.toString())) {
				installShortcut(context, subscribe.getTitle(),
						subscribe.getId(), subscribe.isLocalBook(),
						makeShortcutIcon(bitmap));
			}
		}
	};

	/**
	 * Creators whose cover is loading. The loader holds its callbacks only weakly and the callers
	 * keep no creator, so without this a collection before the load ends drops the shortcut.
	 */
	static final Set<BookShortcutCreator> loading = new HashSet<BookShortcutCreator>();

	private Subscribe subscribe;

	Context context;

	/**
	 * Key holder passed to loadImageWithKey; it is emptied at the start of every cover load and
	 * compared with the delivered key in onBitmapLoaded.
	 */
	StringBuilder urlBuilder = new StringBuilder();

	/**
	 * 应用添加桌面快捷方式
	 * 
	 * @param subscribe
	 *            桌面快捷方式对一个的subscribe对象
	 */
	public BookShortcutCreator(Subscribe subscribe) {
		// The context comes from ShareTextHelper, not from the caller; makeShortcutIcon and the
		// toast in installShortcut both use it.
		this.context = ShareTextHelper.getContext();
		this.subscribe = subscribe;
	}

	/**
	 * 创建桌面快捷方式
	 */
	public void createShortcut() {
		// Default-cover case: makeShortcutIcon(null) paints the default image with the title on
		// it, so no loading step is needed.
		if (subscribe.isLinkConverDefaultPic()) {
			Bitmap bitmap = makeShortcutIcon(null);
			installShortcut(context, subscribe.getTitle(), subscribe.getId(),
					subscribe.isLocalBook(), bitmap);
		} else {
			urlBuilder.delete(0, urlBuilder.length());
			String url = subscribe.getSourceCoverImage();
			if (!URLUtil.isNetworkUrl(url)) {
				url = "file://" + url;
			}
			Bitmap bitmap = ImageLoader.getInstance().getCachedBitmap(url, 2);

			// On a cache miss the creator joins loading before the asynchronous request, so it
			// stays reachable until onBitmapLoaded, and the install happens from that callback
			// instead of here.
			if (bitmap == null) {
				loading.add(this);
				ImageLoader.getInstance().loadImageWithKey(urlBuilder,
						ImageLoader.withSkipMemoryFlag(2, true),
						url, imageCallback, -1, -1,
						2, 0,
						subscribe.getThumbTargetFile());
			} else {
				bitmap = makeShortcutIcon(bitmap);
				installShortcut(context, subscribe.getTitle(),
						subscribe.getId(), subscribe.isLocalBook(), bitmap);
			}
		}

	}

	/**
	 * Composes the shortcut icon and returns it. On any Exception or OutOfMemoryError it returns
	 * the argument unchanged, which may be null, and installShortcut then leaves out the icon
	 * extra. Each intermediate bitmap is recycled once it has been drawn onto the next stage.
	 */
	final Bitmap makeShortcutIcon(Bitmap book) {
		Bitmap pic = book;
		try {
			float density = context.getResources().getDisplayMetrics().density;

			// The icon is 48 dp square, e.g. 96 × 96 px at density 2.0.
			float w = 48.0f * density;
			float h = w;

			Bitmap coverShortCut = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.book_shortcut_cover);
			int h1 = (int) h;
			// The frame image is scaled to the icon height with its width kept in proportion. For
			// a 60 × 80 px frame, scale1 = 96 / 80 = 1.2 and w1 = 72, so bmp is 72 × 96.
			float scale1 = h / coverShortCut.getHeight();
			int w1 = (int) (coverShortCut.getWidth() * scale1);
			Bitmap bmp = Bitmap.createBitmap(w1, h1, Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(bmp);

			if (pic == null) {
				Bitmap defualtPic = BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.local_book_default_cover);
				int bh = defualtPic.getHeight();
				int bw = defualtPic.getWidth();
				Matrix matrix = new Matrix();
				// The default cover is stretched, ignoring its aspect ratio, to fill exactly w1 ×
				// h1; the loaded cover below is handled the same way.
				matrix.postScale((float) w1 / (float) bw, (float) h1 / (float) bh);
				tempCanvas.drawBitmap(defualtPic, matrix, null);
				// Text size is a sixth of the icon width, and the title is cut with an ellipsis to
				// four text heights, centred horizontally with its baseline at a third of the
				// height. With w1 = 72 that gives 12 px text, at most 48 px of title, and a
				// baseline at 32.
				float txtHeight = (w1) / 6.0f;
				String title = subscribe.getTitle();
				Paint tp = new Paint();
				tp.setAntiAlias(true);
				tp.setTextSize(txtHeight);
				tp.setColor(context.getResources().getColor(
						R.color.home_list_book_item_cell_name_color));
				TextPaint textPaint = new TextPaint(tp);
				title = (String) TextUtils.ellipsize(title, textPaint,
						4 * txtHeight, TextUtils.TruncateAt.END);
				tempCanvas.drawText(title,
						(w1 - tp.measureText(title)) / 2.0f,
						h1 / 3.f, tp);
			} else {
				int bh = pic.getHeight();
				int bw = pic.getWidth();
				Matrix matrix = new Matrix();
				matrix.postScale((float) w1 / (float) bw, (float) h1 / (float) bh);
				tempCanvas.drawBitmap(pic, matrix, null);
			}

			// The frame is drawn last so it sits over the cover, at the same scale1 that set the
			// size.
			Matrix matrix = new Matrix();
			matrix.postScale(scale1, scale1);
			tempCanvas.drawBitmap(coverShortCut, matrix, null);

			if (coverShortCut != null && !coverShortCut.isRecycled())
				coverShortCut.recycle();

			Bitmap roundRectBmp = roundCorners(bmp);
			if (bmp != null && !bmp.isRecycled())
				bmp.recycle();

			Bitmap res = Bitmap
					.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(res);
			// The narrower rounded bitmap is centred on the square: with w = 96 and w1 = 72 it is
			// drawn at x = 12, leaving transparent bands on both sides.
			canvas.drawBitmap(roundRectBmp, (w - w1) / 2, 0, null);
			if (roundRectBmp != null && !roundRectBmp.isRecycled())
				roundRectBmp.recycle();

			pic = res;

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return pic;
	}

	/**
	 * Copies the bitmap into a new one of the same size with every corner rounded by the dimension
	 * radius. Because the drawable's bounds equal the bitmap size, the shader maps pixels 1:1 and
	 * the mirror and repeat modes never show.
	 */
	private Bitmap roundCorners(Bitmap bitmap) {
		int round = context.getResources().getDimensionPixelSize(
				R.dimen.book_shortcut_icon_round_radius);
		int left = 0;
		int top = 0;
		final int right = bitmap.getWidth();
		final int bottom = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(right, bottom, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		float[] outerR = new float[] { round, round, round, round, round, round, round, round };

		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);

		BitmapShader bitmapShader = new BitmapShader(bitmap,
				Shader.TileMode.MIRROR, Shader.TileMode.REPEAT);
		drawable.getPaint().setShader(bitmapShader);
		drawable.getPaint().setAntiAlias(true);
		drawable.setBounds(left, top, right, bottom);
		drawable.draw(canvas);
		return output;
	}

	// Creates the shortcut.
	final void installShortcut(Context context, String name, String bookId,
			boolean isLocalBook, Bitmap icon) {

		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// Asks the launcher not to add a second shortcut with the same name and intent.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		if (icon != null) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		}

		Intent intent = createBookIntent(context, bookId, isLocalBook);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		context.sendBroadcast(shortcut);
		ActionTracker.logEvent(4194, bookId);
		// The event is logged and the success toast shown right after the broadcast; nothing here
		// waits for the launcher's answer.
		ToastUtils.showToast(this.context, R.string.create_book_shortcut_success);
	}

	/**
	 * Explicit intent to BookShortcutActivity in this app's package. removeShortcut builds it the
	 * same way, so the uninstall request carries the intent the shortcut was installed with.
	 */
	private static Intent createBookIntent(Context context, String bookId,
			boolean isLocalBook) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		ComponentName component = new ComponentName(context.getPackageName(),
				"com.netease.pris.activity.BookShortcutActivity");
		intent.setComponent(component);

		intent.putExtra("bookId", bookId);
		intent.putExtra("isLocalBook", isLocalBook);
		return intent;
	}

	public static boolean hasShortcut(Context context, String bookTitle) {
		boolean result = false;
		// Looks up rows with a matching title in the launcher2 favorites provider. Any exception
		// from the query, or a null cursor, gives false, and a non-null cursor is closed in
		// finally.
		String uriStr = "content://com.android.launcher2.settings/favorites?notify=true";

		Uri CONTENT_URI = Uri.parse(uriStr);

		Cursor cur = null;
		try {
			cur = context.getContentResolver()
					.query(CONTENT_URI,
							new String[] {
									"title",
									"iconResource" },
							"title=?",
							new String[] { bookTitle }, null);
			if (cur != null && cur.getCount() > 0) {
				result = true;
			}
		} catch (Exception e) {
			// Do nothing
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return result;
	}

	/**
	 * 删除书籍的桌面快捷方式
	 */
	public static void removeShortcut(Context context, String title,
			String bookId, boolean isLocalBook) {

		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

		Intent intent = createBookIntent(context, bookId, isLocalBook);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		context.sendBroadcast(shortcut);
	}
}
