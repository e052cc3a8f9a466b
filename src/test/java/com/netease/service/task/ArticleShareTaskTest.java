/*
 * Queues an article share task through PrisTaskManager and checks that the article's alternate
 * link was fetched from a Loopback server. Setup copies EASYREAD_URL into EASYREAD_HTTPS_URL after
 * Loopback has pointed EASYREAD_URL at itself, so requests on either base reach the loopback.
 * Teardown restores the HTTPS base and then stops the server, which restores the plain base. The
 * test waits for a /shortUrl.atom request and only then asserts the article path was asked.
 */
package com.netease.service.task;

import com.netease.pris.PrisTaskManager;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.data.Article;
import com.netease.pris.protocol.UrlConstants;
import com.netease.social.activity.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * The article share task (904) as PrisTaskManager queues it: the article is fetched from its
 * alternate link on a loopback server and its body handed on to the share.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleShareTaskTest {

    private Loopback server;
    private String savedHttpsUrl;

    @Before
    public void startServer() throws Exception {
        server = new Loopback();
        // The Loopback constructor has already set EASYREAD_URL to its own address, so this copy
        // has to come after it; copied earlier, it would keep the real base.
        savedHttpsUrl = UrlConstants.EASYREAD_HTTPS_URL;
        UrlConstants.EASYREAD_HTTPS_URL = UrlConstants.EASYREAD_URL;
    }

    @After
    public void stopServer() {
        UrlConstants.EASYREAD_HTTPS_URL = savedHttpsUrl;
        server.stop();
    }

    private boolean asked(String path) {
        for (String uri : server.asked) {
            // Loopback records the full request URI with its query, so a path matches exactly or
            // with "?" after it: "/shortUrl.atom?u=x" matches "/shortUrl.atom", while
            // "/shortUrl.atomx" does not.
            if (uri.equals(path) || uri.startsWith(path + "?")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anArticleNotInTheCacheIsFetchedForItsShare() throws Exception {
        server.answers.put("/article/a1.atom", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><id>a1</id><title>T</title>"
                + "<content type=\"html\">&lt;html&gt;&lt;body&gt;&lt;p&gt;text&lt;/p&gt;&lt;/body&gt;&lt;/html&gt;</content>"
                + "</entry></feed>");
        Article article = new Article("a1");
        article.setLink_Alernate("/article/a1.atom");

        PrisTaskManager.getInstance().queueArticleWithOptions(article, BlogSource.Normal);
        // No answer is put for /shortUrl.atom, so Loopback answers it with "{}". Its arrival is
        // the point at which the article request is checked.
        Loopback.waitFor(() -> asked("/shortUrl.atom"));
        assertTrue(server.asked.toString(), asked("/article/a1.atom"));
    }
}
