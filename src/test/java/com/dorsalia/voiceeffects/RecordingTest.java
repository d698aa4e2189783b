/*
 * Feeds the recorder a known microphone signal through Robolectric's AudioRecord source. It checks
 * that stopping the recording writes that signal, sample for sample, as a 16-bit mono 44100 Hz WAV
 * with a correct header. The voice changer is then opened on that file. A second test checks that
 * the visualizer snaps input levels to fixed bands.
 */
package com.dorsalia.voiceeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.dorsalia.voiceeffects.recorder.VisualizerHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * One second of audio at the 44100 Hz rate that the header is checked for.
     */
    private static final int SAMPLES = 44100;

    @Test
    public void recordingStoppedIsSavedAsWavAndOpensVoiceChanger() throws Exception {
        // The microphone hears a rising ramp of SAMPLES samples, then silence with nothing read.
        AtomicInteger heard = new AtomicInteger();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                // Never hands out more than SAMPLES in total, so afterwards n is 0.
                int n = Math.min(size, SAMPLES - heard.get());
                // Sample k holds k - 22050, so the ramp runs from -22050 to 22049 and fits in a
                // short.
                for (int i = 0; i < n; i++) buf[offset + i] = (short) (heard.get() + i - SAMPLES / 2);
                heard.addAndGet(n);
                // Yields when there is nothing to read, so the recorder's read loop doesn't spin.
                if (n == 0) Thread.yield();
                return n;
            }
        });
        MainActivity home = AppTestSupport.home();
        // Clears earlier starts, so the next started activity is the one opened when recording
        // stops.
        shadowOf(home).clearNextStartedActivities();
        TextView record = home.findViewById(R.id.btn_record);
        record.performClick();
        assertEquals("Stop", record.getText().toString());
        // Waits up to 5 s (1000 × 5 ms) for the whole ramp to be read.
        for (int i = 0; i < 1000 && heard.get() < SAMPLES; i++) Thread.sleep(5);
        record.performClick();

        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(VoiceChangerActivity.class.getName(), open.getComponent().getClassName());
        // The recording is passed with AudioType 1.
        assertEquals(1, open.getIntExtra("AudioType", -1));
        File wav = new File(open.getStringExtra("Location"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "AUDIO_RECORDER_TEEMP_FOLDER"), wav.getParentFile());
        // The file name is the Name extra plus .wav.
        assertEquals(open.getStringExtra("Name") + ".wav", wav.getName());
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header plus 2 bytes per sample gives 88244 bytes.
        assertEquals(44 + 2 * SAMPLES, b.limit());
        assertEquals("RIFF", new String(b.array(), 0, 4));
        // The RIFF size counts everything after its first 8 bytes: 36 + 88200.
        assertEquals(36 + 2 * SAMPLES, b.getInt(4));
        assertEquals("WAVEfmt ", new String(b.array(), 8, 8));
        assertEquals(1, b.getShort(22)); // mono
        // 44100 Hz sample rate, followed by 16 bits per sample.
        assertEquals(44100, b.getInt(24));
        assertEquals(16, b.getShort(34));
        assertEquals("data", new String(b.array(), 36, 4));
        // The data chunk size is 88200 bytes.
        assertEquals(2 * SAMPLES, b.getInt(40));
        // Every sample is stored in order, with none dropped or padded.
        for (int i = 0; i < SAMPLES; i++) assertEquals(i - SAMPLES / 2, b.getShort(44 + 2 * i));

        VoiceChangerActivity changer = Robolectric.buildActivity(VoiceChangerActivity.class, open).setup().get();
        // The voice changer opens on this file without finishing.
        assertFalse(changer.isFinishing());
    }

    @Test
    public void visualizerSnapsLevelsToFourBands() {
        // Each level should snap to the band at the same index.
        float[] levels = {40, 55, 65, 90}, bands = {0, 0.2f, 0.6f, 1};
        for (int i = 0; i < levels.length; i++) {
            float[] vis = new float[1], render = new float[1];
            new VisualizerHandler().onDataReceivedImpl(levels[i], 0, vis, render);
            assertEquals(bands[i], vis[0], 0);
            // Both output arrays get the same band.
            assertEquals(bands[i], render[0], 0);
        }
    }
}
