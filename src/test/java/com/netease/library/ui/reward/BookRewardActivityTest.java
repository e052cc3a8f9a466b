package com.netease.library.ui.reward;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.netease.juvpris.R;
import com.netease.library.service.ServiceClient;
import com.netease.library.service.api.ServiceApi;
import com.netease.library.service.http.ApiService;
import com.netease.library.service.json.JsonResultConverterFactory;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.protocol.UrlConstants;
import com.netease.social.activity.Loopback;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The book's reward screen asks the (loopback) service for the reward page; when the balance is
 * short of the first amount it offers recharge instead of reward, and recharge opens the recharge page.
 */
@RunWith(RobolectricTestRunner.class)
public class BookRewardActivityTest {

    private Loopback server;

    @Before
    public void setUp() throws Exception {
        server = new Loopback();
        ApiService api = new Retrofit.Builder().baseUrl(UrlConstants.EASYREAD_URL)
                .addConverterFactory(JsonResultConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(ApiService.class);
        setDataService(new ServiceApi(api));
    }

    @After
    public void tearDown() throws Exception {
        setDataService(null);
        server.stop();
    }

    private static void setDataService(ServiceApi api) throws Exception {
        Field field = ServiceClient.class.getDeclaredField("dataService");
        field.setAccessible(true);
        field.set(ServiceClient.getInstance(), api);
    }

    @Test
    public void aShortBalanceOffersRecharge() throws Exception {
        server.answers.put("/book/present/page.json", "{\"balance\":5,\"nickName\":\"Ann\",\"list\":"
                + "[{\"value\":10},{\"value\":50},{\"value\":100}]}");
        Activity book = Robolectric.buildActivity(Activity.class).setup().get();
        BookRewardActivity.start(book, "book-7", 1);
        final BookRewardActivity reward = Robolectric.buildActivity(BookRewardActivity.class,
                shadowOf(book).getNextStartedActivity()).setup().get();
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reward.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(server.asked.toString(), server.asked.contains("/book/present/page.json?id=book-7"));
        assertEquals(View.GONE, reward.findViewById(R.id.bt_reward).getVisibility());
        View recharge = reward.findViewById(R.id.bt_recharge);
        assertEquals(View.VISIBLE, recharge.getVisibility());

        recharge.performClick();
        Intent next = shadowOf(reward).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("extra_type", -1));
    }
}
