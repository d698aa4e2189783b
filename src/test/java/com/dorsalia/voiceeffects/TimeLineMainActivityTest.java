/*
 * Robolectric tests for the timeline screen. open writes a silent 4 s stereo WAV with sox and
 * builds the activity with the extras the song list passes. The tests then either paint an effect
 * over part of the audio and check the mixed MP3, or check play, pause and teardown. rms measures
 * the loudness of a slice with sox's stat output, so the painted part can be told apart from the
 * silence around it.
 */
package com.dorsalia.voiceeffects;

import static com.dorsalia.voiceeffects.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.dorsalia.timelinedemo.TimeLineMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

@RunWith(RobolectricTestRunner.class)
public class TimeLineMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** RMS amplitude (0..1) of the file's audio from start for length seconds. */
    private static double rms(File f, double start, double length) throws Exception {
        // sox reads the file, writes no output (-n), trims to the slice and prints statistics. The
        // regex keeps only the number after "RMS amplitude:".
        String stat = sox(f.getPath(), "-n", "trim", "" + start, "" + length, "stat");
        return Double.parseDouble(stat.replaceAll("(?s).*RMS\\s+amplitude:\\s+(\\S+).*", "$1"));
    }

    /** A silent 4 s trim at in, opened as the song list's dynamic button opens it. */
    private ActivityController<TimeLineMainActivity> open(File in) throws Exception {
        home();
        in.getParentFile().mkdirs();
        // With -n as input sox generates silence. trim 0 4 limits it to 4 s at 44100 Hz, 2
        // channels and 16 bits.
        sox("-n", "-r", "44100", "-c", "2", "-b", "16", in.getPath(), "trim", "0", "4");
        return Robolectric.buildActivity(TimeLineMainActivity.class,
                new Intent(app, TimeLineMainActivity.class).putExtra("LOCATION", in.getPath()).putExtra("NAME", "v")
                        .putExtra("IMAGE", "content://media/external/audio/albumart/0").putExtra("Duration", 4000)).setup();
    }

    @Test
    public void doneMixesTheSoundIntoThePaintedRangeAsMp3() throws Exception {
        File in = new File(Environment.getExternalStorageDirectory(), "AUDIO_RECORDER_TEEMP_FOLDER/voice.wav");
        TimeLineMainActivity timeline = open(in).get();

        // Play starts. One second later the second effect is pressed, and 1.5 s after that it is
        // pressed again, which paints 1.0-2.5 s.
        timeline.findViewById(R.id.playPause).performClick();
        idle(1000);
        timeline.findViewById(R.id.effect2).performClick();
        idle(1500);
        timeline.findViewById(R.id.effect2).performClick();
        timeline.findViewById(R.id.done_timeline).performClick();
        await(AppTestSupport::outputDialogShown);
        File mp3 = output(".mp3");
        // The 1 s bell sound, looped over the painted 1.0-2.5 s, on silence.
        assertEquals(0, rms(mp3, 0.1, 0.8), 0.001);
        assertTrue(rms(mp3, 1, 0.3) > 0.1);
        assertTrue(rms(mp3, 2, 0.3) > 0.1);
        // From 2.6 s to the end it must be silent again.
        assertEquals(0, rms(mp3, 2.6, 1.3), 0.001);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(OutputActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Confirming the output dialog opens the saved-files screen and removes the input WAV.
        assertFalse(in.exists());
    }

    @Test
    public void pauseWithoutAudioFocusStopsTheSongAndLeavingStopsTheClock() throws Exception {
        // Threads alive before the test are recorded, so only threads the screen started are
        // checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The next audio focus request fails, yet playback is still expected to start and then
        // pause.
        shadowOf(app.getSystemService(AudioManager.class)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        ActivityController<TimeLineMainActivity> screen = open(new File(app.getExternalCacheDir(), "voice.wav"));
        // The screen's MediaPlayer is read from its private field.
        MediaPlayer song = ReflectionHelpers.getField(screen.get(), "mediaPlayer");
        screen.get().findViewById(R.id.playPause).performClick();
        idle(1500);
        assertTrue(song.isPlaying());
        screen.get().findViewById(R.id.playPause).performClick();
        idle(0);
        assertFalse(song.isPlaying());

        screen.pause().stop().destroy();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only new threads whose stack mentions ScheduledThreadPoolExecutor are checked. Each
            // must end within 5 s after destroy.
            if (!before.contains(t) && Arrays.toString(t.getStackTrace()).contains("ScheduledThreadPoolExecutor")) {
                t.join(5000);
                assertFalse(t.isAlive());
            }
        }
    }
}
