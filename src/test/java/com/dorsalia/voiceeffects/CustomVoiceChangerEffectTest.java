/*
 * Tests the custom effect screen, which a test opens from the voice changer on a test WAV. Its
 * pitch and tempo bars must change both live playback and the WAV it renders, and the test
 * measures the rendered file's length and tone frequency to prove it. It saves named effects,
 * rejecting blank and duplicate names, and the voice changer then lists them. Rendering needs
 * enough free storage. Playback's time loop must stop once the user leaves the screen.
 */
package com.dorsalia.voiceeffects;

import static com.dorsalia.voiceeffects.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

@RunWith(RobolectricTestRunner.class)
public class CustomVoiceChangerEffectTest {

    /** Home, the voice changer on a test WAV, then its custom button. */
    static CustomVoiceChangerEffect custom() throws Exception {
        home();
        VoiceChangerActivity vc = voiceChanger();
        vc.findViewById(R.id.fabCustom).performClick();
        // The voice changer finishes itself when it hands off, so the custom screen is built from
        // the intent it queued.
        assertTrue(vc.isFinishing());
        return Robolectric.buildActivity(CustomVoiceChangerEffect.class, shadowOf(vc).getNextStartedActivity()).setup().get();
    }

    /** The user drags the bar to progress and lets go. */
    static void drag(CustomVoiceChangerEffect c, int bar, int progress) {
        SeekBar b = c.findViewById(bar);
        b.setProgress(progress);
        // Calls the stop-tracking callback directly, as lifting a finger would, because
        // setProgress alone only fires onProgressChanged.
        shadowOf(b).getOnSeekBarChangeListener().onStopTrackingTouch(b);
    }

    /** Types the name into the save dialog and presses OK; returns the dialog. */
    static AlertDialog saveAs(CustomVoiceChangerEffect c, String name) {
        c.findViewById(R.id.fabSaveCustomEffect).performClick();
        // Runs pending main-thread work so the save dialog is shown before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.customeffectname)).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog is returned even after OK so callers can check whether validation kept it
        // open.
        return d;
    }

    @Test
    public void barsSetPitchAndTempoOfPlaybackAndCreatedWav() throws Exception {
        CustomVoiceChangerEffect c = custom();
        drag(c, R.id.setPitch, 17); // +5 semitones
        drag(c, R.id.setRate, 150); // tempo 1.5
        drag(c, R.id.setRate, 150); // touched again without moving: stays 1.5
        c.findViewById(R.id.playPause).performClick();
        long t0 = System.nanoTime();
        // Lets playback run for 400 ms of wall time.
        Thread.sleep(400);
        double played = (System.nanoTime() - t0) / 1e6; // at most the time played so far
        // At tempo 1.5 the position should advance about 1.5 times wall time; 1.3 leaves slack for
        // start-up, so after 400 ms it must pass about 520 ms.
        assertTrue(VoiceChangerActivity.getPositionMilliSecond() > 1.3 * played);
        c.findViewById(R.id.fabCreateAudio).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        await(AppTestSupport::outputDialogShown);
        // Samples are interleaved stereo, so the frame count is half the array length.
        short[] s = samples(output(".wav"));
        // Expects 88200 / 1.5 = 58800 frames, within 300.
        assertEquals(88200 / 1.5, s.length / 2, 300);
        int crossings = 0; // of the right channel's 440 Hz tone
        // Starting at index 3 and stepping by 2 compares consecutive odd, right-channel samples;
        // each sign change counts as one zero crossing.
        for (int i = 3; i < s.length; i += 2) if (s[i] >= 0 != s[i - 2] >= 0) crossings++;
        // Two crossings make one cycle, and dividing by the length/2/44100 seconds gives the
        // frequency; 440 Hz raised 5 semitones is about 587.3 Hz, within 10 Hz.
        assertEquals(440 * Math.pow(2, 5 / 12.0), crossings / 2.0 / (s.length / 2 / 44100.0), 10);
    }

    @Test
    public void savesANamedEffectThatTheVoiceChangerLists() throws Exception {
        CustomVoiceChangerEffect c = custom();
        // A blank name is rejected and leaves the dialog open, while the first "Robot" is accepted
        // and closes it.
        assertTrue(saveAs(c, "  ").isShowing());
        assertFalse(saveAs(c, "Robot").isShowing());
        AlertDialog again = saveAs(c, "Robot");
        assertTrue(again.isShowing());
        // The duplicate is reported as an error on the name field itself.
        assertEquals(c.getString(R.string.name_exists), ((EditText) again.findViewById(R.id.customeffectname)).getError().toString());
        c.findViewById(R.id.iv_back).performClick();
        // Back starts the voice changer again, and it is built from that intent so its list can be
        // read.
        VoiceChangerActivity vc = Robolectric.buildActivity(VoiceChangerActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
        // Position 24 of the voice changer's list must show the newly saved effect.
        assertEquals("Robot", ((TextView) row(vc, 24).findViewById(R.id.effectName)).getText().toString());
    }

    @Test
    public void createRendersOnlyWithSpaceAndShowsItsOwnFile() throws Exception {
        CustomVoiceChangerEffect c = custom();
        ShadowStatFs.registerStats("/", 4 << 20, 512, 512); // 2 MB free
        c.findViewById(R.id.fabCreateAudio).performClick();
        Thread.sleep(1000);
        // With only 2 MB free, nothing is written to the output folder even after a second of
        // background time.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "VoiceChanger").list().length);
        // Ample free space lets the next render go ahead.
        ShadowStatFs.registerStats("/", 4 << 20, 2 << 20, 2 << 20);
        c.findViewById(R.id.fabCreateAudio).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> c.wavCreatedFlag);
        idle(500); // the cancel deletes the render it let finish
        drag(c, R.id.setPitch, 17); // +5 semitones
        drag(c, R.id.setRate, 50); // tempo 0.5
        c.findViewById(R.id.fabCreateAudio).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        await(AppTestSupport::outputDialogShown);
        // Tempo 0.5 doubles the length: 88200 / 0.5 = 176400 frames, within 300.
        assertEquals(88200 / 0.5, samples(output(".wav")).length / 2, 300);
    }

    @Test
    public void backAfterPlayAndPauseStopsTheTimeLoop() throws Exception {
        CustomVoiceChangerEffect c = custom();
        c.findViewById(R.id.playPause).performClick();
        c.findViewById(R.id.playPause).performClick();
        c.findViewById(R.id.iv_back).performClick();
        TextView time = c.findViewById(R.id.runningTime);
        // Blanking the label lets the idle show whether anything still writes the time after back.
        time.setText("");
        idle(300);
        // The label still being empty after 300 ms means the time loop stopped when the screen
        // closed.
        assertEquals("", time.getText().toString());
    }
}
