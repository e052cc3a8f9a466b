package com.netease.pris.appwidget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.netease.juvpris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A placed widget is updated by its receiver: with no message to show, it shows the empty text.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetReceiverTest {

    @Test
    public void placedWidgetShowsTheEmptyStateWithoutMessages() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        int id = widgets.createWidget(AppWidgetReceiverSmall.class, R.layout.appwidget_layout_small);

        TextView empty = (TextView) widgets.getViewFor(id).findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getText(R.string.appwidget_empty).toString(), empty.getText().toString());
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.middle_layout).getVisibility());
    }
}
