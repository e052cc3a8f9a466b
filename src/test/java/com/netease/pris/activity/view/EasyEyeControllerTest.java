/*
 * Stores an upgrade link under the pris_upgrade name. The loopback answers that link with an
 * update document whose location is the installer path. The test then clicks the eye-care row of a
 * controller built with its last argument false, and passes once the loopback has been asked for
 * the installer path. After each test the loopback stops and the stored link is removed from
 * PrisConfig's static cache.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.netease.pris.atom.Link;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.protocol.UrlConstants;
import com.netease.social.activity.Loopback;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Tapping the eye-care row while the plugin is not installed asks the upgrade address about the
 * easyeye plugin and, with its answer, fetches the installer the answer locates.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyEyeControllerTest {

    private Loopback server;

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The cache is a private static field reached by reflection. Removing the entry keeps this
        // test's upgrade link out of later tests in the same run.
        java.lang.reflect.Field cache = PrisConfig.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).remove("pris_upgrade");
    }

    @Test
    public void theCheckAnswerStartsTheInstallerDownload() throws Exception {
        server = new Loopback();
        String base = UrlConstants.EASYREAD_URL;
        Link upgrade = new Link();
        upgrade.setAttribute("rel", "pris_upgrade");
        // The href and the installer location share the same base, so the loopback records both
        // requests by path.
        upgrade.setAttribute("href", base + "/update.xml");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PrisConfig.saveServiceUrls(host, new LinkedList<Link>(Arrays.asList(upgrade)), null);
        // The document names version, expv, location, md5 and size. Only the location is checked,
        // through the request it leads to.
        server.answers.put("/update.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>"
                + "<version>1.1</version><expv>1</expv><location>" + base + "/easyeye.apk</location>"
                + "<md5>1</md5><size>4</size></update>");
        LinearLayout root = new LinearLayout(host);
        new EasyEyeController(host, root, new ImageView(host), new CheckBox(host),
                new ProgressBar(host), new Button(host), false);
        // The click starts the check. The download runs off the test thread, so waitFor polls the
        // loopback's list of requested paths.
        root.performClick();
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.asked.contains("/easyeye.apk");
            }
        });
    }
}
