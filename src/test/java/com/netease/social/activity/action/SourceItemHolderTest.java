/*
 * Checks that `SourceItemHolder` keeps the cover of the source it shows now when it is rebound.
 * Each source gets its own PNG cover in a temporary folder, loaded through `ImageLoader`.
 * `waitForCover` polls the loader's scaled bitmap for a source, idling the main looper, until the
 * bitmap appears. The holder is bound to `shown`, then to `earlier`, then back to `shown`, and the
 * test waits until `earlier`'s cover has loaded as well. The cover view must then hold the same
 * bitmap object as `shown`'s.
 */
package com.netease.social.activity.action;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.social.data.SourceInfo;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * A source row of the action list that is rebound while it scrolls keeps the cover of the source
 * it shows now, not a late cover of the source it showed before.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceItemHolderTest {

    /**
     * Holds the generated cover files, and is cleared after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SourceInfo source(String title) throws Exception {
        File png = folder.newFile(title + ".png");
        // Writes a 40×60 RGB image, so each source has a real, decodable cover file of its own.
        ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", png);
        return new SourceInfo(new JSONObject().put("itemID", title).put("title", title)
                .put("cover", "file://" + png.getPath()));
    }

    private static Bitmap cached(Activity activity, SourceInfo source) {
        // Asks the loader at the holder's cover dimensions, so the lookup hits the same scaled
        // entry the holder loads; it is null until that entry exists.
        return ImageLoader.getInstance().getScaledBitmap(source.getCoverUrl(), ImageLoader.withLocalFlag(2, true),
                activity.getResources().getDimensionPixelSize(R.dimen.social_image_action_source_cover_width),
                activity.getResources().getDimensionPixelSize(R.dimen.social_image_action_source_cover_height));
    }

    private static void waitForCover(Activity activity, SourceInfo source) throws Exception {
        // Polls for up to 10 s, idling the main looper on each pass so posted load results are
        // delivered.
        long end = System.currentTimeMillis() + 10000;
        while (cached(activity, source) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the cover never appeared within the time limit.
        assertNotNull(cached(activity, source));
    }

    @Test
    public void aLateCoverOfTheEarlierSourceIsDropped() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SourceInfo shown = source("shown");
        SourceInfo earlier = source("earlier");
        SourceItemHolder holder = new SourceItemHolder(activity);
        // `getView` is called before binding, so the holder's views, including `cover`, exist when
        // `bind` sets them.
        holder.getView();
        holder.bind(shown, null);
        waitForCover(activity, shown);

        // Binding `earlier` and then `shown` again starts a load for `earlier` whose result may
        // arrive after the holder has moved back to `shown`.
        holder.bind(earlier, null);
        holder.bind(shown, null);
        // Waiting for `earlier`'s cover gives its late result time to reach the holder before the
        // check.
        waitForCover(activity, earlier);

        // `assertSame` demands the exact cached bitmap object for `shown`, so an equal-looking
        // bitmap from `earlier` would fail.
        assertSame(cached(activity, shown), ((BitmapDrawable) holder.cover.getDrawable()).getBitmap());
    }
}
