/*
 * Checks that UpdateDesc.parse reads version, expv, location and the brief notes under function
 * and bugfix from an update XML stream.
 */
package com.netease.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/**
 * The update check reads the server's update description.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdateDescTest {

    @Test
    public void readsVersionLocationAndNotes() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<update>\n"
                + "  <version>3.2.1</version>\n"
                + "  <expv>7</expv>\n"
                + "  <location>http://updates.example/app.apk</location>\n"
                + "  <function><brief>new shelf</brief></function>\n"
                + "  <bugfix><brief>crash fix</brief><brief>sync fix</brief></bugfix>\n"
                + "</update>";
        UpdateDesc desc = new UpdateDesc();
        // parse reports success with true on a well-formed description.
        assertTrue(desc.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
        assertEquals("3.2.1", desc.getVersion());
        assertEquals(7, desc.getExpv());
        assertEquals("http://updates.example/app.apk", desc.getLocation());
        // Each brief becomes one list entry in document order, filed under its parent element, so
        // function and bugfix notes stay apart.
        assertEquals(Arrays.asList("new shelf"), desc.getFunctions());
        assertEquals(Arrays.asList("crash fix", "sync fix"), desc.getBugfixes());
    }

    /** A location with a query keeps all of it (the parser hands its text over in pieces). */
    @Test
    public void readsALocationWithAQueryWhole() throws Exception {
        // The XML escapes & as &amp;. The expected location has it decoded and whole, so every
        // text piece of the element must be joined, not only the last one kept.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update><version>3.2.1</version>"
                + "<location>http://updates.example/get?app=reader&amp;v=3.2.1</location></update>";
        UpdateDesc desc = new UpdateDesc();
        desc.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals("http://updates.example/get?app=reader&v=3.2.1", desc.getLocation());
    }
}
