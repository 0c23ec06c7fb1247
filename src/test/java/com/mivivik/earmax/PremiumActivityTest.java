/*
 * Tests the premium screen under Robolectric against a real folder in external storage. It covers
 * the launch notice, the folder scan, when the rating prompt appears, equalizer presets and bars,
 * bass boost and echo cancellation, and volume. It also covers recording and naming, playback, the
 * recording and settings menus, the write-settings request for ringtones, and the help, share and
 * store buttons. Every test opens the screen through open(), which runs background tasks inline so
 * the scan has finished before any assertion. Recordings are empty files the tests create
 * themselves, and a small provider registered under the media store authority answers the screen's
 * inserts.
 */
package com.mivivik.earmax;

import static com.mivivik.earmax.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    /**
     * The folder the screen scans and records into, under the external storage directory.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "HearMax");
    /**
     * Set by open(); the audio-thread test uses it to pause, stop and destroy the screen.
     */
    private ActivityController<PremiumActivity> controller;

    /** Opens the screen as MainActivity's unlock does; the folder scan runs before the looper idles. */
    private PremiumActivity open() {
        // Running AsyncTasks on the calling thread makes the folder scan finish during setup, so
        // the lists are filled before any assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(PremiumActivity.class).setup();
        return controller.get();
    }

    /** What a real recorder, or an earlier session, leaves in the app's folder. */
    private File recording(String name) throws IOException {
        // mkdirs does nothing once the folder exists. createNewFile returning false, because the
        // name is taken, fails the test.
        folder.mkdirs();
        File file = new File(folder, name);
        assertTrue(file.createNewFile());
        return file;
    }

    private static List<String> rows(PremiumActivity activity, int list) {
        ListView view = activity.findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            Object item = view.getItemAtPosition(i);
            // Recording rows are plain names and settings rows are Settings objects, so this
            // helper reads either kind.
            rows.add(item instanceof String ? (String) item : ((com.mivivik.earmax.Settings) item).getName());
        }
        return rows;
    }

    /** Types into the field of the latest dialog's own view and presses one of its buttons. */
    private static void type(int field, String text, int button) {
        ((EditText) shadowOf(dialog()).getView().findViewById(field)).setText(text);
        // press also idles the looper, so whatever the button triggers has run before the test
        // goes on.
        press(button);
    }

    private static void playAndStop(PremiumActivity activity) {
        click(activity, R.id.button_play);
        click(activity, R.id.button_play);
    }

    private static int imageOf(PremiumActivity activity, int id) {
        // Compares which image resource a button currently shows.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Long-presses the first recording and picks an item of its menu. */
    private static void recordingMenu(PremiumActivity activity, int item) {
        tapPage(activity, 1);
        ListView list = activity.findViewById(R.id.list_recordings);
        // Opens the list's context menu, which Robolectric shows as a dialog whose items are
        // clicked by position: 0 renames, 1 deletes, 2 shares and 3 sets the ringtone.
        list.showContextMenuForChild(list.getChildAt(0));
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    /** Taps the first saved setting and picks an item of its popup. */
    private static void settingPopup(PremiumActivity activity, int item) {
        tapPage(activity, 2);
        ListView list = activity.findViewById(R.id.list_settings);
        list.performItemClick(list.getChildAt(0), 0, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not really shown, so its listener is called directly with the chosen menu
        // item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    @Test
    public void launchStoresProShowsTheHeadsetsNoticeAndEmptyLists() {
        PremiumActivity activity = open();
        // Opening the premium screen stores 1 under the pro key.
        assertEquals(1, pref(R.string.pro_key));
        // A notice about headsets shows at launch.
        assertTrue(dialog().isShowing());
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Headset"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.emptyview_recordings));
        assertEquals(View.VISIBLE, visibility(activity, R.id.emptyview_settings));
        // The rate button shows while no review is stored.
        assertEquals(View.VISIBLE, visibility(activity, R.id.rateButton));
    }

    @Test
    public void launchListsTheFolderRecordingsAndHidesRateOnceReviewed() throws IOException {
        // Only .mp3 files are listed, and their names appear without the extension.
        recording("talk.mp3");
        recording("notes.txt");
        // A stored review flag hides the rate button.
        putPref(R.string.review_key, 1);
        PremiumActivity activity = open();
        assertEquals(List.of("talk"), rows(activity, R.id.list_recordings));
        assertEquals(View.GONE, visibility(activity, R.id.emptyview_recordings));
        assertEquals(View.GONE, visibility(activity, R.id.rateButton));
    }

    @Test
    public void listeningAsksForARatingOnceAnInstanceButNotOnTheFirstStopEver() {
        PremiumActivity first = open();
        click(first, R.id.button_play);
        assertEquals("STOP", ((TextView) first.findViewById(R.id.button_play)).getText().toString());
        click(first, R.id.button_play);
        assertEquals("PLAY", ((TextView) first.findViewById(R.id.button_play)).getText().toString());
        // The latest dialog is still the headset notice, which has no rate button, so the first
        // stop ever opened no rating dialog.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.rateButton));
        // After that first session the stored day counter reads 2.
        assertEquals(2, pref(R.string.days_key));

        // A second instance's first stop shows the rating dialog. After Later, another stop on the
        // same instance creates no newer dialog.
        PremiumActivity later = open();
        playAndStop(later);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        rating.findViewById(R.id.laterButton).performClick();
        assertFalse(rating.isShowing());
        playAndStop(later);
        assertSame(rating, ShadowDialog.getLatestDialog());

        PremiumActivity third = open();
        playAndStop(third);
        // A third instance asks again, and its rate button opens the app's store page.
        ShadowDialog.getLatestDialog().findViewById(R.id.rateButton).performClick();
        assertStorePage(third, "com.mivivik.earmax");
    }

    @Test
    public void choosingAPresetMovesTheBarsAndDraggingABarSetsItsBand() {
        PremiumActivity activity = open();
        ((Spinner) activity.findViewById(R.id.spinner_preset)).setSelection(1);
        idle();
        for (short band = 0; band < 5; band++) {
            // Choosing preset 1 sets every bar to that preset's level plus 1500.
            assertEquals(ShadowDeviceEqualizer.LEVELS[1][band] + 1500, ((SeekBar) activity.findViewById(band)).getProgress());
        }
        VerticalSeekBar bar = activity.findViewById(2);
        // A touch a quarter of the way down bar 2 gives 3000 - 3000/4 = 2250, and the band level
        // is that minus 1500, which is 750.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, bar.getHeight() / 4f, 0));
        assertEquals(2250, bar.getProgress());
        assertEquals(750, ((Equalizer) field(activity, "equalizer")).getBandLevel((short) 2));
    }

    @Test
    public void bassBoostAndEchoCancellationToggleTheirEffects() {
        // Registering an echo canceller descriptor lets the screen create the echo cancellation
        // effect under Robolectric.
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_AEC.toString(),
                UUID.randomUUID().toString(), AudioEffect.EFFECT_PRE_PROCESSING, "echo canceller", "device"));
        PremiumActivity activity = open();
        click(activity, R.id.toggle_bb);
        LoudnessEnhancer enhancer = (LoudnessEnhancer) field(activity, "loudnessEnhancer");
        assertTrue(enhancer.getEnabled());
        // Bass boost is a LoudnessEnhancer with a 1000 mB target gain.
        assertEquals(1000f, enhancer.getTargetGain(), 0f);
        assertEquals("Bass Boost On.", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.toggle_bb);
        assertEquals("Bass Boost Off.", ShadowToast.getTextOfLatestToast());
        // The toast follows each press: the second press turns echo cancellation off and the third
        // turns it back on.
        click(activity, R.id.toggle_aec);
        click(activity, R.id.toggle_aec);
        assertEquals("Echo Cancellation Off.", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.toggle_aec);
        assertEquals("Echo Cancellation On.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeBarAndKeysSetTheMusicVolumeAndLeavingHalvesIt() throws InterruptedException {
        PremiumActivity activity = open();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = activity.findViewById(R.id.seekbar_volume);
        volume.setProgress(9);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // A volume key makes the bar follow the stream's current level, here 3.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(3, volume.getProgress());
        // Leaving the screen also sets the music volume to half its maximum, using integer
        // division; for example, 15 / 2 = 7.
        assertAudioThreadSleepsAndEndsWith(controller);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void recordingCountsItsTimeAndIsSavedUnderItsTitle() throws IOException {
        PremiumActivity activity = open();
        click(activity, R.id.button_record);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field(activity, "mediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        // The first recording goes to audio1.mp3 in the folder while its title is still unknown.
        assertEquals(new File(folder, "audio1.mp3").getPath(), recorder.getOutputPath());
        // Both record buttons, on the listen page and the recorder page, switch to the stop image.
        assertEquals(R.mipmap.ic_stop, imageOf(activity, R.id.button_record));
        assertEquals(R.mipmap.ic_stop, imageOf(activity, R.id.recorder_button_record));
        // Idling the looper for 3661 seconds runs the timer ticks, which show as 01:01:01: one
        // hour, one minute and one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3661));
        assertEquals("01:01:01", ((TextView) activity.findViewById(R.id.text_time)).getText().toString());

        // The shadow recorder writes no file, so the test creates the file a real recorder would
        // leave before stopping.
        recording("audio1.mp3");
        // Stopping from the recorder page's button resets the timer, restores the record image and
        // asks for a title.
        click(activity, R.id.recorder_button_record);
        assertEquals("00:00:00", ((TextView) activity.findViewById(R.id.text_time)).getText().toString());
        assertEquals(R.mipmap.ic_record, imageOf(activity, R.id.button_record));
        // Saving under a title renames audio1.mp3 to memo.mp3, and the list shows the new name.
        type(R.id.edit_title, "memo", DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(folder, "memo.mp3").exists());
        assertFalse(new File(folder, "audio1.mp3").exists());
        assertEquals(List.of("memo"), rows(activity, R.id.list_recordings));
    }

    @Test
    public void aRecordingWithoutATitleWarnsAndCancelDeletesIt() throws IOException {
        PremiumActivity activity = open();
        click(activity, R.id.button_record);
        File temp = recording("audio1.mp3");
        click(activity, R.id.button_record);
        // An empty title gives a warning and keeps the temporary file.
        type(R.id.edit_title, "", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter Recording Title!", ShadowToast.getTextOfLatestToast());
        assertTrue(temp.exists());
        // Record and stop again, then Cancel, and the temporary file is deleted.
        click(activity, R.id.button_record);
        click(activity, R.id.button_record);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(temp.exists());
    }

    @Test
    public void recordingWhereTheFolderCannotBeWrittenWarnsAndRecordsNothing() throws IOException {
        // A plain file takes the folder's name, so the folder cannot exist there. Recording then
        // shows an error toast, leaves no recorder and keeps the record image.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        PremiumActivity activity = open();
        click(activity, R.id.button_record);
        assertEquals("Error occurred, please try again!", ShadowToast.getTextOfLatestToast());
        assertNull(field(activity, "mediaRecorder"));
        assertEquals(R.mipmap.ic_record, imageOf(activity, R.id.button_record));
    }

    @Test
    public void aTapPlaysARecordingAndTheNextTapStopsIt() throws IOException {
        // talk.mp3 gets a 5000 ms media entry so the shadow player can play it, while zbroken.mp3
        // makes the shadow player throw IOException when it is given that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording("talk.mp3").getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(recording("zbroken.mp3").getPath()), new IOException());
        PremiumActivity activity = open();
        ListView list = activity.findViewById(R.id.list_recordings);
        // The index is looked up rather than assumed; with two rows, 1 - talk is the broken file.
        int talk = rows(activity, R.id.list_recordings).indexOf("talk");
        list.performItemClick(null, talk, talk);
        MediaPlayer player = (MediaPlayer) field(activity, "mediaPlayer");
        assertTrue(player.isPlaying());
        // Tapping the row that is already playing stops it.
        list.performItemClick(null, talk, talk);
        assertFalse(player.isPlaying());
        list.performItemClick(null, 1 - talk, 1 - talk);
        // A file that fails to load shows the error toast.
        assertEquals("Error occurred, please try again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRecordingMenuRenamesAndWarnsOnAnEmptyTitle() throws IOException {
        recording("talk.mp3");
        PremiumActivity activity = open();
        recordingMenu(activity, 0);
        // An empty title gives a warning and leaves the rename dialog open for another try.
        type(R.id.titleInput, "", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter New Audio Title!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        // A real title renames the file and its row.
        type(R.id.titleInput, "lecture", DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(folder, "lecture.mp3").exists());
        assertEquals(List.of("lecture"), rows(activity, R.id.list_recordings));
    }

    /** The host's part: a media store that takes a file's path, as devices before Android 10 do. */
    public static class MediaStoreHost extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns no cursor, so any lookup through this provider finds nothing.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Each insert answers with row id 7 appended to the given uri; the ringtone tests look for
         * that 7 at the end of the stored ringtone setting.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 7); }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void theRecordingMenuDeletesAfterConfirmingSharesAndSetsTheRingtone() throws IOException {
        File talk = recording("talk.mp3");
        // The file gets content so the shared stream can be read back and compared.
        Files.write(talk.toPath(), "talk".getBytes());
        // Registers the provider under the media store authority so the screen's inserts reach it.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        PremiumActivity activity = open();
        recordingMenu(activity, 2);
        // Sharing goes through a chooser whose inner intent carries the recording as an audio
        // stream.
        Intent shared = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", shared.getType());
        try (InputStream stream = activity.getContentResolver().openInputStream(shared.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals("talk", new String(stream.readAllBytes()));
        }
        // Setting the ringtone stores the uri returned by the provider's insert.
        recordingMenu(activity, 3);
        assertEquals("Set as ringtone successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE).endsWith("/7"));
        // Delete asks for confirmation first; confirming removes the file and its row.
        recordingMenu(activity, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(talk.exists());
        assertEquals(List.of(), rows(activity, R.id.list_recordings));
    }

    private static void writeSettings(Activity activity, int mode) {
        // Sets the write-settings app op for this app, which decides whether the screen may change
        // the ringtone.
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void aRingtoneWithoutWriteSettingsAsksForItAgainUntilAllowed() throws IOException {
        recording("talk.mp3");
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        PremiumActivity activity = open();
        // Write settings is refused before the ringtone is requested.
        writeSettings(activity, AppOpsManager.MODE_IGNORED);
        recordingMenu(activity, 3);
        // The first result comes back still refused, so the screen asks again; the second comes
        // back allowed and the ringtone is set. Both results use RESULT_CANCELED, so the outcome
        // follows the app op's mode rather than the result code.
        for (int mode : new int[] {AppOpsManager.MODE_IGNORED, AppOpsManager.MODE_ALLOWED}) {
            ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.getAction());
            assertEquals("package:com.mivivik.earmax", asked.intent.getDataString());
            writeSettings(activity, mode);
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        }
        assertEquals("Set as ringtone successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE).endsWith("/7"));
        // Once allowed, no third request is made.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void deleteAllEmptiesTheFolderAfterConfirming() throws IOException {
        File one = recording("one.mp3");
        File two = recording("two.mp3");
        PremiumActivity activity = open();
        // Delete all asks for confirmation, then removes every recording, empties the list and
        // shows a toast.
        activity.onDeleteAll(null);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(one.exists() || two.exists());
        assertEquals(List.of(), rows(activity, R.id.list_recordings));
        assertEquals(activity.getString(R.string.recordings_deleted_successfully_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedSettingsAreListedAndLoadBringsThemBack() {
        PremiumActivity activity = open();
        Spinner presets = activity.findViewById(R.id.spinner_preset);
        SeekBar volume = activity.findViewById(R.id.seekbar_volume);
        SeekBar bar = activity.findViewById(4);
        // The save takes preset 1, volume 8 and band 4's bar at 100.
        presets.setSelection(1);
        idle();
        volume.setProgress(8);
        bar.setProgress(100);
        activity.onSaveSettings(null);
        type(R.id.edit_title, "Evening", DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Evening"), rows(activity, R.id.list_settings));
        // All three values change before the load, so the load must restore each one.
        presets.setSelection(2);
        idle();
        volume.setProgress(2);
        bar.setProgress(2900);
        settingPopup(activity, R.id.load);
        assertEquals(1, presets.getSelectedItemPosition());
        assertEquals(8, volume.getProgress());
        assertEquals(100, bar.getProgress());
        // The restored bar of 100 sets band 4's level to 100 - 1500 = -1400.
        assertEquals(100 - 1500, ((Equalizer) field(activity, "equalizer")).getBandLevel((short) 4));
        assertEquals("Settings loaded successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedSettingsNeedANameAndAreDeletedByNameOrAllAtOnce() {
        PremiumActivity activity = open();
        activity.onSaveSettings(null);
        // An empty name gives a warning and saves nothing.
        type(R.id.edit_title, "", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter Settings name!", ShadowToast.getTextOfLatestToast());
        // Two saves share a name. Deleting the first row removes both Quiet entries, so deletion
        // matches by name.
        for (String name : new String[] {"Quiet", "Quiet", "Loud"}) {
            activity.onSaveSettings(null);
            type(R.id.edit_title, name, DialogInterface.BUTTON_POSITIVE);
        }
        settingPopup(activity, R.id.delete);
        assertEquals(List.of("Loud"), rows(activity, R.id.list_settings));
        // Delete all asks first, and once the list is empty its empty view shows again.
        settingPopup(activity, R.id.delete_all);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(), rows(activity, R.id.list_settings));
        assertEquals(View.VISIBLE, visibility(activity, R.id.emptyview_settings));
    }

    @Test
    public void helpShareRateAndMoreOpenTheirDialogAndPages() {
        PremiumActivity activity = open();
        assertHelpAndShare(activity);
        click(activity, R.id.button_rate);
        assertStorePage(activity, "com.mivivik.earmax");
        // The premium screen's own rate button also opens the app's store page, while more opens a
        // different package's page.
        click(activity, R.id.rateButton);
        assertStorePage(activity, "com.mivivik.earmax");
        click(activity, R.id.button_more);
        assertStorePage(activity, "com.mivivik.spellingbee");
    }

    @Test
    public void bottomNavigationShowsOnePageAtATime() {
        PremiumActivity activity = open();
        assertEachPageShowsAlone(activity);
    }
}
