package com.netease.pris.activity;

import android.app.Activity;

import com.netease.pris.PrisTaskManager;
import com.netease.pris.atom.data.Article;
import com.netease.pris.cache.FavoriteDao;
import com.netease.service.task.ServiceFacade;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The self page's favorites entry lists what a guest starred; its first page load comes back. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListScreenTest extends LoopbackScreenTest {

    @Test
    public void guestsStarredArticleIsListed() throws Exception {
        Article article = new Article("art-1");
        article.setTitle("Owl facts");
        PrisTaskManager.getInstance().queueArticle(article);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FavoriteDao.getFavorites(RuntimeEnvironment.getApplication(),
                        ServiceFacade.getInstance().getUserName(), false) != null;
            }
        });
        Activity self = Robolectric.buildActivity(Activity.class).setup().get();
        FavoriteListActivity.start(self);
        final FavoriteListActivity favorites = Robolectric.buildActivity(FavoriteListActivity.class,
                shadowOf(self).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return favorites.adapter != null && favorites.pendingRequests.isEmpty();
            }
        });
        assertEquals(1, favorites.adapter.getCount());
        assertEquals("Owl facts", ((Article) favorites.adapter.getItem(0)).getTitle());
    }
}
