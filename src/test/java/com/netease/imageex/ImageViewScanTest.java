/*
 * Runs the image viewer end to end against a local HTTP server that answers one article path with
 * a canned Atom feed. Each test starts the server and sets up the article template and data
 * center. The viewer is launched through its start helper from a plain activity, then built from
 * the intent that helper started. The test polls until the pager holds both images and checks
 * which page it opened on.
 */
package com.netease.imageex;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.template.ArticleTemplate;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The image viewer: opening an article's picture loads the article from the (loopback) server and
 * pages through its images, starting at the tapped one.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewScanTest {

    /**
     * A fresh server per test; its answers map holds response bodies keyed by request path, and
     * tearDown stops it.
     */
    private Loopback server;

    @Before
    public void setUp() throws Exception {
        server = new Loopback();
        ArticleTemplate.init(RuntimeEnvironment.getApplication());
        // DataCenter is set up for the current user name that ServiceFacade reports, before any
        // activity is built.
        DataCenter.init(ServiceFacade.getInstance().getUserName());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pagesThroughTheArticlesImagesFromTheTappedOne() throws Exception {
        // One entry with two image_category links, so a loaded article gives the pager exactly two
        // pages; the image urls are never fetched for any check here.
        server.answers.put("/article/a1.atom", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:pris=\"http://pris.example/ns\"><title>T</title>"
                + "<entry><id>a1</id><title>Spring</title>"
                + "<pris:image_category a_href=\"http://127.0.0.1:9/1.jpg\"/>"
                + "<pris:image_category a_href=\"http://127.0.0.1:9/2.jpg\"/></entry></feed>");
        Article article = new Article("a1");
        // Same path the server answers, so the viewer's article request gets the canned feed.
        article.setLink_Alernate("/article/a1.atom");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 1 marks the second image as the tapped one; the pager's current item is checked
        // against it at the end.
        ImageViewScanActivity.startFromArticle(home, article, new Subscribe("s1", "Pictures"), 1, "test");
        // startFromArticle starts the viewer for a result, so its intent is taken with
        // getNextStartedActivityForResult.
        ImageViewScanActivity viewer = Robolectric.buildActivity(ImageViewScanActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.watch_pic_pager);
        // The article arrives asynchronously, so the adapter can be null or empty at first;
        // waitFor polls until it reports two pages.
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
            }
        });
        assertEquals(1, pager.getCurrentItem());
    }
}
