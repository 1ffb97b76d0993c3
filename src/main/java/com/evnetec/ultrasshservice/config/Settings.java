/*
 * Opens the app's private SharedPreferences file through the context given at construction.
 */
package com.evnetec.ultrasshservice.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its private SharedPreferences.
 */
public class Settings {
    private static final String PREFS_PRIVATE = "prefs_private";

    private final Context mContext;

    public Settings(Context context) {
        mContext = context;
    }

    public SharedPreferences getPrefsPrivate() {
        // Each call asks the context anew; the same name yields the same stored values.
        return mContext.getSharedPreferences(PREFS_PRIVATE, Context.MODE_PRIVATE);
    }
}
