/*
 * Calls PluginManager.getInstance().dispatch with a source type, a sub type, a book source and an
 * empty intent, then reads the started activity back from the host activity's shadow. dispatch
 * returns true when a rule handles the pair and false when none does. A handled text book carries
 * its sub type into the reader as the submimetype extra.
 */
package com.netease.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.activity.ReadCartoonActivity;
import com.netease.pris.book.manager.BookSources;
import com.netease.pris.book.manager.PluginManager;
import com.netease.pris.book.model.MimeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Opening a subscribed book goes through the registry's rules to the handler that starts its
 * reader; a pair no rule names is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BookMimeRegistryTest {

    @Test
    public void rulesHandBooksToTheirReaders() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // BUNDLE_SOURCE with PRIMARY_TEXT must go to ReadBookActivity.
        assertTrue(PluginManager.getInstance().dispatch(activity, MimeType.BUNDLE_SOURCE,
                MimeType.PRIMARY_TEXT, BookSources.SOURCE_SUBSCRIBE, new Intent()));
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // activity just started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadBookActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(MimeType.PRIMARY_TEXT, started.getParcelableExtra("submimetype"));

        // A STANDALONE_SOURCE and STANDALONE_TARGET pair goes to the cartoon reader instead.
        assertTrue(PluginManager.getInstance().dispatch(activity, MimeType.STANDALONE_SOURCE,
                MimeType.STANDALONE_TARGET, BookSources.SOURCE_SUBSCRIBE, new Intent()));
        assertEquals(ReadCartoonActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // BUNDLE_SOURCE with DOC names no rule, so dispatch returns false.
        assertFalse(PluginManager.getInstance().dispatch(activity, MimeType.BUNDLE_SOURCE,
                MimeType.DOC, BookSources.SOURCE_SUBSCRIBE, new Intent()));
    }
}
