/*
 * Robolectric tests that launch the splash activity through the package's launcher intent and
 * check which screen it opens next. Each test first sets the first-login flag and the stored
 * version in AppPrefs, or leaves both unset. It then calls nextScreenAfterSplash and compares the
 * class named by the intent it returns.
 */
package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.netease.pris.image.ScreenUtils;
import com.netease.settings.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: the splash, launched through the app's launcher intent, opens the start guide on a
 * first run and the main screen once the current version has been recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Checks that the launcher intent resolves to PRISActivityFlasScreen, builds the activity from
     * that intent and runs its main looper for a second. Returns the intent the splash started,
     * failing if the splash is still open or started nothing.
     */
    private Intent nextScreenAfterSplash() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher intent", launch);
        assertEquals(PRISActivityFlasScreen.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(PRISActivityFlasScreen.class, launch).setup().get();
        // Robolectric's paused main looper runs delayed messages only when its clock is moved
        // forward. Idling for one second lets posts delayed by up to a second run, such as a timed
        // switch to the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("splash stays open", splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("splash opened nothing", next);
        return next;
    }

    @Test
    public void firstRunOpensStartGuide() {
        Intent next = nextScreenAfterSplash();
        assertEquals(PrisStartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterRunOpensMainScreen() {
        // Clearing the first-login flag and recording the installed version name makes this run
        // look like a return visit.
        AppPrefs.setFirstLogin(false);
        AppPrefs.setSoftwareVersion(ScreenUtils.getAppVersionName(RuntimeEnvironment.getApplication()));
        Intent next = nextScreenAfterSplash();
        assertEquals(MainGridActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void upgradeFromNineToTenOpensStartGuide() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the installed version to "1.10" while the record holds "1.9". The two differ, and
        // in plain string order "1.10" sorts before "1.9"; the test expects the start guide all
        // the same.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
        AppPrefs.setFirstLogin(false);
        AppPrefs.setSoftwareVersion("1.9");
        Intent next = nextScreenAfterSplash();
        assertEquals(PrisStartActivity.class.getName(), next.getComponent().getClassName());
    }
}
