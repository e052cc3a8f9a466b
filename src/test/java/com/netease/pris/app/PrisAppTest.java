package com.netease.pris.app;

import android.app.Application;

import com.netease.Log.Logger;
import com.netease.pris.activity.SettingsValueProvider;
import com.netease.service.task.ServiceFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The manifest's application starts: it is a PrisApp, publishes itself, and puts in place what the
 * rest of the app reads from it (the settings behind the service facade, the log folder).
 */
@RunWith(RobolectricTestRunner.class)
public class PrisAppTest {

    @Test
    public void theApplicationStartsAndSetsUpItsServices() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app.getClass().getName(), app instanceof PrisApp);
        assertSame(app, PrisApp.getInstance());
        assertTrue(ServiceFacade.getListener() instanceof SettingsValueProvider);
        assertTrue(Logger.getLogPath(), Logger.getLogPath().contains(app.getPackageName()));
    }
}
