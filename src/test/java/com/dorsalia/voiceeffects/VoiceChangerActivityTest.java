/*
 * Robolectric tests for the voice changer's effect list. Each row previews an effect, and saving
 * renders that effect to WAV or MP3, with a length that follows the effect's tempo. formatChoice
 * and save are package-visible and are also used by TextToSpeechTest. Each test calls home before
 * voiceChanger, and checks output through the shared output dialog and output file helpers.
 */
package com.dorsalia.voiceeffects;

import static com.dorsalia.voiceeffects.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

@RunWith(RobolectricTestRunner.class)
public class VoiceChangerActivityTest {

    /** Plays effect row k and presses save; returns the format dialog. */
    static AlertDialog formatChoice(VoiceChangerActivity vc, int k) {
        row(vc, k).findViewById(R.id.playPause).performClick();
        vc.findViewById(R.id.layoutFabSave).performClick();
        // Right after the save click, the format dialog is the latest dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Plays effect row k, presses save and picks format item f (0 WAV, 1 MP3). */
    static void save(VoiceChangerActivity vc, int k, int f) {
        // performItemClick with a null view, passing f as both the position and the id.
        formatChoice(vc, k).getListView().performItemClick(null, f, f);
    }

    @Test
    public void previewPlaysPausesAndSeeks() throws Exception {
        home();
        VoiceChangerActivity vc = voiceChanger();
        row(vc, 2).findViewById(R.id.playPause).performClick();
        // A real sleep, because the preview position is expected to advance with wall time.
        Thread.sleep(300);
        assertTrue(VoiceChangerActivity.getPositionMilliSecond() > 250);
        SeekBar bar = row(vc, 2).findViewById(R.id.setTime);
        // A max of 2000 is the 2 s test song's length in ms.
        assertEquals(2000, bar.getMax());
        assertTrue(bar.getProgress() > 250);
        bar.setProgress(1500);
        // Calls the stop-tracking callback as the end of a drag would, after which the position is
        // expected near 1500 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(1500, VoiceChangerActivity.getPositionMilliSecond(), 300);
        row(vc, 2).findViewById(R.id.playPause).performClick();
        double paused = VoiceChangerActivity.getPositionMilliSecond();
        Thread.sleep(200);
        // A delta of zero: a paused preview must not move at all.
        assertEquals(paused, VoiceChangerActivity.getPositionMilliSecond(), 0);
    }

    @Test
    public void savesEffectAsWavAndAsMp3() throws Exception {
        home();
        VoiceChangerActivity vc = voiceChanger();
        save(vc, 4, 0); // Chipmunk: tempo 1.3
        await(AppTestSupport::outputDialogShown);
        // 2 s at 44100 Hz is 88200 frames. Tempo 1.3 leaves about 67846 frames, checked to within
        // 300.
        assertEquals(88200 / 1.3, samples(output(".wav")).length / 2, 300);
        save(vc, 16, 1); // Slow Motion: tempo 0.47
        await(AppTestSupport::outputDialogShown);
        File mp3 = output(".mp3");
        byte[] head = new FileInputStream(mp3).readNBytes(2);
        // 0xFF followed by three set high bits is an MPEG audio frame sync, so the file starts
        // directly with a frame.
        assertTrue(head[0] == (byte) 0xFF && (head[1] & 0xE0) == 0xE0);
        // 2 s at tempo 0.47 lasts about 4.26 s.
        assertEquals(2 / 0.47, Double.parseDouble(sox("--i", "-D", mp3.getPath())), 0.1);
    }

    @Test
    public void reverseSavesTheAudioBackToFrontEachTime() throws Exception {
        home();
        VoiceChangerActivity vc = voiceChanger();
        // The source file that the reversed output is compared with.
        short[] in = samples(new File(vc.inputLocation));
        // Two runs check that reversing gives the same result on a repeat save.
        for (int run = 0; run < 2; run++) {
            save(vc, 1, 0);
            await(AppTestSupport::outputDialogShown);
            // The output dialog is dismissed so the second save starts without it.
            ShadowDialog.getLatestDialog().dismiss();
            File wav = output(".wav");
            // The header still starts with RIFF, so the header is not reversed.
            assertEquals("RIFF", new String(new FileInputStream(wav).readNBytes(4)));
            short[] out = samples(wav);
            assertEquals(in.length, out.length);
            // The data bytes come back in reverse order behind the kept header byte, so each
            // stereo frame comes from the other end with its channels swapped and one byte from a
            // neighbour.
            for (int i = 2; i < out.length; i += 2) {
                // For i = 2, out[2] is matched with in[len-3] and out[3] with in[len-4]. The
                // tolerance of 256 allows for the low byte that comes from a neighbour.
                assertEquals(in[in.length - 1 - i], out[i], 256);
                assertEquals(in[in.length - 2 - i], out[i + 1], 256);
            }
            // Deleted before the second run writes its file.
            wav.delete();
        }
    }

    @Test
    public void saveAfterACancelledFormatChoiceWaitsForItsOwnFile() throws Exception {
        home();
        VoiceChangerActivity vc = voiceChanger();
        // Cancels the format dialog after previewing row 4, Chipmunk.
        formatChoice(vc, 4).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // wavCreatedFlag turning true shows the cancelled render still finished.
        await(() -> vc.wavCreatedFlag);
        idle(500); // the cancel deletes the render it let finish
        save(vc, 16, 0); // Slow Motion: tempo 0.47
        await(AppTestSupport::outputDialogShown);
        // 88200 / 0.47 is about 187660 frames. This shows the save produced its own Slow Motion
        // file and not the cancelled Chipmunk render.
        assertEquals(88200 / 0.47, samples(output(".wav")).length / 2, 300);
    }

    @Test
    public void longPressDeletesOnlyASavedCustomEffect() throws Exception {
        home();
        MyDatabaseHelper db = new MyDatabaseHelper(RuntimeEnvironment.getApplication());
        // One custom effect is stored before the screen opens, so it appears as an extra row, the
        // 25th.
        db.addValues("Robot", "5", "1.5");
        VoiceChangerActivity vc = voiceChanger();
        row(vc, 2).performLongClick();
        // A long press on a built-in row shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        row(vc, 24).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the custom effect leaves 24 rows and empties the database.
        assertEquals(24, ((RecyclerView) vc.findViewById(R.id.effectRecycleView)).getAdapter().getItemCount());
        assertEquals(0, db.getValues().getCount());
    }
}
