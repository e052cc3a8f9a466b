/*
 * Runs with a bare Application so only resources are loaded. One test inflates the welcome layout
 * with no parent. The other walks every public field of com.netease.pris's R$drawable and R$color
 * and compares each value with the id the resource table gives for the same name and type.
 */
package com.netease.pris;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.juvpris.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Needs only the resource APK and the generated R, not the app's classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    @Test
    public void splashLayoutInflatesFromTheResourceApk() {
        Context context = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(context).inflate(R.layout.welcome, null);
        assertNotNull(root);
    }

    @Test
    public void pinnedDrawableAndColourIdsMatchTheResourceTable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertPinned(context, com.netease.pris.R$drawable.class, "drawable");
        assertPinned(context, com.netease.pris.R$color.class, "color");
    }

    private static void assertPinned(Context context, Class<?> ids, String type) throws Exception {
        // getFields returns the public fields, and getInt(null) reads each static value.
        // getIdentifier gives 0 for a name the table lacks, so such a field fails with its name as
        // the message.
        for (Field f : ids.getFields()) {
            assertEquals(f.getName(), f.getInt(null),
                    context.getResources().getIdentifier(f.getName(), type, context.getPackageName()));
        }
    }
}
