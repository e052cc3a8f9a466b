/*
 * Checks DensityUtil's count and size formatting, query parsing and version comparison against
 * fixed inputs.
 */
package com.netease.pris.image;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The counting and query rules the social pages show and read: counts in 万, file sizes, queries.
 */
public class MsgCenterUriTest {

    @Test
    public void countsAboveTenThousandRoundUpToTenthsOfWan() {
        assertEquals("1234", DensityUtil.formatCount(1234));
        assertEquals("10000", DensityUtil.formatCount(10000));
        // 12345 is 1.2345 万 and shows as 1.3; 19001 is 1.9001 万 and shows as 2 with no decimal;
        // 10000 itself still prints plainly.
        assertEquals("1.3万", DensityUtil.formatCount(12345));
        assertEquals("2万", DensityUtil.formatCount(19001));
        assertEquals("1235万", DensityUtil.formatCount(12345678));
    }

    @Test
    public void sizesRoundUpToWholeKOrTenthsOfM() {
        assertEquals("2K", DensityUtil.formatSize(1500));
        assertEquals("2M", DensityUtil.formatSize(2 * 1024 * 1024));
        assertEquals("1.5M", DensityUtil.formatSize(1572865));
    }

    @Test
    public void queryKeepsDecodedPairsAndDropsPartsWithoutKey() {
        // "=z" has an empty key and "c" has no '=', so neither is kept, while "d=" keeps an empty
        // value.
        Map<String, String> kv = DensityUtil.parseQuery("a=1&b=x%20y&=z&c&d=");
        assertEquals("1", kv.get("a"));
        assertEquals("x y", kv.get("b"));
        assertEquals("", kv.get("d"));
        assertFalse(kv.containsKey("c"));
        assertFalse(kv.containsKey(""));
    }

    @Test
    public void versionsCompareByTheirThreeParts() {
        assertEquals(-1, DensityUtil.compareVersions("1.2.3", "1.10.0"));
        // The "v" prefix and "-beta" suffix do not stop the comparison.
        assertEquals(1, DensityUtil.compareVersions("v2.0.0-beta", "1.9.9"));
        assertEquals(0, DensityUtil.compareVersions("1.2", "1.3.0"));
    }
}
