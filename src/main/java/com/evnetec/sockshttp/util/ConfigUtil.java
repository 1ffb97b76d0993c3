package com.evnetec.sockshttp.util;

import android.content.Context;

/**
 * The app's configuration, read through the context it is made with.
 */
public class ConfigUtil {
    /**
     * Kept as given, so the passed context lives as long as this object.
     */
    private final Context mContext;

    public ConfigUtil(Context context) {
        mContext = context;
    }
}
