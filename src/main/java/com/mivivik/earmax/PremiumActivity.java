/*
 * Runs a live microphone-to-speaker amplifier screen with equalizer, loudness and echo controls,
 * plus a file recorder, a list of saved recordings and a list of saved equalizer settings.
 * onCreate builds the views and then the AudioRecord and AudioTrack pair. The visualizer,
 * equalizer and loudness enhancer attach to the track's audio session, and one background thread
 * copies microphone samples to the track while the volatile isRecording flag is set. Recordings
 * are .mp3-named files in a HearMax folder on external storage; RecordingsTask lists them into an
 * adapter that shares its list with the recordings field, so a context-menu position indexes both.
 * Settings rows go through SettingDbHelper's settings table and are listed again by loadSettings
 * after each change. Equalizer bars use their band index as view id, which is how presets, saving
 * and loading find them.
 */
package com.mivivik.earmax;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.NoiseSuppressor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.appcoins.migrator.BillingUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PremiumActivity extends Activity {

    /**
     * Microphone source at 44100 Hz, mono, 16-bit. It is created in initRecordAndTrack, read by
     * the pass-through thread, and released and set to null in onDestroy.
     */
    private AudioRecord audioRecord;

    /**
     * Streaming output for the pass-through. Its audio session id is the one the visualizer,
     * equalizer and loudness enhancer attach to, so it has to exist before any of them is created.
     */
    private AudioTrack audioTrack;

    /**
     * Waveform view that the visualizer's capture callback feeds.
     */
    private VisualizerView visualizerView;

    private AudioManager audioManager;

    /**
     * startRecorder treats null as idle and non-null as recording in progress, so one button can
     * both start and stop.
     */
    private MediaRecorder mediaRecorder;

    /**
     * Player for the last tapped recording. Each new play releases and replaces it, and onDestroy
     * releases it.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Ticks once per second to drive the elapsed-time label while a file recording runs.
     */
    private CountDownTimer recordTimer;

    /**
     * Recording titles without their extension. RecordingsTask assigns it, and the adapter built
     * over it changes this same list on add and remove.
     */
    private ArrayList<String> recordings;

    private ArrayAdapter<String> recordingAdapter;

    /**
     * Shared between the UI thread and the pass-through thread. It is volatile so the thread's
     * loop sees each start and stop made on the UI thread.
     */
    private volatile boolean isRecording = false;

    private Visualizer visualizer;

    /**
     * Elapsed-time counters for the recording label. The timer advances them and stopping a
     * recording resets them.
     */
    private int hours = 0;
    private int minutes = 0;
    private int seconds = 0;

    /**
     * Attached to the track session. The bars that equalizeSound builds mirror its band levels.
     */
    private Equalizer equalizer;

    /**
     * Null means the boost is off. onLoudnessEnhancement creates it to turn the boost on and
     * releases it to turn it off.
     */
    private LoudnessEnhancer loudnessEnhancer;

    /**
     * Created on the first echo toggle, then switched on and off in place. It is cleared if a call
     * on it throws.
     */
    private AcousticEchoCanceler acousticEchoCanceler;

    /**
     * Index of the preset last chosen in the spinner or loaded from a setting. saveSettings stores
     * it.
     */
    private int preset = 0;

    /**
     * Stored with each saved setting; only applySettings assigns it, from the loaded row.
     */
    private int bass_boost = 0;

    /**
     * Limits requestReview to one pass per activity instance. onCreate also sets it when the
     * stored review flag is already 1, which skips the prompt entirely.
     */
    private boolean hasRequestedReview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before content is set, so these window calls
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        // Writes the pro flag as 1 into default preferences each time this screen is created.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(getString(R.string.pro_key), 1).apply();
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Normal (non-call) mode is set before any audio objects are built.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        // initViews reads audioManager for the volume bar, so audioManager is fetched first.
        // initVisualizer and initEqualizer read audioTrack's session, so they follow initAudio; a
        // failure in either is swallowed and leaves its field null.
        initViews();
        initTypefaces();
        initAudio();
        initVisualizer();
        initEqualizer();
        // The folder is ensured before the first listing; RecordingsTask also ensures it in
        // onPreExecute.
        configureStorageFolder();
        new RecordingsTask().execute();
        loadSettings();
        // This notice dialog is shown on every creation of the screen.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle("Bluetooth Headsets");
        // Setting Dialog Message
        alertDialog.setMessage("If you encounter any issues with your Headset, restart your phone or contact us.");
        // Setting Positive Button
        alertDialog.setPositiveButton("OK", ((dialog, which) -> dialog.dismiss()));
        //Showing Alert Dialog
        alertDialog.show();
        // A stored review flag of 1 hides the rate button and blocks the review prompt for this
        // instance.
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.review_key), 0) == 1) {
            findViewById(R.id.rateButton).setVisibility(View.GONE);
            hasRequestedReview = true;
        }
    }

    /**
     * Creates the pair, then starts the pass-through thread. initRecordAndTrack swallows its own
     * failures, so the thread starts even without a working pair. In that case startRecordAndPlay
     * throws before isRecording is set, and the loop keeps sleeping.
     */
    private void initAudio() {
        try {
            initRecordAndTrack();
            new Thread() {
                public void run() {
                    recordAndPlay();
                }
            }.start();
        } catch (Exception e) {

        }
    }

    private void initRecordAndTrack() {
        try {
        // Both buffers use the smallest size the platform reports for 44100 Hz mono 16-bit.
        int recordBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
        // Noise suppression and echo cancellation are attached to the recording session when the
        // device offers them. These instances are not kept in fields, so the echo toggle later
        // creates its own.
        if (NoiseSuppressor.isAvailable()) { NoiseSuppressor.create(audioRecord.getAudioSessionId()).setEnabled(true); }
        if (AcousticEchoCanceler.isAvailable()) { AcousticEchoCanceler.create(audioRecord.getAudioSessionId()).setEnabled(true); }
        int trackBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // STREAM_MUSIC ties the output to the media volume that the volume bar and the hardware
        // keys control.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, trackBufferSize, AudioTrack.MODE_STREAM);
    } catch (Exception e) {

    }
    }

    private void initVisualizer() {
        visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
        try {
            // Attaches to the track's session, so it captures the amplified output and not the raw
            // input.
            visualizer = new Visualizer(audioTrack.getAudioSessionId());
            // Uses the largest capture size in the supported range.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // The two booleans ask only for waveform data, at half the maximum capture rate; the
            // FFT callback is left empty.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) { visualizerView.updateVisualizer(bytes); }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) { }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            // Stays off until startRecordAndPlay enables it.
            visualizer.setEnabled(false);
        } catch (Exception e) {

        }
    }

    private void initEqualizer() {
        try {
        // Priority 0 on the track's session.
        equalizer = new Equalizer(0, audioTrack.getAudioSessionId());
        equalizer.setEnabled(true);
        // The adapter is built over this list before the list is filled. Because the adapter keeps
        // the list, the preset names added below still appear.
        ArrayList<String> presetNames = new ArrayList<>();
        // Dropdown rows and the closed spinner both go through getDropDownView, so they share one
        // style. A typeface is loaded from assets on every call.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, presetNames) {
            @Override
            public View getDropDownView (int position, View view, ViewGroup parent) {
                View itemView = super.getDropDownView(position, view, parent);
                ((TextView) itemView).setTextAppearance(PremiumActivity.this, android.R.style.TextAppearance_Medium);
                ((TextView) itemView).setTypeface(Typeface.createFromAsset(getAssets(), "tw_cen_classified_mt_bold.ttf"));
                ((TextView) itemView).setTextColor(getResources().getColor(R.color.material_blue_grey_950));
                ((TextView) itemView).setAllCaps(true);
                ((TextView) itemView).setTextSize(22);
                return itemView;
            }

            @Override
            public View getView (int position, View view, ViewGroup parent) {
                // Builds the selected item through the dropdown view as well, so it matches the
                // open list.
                View itemView = super.getDropDownView(position, view, parent);
                ((TextView) itemView).setTextAppearance(PremiumActivity.this, android.R.style.TextAppearance_Medium);
                ((TextView) itemView).setTypeface(Typeface.createFromAsset(getAssets(), "tw_cen_classified_mt_bold.ttf"));
                ((TextView) itemView).setTextColor(getResources().getColor(R.color.material_blue_grey_950));
                ((TextView) itemView).setAllCaps(true);
                ((TextView) itemView).setTextSize(22);
                return itemView;
            }
        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner spinner = ((Spinner) findViewById(R.id.spinner_preset));
        // One spinner entry per preset the equalizer reports, in preset-index order, so a spinner
        // position equals a preset index.
        for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {

            presetNames.add(equalizer.getPresetName(i));

        }
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Event listener for equalizer presets
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Applies the preset, then sets each band bar from the resulting level with
                // progress = level - minimum. For example, a range of -1500 to 1500 and a level of
                // 300 gives progress 1800. Each setProgress also fires that bar's own listener,
                // which writes the same level back.
                equalizer.usePreset((short) pos);
                final short minEqualizer = equalizer.getBandLevelRange()[0];
                for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                    ((SeekBar) findViewById(i)).setProgress(equalizer.getBandLevel(i) -
                            minEqualizer);
                }
                // Kept so that saveSettings stores this preset index.
                preset = pos;
            }

            public void onNothingSelected(AdapterView<?> arg0) { }

        });
        // Builds one bar per band after the spinner is wired.
        equalizeSound();

    } catch (Exception e) {
    }
    }

    /**
     * Opens the store page for this app's own package.
     */
    public void onRate (View view) {
        launchPlaystore(getPackageName());
    }

    /**
     * Opens the store page for another app by its package id.
     */
    public void onMore (View view) {
        launchPlaystore("com.mivivik.spellingbee");
    }

    public void onShare (View view) {
        // Plain-text share of a fixed description and store link, shown through a chooser.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "HearMax amplifies the sound coming through your phone's microphone so that you can listen to sound from your TV, Radio, conversations, etc. while you relax or work." +
                "\n\nDownload on Playstore: http://play.google.com/store/apps/details?id=com.mivivik.hearmax");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "HearMax");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_label)));
    }

    /**
     * Shows the guide text from resources in a dialog with one dismiss button.
     */
    public void onHelp (View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle(getString(R.string.guide_title));
        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.guide_text));
        // Setting Positive Button
        alertDialog.setPositiveButton(getString(R.string.ok_label), ((dialog, which) -> dialog.dismiss()));
        //Showing Alert Dialog
        alertDialog.show();
    }

    private void initViews() {
        // Failures inside this block are swallowed, but the context-menu registration and
        // navigation wiring below still run.
        try {
            ((ListView) findViewById(R.id.list_recordings)).setEmptyView(findViewById(R.id.emptyview_recordings));
            ((ListView) findViewById(R.id.list_settings)).setEmptyView(findViewById(R.id.emptyview_settings));
            ((ToggleButton) findViewById(R.id.toggle_bb)).setOnCheckedChangeListener((view, isChecked) -> onLoudnessEnhancement());
            ((ToggleButton) findViewById(R.id.toggle_aec)).setOnCheckedChangeListener((view, isChecked) -> onAcousticEchoCancellation());
            ((SeekBar) findViewById(R.id.seekbar_volume)).setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_purple));
            ((SeekBar) findViewById(R.id.seekbar_volume)).setThumb(getResources().getDrawable(R.drawable.selector_purple));
            ((SeekBar) findViewById(R.id.seekbar_volume)).setBackgroundDrawable(getResources().getDrawable(R.drawable.ronasoft_background));
            ((SeekBar) findViewById(R.id.seekbar_volume)).setBackgroundColor(getResources().getColor(R.color.material_blue_grey_950));
            ((SeekBar) findViewById(R.id.seekbar_volume)).setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            ((SeekBar) findViewById(R.id.seekbar_volume)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0); }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
            ((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3);
        } catch (Exception e) {

        }
        // A long press on a recording opens menu_recordings, and onContextItemSelected handles the
        // choice.
        registerForContextMenu(findViewById(R.id.list_recordings));
        ((BottomNavigationView) findViewById(R.id.navBar)).setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.amplifier:
                        findViewById(R.id.layout_listen).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_recorder).setVisibility(View.GONE);
                        findViewById(R.id.layout_upgrade).setVisibility(View.GONE);
                        findViewById(R.id.layout_settings).setVisibility(View.GONE);
                        break;
                    case R.id.record:
                        findViewById(R.id.layout_listen).setVisibility(View.GONE);
                        findViewById(R.id.layout_recorder).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_upgrade).setVisibility(View.GONE);
                        findViewById(R.id.layout_settings).setVisibility(View.GONE);
                        break;
                    case R.id.settings:
                        findViewById(R.id.layout_listen).setVisibility(View.GONE);
                        findViewById(R.id.layout_recorder).setVisibility(View.GONE);
                        findViewById(R.id.layout_upgrade).setVisibility(View.GONE);
                        findViewById(R.id.layout_settings).setVisibility(View.VISIBLE);
                        break;
                    default:
                        findViewById(R.id.layout_listen).setVisibility(View.GONE);
                        findViewById(R.id.layout_recorder).setVisibility(View.GONE);
                        findViewById(R.id.layout_upgrade).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_settings).setVisibility(View.GONE);
                        break;
                }
                // Returning true marks the tapped item as selected.
                return true;
            }
        });
    }

    private void initTypefaces() {
        // Each typeface is loaded once here and shared by the views that use it.
        Typeface bitsumishi = Typeface.createFromAsset(getAssets(), "bitsumishi.ttf");
        ((TextView) findViewById(R.id.volumeHeader)).setTypeface(bitsumishi);
        ((ToggleButton) findViewById(R.id.toggle_aec)).setTypeface(bitsumishi);
        ((ToggleButton) findViewById(R.id.toggle_bb)).setTypeface(bitsumishi);
        ((TextView) findViewById(R.id.text_settings)).setTypeface(bitsumishi);
        ((TextView) findViewById(R.id.volumeHeader)).setTypeface(bitsumishi);
        Typeface interSemibold = Typeface.createFromAsset(getAssets(), "inter_semibold.ttf");
        ((Button) findViewById(R.id.button_rate)).setTypeface(interSemibold);
        ((Button) findViewById(R.id.button_help)).setTypeface(interSemibold);
        ((Button) findViewById(R.id.button_share)).setTypeface(interSemibold);
        ((Button) findViewById(R.id.button_more)).setTypeface(interSemibold);
        ((TextView) findViewById(R.id.text_preset)).setTypeface(interSemibold);
        ((TextView) findViewById(R.id.emptyview_recordings)).setTypeface(interSemibold);
        ((TextView) findViewById(R.id.emptyview_settings)).setTypeface(interSemibold);
        Typeface metropolisMedium = Typeface.createFromAsset(getAssets(), "metropolis_medium.ttf");
        ((Button) findViewById(R.id.button_play)).setTypeface(metropolisMedium);
    }

    /**
     * One button both starts and stops a file recording, chosen by whether mediaRecorder is null.
     */
    public void startRecorder(View view) {
        // The pass-through is stopped first, since both would read the microphone.
        if (isRecording) {
            stopRecordAndPlay();
        }
        // Stops playback of a saved recording before recording starts.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaRecorder == null) {
            // Tries a full configuration with bit rate and sample rate. If any of these calls
            // throws, the catch starts over with a fresh recorder set up with only source, format,
            // encoder and output.
            try {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setAudioEncodingBitRate(128000);
                mediaRecorder.setAudioSamplingRate(44100);
                // Always writes to a temporary audio1.mp3 in the storage folder; the save dialog
                // renames it later.
                mediaRecorder.setOutputFile(getStorageFolder().getAbsolutePath() + "/audio1.mp3");
            } catch (Exception e) {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setOutputFile(getStorageFolder().getAbsolutePath() + "/audio1.mp3");
            }
            try {
                // If prepare fails, the recorder is released and cleared, so the next tap starts
                // again from scratch.
                mediaRecorder.prepare();
            } catch (Exception e) {
                mediaRecorder.release();
                mediaRecorder = null;
                Toast.makeText(this, "Error occurred, please try again!", Toast.LENGTH_LONG).show();
                return;
            }
            mediaRecorder.start();
            // A countdown long enough to span any recording, ticking every second; onFinish does
            // nothing.
            recordTimer = new CountDownTimer(1000000000, 1000) {
                public void onTick(long millisUntilFinished) {

                    // Each part is padded to two digits: hours 1, minutes 5 and seconds 9 show as
                    // 01:05:09.
                    String secondString = String.valueOf(seconds);
                    String minuteString = String.valueOf(minutes);
                    String hourString = String.valueOf(hours);

                    if (hours < 10) {
                        hourString = "0"+hours;
                    }

                    if (minutes < 10) {
                        minuteString = "0"+minutes;
                    }

                    if (seconds < 10) {
                        secondString = "0"+seconds;
                    }

                    ((TextView) findViewById(R.id.text_time)).setText(hourString+":"+minuteString+":"+secondString);

                    // The first tick comes at the start, so the time is counted on after it is shown.
                    seconds++;

                    // Seconds roll into minutes at 60, and minutes into hours at 60. Hours have no
                    // cap, and from 100 on they show three digits.
                    if (seconds == 60) {
                        minutes++;
                        seconds = 0;
                    }

                    if (minutes == 60) {
                        hours++;
                        minutes = 0;
                    }
                }

                public void onFinish() {

                }
            };
            recordTimer.start();
            ((ImageButton) findViewById(R.id.recorder_button_record)).setImageResource(R.mipmap.ic_stop);
            ((ImageButton) findViewById(R.id.button_record)).setImageResource(R.mipmap.ic_stop);
            Toast.makeText(this, "Recording audio...", Toast.LENGTH_LONG).show();
        } else {
            // Stopping finalizes the temporary file. The timer and counters are reset so the next
            // recording starts from 00:00:00.
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            if (recordTimer != null) {
                recordTimer.cancel();
                recordTimer = null;
                hours = 0;
                minutes = 0;
                seconds = 0;
            }
            ((TextView) findViewById(R.id.text_time)).setText("00:00:00");
            ((ImageButton) findViewById(R.id.recorder_button_record)).setImageResource(R.mipmap.ic_record);
            ((ImageButton) findViewById(R.id.button_record)).setImageResource(R.mipmap.ic_record);
            // The save dialog asks for a title that becomes the file name.
            View dialogView = LayoutInflater.from(this).inflate(R.layout.item_save, null, false);
            ((EditText) dialogView.findViewById(R.id.edit_title)).setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));
            ((EditText) dialogView.findViewById(R.id.edit_title)).setHint("Enter Audio Title...");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            alertDialog.setView(dialogView);
            // Builder buttons close the dialog after the click. With an empty title the toast
            // shows, the dialog closes, and the temporary file keeps its temporary name.
            alertDialog.setPositiveButton("SAVE", (dialog, which) -> {
                if (TextUtils.isEmpty((((EditText) dialogView.findViewById(R.id.edit_title))).getText().toString())) {
                    Toast.makeText(getApplicationContext(), "Enter Recording Title!", Toast.LENGTH_LONG).show();
                    dialogView.findViewById(R.id.edit_title).requestFocus();
                } else {
                    // Renames audio1.mp3 to the title plus .mp3. On success the title is added to
                    // the list at once, and the folder is listed again in either case.
                    if (new File(getStorageFolder(), "/audio1.mp3").
                            renameTo(new File(getStorageFolder(), "/" + (((EditText) dialogView.findViewById(R.id.edit_title))).getText().toString() + ".mp3"))) {
                        recordingAdapter.add((((EditText) dialogView.findViewById(R.id.edit_title))).getText().toString());
                        Toast.makeText(getApplicationContext(), "Recording saved successfully.", Toast.LENGTH_LONG).show();
                    }
                    new RecordingsTask().execute();
                    dialog.dismiss();
                }
            });
            // Cancel deletes the temporary file, discarding the recording.
            alertDialog.setNegativeButton(getString(R.string.cancel_label), (dialog, which) -> {
                File audioFile = new File(getStorageFolder(), "/audio1.mp3");
                if (audioFile.exists()) { audioFile.delete(); }
                dialog.dismiss();
            });
            // Not cancelable, so a back press or an outside tap cannot close it without a choice.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    private File getStorageFolder() {
        // Built fresh on each call as the external storage root plus HearMax; callers append file
        // names to it.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/HearMax");
    }

    public void configureStorageFolder() {
        try {
            // mkdirs also creates any missing parent folders.
            if (!getStorageFolder().exists()) { getStorageFolder().mkdirs(); }
        } catch (Exception e) {

        }
    }

    /**
     * Lists the titles of .mp3 files in the folder. If the folder is missing or unreadable,
     * listFiles returns null, the loop throws, and the catch returns an empty list.
     */
    private ArrayList<String> getRecordings (File folder) {
        ArrayList<String> recordings = new ArrayList<>();
        try {
            for (File audio : folder.listFiles()) {
                if (audio.getName().endsWith(".mp3")) {
                    // replace removes every occurrence, not only the suffix. A file named
                    // a.mp3b.mp3 is listed as ab, so playing it looks for ab.mp3.
                    recordings.add(audio.getName().replace(".mp3", ""));
                }
            }
        } catch (Exception e) {

        }
        return recordings;
    }

    /**
     * Lists the folder off the UI thread, then installs a new adapter and the tap-to-play handler
     * on the UI thread.
     */
    class RecordingsTask extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background listing.
            configureStorageFolder();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            // Assigns the shared field from the background thread; the same list object goes to
            // onPostExecute.
            recordings = getRecordings(getStorageFolder());
            return recordings;
        }

        @Override
        protected void onPostExecute(ArrayList<String> recordings) {
            // Resource id 0 is passed because getView inflates item_recording itself. Each run
            // makes a new adapter over the same list object as recordings, so its add and remove
            // also change that field's list.
            recordingAdapter = new ArrayAdapter<String>(getApplicationContext(), 0, recordings) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        // The typeface is set only when a row is inflated; recycled rows keep it.
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_recording, parent, false);
                        ((TextView) convertView.findViewById(R.id.titleView)).setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));
                    }
                    // Recycled rows must show the title of their new position
                    ((TextView) convertView.findViewById(R.id.titleView)).setText(getItem(position));
                    return convertView;
                }

            };
            ((ListView) findViewById(R.id.list_recordings)).setAdapter(recordingAdapter);
            ((ListView) findViewById(R.id.list_recordings)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // A tap while anything is playing acts as stop, and the next tap plays the
                    // tapped item.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        return;
                    }
                    try {
                        // The previous player is released before a new one is made for the tapped
                        // title's file.
                        if (mediaPlayer != null) { mediaPlayer.release(); }
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(getStorageFolder()+"/"+adapterView.getItemAtPosition(position).toString()+".mp3");
                        // Synchronous prepare on the UI thread. Only IOException is caught here,
                        // which shows a toast and skips start.
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        Toast.makeText(getApplicationContext(), "Error occurred, please try again!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    mediaPlayer.start();
                }
            });
            super.onPostExecute(recordings);
        }
    }

    /**
     * Toggles the pass-through by the shared flag; exceptions are swallowed.
     */
    public void onListen (View view) {
        try {
        if (isRecording) { stopRecordAndPlay(); } else { startRecordAndPlay(); }
        } catch (Exception e) {

        }
    }

    /**
     * Starts input before output, then the effects, and sets the flag last, so the background loop
     * reads only once both are running. If any step throws, the flag and the button label stay as
     * they were.
     */
    private void startRecordAndPlay() {
        try {
            audioRecord.startRecording();
            audioTrack.play();
            visualizer.setEnabled(true);
            equalizer.setEnabled(true);
            isRecording = true;
            ((TextView) findViewById(R.id.button_play)).setText(getString(R.string.stop_label));
        } catch (Exception e) {

        }
    }

    /**
     * Pauses the track instead of stopping it, so startRecordAndPlay can resume it with play. The
     * flag is cleared after the hardware calls, and the review prompt follows a successful stop.
     */
    private void stopRecordAndPlay() {
        try {
            audioRecord.stop();
            audioTrack.pause();
            visualizer.setEnabled(false);
            equalizer.setEnabled(false);
            isRecording = false;
            ((TextView) findViewById(R.id.button_play)).setText(getString(R.string.play_label));
            requestReview();
        } catch (Exception e) {

        }
    }

    /**
     * Runs on the thread started in initAudio until the activity is destroyed or an exception ends
     * it. It reads and writes only while isRecording is true, and it writes exactly the count that
     * read returned; otherwise it sleeps between checks.
     */
    private void recordAndPlay() {
        try {
            // 1024 samples of 16-bit mono at 44100 Hz is about 23 ms of audio per read.
            short[] buffer = new short[1024];
            while (!isDestroyed()) {
                if (isRecording) {
                    int bufferReadResult = audioRecord.read(buffer, 0, buffer.length);
                    audioTrack.write(buffer, 0, bufferReadResult);
                } else {
                    // The 10 ms sleep keeps the idle loop from spinning.
                    Thread.sleep(10);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds one vertical bar and frequency label per equalizer band inside layout_equalizer.
     */
    private void equalizeSound() {
        try {
            final LinearLayout eqLayout = ((LinearLayout) findViewById(R.id.layout_equalizer));
            // Levels are in millibels. Each bar's range is max - min, so a -1500 to 1500 range
            // gives a bar from 0 to 3000.
            final short minEqualizer = equalizer.getBandLevelRange()[0];
            final short maxEqualizer = equalizer.getBandLevelRange()[1];
            for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                final short equalizerBandIndex = i;
                LinearLayout seekBarLayout = new LinearLayout(this);
                // Each band column takes an equal share of the row's width by weight 1.
                seekBarLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                seekBarLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                seekBarLayout.setOrientation(LinearLayout.VERTICAL);
                seekBarLayout.setWeightSum(10f);
                SeekBar seekBar = new VerticalSeekBar(this);
                // The band index becomes the view id. The preset listener, saveSettings,
                // deleteSettings and applySettings all find the bars by findViewById with that
                // index.
                seekBar.setId(i);
                seekBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ronasoft_background));
                seekBar.setBackgroundColor(getResources().getColor(R.color.material_blue_grey_950));
                seekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        0, 10));
                seekBar.setMax(maxEqualizer - minEqualizer);
                seekBar.setProgress(equalizer.getBandLevel(i) - minEqualizer);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Maps progress back to a level: progress 1800 with a minimum of -1500
                        // sets 300.
                        equalizer.setBandLevel(equalizerBandIndex, (short) (progress + minEqualizer));
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    public void onStopTrackingTouch(SeekBar seekBar) { }
                });
                // Colors by band index: indexes 0 to 4 and 6 each get their own color, and 5 or
                // any higher index falls to white.
                switch (i) {
                    case 0:
                        seekBar.setThumb(getResources().getDrawable(R.drawable.selector_red));
                        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_red));
                        break;
                    case 1:
                        seekBar.setThumb(getResources().getDrawable(R.drawable.selector_yellow));
                        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_yellow));
                        break;
                    case 2:
                        seekBar.setThumb(getResources().getDrawable(R.drawable.selector_blue));
                        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_blue));
                        break;
                    case 3:
                        seekBar.setThumb(getResources().getDrawable(R.drawable.selector_green));
                        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_accent));
                        break;
                    case 4:
                        seekBar.setThumb(getResources().getDrawable(R.drawable.selector_pink));
                        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_pink));
                        break;
                    case 6:
                        seekBar.setThumb(getResources().getDrawable(R.drawable.selector_purple));
                        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_purple));
                        break;
                    default:
                        seekBar.setThumb(getResources().getDrawable(R.drawable.selector_white));
                        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_white));
                        break;
                }
                TextView textView = new TextView(this);
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(0, 0, 0, 5);
                // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz.
                int frequencyHz = equalizer.getCenterFreq(equalizerBandIndex) / 1000;
                String frequencyHzText = "" + frequencyHz;
                // From 1000 Hz up, the label keeps the first two digits as d.dk: 3600 becomes
                // 3.6k, and 14000 becomes 1.4k, which the next check turns into 14k. Below 1000
                // the Hz value shows as it is, for example 230.
                if (frequencyHz >= 1000) {
                    frequencyHzText = String.valueOf(frequencyHz).substring(0, 1) + "." + String.valueOf(frequencyHz).substring(1, 2) + "k";
                }
                if (frequencyHzText.equals("1.4k")) {
                    frequencyHzText = "14k";
                }
                textView.setText(frequencyHzText);
                textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                textView.setTextColor(getResources().getColor(android.R.color.white));
                textView.setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));
                textView.setAllCaps(false);
                textView.setTextSize(21f);
                seekBarLayout.addView(seekBar);
                seekBarLayout.addView(textView);
                // Each column, bar above label, is appended to the row in band order.
                eqLayout.addView(seekBarLayout);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Toggles by whether the enhancer exists, not by the toggle's checked state. It needs API 19,
     * and on older versions a change does nothing.
     */
    private void onLoudnessEnhancement() {
        try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (loudnessEnhancer == null) {
                loudnessEnhancer = new LoudnessEnhancer(audioTrack.getAudioSessionId());
                loudnessEnhancer.setEnabled(true);
                // A target gain of 1000 millibels is 10 dB.
                loudnessEnhancer.setTargetGain(1000);
                Toast.makeText(this, "Bass Boost On.", Toast.LENGTH_LONG).show();
            } else {
                // The off path zeroes the gain, disables and releases the effect, then clears the
                // field so the next toggle creates a new one.
                loudnessEnhancer.setTargetGain(0);
                loudnessEnhancer.setEnabled(false);
                loudnessEnhancer.release();
                loudnessEnhancer = null;
                Toast.makeText(this, "Bass Boost Off.", Toast.LENGTH_LONG).show();
            }
        }
        } catch (Exception e) {
            // A failure leaves the field null, so the next toggle tries to create the effect
            // again.
            loudnessEnhancer = null;
        }
    }

    public void onAcousticEchoCancellation() {
        try {
            if (AcousticEchoCanceler.isAvailable()) {
                if (acousticEchoCanceler == null) {
                    // The first call creates and enables the effect without a toast. Later calls
                    // flip it and report the new state.
                    acousticEchoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
                    acousticEchoCanceler.setEnabled(true);
                } else {
                    if (acousticEchoCanceler.getEnabled()) {
                        acousticEchoCanceler.setEnabled(false);
                        Toast.makeText(getApplicationContext(), "Echo Cancellation Off.", Toast.LENGTH_LONG).show();
                    } else {
                        acousticEchoCanceler.setEnabled(true);
                        Toast.makeText(getApplicationContext(), "Echo Cancellation On.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
        // A failure clears the field, so the next toggle creates a fresh instance.
        acousticEchoCanceler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        ((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        ((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onResume();
        // Recordings and settings are listed again on each resume. On first launch this repeats
        // the listing done in onCreate.
        new RecordingsTask().execute();
        loadSettings();
    }

    /**
     * The back press is consumed with no action, so back does not leave this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        try {
            // A recording's player is released first. Only a running pass-through is stopped before
            // release. Release then frees all four native objects. An exception skips the remaining
            // steps, including the volume reset.
            if (mediaPlayer != null) { mediaPlayer.release(); }
            if (isRecording) { audioRecord.stop(); audioTrack.stop(); visualizer.setEnabled(false); equalizer.setEnabled(false); }
            audioRecord.release();
            audioTrack.release();
            visualizer.release();
            equalizer.release();
            audioRecord = null;
            audioTrack = null;
            visualizer = null;
            equalizer = null;
            // Sets media volume to half its maximum on the way out, for example 15 / 2 = 7.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    public void onSaveSettings (View view) {
        // The same save layout as the recorder, used here to ask for a settings name.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.item_save, null, false);
        ((EditText) dialogView.findViewById(R.id.edit_title)).setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        alertDialog.setView(dialogView);
        alertDialog.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With an empty name the toast shows, and the dialog still closes after the click.
                if (TextUtils.isEmpty((((EditText) dialogView.findViewById(R.id.edit_title))).getText().toString())) {
                    Toast.makeText(getApplicationContext(), "Enter Settings name!", Toast.LENGTH_LONG).show();
                    dialogView.findViewById(R.id.edit_title).requestFocus();
                } else {
                    saveSettings((((EditText) dialogView.findViewById(R.id.edit_title))).getText().toString());
                    dialog.dismiss();
                }
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel_label), (dialog, which) -> dialog.dismiss());
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Inserts one row holding the name, the current media volume, the preset index, the progress
     * of bars 0 to 4 and bass_boost. Names are not checked for duplicates here. An exception at
     * any step skips the insert and the toast, and the list is reloaded either way.
     */
    private void saveSettings (String name) {
        try {
            SQLiteDatabase database = new SettingDbHelper(this).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("volume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            values.put("preset", preset);
            // Bars are found by their band-index ids, and five are read whatever the band count.
            values.put("first_bar", ((SeekBar) findViewById(0)).getProgress());
            values.put("second_bar", ((SeekBar) findViewById(1)).getProgress());
            values.put("third_bar", ((SeekBar) findViewById(2)).getProgress());
            values.put("fourth_bar", ((SeekBar) findViewById(3)).getProgress());
            values.put("fifth_bar", ((SeekBar) findViewById(4)).getProgress());
            values.put("bass_boost", bass_boost);
            database.insert("settings", null, values);
            database.close();
            Toast.makeText(getApplicationContext(), "Settings saved successfully.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {

        }
        loadSettings();
    }

    /**
     * Rebuilds the list from the table and wires a popup for each row. position indexes the
     * settings field, which getSettings has just refilled with the adapter's rows.
     */
    final void loadSettings () {
        try {
            ((ListView) findViewById(R.id.list_settings)).setAdapter(new SettingAdapter(getApplicationContext(), getSettings()));
            ((ListView) findViewById(R.id.list_settings)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                    // The load item applies the row, delete removes rows with that row's name, and
                    // any other item asks to delete every setting.
                    PopupMenu popup = new PopupMenu(adapterView.getContext(), view);
                    popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu());
                    popup.setOnMenuItemClickListener(item -> {
                        if (item.getItemId() == R.id.load) {
                            try {
                                // Applied once at once, then once more after the spinner's report,
                                // as noted below.
                                applySettings(settings.get(position));
                                // The spinner reports the new preset later, by a posted message, and its
                                // listener resets the bars; applying again after that report keeps them.
                                findViewById(R.id.spinner_preset).post(() -> applySettings(settings.get(position)));
                            } catch (Exception e) {

                            }
                        } else if (item.getItemId() == R.id.delete) {
                            // Deletes every row sharing that name. deleteSettings already reloads,
                            // so this reload is a second one.
                            deleteSettings(settings.get(position));
                            loadSettings();
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PremiumActivity.this);
                            // Setting Dialog Message
                            alertDialog.setMessage("Delete all saved settings?");
                            // Setting Positive Button
                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The loop walks the list it started with. Each deleteSettings
                                    // reloads and assigns a new list to the field, which leaves
                                    // the iterated list unchanged.
                                    for (Settings setting : settings) {
                                        deleteSettings(setting);
                                    }
                                    loadSettings();
                                    dialog.dismiss();
                                }
                            });
                            // Setting Negative Button
                            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                        return true;
                    });
                    popup.show();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Rows from the last getSettings call, in table order; positions in the settings list index
     * it.
     */
    ArrayList<Settings> settings;

    private ArrayList<Settings> getSettings () {
        // Replaced with a fresh list on each call. On a failure it returns whatever was read
        // before it, which may be empty.
        settings = new ArrayList<>();
        try {
            SQLiteDatabase database = new SettingDbHelper(this).getReadableDatabase();
            Cursor cursor = database.query("settings", new String[] {"_id",
                            "name", "volume", "preset", "first_bar",
                            "second_bar", "third_bar", "fourth_bar", "fifth_bar",
                            "bass_boost"},
                    null, null, null, null, null);
            int name = cursor.getColumnIndex("name");
            int volume = cursor.getColumnIndex("volume");
            int preset = cursor.getColumnIndex("preset");
            int first = cursor.getColumnIndex("first_bar");
            int second = cursor.getColumnIndex("second_bar");
            int third = cursor.getColumnIndex("third_bar");
            int fourth = cursor.getColumnIndex("fourth_bar");
            int fifth = cursor.getColumnIndex("fifth_bar");
            int bass = cursor.getColumnIndex("bass_boost");
            while (cursor.moveToNext()) {
                // Bars and bass are read as shorts, and volume and preset as ints.
                this.settings.add(new Settings(cursor.getString(name), cursor.getInt(volume), cursor.getInt(preset),
                        cursor.getShort(first), cursor.getShort(second), cursor.getShort(third), cursor.getShort(fourth), cursor.getShort(fifth),
                        cursor.getShort(bass)));
            }
            cursor.close();
            database.close();
        } catch (Exception e) {

        }
        return settings;
    }

    /**
     * Deletes by name, so every saved row with the same name goes at once; a toast and a reload
     * follow.
     */
    final void deleteSettings (Settings settings) {
        try {
            SQLiteDatabase database = new SettingDbHelper(this).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name", settings.getName());
            values.put("volume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            values.put("preset", settings.getPreset());
            values.put("first_bar", ((SeekBar) findViewById(0)).getProgress());
            values.put("second_bar", ((SeekBar) findViewById(1)).getProgress());
            values.put("third_bar", ((SeekBar) findViewById(2)).getProgress());
            values.put("fourth_bar", ((SeekBar) findViewById(3)).getProgress());
            values.put("fifth_bar", ((SeekBar) findViewById(4)).getProgress());
            values.put("bass_boost", settings.getBass_boost());
            database.delete("settings", "name=?", new String[] {settings.getName()});
            database.close();
            Toast.makeText(getApplicationContext(), "Settings deleted successfully.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {

        }
        loadSettings();
    }

    final void applySettings (Settings settings) {
        try {
            // Sets the preset index, then selects it in the spinner without animation.
            preset = settings.getPreset();
            ((Spinner) findViewById(R.id.spinner_preset)).setSelection(settings.getPreset(), false);
            // Bars 0 to 4 take the stored progress; any band past the fifth is only refreshed.
            // Setting the volume bar then applies the stored volume through its listener.
            for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                if (i == 0) {
                    ((SeekBar) findViewById(i)).setProgress(settings.getFirst_bar());
                } else if (i == 1) {
                    ((SeekBar) findViewById(i)).setProgress(settings.getSecond_bar());
                } else if (i == 2) {
                    ((SeekBar) findViewById(i)).setProgress(settings.getThird_bar());
                } else if (i == 3) {
                    ((SeekBar) findViewById(i)).setProgress(settings.getFourth_bar());
                } else if (i == 4) {
                    ((SeekBar) findViewById(i)).setProgress(settings.getFifth_bar());
                }
                ((SeekBar) findViewById(i)).refreshDrawableState();
            }
            ((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(settings.getVolume());
            // A stored 1 flips the boost toggle, which runs onLoudnessEnhancement. That turns the
            // boost on only if it was off, and a stored 0 leaves the boost as it is.
            bass_boost = settings.getBass_boost();
            if (settings.getBass_boost() == 1) { ((ToggleButton) findViewById(R.id.toggle_bb)).toggle(); }
            Toast.makeText(getApplicationContext(), "Settings loaded successfully.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Menu for a long-pressed recording row, handled by onContextItemSelected.
        getMenuInflater().inflate(R.menu.menu_recordings, menu);
    }

    private Uri uri;

    private Uri newUri;

    private String path;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        // info.position indexes recordings, the list the adapter shares, so both stay aligned.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            switch (item.getItemId()) {
                case R.id.rename:
                    // The rename dialog keeps its builder so the empty-title case can show it
                    // again.
                    final View dialogView = getLayoutInflater().inflate(R.layout.item_rename, null, false);
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                    alertDialog.setView(dialogView);
                    ((EditText) dialogView.findViewById(R.id.titleInput)).setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));
                    alertDialog.setPositiveButton(getString(R.string.rename_label), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (((EditText) dialogView.findViewById(R.id.titleInput)).getText().toString().isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Enter New Audio Title!", Toast.LENGTH_LONG).show();
                                dialogView.findViewById(R.id.titleInput).requestFocus();
                                // With an empty title, the dialog is shown again from the same
                                // builder, once its view is taken out of the dismissed one.
                                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                alertDialog.show();
                            } else {
                                // The new name loses .mp3, .wav and the text 3gp anywhere in it,
                                // then gets .mp3 appended: song.wav becomes song.mp3, and
                                // my3gpclip becomes myclip.mp3.
                                if (new File(getStorageFolder(), "/"+recordings.get(info.position)+".mp3").
                                        renameTo(new File(getStorageFolder(), "/"+((EditText) dialogView.findViewById(R.id.titleInput)).getText().toString().replace(".mp3", "").replace(".wav", "")
                                                .replace("3gp", "")+".mp3"))) {
                                    // On success the old title is swapped for the new one at once,
                                    // and RecordingsTask then lists the folder again so the list
                                    // matches the files.
                                    recordingAdapter.remove(recordings.get(info.position));
                                    recordingAdapter.add(((EditText) dialogView.findViewById(R.id.titleInput)).getText().toString().replace(".mp3", ""));
                                    recordingAdapter.notifyDataSetChanged();
                                    new RecordingsTask().execute();
                                    Toast.makeText(getApplicationContext(), "Renamed successfully.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                    alertDialog.setNegativeButton(getString(R.string.cancel_label), (dialog, which) -> dialog.dismiss());
                    alertDialog.show();
                    break;
                case R.id.delete:
                    // Asks only when the list has items. The file is removed only if it exists and
                    // delete succeeds; otherwise nothing changes.
                    if (!recordingAdapter.isEmpty()) {
                        final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                        confirmDialog.setMessage(getString(R.string.delete_recording_message));
                        confirmDialog.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (new File(getStorageFolder().getAbsolutePath() + "/" + recordings.get(info.position) + ".mp3").exists()) {
                                    if (new File(getStorageFolder().getAbsolutePath() + "/" + recordings.get(info.position) + ".mp3").delete()) {
                                        recordingAdapter.remove(recordings.get(info.position));
                                        recordingAdapter.notifyDataSetChanged();
                                        new RecordingsTask().execute();
                                        Toast.makeText(getApplicationContext(), getString(R.string.recording_deleted_successfully_message), Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    }
                                }
                            }
                        });
                        confirmDialog.setNegativeButton(getString(R.string.cancel_label), (dialog, which) -> dialog.dismiss());
                        confirmDialog.show();
                    }
                    break;
                case R.id.share:
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("audio/*");
                    // Shares the file through the FileProvider authority made of the package name
                    // plus .fileprovider, and grants read access to the receiver.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(getStorageFolder().getAbsolutePath()+"/"+recordings.get(info.position)+".mp3")));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Share Audio"));
                    break;
                case R.id.set_as_ringtone:
                    // Builds a MediaStore entry flagged as a ringtone for the recording's file,
                    // with a fixed duration of 230.
                    String recordingName = recordings.get(info.position);
                    path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HearMax/" + recordingName + ".mp3";
                    ContentValues values = new ContentValues();

                    values.put(MediaStore.MediaColumns.DATA, new File(path).getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, recordingName);

                    values.put(MediaStore.MediaColumns.DATA, path);
                    values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.ARTIST, "You");
                    values.put(MediaStore.Audio.Media.DURATION, 230);
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                    try {
                        // Clears any earlier entry for this path under the uri kept from a
                        // previous attempt; a failure, such as when no earlier uri exists, is only
                        // printed.
                        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stores the content uri for the path's volume and inserts the new row; newUri
                    // is the row the ringtone is set to.
                    uri = MediaStore.Audio.Media.getContentUriForPath(path);
                    newUri = getContentResolver().insert(uri, values);
                    try {
                        // Writing the default ringtone needs write-settings access. On API 23 and
                        // later, if that access is missing, the system screen for granting it is
                        // opened for a result. uri, newUri and path stay set after a failure, and
                        // onActivityResult uses them again.
                        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE,
                                newUri);
                        Toast.makeText(getApplicationContext(), getString(R.string.ringtone_set_successfully_message), Toast.LENGTH_LONG).show();
                        uri = null;
                        newUri = null;
                    } catch (Exception e) {

                        // If the ringtone cannot be set, on API 23 and later the grant screen
                        // opens only when canWrite is false; below 23 the failure shows nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!android.provider.Settings.System.canWrite(this)) {
                                Intent intent = new Intent(
                                        android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 0);
                            }
                        }

                    }
                    break;
            }
        } catch (Exception e) {

        }
        // The item is always passed on to the superclass, and its result is returned.
        return super.onContextItemSelected(item);
    }

    /**
     * Asks before removing every recording file.
     */
    public void onDeleteAll (View view) {
        final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        confirmDialog.setMessage(getString(R.string.delete_all_recordings_message));
        confirmDialog.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAllRecordings();
                dialog.dismiss();
            }
        });
        confirmDialog.setNegativeButton(getString(R.string.cancel_label), (dialog, which) -> dialog.dismiss());
        confirmDialog.show();
    }

    /**
     * Deletes from the front. recordings.get(0) is the adapter's first item because both share one
     * list, and remove shrinks that list. With titles a, b, c it deletes a.mp3, b.mp3 and c.mp3 in
     * that order. The toast shows even when the loop stops early.
     */
    private void deleteAllRecordings () {
        try {
            while (!recordingAdapter.isEmpty()) {
                if (new File(getStorageFolder().getAbsolutePath() + "/" + recordings.get(0) + ".mp3").exists()) {
                    if (new File(getStorageFolder().getAbsolutePath() + "/" + recordings.get(0) + ".mp3").delete()) {
                        recordingAdapter.remove(recordings.get(0));
                        continue;
                    }
                }
                // Stop when the first file can't be deleted, otherwise this would loop forever
                break;
            }
            Toast.makeText(getApplicationContext(), getString(R.string.recordings_deleted_successfully_message), Toast.LENGTH_LONG).show();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With write-settings access (on API 23 and later the grant that canWrite reports), this
        // repeats the MediaStore cleanup and sets the ringtone from the stored newUri. Otherwise,
        // on API 23 and later, the grant screen is opened again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? android.provider.Settings.System.canWrite(this)
                : ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            try {
                // Uses the uri, newUri and path kept from the ringtone attempt in
                // onContextItemSelected.
                getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
                RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE,
                        newUri);
                Toast.makeText(getApplicationContext(), "Set as ringtone successfully.", Toast.LENGTH_LONG)
                        .show();
            } catch (Exception e) {

            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !android.provider.Settings.System.canWrite(this)) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Shows a toast, then opens the store details page for the given package id, limited to the
     * package that BillingUtils.getBillingServicePackageProxy returns.
     */
    private void launchPlaystore (String id) {
        Toast.makeText(getApplicationContext(), "Hold on a second...", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+id));
        intent.setPackage(BillingUtils.getBillingServicePackageProxy());
        startActivity(intent);
    }

    /**
     * Shows the rating dialog at most once per activity instance, and only when the stored days
     * value is above 1 and the review flag is still 0.
     */
    private void requestReview () {
        try {
            if (!hasRequestedReview) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                if (preferences.getInt(getString(R.string.days_key), 1) > 1 && preferences.getInt(getString(R.string.review_key), 0) == 0) {
                    final Dialog dialog = new Dialog(this);
                    View view = getLayoutInflater().inflate(R.layout.layout_rating, null);
                    ((TextView) view.findViewById(R.id.titleView)).setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));
                    ((TextView) view.findViewById(R.id.messageView)).setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));
                    ((Button) view.findViewById(R.id.rateButton)).setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));
                    ((Button) view.findViewById(R.id.laterButton)).setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));
                    // Rate closes the dialog and opens this app's store page; later only closes
                    // it.
                    view.findViewById(R.id.rateButton).setOnClickListener(v -> {
                        dialog.dismiss();
                        launchPlaystore(getPackageName());
                    });
                    view.findViewById(R.id.laterButton).setOnClickListener(v -> dialog.dismiss());
                    dialog.setContentView(view);
                    dialog.setCancelable(false);
                    dialog.show();
                }
                hasRequestedReview = true;
                // Days is set to 2 after the first check. With the default of 1, the first stop
                // ever shows nothing, and the first stop in a later instance can show the prompt
                // while the review flag is still 0.
                preferences.edit().putInt(getString(R.string.days_key), 2).apply();
            }
        } catch (Exception e) {

        }
    }
}
