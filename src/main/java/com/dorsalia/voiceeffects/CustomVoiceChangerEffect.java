/*
 * Runs a screen for tuning a custom voice effect on the audio file named by the starting Intent's
 * "Location" extra, with playback preview and seek bars for pitch, rate, beats, decay and bpm that
 * forward their values to static VoiceChangerActivity setters. The user can store the pitch and
 * rate as a named preset through MyDatabaseHelper, or render the file. A render runs
 * VoiceChangerActivity.applyCustomEffect on a pool thread through AsyncCreateOutput, which sets
 * wavCreatedFlag. The chosen format handler polls that flag on the main thread, then scans the
 * WAV, converts it to Mp3 or M4a, or offers the output screen. Text from Text_ToSpeech_Dialog
 * returns through onDataPass, is written to a WAV by Speaker and reopened in VoiceChangerActivity.
 * The input file is deleted on destroy unless the user left with back.
 */
package com.dorsalia.voiceeffects;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.dorsalia.voiceeffects.dialogfragment.Text_ToSpeech_Dialog;
import com.dorsalia.voiceeffects.dialogfragment.Wating;
import com.dorsalia.voiceeffects.ttsclass.Speaker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;
import tb.app.call.changer.voice.recorder.callvoicechanger.splashexit.adClass.MyApplication;

public class CustomVoiceChangerEffect  extends AppCompatActivity implements Text_ToSpeech_Dialog.OnDataPass
{
    /**
     * Its text is compared with "Play" by the save and create handlers, which click it first to
     * pause playback when it shows anything else.
     */
    public TextView playPauseButton;
    private ImageView iv_back;
    /**
     * Set to the latest created instance in onCreate and cleared when that instance is destroyed;
     * Mp3lame shows the output dialog through it.
     */
    public static CustomVoiceChangerEffect context;
    /**
     * inputLocation is the source path from the Intent. outPutPath is the current render target;
     * it gets a fresh name before each render and is then replaced by the converted file's name.
     * tempInputLocation holds the WAV handed to a converter.
     */
    String inputLocation, tempInputLocation, outPutPath;
    private String textToSpeechString;
    /**
     * fadeTime is passed to onPlayPause when this screen starts or stops playback. speedValue
     * stays 1.0 until the rate bar is released, and it goes into both presets and renders.
     */
    double fadeTime = 1000.0,  speedValue = 1.0;
    String buffersizeString = null, samplerateString = null;
    /**
     * deleteinputsong stays true unless back is pressed. playing mirrors the play button.
     * wavCreatedFlag is written by the background render and read by the polling handlers on the
     * main thread.
     */
    boolean deleteinputsong = true, playing = false, wavCreatedFlag;
    /**
     * Holds the current time-slider loop so that stopUpdateTimeSlider can remove exactly that
     * runnable.
     */
    public Runnable runnable;
    MyDatabaseHelper myhelper;
    /**
     * Open only while the preset names are checked for a duplicate; closed right after the scan.
     */
    Cursor cursor;
    /**
     * Built as a field with the no-argument constructor, so it binds to the looper of the thread
     * that creates the activity, the main thread, and its posts can touch views.
     */
    final Handler timeSliderHandler = new Handler();
    public int timeSliderInterval = 100;
    /**
     * Bar position minus 12, so position 12 means no shift. It is set only when the pitch bar is
     * released.
     */
    int pitchValue = 0;
    public String outFile;
    float volume = 1.0f;
    String image;

