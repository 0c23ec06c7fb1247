package com.mivivik.earmax;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for the tests: as on a device, the default ringtone is written only by an app
 * that may write system settings; Robolectric's own shadow writes it for any app.
 */
@Implements(RingtoneManager.class)
public class ShadowDeviceRingtoneManager {

    @Implementation
    protected static void setActualDefaultRingtoneUri(Context context, int type, Uri uri) {
        if (!Settings.System.canWrite(context)) {
            throw new SecurityException("No write-settings access");
        }
        Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, uri != null ? uri.toString() : null);
    }
}
