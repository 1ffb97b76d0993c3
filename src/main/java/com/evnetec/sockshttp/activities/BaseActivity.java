package com.evnetec.sockshttp.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

/**
 * Base class of the app's screens: shows the action bar's up arrow and hands the platform's up
 * navigation to onSupportNavigateUp, which a screen may override.
 */
public class BaseActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        // A theme without an action bar gives null here, so the up arrow is skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public boolean onNavigateUp() {
        return onSupportNavigateUp();
    }

    public boolean onSupportNavigateUp() {
        // Calls super rather than onNavigateUp, which would loop back into this method.
        return super.onNavigateUp();
    }
}
