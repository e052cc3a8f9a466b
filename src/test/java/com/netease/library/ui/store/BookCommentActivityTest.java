package com.netease.library.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.juvpris.R;
import com.netease.library.service.ServiceClient;
import com.netease.library.service.api.ServiceApi;
import com.netease.library.service.http.ApiService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;

/**
 * The book's comment screen, opened as the app opens it, asks the comment service for the book's
 * comments and lists the hot and the other comments under their titles, with the count in the
 * base screen's header; a failed request shows the retry view instead.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCommentActivityTest {

    private final List<String> asked = new ArrayList<String>();

    /** The comment service answers getComments with the given JSON, or fails. */
    private void serve(final String commentsJson) throws Exception {
        ApiService api = (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(),
                new Class<?>[]{ApiService.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getComments")) {
                            asked.add((String) args[0]);
                            if (commentsJson == null) {
                                return Observable.error(new java.io.IOException("offline"));
                            }
                            return Observable.just(JSON.parseObject(commentsJson));
                        }
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
        setDataService(new ServiceApi(api));
    }

    private static void setDataService(ServiceApi api) throws Exception {
        Field field = ServiceClient.class.getDeclaredField("dataService");
        field.setAccessible(true);
        field.set(ServiceClient.getInstance(), api);
    }

    @After
    public void tearDown() throws Exception {
        setDataService(null);
    }

    private BookCommentActivity open() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookCommentActivity.start(host, "book-9");
        Intent intent = shadowOf(host).getNextStartedActivity();
        BookCommentActivity activity = Robolectric.buildActivity(BookCommentActivity.class, intent).setup().get();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.findViewById(R.id.layout_loading).getVisibility() != View.VISIBLE) {
                break;
            }
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void listsTheBooksHotAndOtherComments() throws Exception {
        serve("{\"best\":{\"list\":[{\"commentId\":\"c1\",\"nickName\":\"ann\",\"comment\":\"great\"}]},"
                + "\"all\":{\"totalcount\":2,\"list\":["
                + "{\"commentId\":\"c2\",\"nickName\":\"bob\",\"comment\":\"fine\"},"
                + "{\"commentId\":\"c3\",\"nickName\":\"cy\",\"comment\":\"long\"}]}}");
        BookCommentActivity activity = open();

        assertEquals("[book-9]", asked.toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_content).getVisibility());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // hot title + c1, all title + c2 + c3
        assertEquals(5, list.getAdapter().getItemCount());
        // the rows draw: c2's text on screen, with a size
        shadowOf(Looper.getMainLooper()).idle();
        boolean shown = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(R.id.article_comment_content);
            shown |= text != null && "fine".equals(((TextView) text).getText().toString()) && text.isShown()
                    && text.getWidth() > 0 && text.getHeight() > 0;
        }
        assertTrue(shown);
        // the base screen's header carries the title; its back image closes the screen
        assertEquals(activity.getString(R.string.book_comment_title_count, "2"),
                activity.getHeadTitle().getText().toString());
        activity.getHeadIcon().performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedRequestShowsTheRetryView() throws Exception {
        serve(null);
        BookCommentActivity activity = open();

        assertEquals(View.GONE, activity.findViewById(R.id.layout_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
        assertTrue(activity.failView != null && activity.failView.getVisibility() == View.VISIBLE);
    }
}
