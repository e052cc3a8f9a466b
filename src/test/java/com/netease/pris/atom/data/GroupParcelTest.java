/*
 * Puts a Group with two Feed children and a lone Feed into a Bundle, sends the Bundle through a
 * Parcel and checks that the ids, titles, child count, group id, child type, unread count and link
 * come back. It runs with a plain Application, so the PrisApp start that other tests get is not
 * part of it.
 */
package com.netease.pris.atom.data;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The subscription tabs hand a Group or a Feed to their fragment in its arguments; the arguments
 * outlive the fragment (saved state), so what comes back from the parcel must be what was put in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupParcelTest {

    /**
     * Writing leaves the parcel's position at its end, so it is rewound to 0 before reading; the
     * test's class loader lets the Bundle find the Group and Feed classes, and the parcel is
     * recycled only after the Bundle has been read.
     */
    private static Bundle throughParcel(Bundle args) {
        Parcel parcel = Parcel.obtain();
        args.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle back = parcel.readBundle(GroupParcelTest.class.getClassLoader());
        parcel.recycle();
        return back;
    }

    private static Feed feed(String id, String title, String link) {
        Subscribe subscribe = new Subscribe(id, title);
        subscribe.setLink_Alernate(link);
        return new Feed(subscribe);
    }

    @Test
    public void groupAndFeedSurviveTheFragmentArguments() {
        Group group = new Group(7, "news", DataCategory.Subscribe);
        group.addChildInternal(feed("s1", "One", "http://feeds.example/1"));
        group.addChildInternal(feed("s2", "Two", "http://feeds.example/2"));
        Feed single = feed("s3", "Three", "http://feeds.example/3");
        // An unread count of 4 that the parcel must carry, checked at the end.
        single.setUnread(4);

        Bundle args = new Bundle();
        args.putParcelable("group", group);
        args.putParcelable("feed", single);
        Bundle back = throughParcel(args);

        Group g = back.getParcelable("group");
        assertEquals(7, g.getGid());
        assertEquals("news", g.getGroup());
        assertEquals(2, g.getChildCount());
        assertEquals("s1", g.getChild(0).getId());
        assertEquals("Two", g.getChild(1).getTitle());
        // children keep the group they were added to
        assertEquals(7, g.getChild(1).getGid());
        assertTrue(g.getChild(0) instanceof Feed);

        Feed f = back.getParcelable("feed");
        assertEquals("s3", f.getId());
        assertEquals(4, f.getUnread());
        assertEquals("http://feeds.example/3", f.getSubscribe().getLink_Alernate());
    }
}
