/*
 * Stand-in for AndroidX AppCompat's AlertDialog, which no reachable registry serves: its Builder
 * hands on to the platform's alert dialog builder.
 */
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
