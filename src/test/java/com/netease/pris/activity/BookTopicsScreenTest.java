package com.netease.pris.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.netease.juvpris.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A chapter's topic list, opened as the reader's page opens it, lists the topics the server has. */
@RunWith(RobolectricTestRunner.class)
public class BookTopicsScreenTest extends LoopbackScreenTest {

    @Test
    public void chapterTopicsListTheServersTopics() throws Exception {
        answers.put("/sns/info/getTopics.atom", "{\"all\":{\"totalcount\":1,\"list\":[{\"topicId\":\"t1\","
                + "\"title\":\"Who rang the bell?\",\"content\":\"A guess\",\"nickName\":\"Reader\"}]}}");
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        BookTopicListActivity.start(reader, "b-1", "Bells", "c-3", 2, "Chapter Three", 113);
        BookTopicListActivity topics = Robolectric.buildActivity(BookTopicListActivity.class,
                shadowOf(reader).getNextStartedActivityForResult().intent).setup().get();
        final ListView list = (ListView) topics.findViewById(R.id.listView_topic);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertTrue(shows(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "Who rang the bell?"));
    }
}
