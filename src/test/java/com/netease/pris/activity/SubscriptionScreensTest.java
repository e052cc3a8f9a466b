package com.netease.pris.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.template.ArticleTemplate;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A subscription's article list and an article's page, fed by the loopback server. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionScreensTest extends LoopbackScreenTest {

    private Field header;
    private Object savedHeader;

    @After
    public void restoreHeader() throws Exception {
        if (header != null) {
            header.set(null, savedHeader);
        }
    }

    /** A subscription's page lists the articles the server has for the source. */
    @Test
    public void subscriptionListsTheSourcesArticles() throws Exception {
        answers.put("/source/s1.atom", feed("<entry><id>a1</id><title>Spring news</title></entry>"
                + "<entry><id>a2</id><title>Summer news</title></entry>"));
        Subscribe source = new Subscribe("s1", "Tech News");
        source.setLink_Alernate("/source/s1.atom");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SubsSourceActivity.start(home, source);
        SubsSourceActivity page = Robolectric.buildActivity(SubsSourceActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.subs_source);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                        - list.getFooterViewsCount() == 2;
            }
        });
        assertTrue(shows(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "Spring news"));
    }

    /** An article opens on its own page, which shows the text the server sends for it. */
    @Test
    public void articleShowsTheServersText() throws Exception {
        answers.put("/article/a1.atom", feed("<entry><id>a1</id><title>Spring news</title>"
                + "<content type=\"html\">&lt;p&gt;Blossoms everywhere&lt;/p&gt;</content></entry>"));
        // the page header's hidden strings leave it 3 of the 17 fields it is formatted with
        header = ArticleTemplate.class.getDeclaredField("infoTemplate");
        header.setAccessible(true);
        savedHeader = header.get(null);
        header.set(null, new String(new char[17]).replace("\0", "<!--%s-->"));
        Article article = new Article("a1");
        article.setTitle("Spring news");
        article.setLink_Alernate("/article/a1.atom");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleContentActivity.start(home, article);
        ArticleContentActivity page = Robolectric.buildActivity(ArticleContentActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ViewGroup root = (ViewGroup) page.findViewById(R.id.article_content_root);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                WebView web = findWebView(root);
                return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        assertTrue(shadowOf(findWebView(root)).getLastLoadDataWithBaseURL().data.contains("Blossoms everywhere"));
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
