/*
 * Checks engine-level rules. Opening the home screen creates the audio engine, and the CloseApp
 * extra closes the screen. An undecodable file fails both to load and to render. MP3 conversion
 * reacts to cancel in a set way. The held helper subclasses Mp3lame so the conversion thread
 * blocks inside its progress callback, which lets each test fix exactly when the cancel button is
 * pressed relative to the worker. Latches pass that timing between the worker and the test thread.
 */
package com.dorsalia.voiceeffects;

import static com.dorsalia.voiceeffects.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    @Test
    public void homeOpensWithTheEngineStartedAndClosesOnCloseApp() throws Exception {
        MainActivity main = home();
        // Opening home must have created the audio engine instance.
        assertNotNull(SuperpowerInstance.getAlreadyInstnace());
        assertFalse(main.isFinishing());
        Intent close = new Intent(main, MainActivity.class).putExtra("CloseApp", true);
        // The CloseApp extra must close both a running activity that gets it as a new intent and a
        // fresh launch that carries it.
        main.onNewIntent(close);
        assertTrue(main.isFinishing());
        assertTrue(Robolectric.buildActivity(MainActivity.class, close).setup().get().isFinishing());
    }

    @Test
    public void fileThatCannotBeOpenedFails() throws Exception {
        home();
        File bad = new File(Environment.getExternalStorageDirectory(), "bad.wav"), out = new File(bad.getParent(), "out.wav");
        // Text bytes under a .wav name give a file the player cannot decode.
        Files.writeString(bad.toPath(), "not audio");
        SongList list = Robolectric.buildActivity(SongList.class).get();
        // The status is reset first, so the 1 read afterwards comes from this attempt.
        list.setleftPlayerInitializedValueToDefault();
        list.initializeFirstPlayer(44100, 512, bad.getPath());
        assertEquals(1, list.playerleftInitializedSuccesfullValues());
        assertFalse(VoiceChangerActivity.applyCustomEffect(bad.getPath(), out.getPath(), 1, 0));
        // Progress has still moved past 2, although the effect failed and wrote no output.
        assertTrue(VoiceChangerActivity.getProgress() > 2);
        assertFalse(out.exists());
    }

    /** An Mp3lame whose conversion, at each progress report, counts down running and waits for release. */
    private static Mp3lame held(VoiceChangerActivity vc, CountDownLatch running, CountDownLatch release) {
        // The anonymous subclass keeps the real conversion and only hooks its progress callback.
        return new Mp3lame(vc) {
            @Override
            public void setConvertProgress(int bytes) {
                running.countDown();
                try {
                    // The 5 s timeout keeps a broken test from hanging; when it runs out the
                    // conversion simply resumes.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
        };
    }

    @Test
    public void cancelledMp3ConversionStopsWithoutOutputDialogWheneverTheCancelComes() throws Exception {
        home();
        VoiceChangerActivity vc = voiceChanger();
        CountDownLatch running = new CountDownLatch(1), cancelled = new CountDownLatch(1);
        Mp3lame mp3 = held(vc, running, cancelled); // until the user has cancelled
        File out = new File(Environment.getExternalStorageDirectory(), "out.mp3");
        mp3.createMp3FromWave(vc.inputLocation, out.getPath(), vc, false, 44100);
        // Waits until the conversion is under way before cancelling.
        assertTrue(running.await(5, TimeUnit.SECONDS));
        mp3.pd.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        // Runs the cancel handler on the main thread while the worker is still blocked.
        shadowOf(Looper.getMainLooper()).idle();
        // Only now lets the worker go on, so the cancel arrives mid-conversion.
        cancelled.countDown();
        // completeFlag drops to 0 once the conversion thread has ended.
        await(() -> mp3.completeFlag == 0);
        // Gives the dialog's polling 200 ms of main-looper time to react to that end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, mp3.getOutputStoppedFlag());
        assertFalse(outputDialogShown());
        assertFalse(out.exists());

        // Cancel pressed once the conversion has ended, before the dialog's next poll.
        CountDownLatch polled = new CountDownLatch(1);
        Mp3lame late = held(vc, new CountDownLatch(1), polled); // until the dialog has polled once
        // A 1-second copy of the input keeps the second conversion short.
        late.createMp3FromWave(wav(new File(vc.inputLocation), 1).getPath(), out.getPath(), vc, false, 44100);
        // Lets the dialog poll once while the worker is held.
        shadowOf(Looper.getMainLooper()).idle();
        polled.countDown();
        // Polls for up to 5 s (500 × 10 ms) for the worker to end.
        for (int i = 0; i < 500 && late.completeFlag != 0; i++) Thread.sleep(10);
        // The cancel lands after the conversion has ended but before the dialog's next poll.
        late.pd.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, late.getOutputStoppedFlag());
        assertFalse(outputDialogShown());
        assertFalse(out.exists());
    }

    @Test
    public void cancelWhileCancelIsDisabledKeepsTheDialogAndTheInput() throws Exception {
        home();
        VoiceChangerActivity vc = voiceChanger();
        CountDownLatch running = new CountDownLatch(1), release = new CountDownLatch(1);
        Mp3lame mp3 = held(vc, running, release); // until the cancel has been tried
        // With cancel disabled, the negative button must leave the dialog and the files alone.
        mp3.disbaleCancelFlag = true;
        File out = new File(Environment.getExternalStorageDirectory(), "out.mp3");
        mp3.createMp3FromWave(vc.inputLocation, out.getPath(), vc, false, 44100);
        assertTrue(running.await(5, TimeUnit.SECONDS));
        mp3.pd.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog stays up and the input WAV is kept.
        assertTrue(mp3.pd.isShowing());
        assertTrue(new File(vc.inputLocation).exists());
        release.countDown();
        // Once released, the conversion completes and its dialog is dismissed.
        await(() -> !mp3.pd.isShowing());
        // A non-empty MP3 shows that the ignored cancel did not stop the write.
        assertTrue(out.length() > 0);
    }
}
