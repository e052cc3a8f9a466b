package com.netease.pris.activity;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Article;
import com.netease.pris.cache.FavoriteDao;
import com.netease.service.task.ServiceFacade;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An article starred on its page is listed by the self page's favorites entry; its first page load comes back. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListScreenTest extends LoopbackScreenTest {

    @Test
    public void guestsStarredArticleIsListed() throws Exception {
        Article article = new Article("art-1");
        article.setTitle("Owl facts");
        Activity self = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleContentActivity.start(self, article);
        ArticleContentActivity page = Robolectric.buildActivity(ArticleContentActivity.class,
                shadowOf(self).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View star = page.findViewById(R.id.article_content_favorite);
        assertTrue(star.isShown() && star.getWidth() > 0 && star.getHeight() > 0);
        star.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FavoriteDao.getFavorites(RuntimeEnvironment.getApplication(),
                        ServiceFacade.getInstance().getUserName(), false) != null;
            }
        });
        FavoriteListActivity.start(self);
        final FavoriteListActivity favorites = Robolectric.buildActivity(FavoriteListActivity.class,
                shadowOf(self).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return favorites.adapter != null && favorites.pendingRequests.isEmpty();
            }
        });
        // article pages that earlier tests left open hear the shared event bus too and may add theirs
        boolean listed = false;
        for (int i = 0; i < favorites.adapter.getCount(); i++) {
            listed |= "Owl facts".equals(((Article) favorites.adapter.getItem(i)).getTitle());
        }
        assertTrue(listed);
    }

    /** With night mode on, the favorites screen and its pull-to-refresh list still open. */
    @Test
    public void favoritesOpenInNightMode() throws Exception {
        Activity self = Robolectric.buildActivity(Activity.class).setup().get();
        PRISActivitySetting.applyNightMode(self, true);
        try {
            FavoriteListActivity.start(self);
            FavoriteListActivity favorites = Robolectric.buildActivity(FavoriteListActivity.class,
                    shadowOf(self).getNextStartedActivity()).setup().get();
            // the list carries its pull-to-refresh header
            assertTrue(((ListView) favorites.findViewById(R.id.subs_source)).getHeaderViewsCount() > 0);
        } finally {
            PRISActivitySetting.applyNightMode(self, false);
        }
    }
}
