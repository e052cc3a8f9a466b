package com.netease.pris.app;

import android.app.Application;

import com.netease.Log.Logger;
import com.netease.pris.activity.SettingsValueProvider;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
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
        assertTrue(ServiceFacade.getSettingsStore() instanceof SettingsValueProvider);
        assertTrue(Logger.getLogPath(), Logger.getLogPath().contains(app.getPackageName()));
    }

    /** In the main process the start loads the user's data and asks the server for its service urls. */
    @Test
    public void theMainProcessStartLoadsTheDataAndAsksForTheServiceUrls() throws Exception {
        assertNotNull(Executors.newSingleThreadExecutor()
                .submit(() -> DataCenter.getViewList(DataCategory.Subscribe)).get(10, TimeUnit.SECONDS));
        Loopback.waitFor(() -> TestPrisApp.asked.contains("/getServiceUrl.atom"));
    }
}
