package com.netease.service.mblog.sina;

import com.netease.pris.activity.SinaWeiBoBinderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Signing in with a Weibo account goes to the Weibo SDK, which stands in here and refuses: the
 * screen tells why and closes, with no account bound.
 */
@RunWith(RobolectricTestRunner.class)
public class SinaSignInTest {

    @Test
    public void refusedSignInClosesTheScreenWithTheReason() {
        SinaWeiBoBinderActivity activity = Robolectric.buildActivity(SinaWeiBoBinderActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals("Weibo is not available", ShadowToast.getTextOfLatestToast());
    }
}
