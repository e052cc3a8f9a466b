package com.netease.pris.appwidget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.netease.juvpris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A placed widget is updated by its receiver: with no message to show, it shows the empty text.
 * The receiver updates its widgets by component, as the home screen's service applies it to each
 * placed id; Robolectric's manager only applies updates by id, so the test's shadow does that step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppWidgetReceiverTest.ComponentUpdates.class)
public class AppWidgetReceiverTest {

    @Implements(AppWidgetManager.class)
    public static class ComponentUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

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
