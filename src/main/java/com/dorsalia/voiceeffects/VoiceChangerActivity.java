/*
 * Runs the voice effect screen for one audio file. It builds the effect list from built-in
 * resources plus custom rows in the database, and routes taps on that list to native playback
 * calls through SuperpowerInstance. On save it renders the chosen effect to a wav file in a
 * background task while main-thread handlers poll for the result. Rendering hands off through the
 * wavCreatedFlag field: AsyncCreateOutput sets it, and the wav, mp3 or m4a pollers read it, then
 * convert or share the file and clear it. The reverse effect renders a plain copy, reverses it in
 * groups stored as numbered files in private storage, and appends those files from last to first.
 * Text to speech writes a wav and, after a timed wait, reopens this screen on it.
 */
package com.dorsalia.voiceeffects;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalia.voiceeffects.adapter.EffectAdapter;
import com.dorsalia.voiceeffects.dialogfragment.Text_ToSpeech_Dialog;
import com.dorsalia.voiceeffects.dialogfragment.Wating;
import com.dorsalia.voiceeffects.pojoclass.Effect;
import com.dorsalia.voiceeffects.ttsclass.Speaker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;
import tb.app.call.changer.voice.recorder.callvoicechanger.splashexit.LauncherActivity;
import tb.app.call.changer.voice.recorder.callvoicechanger.splashexit.adClass.MyApplication;

/**
 * Receives taps, seeks and long presses on effect rows through EffectAdapter.EffectClickListener,
 * and the typed text through Text_ToSpeech_Dialog.OnDataPass. Every callback works on the one
 * input file named by the Location extra.
 */
