/*
 * Robolectric tests for the WAV to M4A conversion. An AAC encoder registered with ShadowMediaCodec
 * copies each input buffer to the output and records the sample rate it is configured with. The
 * tests wait for the progress dialog pd to close before checking the output file, the rate and the
 * input.
 */
package com.dorsalia.voiceeffects;

import static com.dorsalia.voiceeffects.AppTestSupport.*;
import static org.junit.Assert.*;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class WavToM4aTest {

    @Test
    public void convertsTheWholeWavAtItsRateThenClosesTheDialog() throws Exception {
        MainActivity main = home();
        // A one-element array lets the anonymous codec write the rate back to the test.
        int[] rate = {0};
        // The host's encoder and muxer pass the bytes through, so the output holds every byte read.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(in);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                rate[0] = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }
        }));
        File in = wav(new File(main.getExternalCacheDir(), "in.wav"), 1), out = new File(in.getParent(), "out.m4a");
        long size = in.length();
        WavToM4a m4a = new WavToM4a(main);
        m4a.createM4aFromWave(in.getPath(), out.getPath());
        await(() -> !m4a.pd.isShowing());
        // Equal sizes mean the whole input file, header included, was read and written.
        assertEquals(size, out.length());
        assertEquals(44100, rate[0]);
        // The progress ends at 100.
        assertEquals(100, m4a.pd.getProgress());
    }

    @Test
    public void failedConversionClosesTheDialogAndKeepsTheWav() throws Exception {
        MainActivity main = home();
        File in = wav(new File(main.getExternalCacheDir(), "in.wav"), 1);
        WavToM4a m4a = new WavToM4a(main);
        // The none folder is never created, so writing the output fails.
        m4a.createM4aFromWave(in.getPath(), new File(in.getParent(), "none/out.m4a").getPath());
        await(() -> !m4a.pd.isShowing());
        // After the failure the input WAV is still there.
        assertTrue(in.exists());
    }
}