    /**
     * Writes and speaks text-to-speech; it is released in onDestroy.
     */
    private Speaker speaker;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_voice_changer_effect);

        myhelper = new MyDatabaseHelper(this);
        context = this;
        /////////////////////fb_native////////////////////////////////////////
        FrameLayout fl = findViewById(R.id.fb_native);
        // Loads a native banner into the fb_native frame.
        MyApplication.showFBNativeBanner(this , fl);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        inputLocation = getIntent().getStringExtra("Location");
        image = getIntent().getStringExtra("Image");
        // Both paths start at the input. getFilenameSong needs inputLocation, so it must run after
        // the Intent is read.
        tempInputLocation = inputLocation;
        outPutPath = getFilenameSong();

        // With no engine instance yet, the engine is set up and loaded with the input, but this
        // screen is then abandoned: MainActivity is started with the CloseApp extra and the
        // activity finishes. The numeric arguments to getInstance are passed as they stand.
        if(SuperpowerInstance.getAlreadyInstnace() == null) {
            SuperpowerInstance
                    .getInstance(160).mainActivityFlag(true);
            // AudioManager.getProperty exists from API 17, so on older devices both strings stay
            // null at this point.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                samplerateString = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                buffersizeString = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            }
            // The queried sample rate is replaced by 44100 in every case. The buffer size keeps
            // the device value and falls back to 512 only when the property was null.
            samplerateString = "44100";
            if (buffersizeString == null) buffersizeString = "512";
                SuperpowerInstance
                    .getInstance(146)
                    .SuperpoweredExample(Integer.parseInt(samplerateString), Integer.parseInt(buffersizeString));
            SuperpowerInstance
                    .getInstance(147).
                    InititalizeVoiceChnagerActivitySecondaryData(Integer.parseInt(samplerateString), Integer
                            .parseInt(buffersizeString), "");
            SuperpowerInstance
                    .getInstance(151).
                    InititalizeVoiceChnagerActivityData(Integer.parseInt(samplerateString), Integer
                            .parseInt(buffersizeString), inputLocation);
            SuperpowerInstance
                    .getInstance(154).dontCAllONdestroy =true;
            SuperpowerInstance
                    .setAlreadyInstnace(null);

            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity and removes the activities
            // above it from the task.
            Intent closeAppIntent = new Intent(getApplicationContext(), MainActivity.class);
            closeAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            closeAppIntent.putExtra("CloseApp" , true);
            startActivity(closeAppIntent);
            VoiceChangerActivity.resetEverything();
            finish();

        }else {
            // With an existing instance, track 4 is selected and onPlayPause is called to start
            // and then stop with fadeTime and volume, before resetEverything runs.
            SuperpowerInstance
                    .getInstance(160).mainActivityFlag(false);

            SuperpowerInstance
                    .getInstance(161).setTrackActivity(4);
            SuperpowerInstance
                    .getInstance(163).onPlayPause(true, fadeTime, volume, 0, 0);
            SuperpowerInstance.getInstance(164).onPlayPause( false, fadeTime, volume, 0, 0);
            VoiceChangerActivity.resetEverything();
        }
        TextView songTitle  =  findViewById(R.id.songTitle);
        songTitle.setSelected(true);

        songTitle.setText(getIntent().getStringExtra("Name"));
        speaker = new Speaker(this);

        // The length is read only when an instance exists. Otherwise it stays 0, so the seek bar
        // max is 0 and the total time shows "00 : 00".
        double songDuration = 0;
        if(SuperpowerInstance.getAlreadyInstnace()!= null)
            songDuration = VoiceChangerActivity.getTotalAudioLengthMilliSecond();

        TextView totalPlaybackTime = findViewById(R.id.totalTime);
        totalPlaybackTime.setText(getDuration((long) songDuration));

        final SeekBar seekBar = findViewById(R.id.playback);
        seekBar.setMax((int) songDuration);
        // Seeking happens only when the thumb is released, using the last progress cached by
        // onProgressChanged, so a drag does not seek on every step.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                VoiceChangerActivity.setPositionMilliSecond(progress, false, false);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }
        });

        final TextView runningTimeView = findViewById(R.id.runningTime);
        playPauseButton = findViewById(R.id.playPause);
        playPauseButton.setText(R.string.play);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button text and the refresh loop change even when there is no engine
                // instance; only the engine call is skipped.
                playing = !playing;
                if(SuperpowerInstance.getAlreadyInstnace()!= null)
                    SuperpowerInstance.getInstance(253).onPlayPause(playing, 0, 0, 0, -1);

                if (playPauseButton != null) {
                    playPauseButton.setText(playing ? "Pause" : "Play");
                }

                // Reposts itself every timeSliderInterval ms until stopUpdateTimeSlider removes
                // it. While paused it still refreshes the time label but leaves the seek bar
                // alone. The loop of the previous click is removed first.
                stopUpdateTimeSlider();
                timeSliderHandler.post(runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The position comes from the engine on every tick, so the display follows
                        // seeks made through the seek bar.
                        double progress = VoiceChangerActivity.getPositionMilliSecond();

                        if(playing)
                            seekBar.setProgress((int) progress);
                        runningTimeView.setText(getDuration((long) progress));
                        timeSliderHandler.postDelayed(this, timeSliderInterval);
                    }
                });
            }
        });


        // Starting labels are fixed values and are not read from the bars: pitch 0, rate 1, beats
        // 10.0f / 10 shown as 1.0, decay 5.0f / 10 shown as 0.5, bpm 90.
        final TextView pitchTextView = findViewById(R.id.pitchText);
        pitchTextView.setText(getResources().getString(R.string.pitchText) + " " + "0");

        final TextView rateTextView = findViewById(R.id.rateText);
        rateTextView.setText(getResources().getString(R.string.rateText) + " " + "1");

        final TextView beatsTextView = findViewById(R.id.beats);
        beatsTextView.setText(getResources().getString(R.string.beatsText) + " " + 10.0f / 10);

        final TextView decayTextView = findViewById(R.id.decayText);
        decayTextView.setText(getResources().getString(R.string.decayText) + " " + 5.0f / 10);

        final TextView bpmTextView = findViewById(R.id.bpmText);
        bpmTextView.setText(getResources().getString(R.string.bpmText) + " " + 90);


        SeekBar pitchBar = findViewById(R.id.setPitch);
        pitchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Calling onProgressChanged with the final position refreshes the cached progress
                // and the label before the value is applied, even when no change event came in.
                onProgressChanged(seekBar, seekBar.getProgress(), false);
                // For example, position 15 gives +3, and position 0 gives -12.
                VoiceChangerActivity.setPitchShift(progress - 12);
                pitchTextView.setText(getResources().getString(R.string.pitchText) + " " + (progress - 12));
                pitchValue = progress - 12;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
                pitchTextView.setText(getResources().getString(R.string.pitchText) + " " + (progress - 12));
            }
        });


        SeekBar rateBar = findViewById(R.id.setRate);
        rateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            double progress;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar position is a percentage of normal speed with a floor of 10. Position
                // 150 gives 1.5, while positions 0 to 10 are raised to 10, giving 0.1, and the bar
                // is moved to 10.
                onProgressChanged(seekBar, seekBar.getProgress(), false);
                if (progress <= 10) {
                    progress = 10.0;
                    // setProgress calls onProgressChanged again, which sets progress to the same
                    // clamped 10 before the division below.
                    seekBar.setProgress((int) progress);
                }
                progress = progress / 100.00;
                VoiceChangerActivity.setTempo(progress, true);
                rateTextView.setText(getResources().getString(R.string.rateText) + " " + progress);
                speedValue = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                progress = i;

                // Clamps only the label shown while dragging; the bar moves to 10 only on release.
                if (progress <= 10) {
                    progress = 10.0;
                }

                rateTextView.setText(getResources().getString(R.string.rateText) + " " + (progress) / 100.00);
            }
        });


        final SeekBar beatsSeekBar = findViewById(R.id.setBeats);
        beatsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            float progress;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onProgressChanged(seekBar, seekBar.getProgress(), false);
                VoiceChangerActivity.setBeats(progress);
                beatsTextView.setText(getResources().getString(R.string.beatsText) + " " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Position divided by 10 with a floor of 0.2. Position 25 gives 2.5, and position
                // 1 gives 0.2 and snaps the bar to 2. That re-entrant call gets i = 2, so it does
                // not clamp again.
                progress = (float) i / 10;
                if (progress < 0.2f) {
                    progress = 0.2f;
                    beatsSeekBar.setProgress(2);
                }
                beatsTextView.setText(getResources().getString(R.string.beatsText) + " " + progress);
            }
        });


        SeekBar decaySeekBar = findViewById(R.id.setDecay);
        decaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            float progress;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onProgressChanged(seekBar, seekBar.getProgress(), false);
                VoiceChangerActivity.setDecay(progress);
                decayTextView.setText(getResources().getString(R.string.decayText) + " " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Position divided by 10 with no floor; position 5 gives 0.5.
                progress = (float) i / 10;
                decayTextView.setText(getResources().getString(R.string.decayText) + " " + progress);
            }
        });


        SeekBar bpmSeekBar = findViewById(R.id.setBpm);
        bpmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onProgressChanged(seekBar, seekBar.getProgress(), false);
                VoiceChangerActivity.setBpm(progress);
                bpmTextView.setText(getResources().getString(R.string.bpmText) + " " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Offset by 60, so position 0 is 60 bpm and position 30 is 90.
                progress = i + 60;
                bpmTextView.setText(getResources().getString(R.string.bpmText) + " " + progress);
            }
        });

        ImageView fabSaveEffect = findViewById(R.id.fabSaveCustomEffect);
        fabSaveEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder alert = new AlertDialog.Builder(CustomVoiceChangerEffect.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.custom_effect_name_dialog, null);

                final TextView addEffectName = dialogView.findViewById(R.id.customeffectname);

                // Playback is paused through the button so that its text, the engine and the
                // refresh loop change together.
                if(!playPauseButton.getText().equals("Play"))
                    playPauseButton.performClick();

                final AlertDialog dialog = new AlertDialog.Builder(CustomVoiceChangerEffect.this)
                        .setView(dialogView)
                        .setPositiveButton(android.R.string.ok, null) //Set to null. We override the onclick
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create();

                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {

                        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                String s = addEffectName.getText() + "";
                                s = s.trim();
                                // A blank name does nothing and leaves the dialog open.
                                if (s.equals("") || s.trim().length() == 0) {

                                } else {
                                    cursor = myhelper.getValues();
                                    boolean nameExists = false;
                                    // Stored names and the input are both trimmed before the
                                    // case-sensitive comparison. The cursor is closed after it.
                                    for (int i = 0; i < cursor.getCount(); i++) {
                                        cursor.moveToPosition(i);

                                        if (cursor.getString(0).trim().equals(s))
                                            nameExists = true;
                                    }
                                    cursor.close();
                                    if (nameExists) {
                                        addEffectName.setText("");
                                        // The field is cleared and an error is shown, and the
                                        // dialog stays open so another name can be tried.
                                        addEffectName.setError(getString(R.string.name_exists));
                                        return;
                                    }
                                    // The stored name is the untrimmed field text. Only pitchValue
                                    // and speedValue are saved, as last applied on release; beats,
                                    // decay and bpm are not stored.
                                    myhelper.addValues(addEffectName.getText().toString(), Integer.toString(pitchValue), Double.toString(speedValue));
                                    Toast.makeText(CustomVoiceChangerEffect.this, "" + s + " " + getString(R.string.new_effect_add), Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });

                dialog.show();
            }
        });

        ImageView fabCreateAudio = findViewById(R.id.fabCreateAudio);
        fabCreateAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("fabSettings", "lame2 outPutPath :  " + outPutPath);
                // Each render gets a new timestamped name. The timestamp has one-second
                // resolution, so two renders within one second share a name.
                outPutPath = null;
                outPutPath = getFilenameSong();
                Log.e("fabSettings", "lame2 outPutPath :  " + outPutPath);

                if(!playPauseButton.getText().equals("Play")) {
                    playPauseButton.performClick();
                }
                // Low storage neither renders nor offers the formats.
                if(checkMemory()) {
                    // Cleared here on the main thread, so the format handlers wait for this render.
                    wavCreatedFlag = false;
                    // executeOnExecutor exists from API 11. On the pool executor the render does
                    // not queue behind other AsyncTasks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // The render starts before any format is chosen. The format handlers only
                        // wait for wavCreatedFlag.
                        new AsyncCreateOutput().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    } else
                        new AsyncCreateOutput().execute();
                    CharSequence[] formats = null;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
                        formats = new CharSequence[]{"Wav ", "Mp3"};
                    else
                        formats = new CharSequence[]{"Wav ", "Mp3"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(CustomVoiceChangerEffect.this);
                    builder.setCancelable(false);
                    builder.setTitle("Select your format:");
                    builder.setItems(formats, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {

                            // The item index picks the handler. Each handler shows its own waiting
                            // dialog and polls wavCreatedFlag.
                            if (item == 0)
                                createWavOutput();
                            else if (item == 1)
                                createMp3Output();
                            else if(item == 2)
                                createM4aOutput();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Polls every 500 ms on the main thread. Once the render has finished,
                            // the file is deleted and a media-mounted broadcast is sent through a
                            // shell command. Polling also stops, with nothing deleted, once
                            // getProgress() reaches 2 or more without the flag.
                            final Handler handler = new Handler();

                            // wait for the background render, then discard its output
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (wavCreatedFlag) {
                                        {
                                            new File(outPutPath).delete();
                                            try {
                                                Runtime.getRuntime().exec("am broadcast -a android.intent.action.MEDIA_MOUNTED -d file://" + Environment.getExternalStorageDirectory());
                                            } catch (IOException e) {
                                            }
                                        }
                                    }
                                    else if (VoiceChangerActivity.getProgress() < 2) {
                                        handler.postDelayed(this, 500);
                                    }

                                }
                            });
                        }
                    });
                    builder.show();
                }
            }
        });


        findViewById(R.id.fabTextToSpeech).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Text_ToSpeech_Dialog().show(getSupportFragmentManager(), "textToSpeech");
            }
        });
        iv_back =  findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    final static int KB = 1024;
    /**
     * Divides by 1024 with integer truncation up to twice, so the unit is at most MB, then inserts
     * commas every three digits from the right. For example, 5,368,709,120 bytes gives 5,242,880
     * KB, then 5120 MB, shown as "5,120 MB". Values under 1024 get no unit, so 900 gives "900".
     */
    public StringBuilder formatSize(long v) {
        String hrSize = null;
        if (v >= KB) {
            v = v / KB;
            if (v >= KB) {
                v = v / KB;
                hrSize = " MB";
            }
            else
                hrSize = " KB";
        }
        StringBuilder dfSize = new StringBuilder(Long.toString(v));
        int intialPosition = dfSize.length() - 3;

        // With length 4, the first insert is at index 1, giving "5,120". A loop starting at 0 or
        // below inserts nothing.
        for (int posWord = intialPosition; posWord > 0; posWord -= 3)
            dfSize.insert(posWord, ',');
        if (hrSize != null)
            dfSize.append(hrSize);
        return dfSize;
    }

    public StringBuilder getSpaceAvailable() {
        Memory.getTotalExternalMemorySize();
        Memory.getAvailableExternalMemorySize();
        Memory.getTotalInternalMemorySize();
        // Only the formatted free internal space is returned.
        return formatSize(Memory.getAvailableInternalMemorySize());
    }
    /**
     * Passes only when free space is reported in MB and covers the estimated render size. A result
     * in KB or bytes has last two characters other than "MB" and shows the insufficient-memory
     * toast.
     */
    public boolean checkMemory()
    {
        StringBuilder space= getSpaceAvailable();
        // For "5,120 MB" the units are "MB" and the digits are "5,120 ", which becomes 5120 once
        // the comma and spaces are removed.
        String units=space.substring(space.length()-2,space.length());
        String digits=space.substring(0,space.length()-2);
        if(units.trim().equals("MB"))
        {
            long mlsec = (long)VoiceChangerActivity.getTotalAudioLengthMilliSecond();
            long seconds;
            seconds = (mlsec / 1000) % 60;
            long minutes = (mlsec / (1000 * 60)) % 60;
            long hours   = (mlsec / (1000 * 60 * 60));
            String sec,min;
            sec = (seconds < 10) ? "0" + seconds : "" + seconds;
            min =  (minutes < 10) ? "0" + minutes : "" + minutes;
            min= min.trim();
            sec=sec.trim();
            // Hours count 60 minutes and leftover seconds round the minutes up. Required space is
            // minutes * 12 + 15 MB, e.g. 3 m 20 s -> 4 min -> 63 MB.
            int roundedmin = (int) hours * 60 + ((Integer.parseInt(sec)>0)?Integer.parseInt(min)+1:Integer.parseInt(min));
            digits = digits.contains(",")?digits.replace(",",""):digits;
            int mbrequired= roundedmin*12+15;
            if(Integer.parseInt(digits.trim())<mbrequired)
            {
                Toast.makeText(this,R.string.low_memory,Toast.LENGTH_SHORT).show();
                return false;
            }
            else
                return true;
        }
        else
        {

            Toast.makeText(this,getString(R.string.insufficent_memory),Toast.LENGTH_SHORT).show();
            return false;
        }

    }



    /**
     * Minutes and seconds are padded to two digits and hours are not; hours appear only when
     * nonzero. For example, 3,725,000 ms gives "1 : 02 : 05" and 65,000 ms gives "01 : 05".
     */
    public String getDuration(long milliseconds) {
        long sec, min, hr;
        sec = (milliseconds / 1000) % 60;
        min = (milliseconds / (1000 * 60)) % 60;
        hr = (milliseconds / (1000 * 60 * 60));

        String secString = (sec < 10) ? "0" + sec : "" + sec;
        String minString = (min < 10) ? "0" + min : "" + min;
        String hrString = "" + hr;

        String time;

        if (hr > 0) {
            time = hrString + " : " + minString + " : " + secString;
        } else {
            time = minString + " : " + secString;
        }

        return time;
    }



    /**
     * OK opens OutputActivity, deletes the input file and finishes. No only closes the dialog.
     */
    public void showOutputDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.go_to_output)
                .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(CustomVoiceChangerEffect.this, OutputActivity.class));
                        deleteAudioFile(inputLocation);
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
        // AlertDialog show can throw when the activity window is no longer valid; the exception is
        // caught and a toast is shown.
        try {
            builder.show();
        } catch (Exception e) {
            Toast.makeText(this, "Some error cant delete file", Toast.LENGTH_SHORT).show();
        }
    }


    public void createM4aOutput()
    {
        final Wating waiting = new Wating();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        waiting.show(ft, "waiting");
        waiting.setCancelable(false);
        final Handler handler = new Handler();
        // Polls once per second. On success it scans the WAV and converts it to M4a under a new
        // name. While getProgress() is 2 or less and the flag is unset it keeps waiting; above 2
        // it only closes the waiting dialog.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wavCreatedFlag)
                {
                    scanFile(outPutPath);
                    tempInputLocation = outPutPath;
                    outPutPath = getM4aFilename();
                    WavToM4a wavToM4a = new WavToM4a(CustomVoiceChangerEffect.this);
                    wavToM4a.createM4aFromWave(tempInputLocation, outPutPath);

                    waiting.dismiss();
                    // Cleared so that a later choice does not reuse this render's WAV without a
                    // new render.
                    wavCreatedFlag = false;
                }
                else if(VoiceChangerActivity.getProgress() > 2)
                {
                    waiting.dismiss();
                }
                else
                {
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }



    public void createMp3Output()
    {
        final Wating waiting = new Wating();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        waiting.show(ft, "waiting");
        waiting.setCancelable(false);
        final Handler handler = new Handler();
        // Polls every 100 ms. Once the WAV exists, it is scanned, kept as tempInputLocation and
        // encoded by Mp3lame into a new .mp3 path at the engine's sample rate. getProgress() above
        // 2 without the flag is shown as an error.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wavCreatedFlag)
                {
                    scanFile(outPutPath);
                    tempInputLocation = outPutPath;
                    outPutPath = getMp3Filename();
                    // The converter receives this activity as well, and the output dialog is
                    // reached through the static context field.
                    new Mp3lame(CustomVoiceChangerEffect.this).createMp3FromWave(tempInputLocation, outPutPath, CustomVoiceChangerEffect.this, false, VoiceChangerActivity.getSampleRate());
                    try{
                        waiting.dismiss();
                    }catch (Exception e){}
                    wavCreatedFlag = false;
                }
                else if(VoiceChangerActivity.getProgress() > 2)
                {

                    Toast.makeText(CustomVoiceChangerEffect.this,R.string.some_error_again,Toast.LENGTH_SHORT).show();
                    if(waiting!=null)
                        waiting.dismiss();

                }
                else
                {

                    handler.postDelayed(this, 100);
                }
            }
        });
    }

    public void createWavOutput() {
        final Wating waiting = new Wating();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        waiting.show(ft, "waiting");
        waiting.setCancelable(false);
        final Handler handler = new Handler();
        // Here the rendered WAV is the final file, so it is only scanned and the output dialog is
        // offered. Polling is every 100 ms, as for Mp3.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wavCreatedFlag) {
                    scanFile(outPutPath);
                    waiting.dismiss();
                    wavCreatedFlag = false;
                    showOutputDialog();
                } else if (VoiceChangerActivity.getProgress() > 2) {
                    Toast.makeText(CustomVoiceChangerEffect.this,R.string.some_error_again,Toast.LENGTH_SHORT).show();

                    waiting.dismiss();
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        });
    }



    // Back button pressed
    @Override
    public void onBackPressed() {

        // Clearing deleteinputsong keeps onDestroy from deleting the input, because
        // VoiceChangerActivity is reopened on that same file with the original extras and
        // AudioType 2.
        super.onBackPressed();

        deleteinputsong = false;

        if(SuperpowerInstance.getAlreadyInstnace() != null)
            SuperpowerInstance.getInstance(994)
                    .onPlayPause(false, fadeTime, volume, 0, 0);

        stopUpdateTimeSlider();
        Intent intent = new Intent(this, VoiceChangerActivity.class);
        intent.putExtra("Location", getIntent().getStringExtra("Location"));
        intent.putExtra("Name", getIntent().getStringExtra("Name"));
        intent.putExtra("Image", getIntent().getStringExtra("Image"));
        intent.putExtra("AudioType",2);
        startActivity(intent);

    }

    public void stopUpdateTimeSlider() {
        // Removes the pending posts of the runnable currently held in runnable, the only loop.
        timeSliderHandler.removeCallbacks(runnable);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The static context is cleared only if it still points to this instance, so a newer
        // instance's reference survives.
        super.onDestroy();
        if (null != speaker) {
            speaker.destroy();
        }
        stopUpdateTimeSlider();
        if (context == this) context = null;
        if (deleteinputsong) {
            deleteAudioFile(inputLocation);
        }
    }

    /**
     * Removes the file, its MediaStore row matched by the DATA path, and then rescans the path so
     * the media index drops it.
     */
    public void deleteAudioFile(String path) {
        new File(path).delete();
        getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        scan(path);
    }
        private void scan(String path)
    {
        // Scan failures are swallowed and the completion callback does nothing.
        try {
            MediaScannerConnection.scanFile(this, new String[]{path.trim()}, null,
                    new MediaScannerConnection.OnScanCompletedListener()
                    {
                        public void onScanCompleted(String path, Uri uri)
                        {
                        }
                    });
        } catch (Exception e)
        {
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen pauses through the button, so the text, the engine state and the
        // refresh loop stay consistent.
        if (playing) {
            playPauseButton.performClick();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }




    /**
     * TTS files go into a VoiceChanger folder on external storage, which is created if it is
     * missing, and are named "TTS" plus the timestamp.
     */
    private String getFilenameTTS() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "VoiceChanger");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/TTS" + convertToTimeFormat((System.currentTimeMillis())) + ".wav";
    }



    public String getMp3Filename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "VoiceChanger");

        int start=inputLocation.trim().lastIndexOf("/")+1;

        // Keeps the first half of the base name. For "/sdcard/rec/voice123.wav", start is 12 and
        // the dot is at 20, so (20 - 12) / 2 = 4 characters, giving "voic". A name without a dot
        // makes lastIndexOf return -1, so the end falls before start and substring throws.
        String OuputfileName= inputLocation.substring(start,start+(inputLocation.trim().lastIndexOf(".")-start)/2);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Together with the leading space from convertToTimeFormat, this gives two spaces before
        // the time, as in "Custom voic  HH_mm_ss dd MMM,yyyy.mp3".
        return file.getAbsolutePath() + "/Custom " + OuputfileName +" "+ convertToTimeFormat((System.currentTimeMillis())) + ".mp3";
    }
    public String getM4aFilename()
    {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "VoiceChanger");
        if (!file.exists()) {
            file.mkdirs();
        }
        // Uses raw epoch milliseconds, so M4a names have no readable date.
        return file.getAbsolutePath() + "/VoiceChangerCustom" + (System.currentTimeMillis()) + ".m4a";
    }

    public String getFilenameSong() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "VoiceChanger");

        if (!file.exists()) {
            file.mkdirs();
        }

        int start=inputLocation.trim().lastIndexOf("/")+1;
        // Same half-name rule as getMp3Filename, but with no space after "Custom", so the example
        // gives "Customvoic" followed by the timestamp and ".wav".
        String OuputfileName= inputLocation.substring(start,start+(inputLocation.trim().lastIndexOf(".")-start)/2);
        return file.getAbsolutePath() + "/" + "Custom" + OuputfileName +" "+convertToTimeFormat(System.currentTimeMillis())+ ".wav";
    }

    public String convertToTimeFormat(long timestamp) {
        // The leading space is part of every file name. HH is a 24-hour clock, so names from 3 AM
        // and 3 PM differ.
        SimpleDateFormat dateFormat = new SimpleDateFormat(" HH_mm_ss dd MMM,yyyy");
        return dateFormat.format(new Date(timestamp));
    }



    public void scanFile(String path) {

        try {
            // Adds the finished file to the media index. Exceptions are ignored.
            MediaScannerConnection.scanFile(this, new String[]{path.trim()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
        }
    }


    @Override
    public void onDataPass(String string) {
        textToSpeechString = string;
        // The wait scales with the text: one tick per 10 ms after the first, so 25 characters give
        // 200 ticks, about 2 seconds.
        final int length = (textToSpeechString.length() * 8);
        speaker.allow(true);
        outFile = getFilenameTTS();

        // Writing to outFile and speaking aloud both start now. The timed loop below waits for the
        // file instead of a completion callback.
        speaker.write(textToSpeechString, outFile, CustomVoiceChangerEffect.this);
        speaker.speak(textToSpeechString);
        final Wating waiting = new Wating();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        waiting.show(ft, "waiting");
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            int i = 0;

            @Override
            public void run() {
                i++;
                if (i == length) {

                    Intent intent2 = new Intent(CustomVoiceChangerEffect.this, VoiceChangerActivity.class);

                    intent2.putExtra("Location",outFile);
                    intent2.putExtra("AudioType", 1);
                    // The Name extra is the text before the first dot, cut after its last slash.
                    // That gives "TTS" plus the timestamp, as long as no earlier directory in the
                    // path contains a dot.
                    String []parts=outFile.split("\\.");

                    String []temp =parts[0].split("\\/");
                    String fileName=temp[temp.length-1];

                    intent2.putExtra("Name", fileName);
                    startActivity(intent2);

                    waiting.dismiss();
                    // This screen finishes so that VoiceChangerActivity takes over with the TTS
                    // file as AudioType 1.
                    finish();

                } else {
                    handler.postDelayed(this, 10);
                }
            }
        });
    }

    /**
     * Its result is not used through onPostExecute; the handlers on the main thread poll
     * wavCreatedFlag instead.
     */
    class AsyncCreateOutput extends AsyncTask<String, String, Boolean>{
        @Override
        public Boolean doInBackground(String... strings) {
            // Renders with the pitch and speed last applied on release, into the outPutPath chosen
            // before the task started.
            wavCreatedFlag = VoiceChangerActivity.applyCustomEffect(inputLocation, outPutPath, speedValue, pitchValue);
            return wavCreatedFlag;
        }
    }
}
