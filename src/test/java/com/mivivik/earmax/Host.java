package com.mivivik.earmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import com.appcoins.migrator.BillingUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the tests do as a user or the device would: tap, wait for the main looper, read what shows.
 */
final class Host {

    private Host() { }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the bottom navigation's item at the given index. */
    static void tapPage(Activity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.navBar)).getChildAt(index).performClick();
        idle();
    }

    /** Taps each item of the bottom navigation: its page shows and the other three hide. */
    static void assertEachPageShowsAlone(Activity activity) {
        int[] pages = {R.id.layout_listen, R.id.layout_recorder, R.id.layout_settings, R.id.layout_upgrade};
        for (int index : new int[] {1, 2, 3, 0}) {
            tapPage(activity, index);
            for (int page = 0; page < pages.length; page++) {
                assertEquals(page == index ? View.VISIBLE : View.GONE, visibility(activity, pages[page]));
            }
        }
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static int pref(int key) {
        return prefs().getInt(RuntimeEnvironment.getApplication().getString(key), 0);
    }

    static void putPref(int key, int value) {
        prefs().edit().putInt(RuntimeEnvironment.getApplication().getString(key), value).commit();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** A private field of the app's, for what only the device would show (the recorder, the player). */
    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * While listening is off, the screen's audio thread (the screen's own inner thread) sleeps
     * between checks; leaving the screen ends it.
     */
    static void assertAudioThreadSleepsAndEndsWith(ActivityController<? extends Activity> controller) throws InterruptedException {
        Thread audio = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == controller.get().getClass() && field(thread, "this$0") == controller.get()) {
                audio = thread;
            }
        }
        for (int i = 0; i < 500 && audio.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(10);
        }
        assertEquals(Thread.State.TIMED_WAITING, audio.getState());
        controller.pause().stop().destroy();
        audio.join(5000);
        assertFalse(audio.isAlive());
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The store page of a package, sent to the store that BillingUtils names. */
    static void assertStorePage(Activity activity, String id) {
        Intent intent = next(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + id, intent.getDataString());
        assertEquals(BillingUtils.getBillingServicePackageProxy(), intent.getPackage());
    }

    /** Help shows the guide until OK; Share offers a chooser whose inner intent shares the app as text. */
    static void assertHelpAndShare(Activity activity) {
        click(activity, R.id.button_help);
        assertEquals(activity.getString(R.string.guide_title), shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
        click(activity, R.id.button_share);
        Intent inner = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", inner.getType());
        assertEquals("HearMax", inner.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
