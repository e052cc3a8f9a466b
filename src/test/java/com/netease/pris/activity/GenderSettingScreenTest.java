/*
 * Robolectric test of the gender screen. It starts the screen from a bare activity, clicks the
 * male button and then next, and checks the stored gender, the next screen started and that the
 * gender screen finishes.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;

import com.netease.juvpris.R;
import com.netease.settings.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After a first login the gender screen (as the login screen opens it) stores the pick and goes on. */
@RunWith(RobolectricTestRunner.class)
public class GenderSettingScreenTest {

    @Test
    public void pickedGenderIsStoredAndTheInterestsScreenOpens() {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        GenderSettingActivity.start(login);
        GenderSettingActivity gender = Robolectric.buildActivity(GenderSettingActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        gender.findViewById(R.id.btn_male).performClick();
        gender.findViewById(R.id.next_button).performClick();
        // The male choice is stored as 1.
        assertEquals(1, AppPrefs.getGender());
        // The screen that opens next is the recommendation screen.
        Intent next = shadowOf(gender).getNextStartedActivity();
        assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(gender.isFinishing());
    }
}
