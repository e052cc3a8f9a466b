package com.netease.pris.a;

import com.netease.ad.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The ad service stands in and serves nothing: every slot the reader and the lists ask for stays
 * empty, so the pages show no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdProviderTest {

    @Test
    public void noAdIsServedForAnySlot() {
        AdManager.getInstance().init(RuntimeEnvironment.getApplication(), "app");

        assertNull(AdProvider.getAdItem("12", "s", 3));
        assertTrue(AdProvider.getAdCache("12", "s", 3).isEmpty());
        assertNull(AdProvider.getAdItemForType(1));
        assertTrue(AdProvider.getSortedAds(Arrays.asList("a", "b"), 2).isEmpty());
    }
}
