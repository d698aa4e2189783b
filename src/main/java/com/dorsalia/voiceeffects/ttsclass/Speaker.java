/*
 * Wraps a TextToSpeech engine so text can be spoken aloud or synthesized to a file. The engine
 * reports readiness asynchronously through onInit. Every speak or write call is dropped unless
 * that init succeeded and allow(true) has been called. destroy shuts the engine down.
 */
package com.dorsalia.voiceeffects.ttsclass;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

public class Speaker implements TextToSpeech.OnInitListener {
    private TextToSpeech tts;
    /**
     * Set only from onInit; false until the engine finishes initializing.
     */
    private boolean ready = false;
    /**
     * Gate set by the caller through allow; speak and write do nothing while it is false.
     */
    private boolean allowed = false;
    Context context;

    public Speaker(Context context) {
        // Binds to the named engine package and registers this object as the init listener, so
        // onInit runs later.
        tts = new TextToSpeech(context, this, "com.google.android.tts");
        this.context = context;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void allow(boolean allowed) {
        this.allowed = allowed;
    }

    // Implements TextToSpeech.OnInitListener.
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Use the device's default language.
            // Note that a language may not be available, and the result will
            // indicate this.
            ready = true;
            // ready is already true here, so speaking still proceeds when the locale lacks data or
            // support; the user only gets a toast.
            int result = tts.setLanguage(Locale.getDefault());
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(context, R.string.lang_not_support, Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                Toast.makeText(context, R.string.some_error_again, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            ready = false;
        }
    }


    public void speak(String text) {
        if (ready && allowed) {
            Bundle bundle = new Bundle();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bundle.putString(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
                // QUEUE_ADD appends behind any utterance still playing instead of interrupting it,
                // and the bundle routes audio to the music stream.
                tts.speak(text, TextToSpeech.QUEUE_ADD, bundle, "Voice");
            } else {
                HashMap map = new HashMap();
                map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
                tts.speak(text, TextToSpeech.QUEUE_ADD, map);
            }
        }
    }

    public void write(String text, String path, Activity context) {
        if (ready && allowed) {
            Bundle bundle = new Bundle();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bundle.putString(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
                // Writes the synthesized audio to the file at path. The result arrives
                // asynchronously, so the file may not be complete when this returns.
                tts.synthesizeToFile(text, null, new File(path), "utteranceId");
            } else {
                HashMap map = new HashMap();
                map.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
                tts.synthesizeToFile(text, null, path);
                tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                    @Override
                    public void onUtteranceCompleted(String utteranceId) {
                    }
                });
            }
        }
    }

    public void destroy() {
        if (tts != null) {
            tts.shutdown();
        }

    }
}
