package com.dorsalia.host;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the device's speech engine (registered in robolectric.properties): speaks the
 * text into the file as a WAV with Debian's espeak-ng.
 */
@Implements(TextToSpeech.class)
public class SpeechEngine extends ShadowTextToSpeech {

    @Implementation
    @Override
    protected int synthesizeToFile(CharSequence text, Bundle params, File file, String utteranceId) throws IOException {
        // Android queues the text and returns at once, but this waits for espeak-ng to exit and
        // ignores params and utteranceId.
        Process espeak = new ProcessBuilder("espeak-ng", "-w", file.getPath(), "--stdin")
                .redirectErrorStream(true).start();
        try (OutputStream in = espeak.getOutputStream()) {
            in.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
        espeak.getInputStream().readAllBytes();
        try {
            return espeak.waitFor() == 0 ? TextToSpeech.SUCCESS : TextToSpeech.ERROR;
        } catch (InterruptedException e) {
            return TextToSpeech.ERROR;
        }
    }
}
