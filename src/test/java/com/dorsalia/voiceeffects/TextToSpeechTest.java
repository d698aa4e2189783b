/*
 * Robolectric test of text-to-speech inside the voice changer. A 1 s song opens the changer. The
 * dialog is then fed blank text and real text, and the spoken WAV is checked for length and
 * loudness before it is reopened and saved through an effect. speak drives one dialog round, and
 * the test calls Device.speechEngineReady after the changer is built and before the first speak.
 */
package com.dorsalia.voiceeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorsalia.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechTest {

    @Test
    public void typedTextIsSpokenToAWavThatReopensAndSavesAndBlankOnlyToasts() throws Exception {
        MainActivity home = AppTestSupport.home();
        File song = AppTestSupport.wav(new File(Environment.getExternalStorageDirectory(), "Music/song.wav"), 1);
        Intent open = new Intent(home, VoiceChangerActivity.class).putExtra("Location", song.getPath())
                .putExtra("Name", "song").putExtra("Image", "content://media/external/audio/albumart/1")
                .putExtra("AudioType", 2);
        VoiceChangerActivity changer = Robolectric.buildActivity(VoiceChangerActivity.class, open).setup().get();
        Device.speechEngineReady();
        // Clears whatever the changer started during setup, so only activities started by speaking
        // are seen.
        shadowOf(changer).clearNextStartedActivities();

        // Text of spaces only counts as empty: it shows a toast and opens no new screen.
        speak(changer, "   ");
        assertEquals(changer.getString(R.string.feild_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(changer).getNextStartedActivity());

        speak(changer, " Hello there ");
        assertTrue(changer.isFinishing());
        Intent next = shadowOf(changer).peekNextStartedActivity();
        // The speech is handed on as AudioType 1, while the song came in as 2.
        assertEquals(1, next.getIntExtra("AudioType", -1));
        File speech = new File(next.getStringExtra("Location"));
        // sox --i -D prints the file's duration in seconds.
        double seconds = Double.parseDouble(AppTestSupport.sox("--i", "-D", speech.getPath()));
        assertTrue(seconds > 0.5);
        short loudest = 0;
        // The loudest absolute sample must be above 3000 out of 32767, so the file holds sound and
        // not silence.
        for (short v : AppTestSupport.samples(speech)) loudest = (short) Math.max(loudest, Math.abs(v));
        assertTrue(loudest > 3000);

        VoiceChangerActivity reopened = AppTestSupport.next(VoiceChangerActivity.class);
        VoiceChangerActivityTest.save(reopened, 4, 1); // Chipmunk: tempo 1.3, as MP3
        AppTestSupport.await(AppTestSupport::outputDialogShown);
        // Tempo 1.3 shortens the speech, so the MP3 must last seconds / 1.3, to within 0.1 s.
        assertEquals(seconds / 1.3, Double.parseDouble(AppTestSupport.sox("--i", "-D", AppTestSupport.output(".mp3").getPath())), 0.1);
    }

    /** Opens the text-to-speech dialog, types the text and presses OK, then lets the wait run out. */
    private static void speak(VoiceChangerActivity changer, String text) {
        changer.findViewById(R.id.fabTextToSpeech).performClick();
        // Idles so the dialog opened by the click exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.texttospeech)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
