/*
 * Inflates the PDF outline layout and takes its radio group with the contents and bookmarks tabs.
 * A listener records each checked id in order. One test taps each tab in turn and expects a single
 * checked tab and one notification per tap. The other expects checkById to notify for a real tab,
 * while View.NO_ID and clearChecked uncheck tabs without notifying.
 */
package com.netease.pris.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.juvpris.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The contents/bookmarks tabs of the PDF outline: one tab checked at a time, each change told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NeteaseRadioGroupTest {

    private NeteaseRadioGroup group;
    private NeteaseRadioButton tocTab;
    private NeteaseRadioButton markTab;
    /**
     * Holds the ids the listener received, in order. It starts empty in each test because JUnit
     * builds a new instance per test method.
     */
    private final List<Integer> checked = new ArrayList<Integer>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.pdf_outline, null);
        group = (NeteaseRadioGroup) root.findViewById(R.id.radioGroup);
        tocTab = (NeteaseRadioButton) root.findViewById(R.id.pdf_toc);
        markTab = (NeteaseRadioButton) root.findViewById(R.id.pdf_mark);
        group.setOnCheckedChangeListener(new RadioGroupListener() {
            @Override
            public void onCheckedChanged(NeteaseRadioGroup g, int checkedId) {
                checked.add(checkedId);
            }
        });
    }

    @Test
    public void tappingATabChecksItAloneAndTellsTheListener() {
        markTab.performClick();
        assertTrue(markTab.isChecked());
        assertFalse(tocTab.isChecked());
        tocTab.performClick();
        assertTrue(tocTab.isChecked());
        assertFalse(markTab.isChecked());
        // Two taps on tabs that were not checked give exactly two notifications.
        assertEquals(2, checked.size());
        assertEquals(R.id.pdf_mark, (int) checked.get(0));
        assertEquals(R.id.pdf_toc, (int) checked.get(1));
    }

    @Test
    public void checkByIdTellsButClearAndUnknownIdsDoNot() {
        group.checkById(R.id.pdf_mark);
        assertTrue(markTab.isChecked());
        // NO_ID leaves every tab unchecked.
        group.checkById(View.NO_ID);
        assertFalse(markTab.isChecked());
        assertFalse(tocTab.isChecked());
        group.checkById(R.id.pdf_toc);
        group.clearChecked();
        assertFalse(tocTab.isChecked());
        // Only the two checkById calls for real tabs were reported, pdf_mark and then pdf_toc.
        assertEquals(2, checked.size());
    }
}
