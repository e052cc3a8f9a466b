// Stand-in for the app-protection shell's handler (com.ww, not served): plain; attaching does nothing and back
// finishes the activity, as the platform's own back handling does.
package com.ww;

import android.app.Activity;
import android.content.Context;

public class oyuHandler {
    public static void attach(Context base) {
    }

    public static void handleBackPressed(Activity activity, int mode) {
        activity.finish();
    }
}
