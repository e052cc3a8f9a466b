package com.netease.social.activity;

import android.content.Intent;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.BookUploadInfo;
import com.netease.social.activity.action.BookListAdapter;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another user's home page, opened by user id, asks the social server (a loopback one) for the
 * user's info and shows the user's name in the title and the banner, and the counts on the tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class UserHomePageActivityTest {

    private Loopback server;

    @Before
    public void startServer() throws Exception {
        server = new Loopback();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private UserHomePageActivity open(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomePageActivity.class);
        intent.putExtra("com.netease.social.userhomepage.userid", userId);
        return Robolectric.buildActivity(UserHomePageActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheUserFetchedById() throws Exception {
        server.answers.put("/sns/user/getUserInfo.atom", "{\"resCode\":0,\"userInfo\":{\"userId\":\"u42\","
                + "\"profileInfo\":{\"nickname\":\"Ann\",\"gender\":2},"
                + "\"socialInfo\":{\"actionCount\":3,\"friendCount\":4,\"followerCount\":5}}}");
        server.answers.put("/sns/info/getAction.atom", "{\"uploadbookcount\":2,\"uploadbooklist\":["
                + "{\"bookId\":\"b1\",\"title\":\"Shelf One\",\"defaultPic\":true},{\"bookId\":\"b2\",\"title\":\"Shelf Two\"}],"
                + "\"list\":[{\"id\":\"x1\",\"actionInfoType\":2,\"bookInfo\":{\"bookId\":\"b3\",\"title\":\"Spring\"}},"
                + "{\"id\":\"x2\",\"actionInfoType\":2,\"bookInfo\":{\"bookId\":\"b4\",\"title\":\"Summer\"}}]}");
        final UserHomePageActivity page = open("u42");
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Ann".equals(page.titleText.getText().toString());
            }
        });
        assertTrue(server.asked.toString(), server.asked.contains("/sns/user/getUserInfo.atom?userId=u42"));
        TextView banner = (TextView) page.headerHelper.getView().findViewById(R.id.name);
        assertTrue(banner.getText().toString().startsWith("Ann"));
        TextView fans = (TextView) page.tabBar.findViewWithTag("tab_fans").findViewById(R.id.tab_textview);
        assertEquals("5", fans.getText().toString());
        // the uploaded books sit in the shelf row's slots and the actions below it, on screen
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.actionAdapter.getCount() == 5;
            }
        });
        int headers = page.listView.getHeaderViewsCount();
        page.listView.setSelection(headers + 1);
        assertTrue(Loopback.showsText(page.listView, "Shelf One"));
        assertTrue(Loopback.showsText(page.listView, "Shelf Two"));
        page.listView.setSelection(headers + 4);
        assertTrue(Loopback.showsText(page.listView, "Summer"));
    }

    /** A user the server sends without a profile shows no name (the banner used to look up string 0). */
    @Test
    public void aUserWithoutProfileShowsNoName() throws Exception {
        server.answers.put("/sns/user/getUserInfo.atom", "{\"userInfo\":{\"userId\":\"u43\"}}");
        final UserHomePageActivity page = open("u43");
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.userInfo != null && "u43".equals(page.userInfo.getUserId());
            }
        });
        TextView banner = (TextView) page.headerHelper.getView().findViewById(R.id.name);
        assertEquals("", banner.getText().toString());
    }

    /** A tap on the avatar of a user the server sends without a profile opens the avatar screen with no picture. */
    @Test
    public void theAvatarOfAUserWithoutProfileOpens() throws Exception {
        server.answers.put("/sns/user/getUserInfo.atom", "{\"userInfo\":{\"userId\":\"u46\"}}");
        final UserHomePageActivity page = open("u46");
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.userInfo != null && "u46".equals(page.userInfo.getUserId());
            }
        });
        page.headerHelper.avatar.performClick();
        Intent avatar = shadowOf(page).getNextStartedActivity();
        assertEquals(AvatarActivity.class.getName(), avatar.getComponent().getClassName());
        assertNull(avatar.getStringExtra("extra_avatar"));
    }

    /** The follows tab lists the people the user follows (task 24), and follows no one. */
    @Test
    public void theFollowsTabListsTheUsersFriends() throws Exception {
        server.answers.put("/sns/friendship/getfriends.atom",
                "{\"list\":[{\"userId\":\"f1\",\"nickname\":\"Cy\"},{\"userId\":\"f2\",\"nickname\":\"Di\"}]}");
        final UserHomePageActivity page = open("u44");
        page.tabBar.selectTabNotify("tab_follow", false, true);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.followAdapter.getCount() == 2;
            }
        });
        assertTrue(server.asked.toString(), server.asked.contains("/sns/friendship/getfriends.atom?userId=u44"));
        assertTrue(server.asked.toString(), !server.asked.toString().contains("/sns/friendship/follow.atom"));
    }

    /** Above the actions sit the books' tag, the shelf row and the actions' tag: they hold no action. */
    @Test
    public void theRowsAboveTheActionsHoldNoAction() throws Exception {
        BookListAdapter adapter = new BookListAdapter(RuntimeEnvironment.getApplication(), false);
        adapter.setDataSource(new BookUploadInfo(new JSONObject("{\"uploadbooklist\":[{\"bookId\":\"b1\"}],"
                + "\"list\":[{\"id\":\"x1\",\"actionInfoType\":2,\"bookInfo\":{\"bookId\":\"b3\"}}]}")));
        assertEquals(4, adapter.getCount());
        assertNull(adapter.getItem(0));
        assertNull(adapter.getItem(2));
        assertEquals("x1", ((AppActionInfo) adapter.getItem(3)).getId());
    }
}
