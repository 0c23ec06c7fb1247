/*
 * Stand-in for AndroidX Preference's PreferenceManager, which no reachable registry serves: hands
 * on to the platform's default shared preferences.
 */
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
