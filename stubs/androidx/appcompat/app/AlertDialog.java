/*
 * Stand-in for AndroidX AppCompat's AlertDialog, which the package registries here don't serve:
 * it hands everything on to the platform's android.app.AlertDialog.
 */
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Gives a bare dialog; AppCompat's create applies the builder's title, message and
         * buttons.
         */
        public AlertDialog create() {
            return new AlertDialog(mContext);
        }
    }
}