public class VoiceChangerActivity extends AppCompatActivity implements EffectAdapter.EffectClickListener,
        Text_ToSpeech_Dialog.OnDataPass {

    /**
     * Name of the private SharedPreferences file opened in setEffect.
     */
    public static final String MyPREFERENCES = "effect";
    /**
     * Set in onCreate and cleared in onDestroy only when it still points at this instance, so a
     * newer screen opened by onDataPass keeps its own reference. createWavOutput uses it for the
     * FileProvider lookup and the chooser title.
     */
    public static VoiceChangerActivity context;
    private FirebaseAnalytics mFirebaseAnalytics;
    Mp3lame mp3lame;
    TypedArray imgs;
    /**
     * Holds the byte count of every read in convertStreamToByteArray, in read order. readInternal
     * sizes its copy buffer from entry i for chunk file i. Cleared at the start of each
     * reversecode run.
     */
    ArrayList<Integer> sizeCount;
    /**
     * Hand-off between AsyncCreateOutput on a pool thread and the Handler pollers on the main
     * thread. It is set false before a render starts, set to the render result when the render
     * finishes, and set false again by whichever poller uses the file.
     */
    boolean wavCreatedFlag;
    /**
     * Path of the file being produced. The save click sets it to the wav name and the reverse case
     * replaces it with the reversed file's name. The mp3 and m4a pollers replace it with the
     * converted file's name after moving the wav path into tempInputLocation.
     */
    String outPutPath;
    String tempInputLocation;
    Cursor cursor;
    /**
     * Tempo and pitch of the last custom effect chosen in onPlayPauseListener; the -1 case of
     * AsyncCreateOutput renders with these same values.
     */
    double customTempo;
    int customPitch;
    VuMeterView vuMeterView;
    byte[] chunk;
    DialogFragment dialogFragment;
    boolean plainRendered = false;
    /**
     * Counts reads since the last group was reversed; reaching 1000 reverses the group and
     * restarts the count.
     */
    long chunkCount = 0;
    int bytesRead;
    ByteArrayOutputStream baos;
    /**
     * Number of chunk files written in the current reverse run, and so the number used for the
     * next file name. Being static, it is zeroed at the start of reversecode.
     */
    static int fileCounter;
    String inputLocation;
    boolean deleteinputsong = true;
    MyDatabaseHelper myDatabaseHelper;
    SharedPreferences sharedpreferences;
    private Speaker speaker;
    /**
     * Built-in effect names from R.array.Effect. The file name builders index this array by effect
     * id.
     */
    String[] effect = null;
    /**
     * Built-in effects come first, in resource order, then one entry per database row. The adapter
     * shows this list, and longClickListener removes entries from it by position.
     */
    public ArrayList<Effect> effectList = new ArrayList<>();
    private TextView layoutFabSave;
    /**
     * Fade length passed to every onPlayPause call.
     */
    double fadeTime = 1000;
    FileInputStream is = null;
    private ImageView iv_back;


    /**
     * Sets up the screen in a fixed order: ads, input path, SuperpowerInstance state, effect list,
     * audio parameters, then button listeners. setEffect must run after imgs and cursor are
     * assigned, because it reads both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example_new);
        sizeCount = new ArrayList<>();
        myDatabaseHelper = new MyDatabaseHelper(this);
        context = this;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        initAdmobFullAd(this);
        loadAdmobAd();
        MyApplication.showAdBanner(this, findViewById(R.id.adMobView));

        // The file name builders, the output renders and SuperpowerInstance all take their input
        // from this path.
        inputLocation = getIntent().getStringExtra("Location");


        // With no SuperpowerInstance, or when its TrackActivity reports 1, the screen is finished.
        // finish only schedules the close, so the rest of onCreate still runs.
        if (SuperpowerInstance.getAlreadyInstnace() == null || SuperpowerInstance.getInstance(157).TrackActivity() == 1) {
            Log.e("sampleRate ", "" + SuperpowerInstance.getInstance(157).TrackActivity());
            finish();
        }

        // Marks this screen as state 3 and records the input path; onDestroy resets the pipeline
        // only while the state is still 3.
        if (SuperpowerInstance.getAlreadyInstnace() != null) {
            SuperpowerInstance.getInstance(161).setTrackActivity(3);
            SuperpowerInstance.getInstance(167).path=inputLocation;
        }


        // Icons for built-in rows are taken from this array by the same index as the effect names.
        // R.array.Id must be at least as long as R.array.Effect, and a missing icon entry gives
        // -1.
        imgs = getResources().obtainTypedArray(R.array.random_imgs);
        cursor = myDatabaseHelper.getValues();
        setEffect();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }


        // Reads the device's output buffer size when the platform supports the query; a null reply
        // falls back to 512 frames below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            samplerateString = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            buffersizeString = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        }

        // The sample rate read above is overwritten, so 44100 is what reaches SuperpowerInstance
        // and every onPlayPause call.
        samplerateString = "44100";

        if (buffersizeString == null)
            buffersizeString = "512";

        vuMeterView = findViewById(R.id.gif_view);
        vuMeterView.pause();
        vuMeterView.setSpeed(3);

        TextView tv = findViewById(R.id.songTitle);
        tv.setText(getIntent().getStringExtra("Name"));
        tv.setSelected(true);

        File inputFile = new File(inputLocation);
        if (2 == getIntent().getIntExtra("AudioType", -1)) {
            String path = getIntent().getStringExtra("Image");

            if (path != null) {
                Uri albumArtUri = Uri.parse(path);

                try {
                    InputStream inputStream = getContentResolver().openInputStream(albumArtUri);
                    inputStream.close();

                } catch (Exception e) {
                }
            }
        }
        // Passes the parsed sample rate and buffer size, for example 44100 and 512, with the input
        // path to SuperpowerInstance before any playback call.
        if (SuperpowerInstance.getAlreadyInstnace() != null) {
            SuperpowerInstance.getInstance(241).InititalizeVoiceChnagerActivityData(Integer.parseInt(samplerateString),Integer.parseInt(buffersizeString),inputLocation);
        }
        // Speaker is created here and destroyed in onDestroy; onDataPass uses it to write spoken
        // text to a file.
        speaker = new Speaker(this);
        layoutFabSave = findViewById(R.id.layoutFabSave);
        // Save flow: stop playback, choose the output name, check free space, start the background
        // render, then ask for a format while the render runs. The format choice only decides what
        // happens once the wav exists.
        layoutFabSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SuperpowerInstance.getAlreadyInstnace() != null) {
                    resetEverything();
                }
                playing = false;
                SuperpowerInstance.getInstance(341).onPlayPause(false, fadeTime, volume, 0, 0);
                vuMeterView.pause();
                pauseSong();
                adapter.stopUpdateTimeSlider();
                try {
                    // The name comes from playingId, so the effect tapped last is the one
                    // rendered; if nothing was tapped, playingId is still 0.
                    outPutPath = getFilenameSong(playingId);

                    // When checkMemory fails, nothing is rendered and no dialog appears;
                    // checkMemory shows its own toast.
                    if (checkMemory()) {

                        // Cleared before the task starts, so the pollers cannot mistake an earlier
                        // result for this render.
                        wavCreatedFlag = false;
                        // The thread pool executor lets this render run alongside other AsyncTasks
                        // instead of queueing behind them.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new AsyncCreateOutput().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        } else {
                            new AsyncCreateOutput().execute();
                        }

                        // The list has two entries, so the item handler receives index 0 for wav
                        // or 1 for mp3.
                        CharSequence items[] =  Build.VERSION.SDK_INT >= 18 ? new CharSequence[]{"Wav ", "Mp3"} : new CharSequence[]{"Wav ", "Mp3"};

                        AlertDialog.Builder ab = new AlertDialog.Builder(VoiceChangerActivity.this);

                        ab.setCancelable(false);
                        ab.setTitle("Select your format:");
                        ab.setItems(items,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        if (id == 0) {
                                            createWavOutput(false);
                                        }
                                        if (id == 1) {
                                            createMp3Output(false);
                                        }
                                        if (id == 2) {
                                            createM4aOutput();
                                        }
                                    }
                                });

                        // Cancel cannot stop the running render, so it waits for it. The runnable
                        // re-posts itself every 500 ms until the wav exists, then deletes it; it
                        // stops polling once getProgress reaches 2.
                        ab.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                final Handler handler = new Handler();

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (wavCreatedFlag) {
                                            new File(outPutPath).delete();
                                            // The broadcast asks the system to rescan external
                                            // storage, so the deleted file drops out of media
                                            // listings.
                                            try {
                                                //refresh MTP/MediaStore
                                                Runtime.getRuntime().exec(
                                                        "am broadcast -a android.intent.action.MEDIA_MOUNTED -d file://"
                                                                + Environment.getExternalStorageDirectory());

                                            } catch (IOException ex) {

                                            }
                                        } else if (SuperpowerInstance.getAlreadyInstnace() != null && getProgress() < 2) {
                                            handler.postDelayed(this, 500);
                                        }

                                    }
                                });
                            }
                        });
                        ab.show();


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Custom effect button: stops playback, hands the same input extras to
        // CustomVoiceChangerEffect, then closes this screen.
        final TextView layoutFabCustom = findViewById(R.id.fabCustom);
        layoutFabCustom.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (SuperpowerInstance.getAlreadyInstnace() != null){
                    SuperpowerInstance.getInstance(456).onPlayPause(false, fadeTime, volume, 0, 0);
                }

                adapter.stopUpdateTimeSlider();
                deleteinputsong = false;
                Intent intent = new Intent(VoiceChangerActivity.this, CustomVoiceChangerEffect.class);
                intent.putExtra("Location", getIntent().getStringExtra("Location"));
                intent.putExtra("Name", getIntent().getStringExtra("Name"));
                intent.putExtra("Image", getIntent().getStringExtra("Image"));
                intent.putExtra("AudioType", getIntent().getIntExtra("AudioType", -1));
                startActivity(intent);

                // An interstitial appears only if one has finished loading; otherwise the screen
                // switches without an ad.
                showAdmobInterstitial();

                finish();
            }
        });

        findViewById(R.id.fabTextToSpeech).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Text_ToSpeech_Dialog().show(getSupportFragmentManager(), "textToSpeech");
            }
        });

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Estimates the space a render needs at 25 MB per started minute of audio and compares it with
     * free internal space in MB. Free space reported in KB or bytes fails at once, because only
     * the MB unit is accepted.
     */
    public boolean checkMemory() {

        StringBuilder freeSpace = getSpaceAvailable();
        // formatSize output ends with a two-letter unit after a space, for example "3,072 MB".
        // This takes "MB" and leaves "3,072 " for parsing.
        String unit = freeSpace.substring(freeSpace.length() - 2, freeSpace.length());
        freeSpace = new StringBuilder(freeSpace.substring(0, freeSpace.length() - 2));
        if (unit.trim().equals("MB")) {
            float duration = 0;
            if (SuperpowerInstance.getAlreadyInstnace() != null) {
                duration = getTotalAudioLengthMilliSecond();
            }
            // Without a SuperpowerInstance the length stays 0, so 0 MB is required and any free
            // space in MB passes.
            long mSec = (long) duration;
            long second = (mSec / 1000) % 60;
            // Hours count 60 minutes each. For 3:20 the count is 3 + 1 = 4, needing 100 MB. For
            // 65:00 it is 65, needing 1625 MB.
            long minute = (mSec / (1000 * 60)) % 60;
            long hour = (mSec / (1000 * 60 * 60));

            String secondText = (second < 10) ? "0" + second + "" : "" + second;
            String minuteText = (minute < 10) ? "0" + minute : "" + minute;
            int intminute = (int) hour * 60 + Integer.parseInt(minuteText);

            if (Integer.parseInt(secondText) > 0) {
                intminute = intminute + 1;
            }
            // The grouping commas from formatSize must go before parseInt; "3,072" becomes "3072".
            if (freeSpace.toString().contains(",")) {
                freeSpace = new StringBuilder(freeSpace.toString().replace(",", ""));
            }
            // With 3,072 MB free, audio of up to 122 minutes passes (3,050 MB), while 123 minutes
            // would need 3,075 MB and fail.
            int memoryRequired = intminute * 25;
            int availableMemory = Integer.parseInt(freeSpace.toString().trim());

            if (availableMemory >= memoryRequired) {
                return true;
            } else {
                Toast.makeText(this, R.string.low_memory, Toast.LENGTH_SHORT).show();
                return false;

            }
        } else {
            Toast.makeText(this, getString(R.string.insufficent_memory), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Fills effectList and attaches it to the RecyclerView through a new EffectAdapter. Built-in
     * rows get their resource ids; database rows get id -1 and the custom icon.
     */
    private void setEffect() {
        effect = getResources().getStringArray(R.array.Effect);
        int[] id = getResources().getIntArray(R.array.Id);

        for (int i = 0; i < effect.length; i++) {
            effectList.add(new Effect(effect[i], id[i], imgs.getResourceId(i, -1)));
        }
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Column 0 is the effect name. The -1 id makes onPlayPauseListener look the row up
                // by that name to get its pitch and tempo.
                effectList.add(new Effect(cursor.getString(0), -1, R.drawable.custum));
            }
        }

        RecyclerView recyclerView = findViewById(R.id.effectRecycleView);
        adapter = new EffectAdapter(this, effectList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }


    final ArrayList<byte[]> reverseList = new ArrayList<>();
    AudioTrack audioTrack;
    File reversedFile;
    BufferedOutputStream bos = null;

    /**
     * Reverses the audio in filenameInput into stringPath in three stages.
     * convertStreamToByteArray reads the input and writes each reversed group to its own numbered
     * file. The input is then deleted, and readInternal appends the numbered files to the output
     * from last to first. It returns true once these steps have run, whatever was caught inside
     * them.
     */
    public boolean reversecode(String filenameInput, String stringPath) {
        if (fileCounter > 0) {
            fileCounter = 0;
        }
        // Resetting firstChunk makes reverse copy the leading 45 bytes again for this new output.
        firstChunk = true;
        chunkCount = 0;
        sizeCount.clear();
        reverseList.clear();

        //Getting Minimum Buffer Size
        int minBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // minBufferSize is the platform minimum for 44100 Hz mono 16-bit. It is also the read size
        // in convertStreamToByteArray, so it sets the group size in bytes.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
        byte[] audiodata = new byte[minBufferSize];

        reversedFile = new File(stringPath);
        try {
            // Opened in append mode, so any bytes already at stringPath stay ahead of the new
            // data. reverse writes the leading bytes into this stream before readInternal adds the
            // chunks.
            bos = new BufferedOutputStream(new FileOutputStream(reversedFile, true));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        File inputFile = new File(filenameInput);
        if (inputFile.canRead()) {
            try {
                is = new FileInputStream(inputFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            convertStreamToByteArray(is, minBufferSize);
        } catch (IOException e) {

            e.printStackTrace();
        }


        // The intermediate plain render is removed from disk and from MediaStore once its bytes
        // are in the chunk files.
        deleteAudioFile(filenameInput);

        readInternal();
        scanFile(stringPath);
        try {
            bos.flush();
            bos.close();
            bos = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        audioTrack.release();

        return true;
    }

    BufferedOutputStream mybos;

    /**
     * Reads the stream in minBufferSize pieces into baos and, every 1000 reads, hands the
     * collected bytes to reverse and starts a new group. The part after the last full group is
     * reversed once the loop ends. If minBufferSize were 4096, each full group would hold
     * 4,096,000 bytes, and only one group is held in memory at a time.
     */
    public void convertStreamToByteArray(InputStream is, int minBufferSize) throws IOException {
        baos = new ByteArrayOutputStream();
        chunk = new byte[minBufferSize];
        bytesRead = Integer.MAX_VALUE;

        if (is != null) {

            // read returns -1 at end of stream, and a return of 0 also ends the loop.
            while ((bytesRead = is.read(chunk, 0, chunk.length)) > 0) {
                sizeCount.add(bytesRead);
                baos.write(chunk, 0, bytesRead);

                chunkCount++;

                if (chunkCount == 1000) {
                    chunkCount = 0;

                    reverse(baos.toByteArray());
                    logHeap();
                    try {
                        baos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Runtime.getRuntime().gc();
                    // Empties the buffer for the next group.
                    baos.reset();
                }
            }
            // The tail group is reversed even when it is shorter than a full group.
            reverse(baos.toByteArray());

        }
        try {
            baos.flush();
            baos.close();
            if (baos != null) {
                baos = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one reversed group to the file numbered by fileCounter under the private
     * backwardOutput dir's VoiceChanger folder, and returns that path. The number is the group's
     * position in the input, which readInternal uses to put the groups back in reverse order.
     */
    private String internalStore(byte[] data) {

        File directory = getDir("backwardOutput", Context.MODE_PRIVATE);
        File internalDir = new File(directory, VoiceChngrOutput);
        if (!internalDir.exists()) {
            internalDir.mkdirs();
        }

        // Each reversed chunk goes into its own numbered file
        String path = internalDir.getAbsolutePath() + "/" + (fileCounter++) + ".wav";

        try {
            mybos = new BufferedOutputStream(new FileOutputStream(new File(path)));
            mybos.write(data);


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mybos.flush();
            mybos.close();
            if (mybos != null) {
                mybos = null;

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Appends the chunk files to bos from the highest number down: groups written as 0, 1, 2 are
     * appended as 2, 1, 0. The inner read loop copies until end of file, so each file is copied
     * whole whatever buffer size is taken from sizeCount.
     */
    private void readInternal() {
        byte[] buffer = null;
        FileInputStream is = null;
        File directory = getDir("backwardOutput", Context.MODE_PRIVATE);
        File chunkDir = new File(directory, VoiceChngrOutput);

        chunkDir.exists();
        // Chunks are appended to the output from last to first
        for (int i = fileCounter - 1; i >= 0; i--) {
            try {
                buffer = new byte[sizeCount.get(i)];
                File chunkFile = new File(chunkDir, i + ".wav");
                try {
                    is = new FileInputStream(chunkFile);
                    int count;
                    while ((count = is.read(buffer, 0, buffer.length)) > 0) {
                        bos.write(buffer, 0, count);
                    }
                    try {
                        bos.flush();
                        scan(chunkFile.getPath());

                    } catch (Exception e) {
                        e.printStackTrace();
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        is.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            } finally {
                try {
                    is.close();
                    if (buffer != null) {
                        buffer = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // Asks the media scanner to index the finished output.
        scan(outPutPath);


    }

    /**
     * Only the available internal size reaches the result; formatSize turns it into the text that
     * checkMemory parses.
     */
    public StringBuilder getSpaceAvailable() {
        Memory.getTotalExternalMemorySize();
        Memory.getAvailableExternalMemorySize();
        Memory.getTotalInternalMemorySize();
        return formatSize(Memory.getAvailableInternalMemorySize());
    }

    /**
     * Scales a byte count to KB and then MB and stops there, so larger values stay in MB, then
     * groups the digits with commas and appends the unit. 3,221,225,472 gives "3,072 MB", and
     * values below 1024 get no unit.
     */
    public StringBuilder formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = " KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = " MB";
                size /= 1024;
            }

        }
        StringBuilder resultBuilder = new StringBuilder(Long.toString(size));
        // Inserts commas every three digits from the right: 1234567 gets a comma at offset 4 and
        // then at 1, giving "1,234,567".
        int commaOffset = resultBuilder.length() - 3;
        while (commaOffset > 0) {
            resultBuilder.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if (suffix != null) resultBuilder.append(suffix);
        return resultBuilder;
    }

    String resultString;
    boolean firstChunk = true;

    /**
     * Reverses one group byte by byte and stores it with internalStore. For the first group of a
     * run, the first 45 bytes go straight to bos in their original order and only the rest is
     * reversed; later groups are reversed whole.
     */
    public void reverse(byte[] output) {
        if (firstChunk) {
            for (int i = 0; i < 45; i++) {
                try {
                    bos.write(output[i]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (firstChunk) {
            // For a first group of 100 bytes, indices 99 down to 45 are stored, 55 bytes in all.
            byte[] reverse = new byte[output.length - 45];
            int offset = 0;
            for (int i = output.length - 1; i > 44; i--) {
                reverse[offset] = output[i];
                offset++;
            }
            resultString = internalStore(reverse);
            scan(resultString);
            // Cleared so the later groups of this run are reversed whole.
            firstChunk = false;
            return;
        } else {
            byte[] resultBuffer = new byte[output.length];
            int offset = 0;
            for (int i = output.length - 1; i >= 0; i--) {
                resultBuffer[offset] = output[i];
                offset++;
            }


            resultString = internalStore(resultBuffer);
            scan(resultString);
        }

    }

    public static void logHeap() {

        Double allocated = Double.valueOf(new Double(Debug.getNativeHeapAllocatedSize()).doubleValue() / 1048576.0);
        Double available = Double.valueOf(new Double(Debug.getNativeHeapSize()).doubleValue() / 1048576.0);
        Double free = Double.valueOf(new Double(Debug.getNativeHeapFreeSize()).doubleValue() / 1048576.0);

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (SuperpowerInstance.getAlreadyInstnace() != null) {
            setForeground();
        }
    }

    /**
     * onPause pairs setBackground with onResume's setForeground. It also stops playback and the
     * meter, so the screen always comes back paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (SuperpowerInstance.getAlreadyInstnace() != null) {
            setBackground();
        }
        playing = false;
        pauseSong();
        vuMeterView.pause();
    }

    /**
     * Resets the pipeline only while this screen still holds state 3 and dontCAllONdestroy is
     * false, so a screen opened afterwards that changed the state is left alone. The cursor is
     * closed here, so no list callback may use it afterwards.
     */
    @Override
    public void onDestroy() {
        if (SuperpowerInstance.getAlreadyInstnace() != null && !SuperpowerInstance.getAlreadyInstnace().dontCAllONdestroy && SuperpowerInstance.getInstance(215).TrackActivity() == 3) {
            resetEverything();
        }
        if (speaker != null) {
            speaker.destroy();
        }
        adapter.stopUpdateTimeSlider();
        cursor.close();
        if (context == this) context = null;
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Offers to open OutputActivity after a wav save: Ok closes this screen, and No only dismisses
     * the dialog. show is wrapped so a failure to display is only logged.
     */
    public void showOutputDilaog() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(R.string.go_to_output);
        builder1.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        {
                            Intent i = new Intent(VoiceChangerActivity.this, OutputActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }
                });
        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        try {
            builder1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties AUDIO_RECORDER_TEEMP_FOLDER on external storage and removes the matching MediaStore
     * music rows before leaving. Input with AudioType 2 returns to SongList as a new screen; other
     * input uses the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        File tempDir = new File(Environment.getExternalStorageDirectory().getPath(), "AUDIO_RECORDER_TEEMP_FOLDER");
        if (tempDir.isDirectory()) {
            String[] Children = tempDir.list();
            if (Children != null && Children.length > 0) {
                for (int i = 0; i < Children.length; i++) {
                    new File(tempDir, Children[i]).delete();
                }
                // Rows are matched by path substring and by IS_MUSIC not being 0, so only music
                // entries under that folder are deleted.
                getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + " like ? AND " + MediaStore.Audio.Media.IS_MUSIC + " != ?",
                        new String[]{"%AUDIO_RECORDER_TEEMP_FOLDER%", "0"});
            }
        }

        if (2 == getIntent().getIntExtra("AudioType", -1)) {
            pauseSong();
            adapter.stopUpdateTimeSlider();
            finish();
            Intent i = new Intent(this, SongList.class);
            startActivity(i);
            return;
        }
        pauseSong();
        adapter.stopUpdateTimeSlider();
        super.onBackPressed();
    }

    /**
     * Index of the row tapped last, set on every play/pause event. The file name builders use it
     * to choose between the built-in name array and effectList.
     */
    int position = -1;
    /**
     * Effect id of the row tapped last, 0 until the first tap; -1 marks a database effect.
     */
    int playingId;
    int playingPosition;
    boolean isPlaying = false;
    boolean playing = false;
    EffectAdapter adapter;

    /**
     * Decides the new play state, passes it with playingId to onPlayPause, mirrors it on the
     * meter, and for database effects applies the stored tempo and pitch. For example, a first tap
     * on a row with id 5 finds playingId 0, so the pipeline resets and play starts; a second tap
     * on that row pauses.
     */
    @Override
    public void onPlayPauseListener(int id, String effectName, int pos) {
        position = pos;

        // All database effects share id -1, so they are told apart by list position (playingPosition).
        // Pressing the same entry again toggles play and pause. Any other entry resets the
        // pipeline and starts playing.
        if (playingId == -1) {

            if (playingPosition != position) {
                resetEverything();
                playing = true;
            } else {
                playing = !playing;

            }

        } else if (playingId != id) {
            if (SuperpowerInstance.getAlreadyInstnace() !=null) {
                resetEverything();
            }

            playing = true;
        } else {
            playing = !playing;
        }

        isPlaying = playing;
        playingId = id;
        playingPosition = pos;
        Log.e("id", "" + playingId);
        SuperpowerInstance.getInstance(1355).onPlayPause(playing, fadeTime, volume,  Integer.parseInt(samplerateString), playingId);



        if (isPlaying) {
            vuMeterView.resume(true);
        } else {
            vuMeterView.pause();
        }

        // Database effects are found by name. Column 1 holds the pitch in semitones and column 2
        // the tempo, both as text, and a parse error ends the search.
        if (playingId == -1) {

            for (int i = 0; i < cursor.getCount(); i++) {
                try {
                    cursor.moveToPosition(i);
                    if (cursor.getString(0).equals(effectName)) {
                        customPitch = Integer.parseInt(cursor.getString(1));
                        customTempo = Double.parseDouble(cursor.getString(2));
                        if (SuperpowerInstance.getAlreadyInstnace() != null){
                            setTempo(customTempo, true);
                            setPitchShift(customPitch);
                        }

                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Seeks to pos milliseconds with reset and flush, then calls onPlayPause with true, so a seek
     * always leaves the effect playing.
     */
    @Override
    public void onSeekBarChange(int pos) {

        if (SuperpowerInstance.getAlreadyInstnace() != null) {
                setPositionMilliSecond(pos, true, true);
        }
        SuperpowerInstance.getInstance(1394).onPlayPause(true, fadeTime, volume, Integer.parseInt(samplerateString), playingId);
    }

    /**
     * Asks before deleting a custom effect. On confirmation it pauses playback, removes the
     * database row, reopens the cursor so name lookups in onPlayPauseListener see the current
     * rows, and removes the row from effectList.
     */
    @Override
    public void longClickListener(int pos, int effectId, String effectName) {
        // pos is used both for this threshold and as the index removed from effectList. Only
        // entries after the first 24 can be deleted.
        if (pos > 23) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater mInflater = getLayoutInflater();
            View customV = mInflater.inflate(R.layout.delete_confirmation, null);
            TextView text = customV.findViewById(R.id.deleteLabel);
            builder.setView(customV);
            try {
                text.setTextAppearance(android.R.style.TextAppearance_Medium);
            } catch (Exception e) {
            }
            text.setText(getString(R.string.remove_effect) + effectName);
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        playing = false;
                        pauseSong();
                        myDatabaseHelper.deleteValue(effectName);
                        cursor.close();
                        cursor = myDatabaseHelper.getValues();
                        effectList.remove(pos);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog ad = builder.create();
            ad.show();
        }
    }

    /**
     * Native render entry points: each takes an input path and an output path and returns a
     * boolean, which AsyncCreateOutput stores in wavCreatedFlag.
     */
    static native boolean test(String filename_input, String filename_output, float gain, int preset);

    // for whole pipeline to prepare for reinitialization with different parameters.
    static native void resetEverything();

    // for only changing tempo and pitch shift
    static native void setTempo(double tempo, boolean useSonic);

    static native void setPitchShift(int semiTones);

    static native void setBpm(float bpm);

    static native void setBeats(float beats);

    static native void setPositionMilliSecond(double position, boolean reset, boolean flush);

    public static native double getPositionMilliSecond();

    private native void setForeground();

    private native void setBackground();

    /**
     * Polled by the save handlers. Cancel stops waiting once it reaches 2, and the wav, mp3 and
     * m4a pollers give up once it is above 2 with no finished file.
     */
    static native double getProgress();

    /**
     * Read by checkMemory to size the space check.
     */
    public static native float getTotalAudioLengthMilliSecond();

    static native void setDecay(float decay);

    static native boolean slowFast(String filename_input, String filename_output, float gain, int preset);


    static native int getSampleRate();

    /**
     * Used for most built-in effects with a fixed pair of tempo and semitone values; effects 0 and
     * 1 pass 1.0 and 0.
     */
    static native boolean applyCustomEffect(String filename_input, String filename_output, double tempo, int pitchShift);

    static native boolean applyFilterEffects(String filename_input, String filename_output, float gain, int preset, double rate, double resonance, double baseFreq, double frequencyCutOff,
                                                    double Q_band, boolean LowPass, boolean HighPass, boolean BandPass);

    static native boolean lowBatteryEffect(String filename_input, String filename_output, float gain, int preset);

    static native boolean alienEffect(String filename_input, String filename_output, float gain, int preset);

    static native boolean spiralEffect(String filename_input, String filename_output, float gain, int preset);

    static native boolean shrinking(String filename_input, String filename_output, float gain, int preset);

    public String outFile;
    String textToSpeechString;

    /**
     * Writes the typed text to a wav through Speaker, shows a waiting dialog, and after a wait
     * scaled to the text length opens a new VoiceChangerActivity on that wav and closes this one.
     * Only the timer decides when the file is used.
     */
    @Override
    public void onDataPass(String str) {
        textToSpeechString = str;
        // Ticks of 10 ms, 8 per character: 5 characters give 40 ticks, about 400 ms plus handler
        // delay.
        final int length = textToSpeechString.length() * 8;
        speaker.allow(true);
        outFile = getFilenameTTS();
        speaker.write(textToSpeechString, outFile, this);
        final Wating waiting = new Wating();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        waiting.show(ft, "waiting");

        final Handler handler = new Handler();
        handler.post(new Runnable() {
            int count = 0;

            @Override
            public void run() {
                count++;
                if (count == length) {
                    Intent intent = new Intent(VoiceChangerActivity.this, VoiceChangerActivity.class);
                    intent.putExtra("Location", outFile);
                    intent.putExtra("AudioType", 1);
                    // The name is the path up to the first dot, after the last slash:
                    // "/a/b/voice.wav" gives "voice".
                    String[] dotParts = outFile.split("\\.");
                    String filePath = dotParts[0];
                    String[] pathParts = filePath.split("\\/");
                    intent.putExtra("Name", pathParts[pathParts.length - 1]);
                    startActivity(intent);
                    waiting.dismiss();
                    finish();
                } else {
                    handler.postDelayed(this, 10);
                }
            }
        });
    }

    /**
     * Builds the TTS output path in the VoiceChanger folder on external storage from the effect
     * name, half the input's base name and the current time.
     */
    private String getFilenameTTS() {

        File file = new File(Environment.getExternalStorageDirectory().getPath(), VoiceChngrOutput);
        if (!file.exists()) {
            file.mkdirs();
        }

        int nameStart = inputLocation.trim().lastIndexOf("/") + 1;
        // Keeps the first half of the base name, rounded down. In "/x/recording.wav" the name
        // starts at 3 and the dot is at 12, so (12 - 3) / 2 = 4 characters are kept, "reco".
        String songName = inputLocation.substring(nameStart, (nameStart + ((inputLocation.trim().lastIndexOf(".") - nameStart) / 2)));
        // Positions up to 23 are built-in rows, named from the resource array by playingId; later
        // positions are database rows, named from effectList.
        if (position <= 23) {

            String fileName = convertToTimeFormat(System.currentTimeMillis());
            return (file.getAbsolutePath() + "/" + "TTS " + effect[playingId] + " " + songName + " " + fileName + ".wav");
        }
        String fileName = convertToTimeFormat(System.currentTimeMillis());
        return (file.getAbsolutePath() + "/" + "TTS " + effectList.get(position).getEffectName() + " " + songName + " " + fileName + ".wav");
    }

    /**
     * Deletes the file, removes its MediaStore row by exact path, then scans the path so the
     * scanner drops it. Any exception is swallowed, so the caller never learns of a failure.
     */
    public void deleteAudioFile(String mp3Path) {
        try {
            File mp3 = new File(mp3Path);
            mp3.delete();
            getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{mp3Path});
            scan(mp3Path);
        } catch (Exception e) {
        }

    }//method for deleting mp3 file

    /**
     * Asks the media scanner to index path. The completion callback does nothing, and the call
     * returns before scanning ends.
     */
    private void scan(String path) {
        try {
            MediaScannerConnection.scanFile(this,
                    new String[]{path.trim()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();


    }



    /**
     * Renders the effect for playingId into outPutPath on a pool thread. Other code sees only
     * wavCreatedFlag, since onPostExecute does nothing with the returned value.
     */
    class AsyncCreateOutput extends AsyncTask<String, String, Boolean> {

        @Override
        public Boolean doInBackground(String... params) {

            // Each case maps a built-in effect id to a native call with fixed parameters; ids
            // above 23 fall to the default, an unchanged render.
            switch (playingId) {
                // Database effect: renders with the tempo and pitch loaded in onPlayPauseListener.
                case -1:
                    wavCreatedFlag = applyCustomEffect(inputLocation,outPutPath,customTempo,customPitch);
                    break;
                case 0:
                    wavCreatedFlag = applyCustomEffect(inputLocation,outPutPath,1.0,0);
                    break;

                // Reverse: a plain render goes to outPutPath first, then reversecode writes the
                // reversed audio under a second name and deletes the first file. If the plain
                // render fails, the task returns without setting wavCreatedFlag, which stays
                // false.
                case 1:
                    plainRendered = applyCustomEffect(inputLocation,outPutPath,1.0,0);
                    if (!plainRendered) {
                        return false;
                    }

                    String stringPath = outPutPath;
                    scanFile(stringPath);
                    // From here on outPutPath names the reversed file, which is the file the
                    // pollers convert or share.
                    outPutPath = getFilenameSong1(playingId);
                    wavCreatedFlag = reversecode(stringPath, outPutPath);
                    break;

                case 2:
                    wavCreatedFlag = applyCustomEffect(inputLocation,outPutPath, 1, 4);

                    break;

                case 3:
                    wavCreatedFlag = lowBatteryEffect(inputLocation, outPutPath, 1, 0);
                    break;
                case 4:
                    wavCreatedFlag = applyCustomEffect(inputLocation, outPutPath, 1.3f, 12);

                    break;
                case 5:
                    wavCreatedFlag = applyCustomEffect(inputLocation, outPutPath, 1, 5);
                    break;
                case 6:
                    wavCreatedFlag = spiralEffect(inputLocation, outPutPath, 1, 0);
                    break;
                case 7:
                    wavCreatedFlag = applyFilterEffects(inputLocation, outPutPath, 1, 0, 0, 0, 0, 350, 0.1f, false, true, false);
                    break;
                case 8:
                    wavCreatedFlag = applyFilterEffects(inputLocation, outPutPath, 1, 0, 1.3f, 0.7f, 150, 0, 0, true, false, false);
                    break;
                case 9:
                    wavCreatedFlag = applyFilterEffects(inputLocation, outPutPath, 1, 0, 2, 1, 191, 0, 0.1f, true, false, false);
                    break;
                case 10:
                    wavCreatedFlag = applyCustomEffect(inputLocation, outPutPath, 1.68f, 0);
                    break;
                case 11:
                    wavCreatedFlag = applyCustomEffect(inputLocation, outPutPath, 0.8f, -12);
                    break;
                case 12:
                    wavCreatedFlag = shrinking(inputLocation, outPutPath, 1, 0);
                    break;
                case 13:
                    wavCreatedFlag = applyCustomEffect(inputLocation, outPutPath, 1, 9);
                    break;
                case 14:
                    wavCreatedFlag = applyCustomEffect(inputLocation, outPutPath, 1, -6);
                    break;
                case 15:
                    wavCreatedFlag = spiralEffect(inputLocation, outPutPath, 1, 0);
                    break;
                case 16:
                    wavCreatedFlag = applyCustomEffect(inputLocation, outPutPath, 0.47f, -1);
                    break;
                case 17:
                    wavCreatedFlag = slowFast(inputLocation, outPutPath, 1,  0);
                    break;
                case 18:
                    //comb
                    wavCreatedFlag = applyFilterEffects(inputLocation, outPutPath, 0.8f, -5, 0, 0, 0, 1000, 0.1f, true, false, false);
                    break;
                case 19:
                    //phaser
                    wavCreatedFlag = applyFilterEffects(inputLocation, outPutPath, 1.5f, 8, 1.3f, 0.7f, 150, 4000, 0.1f, true, false, false);
                    break;
                case 20:
                    //flanger
                    wavCreatedFlag = applyFilterEffects(inputLocation, outPutPath, 0.65f, -11, 2, 0.7f, 60, 0, 0, true, false, false);
                    break;
                case 21:
                    //reverb
                    wavCreatedFlag = test(inputLocation, outPutPath, 1, 0);
                    break;
                case 22:
                    wavCreatedFlag = alienEffect(inputLocation, outPutPath, 1, -6);
                    break;
                case 23:
                    //tremolo
                    wavCreatedFlag = applyFilterEffects(inputLocation, outPutPath, 1, 1, 0.0, 0.0, 0, 1000.5, 20, false, true, false);
                    break;
                default:
                    wavCreatedFlag = applyCustomEffect(inputLocation, outPutPath, 1, 0);
                    break;
            }


            return wavCreatedFlag;
        }


        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

        }

    }

    /**
     * Same name pattern as getFilenameSong, except that the time text appears twice, so the
     * reversed file never takes the intermediate render's name.
     */
    public String getFilenameSong1(int pos) {

        File file = new File(Environment.getExternalStorageDirectory().getPath(), VoiceChngrOutput);
        if (!file.exists()) {
            file.mkdirs();
        }

        int nameStart = inputLocation.trim().lastIndexOf("/") + 1;
        String songName1 = inputLocation.substring(nameStart, (nameStart + ((inputLocation.trim().lastIndexOf(".") - nameStart) / 2)));
        if (position <= 23) {

            String fileName = convertToTimeFormat(System.currentTimeMillis());
            return (file.getAbsolutePath() + "/" + effect[pos] + " " + songName1 + " " + fileName + fileName + ".wav");
        }
        String fileName = convertToTimeFormat(System.currentTimeMillis());
        return (file.getAbsolutePath() + "/" + effectList.get(position).getEffectName() + " " + songName1 + " " + fileName + fileName + ".wav");
    }

    /**
     * Pauses native playback for the current effect and then notifies the adapter.
     */
    public void pauseSong() {
        SuperpowerInstance.getInstance(2238).onPlayPause(false, fadeTime, volume, Integer.parseInt(samplerateString), playingId);
        adapter.onPause();
    }

    /**
     * Volume passed to every onPlayPause call; nothing in this class changes it.
     */
    float volume = 1;
    String samplerateString = null, buffersizeString = null;
    /**
     * Folder name used both under external storage for outputs and under the private
     * backwardOutput dir for reverse chunks.
     */
    final private String VoiceChngrOutput = "VoiceChanger";

    /**
     * Builds the output wav path for effect id pos from the effect name, half the input's base
     * name and the time. Two saves of the same effect and input within one second get the same
     * path.
     */
    public String getFilenameSong(int pos) {

        File file = new File(Environment.getExternalStorageDirectory().getPath(), VoiceChngrOutput);
        if (!file.exists()) {
            file.mkdirs();
        }

        int nameStart = inputLocation.trim().lastIndexOf("/") + 1;
        String songName = inputLocation.substring(nameStart, (nameStart + ((inputLocation.trim().lastIndexOf(".") - nameStart) / 2)));

        if (position <= 23) {

            String fileName = convertToTimeFormat(System.currentTimeMillis());
            return (file.getAbsolutePath() + "/" + effect[pos] + " " + songName + " " + fileName + ".wav");
        }
        String fileName = convertToTimeFormat(System.currentTimeMillis());
        return (file.getAbsolutePath() + "/" + effectList.get(position).getEffectName() + " " + songName + " " + fileName + ".wav");

    }

    /**
     * Same scanner request as scan, reached from the render task and the pollers.
     */
    public void scanFile(String path) {
        try {
            MediaScannerConnection.scanFile(this,
                    new String[]{path.trim()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        } catch (Exception e) {

        }
    }

    public String convertToTimeFormat(long milliSecond) {

        // The pattern has a leading space, a 24-hour clock and second resolution, so two saves 12
        // hours apart on the same day format different time parts.
        SimpleDateFormat date = new SimpleDateFormat(" HH_mm_ss dd MMM,yyyy");
        return date.format(new Date(milliSecond));
    }

    /**
     * Waits for the wav like createWavOutput, then converts it with WavToM4a into a timestamped
     * .m4a and closes the dialog. When getProgress passes 2 with no wav, the dialog closes without
     * a message.
     */
    public void createM4aOutput() {

        final Wating waiting = new Wating();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        waiting.show(ft, "waiting");
        waiting.setCancelable(false);
        final Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                if (wavCreatedFlag) {
                    scanFile(outPutPath);
                    tempInputLocation = outPutPath;
                    // outPutPath now names the m4a, while tempInputLocation keeps the wav.
                    outPutPath = getM4aFilename();
                        new WavToM4a(VoiceChangerActivity.this).createM4aFromWave(tempInputLocation, outPutPath);
                    waiting.dismiss();
                    wavCreatedFlag = false;
                } else if (SuperpowerInstance.getAlreadyInstnace() != null) {
                    if (getProgress() > 2) {
                        waiting.dismiss();
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }

            }
        });

    }

    /**
     * Names the m4a with epoch milliseconds, so saves made at different milliseconds get different
     * paths.
     */
    public String getM4aFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), VoiceChngrOutput);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = System.currentTimeMillis() + "";
        return (file.getAbsolutePath() + "/VoiceChangerCustom" + fileName + ".m4a");
    }

    boolean shareFlagDetect = false;

    /**
     * Polls every second for the wav, then converts it with Mp3lame at the native sample rate into
     * the path from getMp3Filename. Every branch passes showOutput through unchanged, so AudioType
     * does not change the call.
     */
    public void createMp3Output(boolean showOutput) {

        dialogFragment = new Wating();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        dialogFragment.show(ft, "waiting");
        dialogFragment.setCancelable(false);
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                if (wavCreatedFlag) {
                    scanFile(outPutPath);
                    tempInputLocation = outPutPath;

                    outPutPath = getMp3Filename();

                    if (1 == getIntent().getIntExtra("AudioType", -1)) {
                        if (showOutput) {
                            mp3lame = new Mp3lame(VoiceChangerActivity.this);
                            if (SuperpowerInstance.getAlreadyInstnace() != null) {
                                    mp3lame.createMp3FromWave(tempInputLocation, outPutPath, VoiceChangerActivity.this, true, getSampleRate());
                            }
                        } else {
                            mp3lame = new Mp3lame(VoiceChangerActivity.this);
                            if (SuperpowerInstance.getAlreadyInstnace() != null) {
                                    mp3lame.createMp3FromWave(tempInputLocation, outPutPath, VoiceChangerActivity.this, false, getSampleRate());
                            }
                        }
                    } else if (showOutput) {
                        mp3lame = new Mp3lame(VoiceChangerActivity.this);
                        if (SuperpowerInstance.getAlreadyInstnace() != null) {
                                mp3lame.createMp3FromWave(tempInputLocation, outPutPath, VoiceChangerActivity.this, true, getSampleRate());
                        }
                    } else {
                        mp3lame = new Mp3lame(VoiceChangerActivity.this);
                        if (SuperpowerInstance.getAlreadyInstnace() != null) {
                                mp3lame.createMp3FromWave(tempInputLocation, outPutPath, VoiceChangerActivity.this, false, getSampleRate());
                        }
                    }
                    dialogFragment.dismissAllowingStateLoss();
                    // Cleared so a later save starts with no finished file.
                    wavCreatedFlag = false;
                } else if (SuperpowerInstance.getAlreadyInstnace() != null) {
                        if (getProgress() > 2) {
                            Toast.makeText(VoiceChangerActivity.this, R.string.some_error_again, Toast.LENGTH_SHORT).show();
                            dialogFragment.dismiss();
                        } else {
                            handler.postDelayed(this, 1000);
                        }
                    }


            }
        });

    }

    /**
     * Same pattern as getFilenameSong with an .mp3 extension; the built-in name is picked by
     * playingId.
     */
    public String getMp3Filename() {

        File file = new File(Environment.getExternalStorageDirectory().getPath(), VoiceChngrOutput);
        if (!file.exists()) {
            file.mkdirs();
        }
        int nameStart = inputLocation.trim().lastIndexOf("/") + 1;
        String songName = inputLocation.substring(nameStart, (nameStart + ((inputLocation.trim().lastIndexOf(".") - nameStart) / 2)));

        if (position <= 23) {

            String fileName = convertToTimeFormat(System.currentTimeMillis());
            return (file.getAbsolutePath() + "/" + effect[playingId] + " " + songName + " " + fileName + ".mp3");
        }
        String fileName = convertToTimeFormat(System.currentTimeMillis());
        return (file.getAbsolutePath() + "/" + effectList.get(position).getEffectName() + " " + songName + " " + fileName + ".mp3");

    }

    /**
     * Polls once a second for the finished wav. When it exists, this shows a toast, closes the
     * waiting dialog, and either shares the file or offers to open the output list. Above progress
     * 2 with no file, it reports an error instead.
     */
    public void createWavOutput(boolean share) {
        final Wating waiting = new Wating();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        waiting.show(ft, "waiting");
        waiting.setCancelable(false);
        final Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {

                if (wavCreatedFlag) {
                    scanFile(outPutPath);
                    Toast.makeText(VoiceChangerActivity.this, R.string.output_created, Toast.LENGTH_SHORT).show();
                    try {
                        waiting.dismiss();
                    } catch (Exception e) {
                    }
                    if (share) {
                        shareFlagDetect = true;

                        File file = new File( Uri.parse(outPutPath).toString());

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        Uri uri;
                        // From API 24 the file is shared as a content URI from FileProvider under
                        // this authority; older versions send a file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(context,
                                    "tb.app.call.changer.voice.recorder.callvoicechanger.provider", file);
                            intent.setType("audio/*");
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                        } else  {
                            uri = Uri.fromFile(file);
                            intent.setType("audio/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                        }

                        startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
                    }
                    wavCreatedFlag = false;
                    // Sharing replaces the offer to open the output list.
                    if (!share) {
                        showOutputDilaog();
                    }
                } else if (SuperpowerInstance.getAlreadyInstnace() != null) {
                        if (getProgress() > 2) {
                            Toast.makeText(VoiceChangerActivity.this, R.string.some_error_again, Toast.LENGTH_SHORT).show();
                            waiting.dismiss();

                        } else {
                            handler.postDelayed(this, 1000);
                        }
                    }


            }
        });
    }

    private InterstitialAd mInterstitialAdMob;

    /**
     * Builds the interstitial with the unit from LauncherActivity.adModel and reloads it whenever
     * it is closed, so a later showAdmobInterstitial can find a loaded ad.
     */
    private void initAdmobFullAd(Context context) {
        mInterstitialAdMob = new InterstitialAd(context);
        mInterstitialAdMob.setAdUnitId(LauncherActivity.adModel.getAdMobInter());
        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }

            @Override
            public void onAdFailedToLoad(int code) {
                super.onAdFailedToLoad(code);
            }
        });
    }

    /**
     * Requests an ad only when none is loaded, so a ready ad is not replaced.
     */
    private void loadAdmobAd() {
        if (mInterstitialAdMob != null && !mInterstitialAdMob.isLoaded())
            mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

}
