package com.dorsalia.voiceeffects;

import android.app.Application;

import com.dorsalia.host.Device;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tb.app.call.changer.voice.recorder.callvoicechanger.splashexit.LauncherActivity;

/** Starts the app for a test the way a user's start does: device stand-ins, launch, home. */
public class AppTestSupport {

    /** Installs the device, launches the app (ad settings) and opens the home, which starts the engine. */
    public static MainActivity home() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Device.install(app, null);
        SuperpowerInstance.setAlreadyInstnace(null);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Writes a 16-bit 44100 Hz stereo WAV whose left channel rises linearly from -20000 to 20000
     * over the file, so its direction shows whether audio was reversed, with a 440 Hz tone on the
     * right.
     */
    public static File wav(File file, double seconds) throws IOException {
        int frames = (int) (seconds * 44100);
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + frames * 4));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeInt(Integer.reverseBytes(44100));
            out.writeInt(Integer.reverseBytes(44100 * 4));
            out.writeShort(Short.reverseBytes((short) 4));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(frames * 4));
            for (int i = 0; i < frames; i++) {
                out.writeShort(Short.reverseBytes((short) (-20000 + 40000L * i / frames)));
                out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100))));
            }
        }
        return file;
    }
}
