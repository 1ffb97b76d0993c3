package com.evnetec.sockshttp.util;

import android.app.Activity;

public class Utils {

    /**
     * Closes the app's activities, from the given one down to the first of its task.
     */
    public static void exitAll(Activity activity) {
        // Stops at the first activity below with a different affinity.
        activity.finishAffinity();
    }
}
