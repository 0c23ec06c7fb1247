/*
 * Tests the free main screen under Robolectric. It covers the launch layout, the play button
 * starting recording, playback and the waveform display, and volume kept in step with the bar both
 * ways. It also covers the bottom navigation, the controls locked behind the upgrade panel, and
 * how the billing callback handles completed, failed, pending and acknowledged purchases. The
 * help, share and store buttons are tested as well. Each test gets a fully set-up activity from
 * the field initialiser, and Host's helpers tap views, idle the main looper and read preferences,
 * dialogs and private fields.
 */
package com.mivivik.earmax;

import static com.mivivik.earmax.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.audiofx.Visualizer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Built through create, start and resume. JUnit makes a new test instance for each test
     * method, so every test starts from a new activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * The music stream whose volume the tests set directly and read back.
     */
    private final AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

    /**
     * Passes the activity's billing listener one result code and a single purchase parsed from
     * JSON, as the billing client would after a purchase flow.
     */
    private void buy(int responseCode, String purchase) throws JSONException {
        activity.onPurchasesUpdated(BillingResult.of(responseCode), Collections.singletonList(new Purchase(purchase)));
    }

    @Test
    public void launchShowsTheListenPageWithVolumePresetsAndOneBarPerBand() {
        // The window is set to full screen at launch.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_listen));
        for (int page : new int[] {R.id.layout_recorder, R.id.layout_settings, R.id.layout_upgrade, R.id.layout_purchase}) {
            assertEquals(View.GONE, visibility(activity, page));
        }
        SeekBar volume = activity.findViewById(R.id.seekbar_volume);
        // The bar's range is the device's music stream range, and it starts at a third of it; for
        // example, a maximum of 15 gives progress 5.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        assertEquals(volume.getMax() / 3, volume.getProgress());
        Spinner presets = activity.findViewById(R.id.spinner_preset);
        assertEquals(ShadowDeviceEqualizer.PRESETS.length, presets.getCount());
        assertEquals("Rock", presets.getItemAtPosition(1));
        // One VerticalSeekBar per band sits in the equalizer layout, and its view id equals its
        // band index, 0 to 4.
        assertEquals(5, ((LinearLayout) activity.findViewById(R.id.layout_equalizer)).getChildCount());
        for (int band = 0; band < 5; band++) {
            VerticalSeekBar bar = activity.findViewById(band);
            // Bars span 3000 steps and show the band level shifted up by 1500, so a level of 0
            // shows at mid-travel, 1500.
            assertEquals(3000, bar.getMax());
            assertEquals(ShadowDeviceEqualizer.LEVELS[0][band] + 1500, bar.getProgress());
        }
        // After setup, the private product details map already holds the premium product key.
        assertTrue(((Map<?, ?>) field(activity, "mSkuDetailsMap")).containsKey("premium_version"));
    }

    @Test
    public void playStartsTheAmplifierAndStopShowsTheUpgradePanel() {
        click(activity, R.id.button_play);
        assertEquals("STOP", ((Button) activity.findViewById(R.id.button_play)).getText().toString());
        // The recorder and the player are read through reflection, because their state is not
        // shown on screen.
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, ((AudioRecord) field(activity, "audioRecord")).getRecordingState());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, ((AudioTrack) field(activity, "audioTrack")).getPlayState());
        assertEquals(View.GONE, visibility(activity, R.id.layout_purchase));
        ShadowVisualizer visualizer = shadowOf((Visualizer) field(activity, "visualizer"));
        // The shadow visualizer fills each capture with 7s. Triggering a capture runs the
        // activity's listener, and the test then expects those bytes in the VisualizerView.
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                Arrays.fill(waveform, (byte) 7);
                return Visualizer.SUCCESS;
            }
        });
        visualizer.triggerDataCapture();
        // The expected capture is 1024 samples, all 7.
        byte[] samples = new byte[1024];
        Arrays.fill(samples, (byte) 7);
        assertArrayEquals(samples, (byte[]) field(activity.findViewById(R.id.visualizerView), "bytes"));
        // A second tap stops listening, restores the PLAY label and brings up the upgrade panel.
        click(activity, R.id.button_play);
        assertEquals("PLAY", ((Button) activity.findViewById(R.id.button_play)).getText().toString());
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_purchase));
    }

    @Test
    public void leavingTheScreenEndsItsAudioThread() throws InterruptedException {
        // Uses its own controller, because the helper pauses, stops and destroys the activity it
        // checks.
        assertAudioThreadSleepsAndEndsWith(Robolectric.buildActivity(MainActivity.class).setup());
    }

    @Test
    public void volumeBarSetsTheMusicVolumeAndVolumeKeysMoveTheBar() {
        SeekBar volume = activity.findViewById(R.id.seekbar_volume);
        // Moving the bar sets the music stream volume.
        volume.setProgress(7);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The stream is changed directly before each volume key is sent, so the bar must follow
        // the stream's new level on both key down and key up.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(2, volume.getProgress());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(4, volume.getProgress());
    }

    @Test
    public void bottomNavigationShowsOnePageAtATime() {
        assertEachPageShowsAlone(activity);
    }

    @Test
    public void lockedControlsShowTheUpgradePanelAndStayOff() {
        // Each entry touches one premium-only control: bass boost, echo cancellation, a press on
        // band 0's bar, the unlock button and saving settings.
        Runnable[] locked = {
            () -> click(activity, R.id.toggle_bb),
            () -> click(activity, R.id.toggle_aec),
            () -> activity.findViewById(0).dispatchTouchEvent(
                    MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0)),
            () -> click(activity, R.id.button_unlock),
            () -> activity.onSaveSettings(null),
        };
        // Each control must raise the purchase panel, and Later hides it before the next one, so
        // every check starts with the panel hidden.
        for (Runnable control : locked) {
            control.run();
            assertEquals(View.VISIBLE, visibility(activity, R.id.layout_purchase));
            click(activity, R.id.laterButton);
            assertEquals(View.GONE, visibility(activity, R.id.layout_purchase));
        }
        // Neither toggle stays checked, and no other screen was started.
        assertFalse(((ToggleButton) activity.findViewById(R.id.toggle_bb)).isChecked());
        assertFalse(((ToggleButton) activity.findViewById(R.id.toggle_aec)).isChecked());
        assertNull(next(activity));
    }

    @Test
    public void upgradePanelListsTheFeaturesAndAnUnpaidPurchaseLeavesTheAppFree() {
        // The recorder entry point brings up the upgrade panel, whose list holds one row per entry
        // of feature_list.
        activity.startRecorder(null);
        ListView features = activity.findViewById(R.id.list_features);
        String[] expected = activity.getResources().getStringArray(R.array.feature_list);
        assertEquals(expected.length, features.getCount());
        assertEquals(expected[0], features.getItemAtPosition(0));
        // The upgrade button, with no completed purchase, leaves the stored pro flag at 0 and
        // starts no screen.
        click(activity, R.id.upgradeButton);
        assertEquals(0, pref(R.string.pro_key));
        assertNull(next(activity));
        // Back hides the upgrade panel.
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(activity, R.id.layout_purchase));
    }

    @Test
    public void aCompletedPurchaseIsConsumedStoredAndOpensPremium() throws JSONException {
        // purchaseState 1 is a completed purchase. It stores 1 under the pro key, shows a toast
        // and opens PremiumActivity.
        buy(BillingClient.BillingResponseCode.OK, "{purchaseState: 1, purchaseToken: 'token'}");
        assertEquals(1, pref(R.string.pro_key));
        assertEquals("Activated Successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(PremiumActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void aPurchaseThatFailedIsPendingOrWasAcknowledgedUnlocksNothing() throws JSONException {
        // A non-OK response, purchaseState 2 (pending) and an already acknowledged purchase each
        // leave the flag at 0.
        buy(BillingClient.BillingResponseCode.USER_CANCELED, "{purchaseState: 1, purchaseToken: 'token'}");
        buy(BillingClient.BillingResponseCode.OK, "{purchaseState: 2, purchaseToken: 'token'}");
        buy(BillingClient.BillingResponseCode.OK, "{purchaseState: 1, purchaseToken: 'token', acknowledged: true}");
        assertEquals(0, pref(R.string.pro_key));
        assertNull(next(activity));
    }

    @Test
    public void aStoredUpgradeOpensPremiumOnTheNextStart() {
        // The flag is written before a new activity is built, so that activity reads it during
        // setup, and play then leads to PremiumActivity.
        putPref(R.string.pro_key, 1);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(restarted, R.id.button_play);
        assertEquals(PremiumActivity.class.getName(), next(restarted).getComponent().getClassName());
    }

    @Test
    public void helpShareRateAndUpgradeOpenTheirDialogAndPages() {
        assertHelpAndShare(activity);
        // Rate opens the app's own store page, while upgrade and more both open the pro package's
        // page.
        click(activity, R.id.button_rate);
        assertStorePage(activity, "com.mivivik.earmax");
        click(activity, R.id.button_upgrade);
        assertStorePage(activity, "com.mivivik.earmaxfxpro");
        click(activity, R.id.button_more);
        assertStorePage(activity, "com.mivivik.earmaxfxpro");
    }
}
