/*
 * Runs a live microphone amplifier screen: a background thread copies 16-bit mono samples from an
 * AudioRecord into a streaming AudioTrack, while an Equalizer and a waveform Visualizer attach to
 * the track's audio session. onCreate must build the recorder and track in initAudio before
 * initVisualizer and initEqualizer run, because both read audioTrack's session id. The shared
 * isRecording flag gates the copy loop and is flipped only by the start and stop methods.
 * Premium-looking controls route through showUpgradeDialog, which reveals the purchase overlay, or
 * open PremiumActivity once isActivated is set. A purchase flows startInappBilling → billing flow
 * → onPurchasesUpdated → handlePurchase, whose consume callback stores pro_key = 1 for the next
 * onCreate to read.
 */
package com.mivivik.earmax;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.Equalizer;
import android.media.audiofx.NoiseSuppressor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appcoins.migrator.BillingUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements PurchasesUpdatedListener {

    private AudioTrack audioTrack;
    private AudioRecord audioRecord;
    private Visualizer visualizer;
    private AudioManager audioManager;
    private Equalizer equalizer;
    private VisualizerView visualizerView;

    /**
     * True once the pro purchase has been recorded, either read from pro_key at startup or set by
     * the consume callback. It turns activatePremium from a no-op into stopping audio and opening
     * PremiumActivity.
     */
    private boolean isActivated = false;
    /**
     * Written on the UI thread by the start and stop methods and read by the audio thread in
     * recordAndPlay, so volatile makes each change visible to the loop without locking.
     */
    private volatile boolean isRecording = false;
    /**
     * Set true only after SKU details load in querySkuDetails, so when startInappBilling sees
     * true, the map below has already been filled from a successful query.
     */
    private boolean isConnected = false;
    /**
     * Records that the user asked to buy while billing was not ready; querySkuDetails checks it to
     * resume the purchase flow as soon as details arrive. Nothing here resets it.
     */
    private boolean isPurchasing = false;

    private BillingClient billingClient;
    /**
     * Keyed by SKU id, filled in querySkuDetails and read for "premium_version" in
     * startInappBilling.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Any stored value other than 1, including the default 0 when the key was never written,
        // leaves the app unactivated.
        isActivated = PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.pro_key), 0) == 1;

        // This activity is the purchases listener, so completed or cancelled purchases come back
        // through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A successful setup does not set isConnected yet; that waits until
                // querySkuDetails has filled the SKU map.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                }
                else {
                    isConnected = false;
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // On a dropped connection, reconnects through setupInappBilling, whose listener
                // reacts to later drops the same way.
                isConnected = false;
                setupInappBilling();
            }
        });

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);

        // Order matters: initViews needs audioManager for the volume bar's range, initAudio
        // creates audioTrack, and initVisualizer and initEqualizer then read its session id; if
        // audio creation failed, those two throw inside their own try blocks and do nothing.
        initViews();
        initTypefaces();
        initAudio();
        initVisualizer();
        initEqualizer();
        initUpgradeLayout();
    }

    @Override
    public void onDestroy() {
        try {
            // Stops capture, playback and both effects only when a session is running, then
            // releases all four native objects.
            if (isRecording) {
                audioRecord.stop();
                audioTrack.stop();
                visualizer.setEnabled(false);
                equalizer.setEnabled(false);
            }
            audioRecord.release();
            audioTrack.release();
            visualizer.release();
            equalizer.release();

            // Fields are nulled after release so they are not reused; any exception in this block
            // is swallowed so the activity's teardown still reaches super.onDestroy.
            audioRecord = null;
            audioTrack = null;
            visualizer = null;
            equalizer = null;

        } catch (Exception e) {}

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Points the hardware volume keys at STREAM_MUSIC, the stream the amplifier's AudioTrack
        // plays on, each time the screen returns.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Keeps the volume bar in step with hardware keys. Here the level is read before super handles
     * the key, and onKeyUp reads it again afterwards; setProgress fires onProgressChanged, which
     * writes the same level back to the stream.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ((SeekBar) findViewById(R.id.seekbar_volume)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Back only hides the purchase overlay; super is not called, so the back key never finishes
     * this activity.
     */
    @Override
    public void onBackPressed() {
        findViewById(R.id.layout_purchase).setVisibility(View.GONE);
    }

    /**
     * Only purchases that are PURCHASED and not yet acknowledged get consumed; pending or already
     * acknowledged ones are ignored.
     */
    public void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // Consuming releases the item from the account, so activation is kept locally in
                // the pro_key preference rather than through ownership.
                ConsumeParams.Builder builderParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken());
                ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                        // A failed consume leaves both pro_key and isActivated untouched, so the
                        // user stays unactivated.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            return;
                        }
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                        editor.putInt(getString(R.string.pro_key), 1);
                        editor.apply();

                        Toast.makeText(getApplicationContext(),"Activated Successfully!",Toast.LENGTH_LONG).show();

                        // The flag is set before unlockPremium, so later calls to activatePremium
                        // also open PremiumActivity.
                        isActivated = true;
                        unlockPremium();
                    }
                };
                billingClient.consumeAsync(builderParams.build(), consumeListener);
            }
        }
    }

    /**
     * The echo-cancel toggle only prompts for the upgrade. A user check fires the listener, which
     * calls this method; setChecked(false) changes the state, so the listener fires once more, and
     * in that second pass setChecked(false) is no change, so the chain stops after two calls.
     */
    public void onAcousticEchoCancelation() {
        showUpgradeDialog();
        ((ToggleButton) findViewById(R.id.toggle_aec)).setChecked(false);
        activatePremium();
    }

    /**
     * Same prompt-and-reset pattern as onAcousticEchoCancelation, applied to the bass-boost
     * toggle, with the same two listener calls per user check.
     */
    public void onBassBoost() {
        showUpgradeDialog();
        ((ToggleButton) findViewById(R.id.toggle_bb)).setChecked(false);
        activatePremium();
    }

    /**
     * Shows the guide text in a dialog with a single OK button that only dismisses it.
     */
    public void onHelp(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        builder.setTitle(getString(R.string.guide_title));
        builder.setMessage(getString(R.string.guide_text));

        builder.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Non-OK codes, such as a user cancel, and null purchase lists are dropped without any
        // feedback.
        int responseCode = billingResult.getResponseCode();
        if (responseCode ==  BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    public void onRate(View view) {
        launchPlaystore(getPackageName());
    }

    /**
     * activatePremium runs first: when activated, it stops a running session and opens
     * PremiumActivity, and the toggle below still runs afterwards on this screen. Exceptions from
     * the audio objects are swallowed, leaving the button label unchanged.
     */
    public void onListen(View view) {
        activatePremium();
        try {
            if (isRecording) {
                stopRecordAndPlay();
            }
            else {
                startRecordAndPlay();
            }
        } catch (Exception e) {}
    }

    public void onSaveSettings(View view) {
        showUpgradeDialog();
    }

    /**
     * Sends a fixed plain-text description through the system chooser.
     */
    public void onShare(View view) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "HearMax amplifies the sound coming through your phone's microphone so that you can listen to sound from your TV, Radio, conversations, etc. while you relax or work.\n\nDownload on Playstore: http://play.google.com/store/apps/details?id=com.mivivik.hearmax";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "HearMax");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_label)));
    }

    /**
     * Opens the store page of a separate app id through launchPlaystore.
     */
    public void onUpgrade(View view) {
        launchPlaystore("com.mivivik.earmaxfxpro");
    }

    /**
     * Runs on the thread started in initAudio until isDestroyed() turns true. Each pass reads up
     * to 1024 samples, about 23 ms of mono audio at 44100 Hz (1024 / 44100 ≈ 0.023 s), and writes
     * exactly the count read. While idle it sleeps 10 ms instead of spinning. Any exception, for
     * example from a released or null recorder, ends the thread silently.
     */
    public void recordAndPlay() {
        try {
            short[] buffer = new short[1024];
            while (!isDestroyed()) {
                if (isRecording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    audioTrack.write(buffer, 0, read);
                } else {
                    Thread.sleep(10);
                }
            }

        } catch (Exception e) {}

    }

    /**
     * Reveals the purchase overlay; for activated users, activatePremium also opens
     * PremiumActivity on top of it.
     */
    public void showUpgradeDialog() {
        findViewById(R.id.layout_purchase).setVisibility(View.VISIBLE);
        activatePremium();
    }

    public void startRecorder(View view) {
        showUpgradeDialog();
    }

    /**
     * Does nothing unless activated. It stops a running session first, so the microphone and track
     * are not left running behind PremiumActivity.
     */
    private void activatePremium() {
        if (isActivated) {
            if (isRecording) {
                stopAllRecordAndPlay();
            }
            Intent activityChangeIntent = new Intent(MainActivity.this, PremiumActivity.class);
            startActivity(activityChangeIntent);
        }
    }

    /**
     * Builds one vertical bar plus a frequency label for each equalizer band inside
     * layout_equalizer; every box gets weight 1, so the bands share the width equally.
     */
    private void equalizeSound() {
        try {
            LinearLayout layout = (LinearLayout) findViewById(R.id.layout_equalizer);
            // Band levels are in millibels, given as [min, max].
            final short bandLevelRange[] = equalizer.getBandLevelRange();
            final short minEqualizer = bandLevelRange[0];
            final short maxEqualizer = bandLevelRange[1];

            for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                LinearLayout seekBoxes = new LinearLayout(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                seekBoxes.setLayoutParams(lp);
                seekBoxes.setGravity(Gravity.CENTER_HORIZONTAL);
                seekBoxes.setOrientation(LinearLayout.VERTICAL);
                seekBoxes.setWeightSum(10);

                final VerticalSeekBar vSeekBar = new VerticalSeekBar(this);
                // The bar's view id is its band index, which the preset listener in initEqualizer
                // uses to find it again with findViewById(i).
                vSeekBar.setId(i);
                vSeekBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ronasoft_background));
                vSeekBar.setBackgroundColor(getResources().getColor(R.color.material_blue_grey_950));
                LinearLayout.LayoutParams lp_seek = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 10);        
                vSeekBar.setLayoutParams(lp_seek);
                // With a range of -1500..1500, the max is 3000 and a level of 0 shows as progress
                // 1500; onProgressChanged reverses this, 1500 + (-1500) = 0.
                vSeekBar.setMax(maxEqualizer - minEqualizer);
                // Progress runs from 0, band levels from minEqualizer
                vSeekBar.setProgress(equalizer.getBandLevel(i) - minEqualizer);
                // Captured as a final copy so the listener below keeps this band's index.
                final short equalizerBandIndex = i;
                vSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        equalizer.setBandLevel(equalizerBandIndex, (short) (progress + minEqualizer));
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Do Nothing
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Do Nothing
                    }
                });

                // Colors by index: 0 red, 1 yellow, 2 blue, 3 green thumb with accent progress, 4
                // pink, 6 purple; index 5 and anything above 6 take the white default.
                switch (i) {
                    case 0:
                        vSeekBar.setThumb(getResources().getDrawable(R.drawable.selector_red));
                        vSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_red));
                        break;
                    case 1:
                        vSeekBar.setThumb(getResources().getDrawable(R.drawable.selector_yellow));
                        vSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_yellow));
                        break;
                    case 2:
                        vSeekBar.setThumb(getResources().getDrawable(R.drawable.selector_blue));
                        vSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_blue));
                        break;
                    case 3:
                        vSeekBar.setThumb(getResources().getDrawable(R.drawable.selector_green));
                        vSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_accent));
                        break;
                    case 4:
                        vSeekBar.setThumb(getResources().getDrawable(R.drawable.selector_pink));
                        vSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_pink));
                        break;
                    case 6:
                        vSeekBar.setThumb(getResources().getDrawable(R.drawable.selector_purple));
                        vSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_purple));
                        break;
                    default:
                        vSeekBar.setThumb(getResources().getDrawable(R.drawable.selector_white));
                        vSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_white));
                        break;
                }

                TextView freq = new TextView(this);
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                freq.setLayoutParams(lp);
                freq.setGravity(Gravity.CENTER);
                freq.setPadding(0, 0 ,0, 5);
                // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz. Labels at or
                // above 1000 Hz keep the first two digits: 3600 → "3.6k", and 14000 → "1.4k",
                // which the next check rewrites to "14k". Below 1000, for example 230, the plain
                // number is shown.
                final int frequency = equalizer.getCenterFreq(i) / 1000;
                String hertzString = "" + frequency;
                if (frequency >= 1000) {
                    hertzString = String.valueOf(frequency).substring(0, 1) + "." + String.valueOf(frequency).substring(1, 2) + "k";
                }
                if (hertzString.equals("1.4k")) {
                    hertzString = "14k";
                }
                freq.setText(hertzString);
                freq.setTextAppearance(MainActivity.this, android.R.style.TextAppearance_Medium);
                freq.setTextColor(getResources().getColor(android.R.color.white));
                freq.setTypeface(Typeface.createFromAsset(getAssets(), "inter_semibold.ttf"));
                freq.setAllCaps(false);
                freq.setTextSize(21);

                // Returning true consumes every touch, so a band bar never moves by dragging; a
                // touch opens the upgrade overlay, and the bars change only through preset
                // selection.
                vSeekBar.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        showUpgradeDialog();
                        return true;
                    }
                });

                // The bar sits above its label inside the band's box.
                seekBoxes.addView(vSeekBar);
                seekBoxes.addView(freq);
                layout.addView(seekBoxes);
            }

        } catch (Exception e) {}
    }

    /**
     * Creates the recorder and track on the UI thread before starting the copy thread, which then
     * idles until isRecording is set.
     */
    private void initAudio() {
        try {
            initRecordAndTrack();
            Thread audioThread = new Thread() {
                public void run() {
                    recordAndPlay();
                }
            };
            audioThread.start();
        } catch (Exception e) {}
    }

    /**
     * Priority 0 on audioTrack's session means the equalizer shapes the amplified output;
     * startRecordAndPlay enables it again on each start.
     */
    private void initEqualizer() {
        try {
            equalizer = new Equalizer(0, audioTrack.getAudioSessionId());
            equalizer.setEnabled(true);
            final ArrayList<String> equalizerPresetNames = new ArrayList<String>();
            // The name list starts empty and is filled with preset names below before the adapter
            // is attached to the spinner.
            final ArrayAdapter<String> equalizerPresetSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, equalizerPresetNames) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) v;
                    tv.setTextAppearance(MainActivity.this, android.R.style.TextAppearance_Medium);
                    tv.setTypeface(Typeface.createFromAsset(getAssets(), "tw_cen_classified_mt_bold.ttf"));
                    tv.setTextColor(getResources().getColor(R.color.material_blue_grey_950));
                    tv.setAllCaps(true);
                    tv.setTextSize(22);
                    return v;
                }
                // The closed spinner view is also built from getDropDownView, so both views get
                // the same style: medium appearance, bold asset font, upper case and 22sp text.
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) v;
                    tv.setTextAppearance(MainActivity.this, android.R.style.TextAppearance_Medium);
                    tv.setTypeface(Typeface.createFromAsset(getAssets(), "tw_cen_classified_mt_bold.ttf"));
                    tv.setTextColor(getResources().getColor(R.color.material_blue_grey_950));
                    tv.setAllCaps(true);
                    tv.setTextSize(22);
                    return v;
                }
            };
            equalizerPresetSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner equalizerPresetSpinner = (Spinner) findViewById(R.id.spinner_preset);
            for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                equalizerPresetNames.add(equalizer.getPresetName(i));
            }
            equalizerPresetSpinner.setAdapter(equalizerPresetSpinnerAdapter);
            equalizerPresetSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner position equals the preset index, because the names were added
                    // in preset order starting at 0.
                    equalizer.usePreset((short) position);
                    // After usePreset, each band bar is reset with the same min offset used in
                    // equalizeSound; setProgress then fires onProgressChanged, which writes the
                    // same level back.
                    final short minEqualizer = equalizer.getBandLevelRange()[0];
                    for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                        final SeekBar vSeekBar = (SeekBar) findViewById(i);
                        vSeekBar.setProgress(equalizer.getBandLevel(i) - minEqualizer);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do Nothing
                }
            });
            // The band bars are built last, once the equalizer and spinner are set up.
            equalizeSound();
        } catch (Exception e) {}
    }

    private void initRecordAndTrack() {
        try {
            // Both sides use 44100 Hz, mono and 16-bit PCM, so samples read can be written
            // unchanged; each buffer is the platform minimum for that format.
            int recordBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
            // Where supported, noise suppression and echo cancellation attach to the recorder's
            // session; only local references to these effects are kept.
            if (NoiseSuppressor.isAvailable()) {
                NoiseSuppressor noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
                noiseSuppressor.setEnabled(true);
            }
            if (AcousticEchoCanceler.isAvailable()) {
                AcousticEchoCanceler acousticEchoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
                acousticEchoCanceler.setEnabled(true);
            }
            int trackBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // MODE_STREAM lets recordAndPlay push audio in chunks with write.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, trackBufferSize, AudioTrack.MODE_STREAM);
        } catch (Exception e) {}
    }

    /**
     * Applies three asset fonts to the static labels, toggles and buttons of the main layout.
     */
    private void initTypefaces() {
        Typeface bitsumishi = Typeface.createFromAsset(getAssets(), "bitsumishi.ttf");
        ((TextView) findViewById(R.id.volumeHeader)).setTypeface(bitsumishi);
        ((ToggleButton) findViewById(R.id.toggle_aec)).setTypeface(bitsumishi);
        ((ToggleButton) findViewById(R.id.toggle_bb)).setTypeface(bitsumishi);
        ((TextView) findViewById(R.id.text_settings)).setTypeface(bitsumishi);
        ((TextView) findViewById(R.id.volumeHeader)).setTypeface(bitsumishi);

        Typeface interSemibold = Typeface.createFromAsset(getAssets(), "inter_semibold.ttf");
        ((Button) findViewById(R.id.button_upgrade)).setTypeface(interSemibold);
        ((Button) findViewById(R.id.button_unlock)).setTypeface(interSemibold);
        ((Button) findViewById(R.id.button_rate)).setTypeface(interSemibold);
        ((Button) findViewById(R.id.button_help)).setTypeface(interSemibold);
        ((Button) findViewById(R.id.button_share)).setTypeface(interSemibold);
        ((Button) findViewById(R.id.button_more)).setTypeface(interSemibold);
        ((TextView) findViewById(R.id.text_preset)).setTypeface(interSemibold);
        ((Button) findViewById(R.id.button_play)).setTypeface(Typeface.createFromAsset(getAssets(), "metropolis_medium.ttf"));
    }

    /**
     * Sets up the purchase overlay: the feature list comes from R.array.feature_list through
     * FeatureAdapter, the upgrade button starts billing and the later button hides the overlay.
     */
    private void initUpgradeLayout() {
        final ArrayList<String> features = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.feature_list)));
        final Typeface interSemibold = Typeface.createFromAsset(getAssets(), "inter_semibold.ttf");
        ((TextView) findViewById(R.id.titleView)).setTypeface(interSemibold);
        ((TextView) findViewById(R.id.messageView)).setTypeface(interSemibold);
        ((Button) findViewById(R.id.upgradeButton)).setTypeface(interSemibold);
        ((Button) findViewById(R.id.laterButton)).setTypeface(interSemibold);
        final ListView feature_list = findViewById(R.id.list_features);
        feature_list.setAdapter(new FeatureAdapter(MainActivity.this, features));
        feature_list.setDividerHeight(0);
        findViewById(R.id.upgradeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInappBilling();
            }
        });
        findViewById(R.id.laterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.layout_purchase).setVisibility(View.GONE);
            }
        });
    }

    private void initViews() {
        try {
            final SeekBar sb_volume = (SeekBar) findViewById(R.id.seekbar_volume);
            sb_volume.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_purple));
            sb_volume.setThumb(getResources().getDrawable(R.drawable.selector_purple));
            sb_volume.setBackgroundDrawable(getResources().getDrawable(R.drawable.ronasoft_background));
            sb_volume.setBackgroundColor(getResources().getColor(R.color.material_blue_grey_950));
            ((ToggleButton) findViewById(R.id.toggle_bb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean on)
                {
                    onBassBoost();
                }
            });
            ((ToggleButton) findViewById(R.id.toggle_aec)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean on)
                {
                    onAcousticEchoCancelation();
                }
            });

            sb_volume.setProgressDrawable(getResources().getDrawable(R.drawable.ronasoft_progress_purple));
            sb_volume.setThumb(getResources().getDrawable(R.drawable.selector_purple));
            sb_volume.setBackgroundDrawable(getResources().getDrawable(R.drawable.ronasoft_background));
            sb_volume.setBackgroundColor(getResources().getColor(R.color.material_blue_grey_950));
            // The bar's range equals the stream's maximum index, so each progress step is one
            // volume step.
            sb_volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            sb_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
            // Starts at a third of the maximum using integer division, for example 15 / 3 = 5;
            // setProgress fires the listener, so opening the screen sets the music stream to that
            // level.
            sb_volume.setProgress(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/3);
        } catch (Exception e) {}
        BottomNavigationView bottomNav = findViewById(R.id.navBar);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Exactly one of the four layouts is left visible; any item other than the three
                // named ones shows the upgrade layout. Returning true marks the item as selected.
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
                }
                return true;
            }
        });
    }

    private void initVisualizer () {
        visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
        try {
            visualizer = new Visualizer(audioTrack.getAudioSessionId());
            // Uses the largest capture size the platform allows.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Only waveform capture is requested (true, false), at half the maximum rate; capture
            // rates are in milliHertz.
            visualizer.setDataCaptureListener(
                    new Visualizer.OnDataCaptureListener() {
                        public void onWaveFormDataCapture(Visualizer visualizer,
                                                          byte[] bytes, int samplingRate) {
                            // Each waveform capture is handed straight to visualizerView for
                            // drawing.
                            visualizerView.updateVisualizer(bytes);
                        }
                        public void onFftDataCapture(Visualizer visualizer,
                                                     byte[] bytes, int samplingRate) {
                            // Do Nothing
                        }
                    }, Visualizer.getMaxCaptureRate() / 2, true, false);
            // Starts disabled; startRecordAndPlay enables it and the stop methods disable it
            // again.
            visualizer.setEnabled(false);
        } catch (Exception e) {}
    }

    /**
     * Shows a toast, then builds the store details URL for the given id and limits the intent to
     * the package returned by BillingUtils.getBillingServicePackageProxy().
     */
    private void launchPlaystore(String uri) {
        Toast.makeText(getApplicationContext(),"Hold on a second...",Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+uri));
        intent.setPackage(BillingUtils.getBillingServicePackageProxy());
        startActivity(intent);
    }

    /**
     * Queries the single in-app SKU "premium_version". On success it stores the details, sets
     * isConnected and resumes a pending purchase. A failure or a null list leaves isConnected
     * false, so the next startInappBilling reconnects.
     */
    private void querySkuDetails() {
        List<String> skuList = new ArrayList<> ();
        skuList.add("premium_version");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            }
                            isConnected = true;
                            if (isPurchasing) {
                                startInappBilling();
                            }
                        }
                        else {
                            isConnected = false;
                        }
                    }
                });
    }

    /**
     * Uses the same listener logic as onCreate; each disconnect calls this method again to retry.
     */
    private void setupInappBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                }
                else {
                    isConnected = false;
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                isConnected = false;
                setupInappBilling();
            }
        });
    }

    /**
     * Marks the intent to buy first, so that if billing is not connected, querySkuDetails launches
     * the flow once connection and details succeed.
     */
    private void startInappBilling() {
        isPurchasing = true;
        if (isConnected) {
            BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSkuDetails(mSkuDetailsMap.get("premium_version"));
            billingClient.launchBillingFlow(MainActivity.this, params.build());
        }
        else {
            setupInappBilling();
        }
    }

    /**
     * Starts the recorder before the track and sets isRecording last, so the copy loop reads only
     * after startRecording. If any call throws, isRecording stays false and the label keeps its
     * old text.
     */
    private void startRecordAndPlay() {
        try {
            audioRecord.startRecording();
            audioTrack.play();
            visualizer.setEnabled(true);
            equalizer.setEnabled(true);
            isRecording = true;
            ((TextView) findViewById(R.id.button_play)).setText(getString(R.string.stop_label));
        } catch (Exception e) {}
    }

    /**
     * Pauses the track rather than stopping it, so the next play() resumes it; clearing
     * isRecording sends the copy loop back to idling. No overlay is shown, which suits
     * activatePremium and unlockPremium.
     */
    private void stopAllRecordAndPlay() {
        try {
            audioRecord.stop();
            audioTrack.pause();
            visualizer.setEnabled(false);
            equalizer.setEnabled(false);
            isRecording = false;
            ((TextView) findViewById(R.id.button_play)).setText(getString(R.string.play_label));
        } catch (Exception e) {}
    }

    /**
     * Same teardown as stopAllRecordAndPlay, then shows the upgrade overlay; onListen reaches this
     * when the user stops listening.
     */
    private void stopRecordAndPlay() {
        try {
            audioRecord.stop();
            audioTrack.pause();
            visualizer.setEnabled(false);
            equalizer.setEnabled(false);
            isRecording = false;
            ((TextView) findViewById(R.id.button_play)).setText(getString(R.string.play_label));
            showUpgradeDialog();
        } catch (Exception e) {}
    }

    /**
     * Called from the consume callback; it opens PremiumActivity without checking isActivated,
     * unlike activatePremium.
     */
    private void unlockPremium() {
        if (isRecording) {
            stopAllRecordAndPlay();
        }
                Intent activityChangeIntent = new Intent(MainActivity.this, PremiumActivity.class);
        startActivity(activityChangeIntent);
    }

}
