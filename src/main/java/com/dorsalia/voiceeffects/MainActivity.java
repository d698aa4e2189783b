package com.dorsalia.voiceeffects;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.dorsalia.voiceeffects.model.AudioChannel;
import com.dorsalia.voiceeffects.recorder.VisualizerHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

/**
 * Home screen. It loads the native engine and creates the shared engine instance, leads to the
 * song list and the saved outputs, and records the microphone to a WAV that then opens in the
 * voice changer. Started with the "CloseApp" extra, it closes instead.
 */
public class MainActivity extends AppCompatActivity {

    static {
        System.loadLibrary("engine");
    }

    private static final int RECORDER_SAMPLERATE = 44100;
    private static final String AUDIO_RECORDER_TEMP_FOLDER = "AUDIO_RECORDER_TEEMP_FOLDER";
    private GLAudioVisualizationView audioVisualization;
    private VisualizerHandler visualizerHandler;
    private Button recordButton;
    private AudioRecord recorder;
    private Thread recordingThread;
    private volatile boolean isRecording = false;
    private String recordName, recordPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("CloseApp", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        // Same set-up as the other screens use when no instance exists. No track value is set,
        // so the voice changer opened from here stays open.
        if (SuperpowerInstance.getAlreadyInstnace() == null) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            String buffersizeString = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            if (buffersizeString == null) buffersizeString = "512";
            int buffersize = Integer.parseInt(buffersizeString);
            SuperpowerInstance.getInstance(RECORDER_SAMPLERATE).SuperpoweredExample(RECORDER_SAMPLERATE, buffersize);
            SuperpowerInstance.getInstance(RECORDER_SAMPLERATE)
                    .InititalizeVoiceChnagerActivitySecondaryData(RECORDER_SAMPLERATE, buffersize, "");
        }

        audioVisualization = findViewById(R.id.visualizer_view);
        visualizerHandler = new VisualizerHandler();
        audioVisualization.linkTo(visualizerHandler);

        recordButton = findViewById(R.id.btn_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        findViewById(R.id.btn_songs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SongList.class));
            }
        });
        findViewById(R.id.btn_outputs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, OutputActivity.class));
            }
        });
    }

    /**
     * Reached instead of onCreate when this screen is already running and is brought back to the
     * top with the intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("CloseApp", false)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (audioVisualization != null) {
            audioVisualization.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (audioVisualization != null) {
            audioVisualization.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A recording still running is stopped and kept as it is, without opening anything.
        if (isRecording) {
            endRecording();
        }
        if (audioVisualization != null) {
            audioVisualization.release();
        }
        super.onDestroy();
    }

    /**
     * Records 44100 Hz 16-bit mono into a new file of the temporary recordings folder, named from
     * the current time.
     */
    private void startRecording() {
        final int bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, AudioChannel.MONO.getChannel(),
                AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE, AudioChannel.MONO.getChannel(),
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // Without the microphone permission the recorder is not initialized.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            Toast.makeText(this, R.string.some_error_again, Toast.LENGTH_SHORT).show();
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory().getPath(), AUDIO_RECORDER_TEMP_FOLDER);
        folder.mkdirs();
        recordName = "Recording" + System.currentTimeMillis();
        recordPath = folder.getAbsolutePath() + "/" + recordName + ".wav";

        recorder.startRecording();
        isRecording = true;
        recordButton.setText("Stop");
        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeAudioData(bufferSize);
            }
        }, "AudioRecorder Thread");
        recordingThread.start();
    }

    /**
     * Runs on the recording thread: leaves room for the 44-byte header, then appends each buffer
     * as little-endian samples and gives the visualizer its peak level in decibels (0 for
     * silence, about 90 at full scale).
     */
    private void writeAudioData(int bufferSize) {
        short[] samples = new short[bufferSize / 2];
        byte[] bytes = new byte[samples.length * 2];
        try (FileOutputStream os = new FileOutputStream(recordPath)) {
            os.write(new byte[44]);
            while (isRecording) {
                int read = recorder.read(samples, 0, samples.length);
                if (read < 0) {
                    break;
                }
                int peak = 0;
                for (int i = 0; i < read; i++) {
                    peak = Math.max(peak, Math.abs(samples[i]));
                    bytes[2 * i] = (byte) samples[i];
                    bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                }
                os.write(bytes, 0, read * 2);
                visualizerHandler.onDataReceived(peak > 0 ? (float) (20 * Math.log10(peak)) : 0f);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the microphone, waits for the recording thread and completes the WAV header.
     */
    private boolean endRecording() {
        isRecording = false;
        recorder.stop();
        try {
            recordingThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        visualizerHandler.stop();
        try (RandomAccessFile wav = new RandomAccessFile(recordPath, "rw")) {
            int dataLength = (int) (wav.length() - 44);
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes()).putInt(dataLength + 36).put("WAVE".getBytes())
                    .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(RECORDER_SAMPLERATE).putInt(RECORDER_SAMPLERATE * 2)
                    .putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(dataLength);
            wav.write(header.array());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Ends the recording and opens it in the voice changer as a recorded file (AudioType 1).
     */
    private void stopRecording() {
        recordButton.setText("Record");
        if (!endRecording()) {
            Toast.makeText(this, R.string.some_error_again, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, VoiceChangerActivity.class);
        intent.putExtra("Location", recordPath);
        intent.putExtra("Name", recordName);
        intent.putExtra("AudioType", 1);
        startActivity(intent);
    }
}
