package com.dorsalia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import com.karumi.dexter.DexterActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Stands in for the device's own services that the host leaves empty: the media player's
 * knowledge of a file's length, the storage sizes, the mounted external storage, the songs in the
 * music folder, the user's answer to the permission dialog and the bound speech engine. Also
 * registers the media store stand-in (MediaStoreProvider).
 */
public class Device {

    /** Sets up the device before the first screen is built; songs (may be null) go to the music folder. */
    public static void install(final Application app, File songs) throws IOException {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The public folders (Music, Ringtones...) are on external storage, as on the device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // 16 GB in 4096-byte blocks, half of it free.
        ShadowStatFs.registerStats("/", 4 << 20, 2 << 20, 2 << 20);
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String key = ReflectionHelpers.getField(source, "dataSource");
            int ms;
            if (key.startsWith("android.resource:")) {
                try (AssetFileDescriptor fd = app.getResources().openRawResourceFd(Integer.parseInt(Uri.parse(key).getLastPathSegment()))) {
                    ms = durationMs(app.getPackageResourcePath(), fd.getStartOffset());
                } catch (IOException e) {
                    ms = -1;
                }
            } else {
                ms = durationMs(key.startsWith("file:") ? Uri.parse(key).getPath() : key, 0);
            }
            if (ms < 0) Device.<RuntimeException>raise(new IOException("Cannot play " + key));
            return new ShadowMediaPlayer.MediaInfo(ms, 0);
        });
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File[] list = songs == null ? null : songs.listFiles();
        for (File f : list == null ? new File[0] : list) {
            if (f.getName().matches("(?i).*\\.(mp3|wav|aac|aiff|m4a|ogg)")) Files.copy(f.toPath(), new File(music, f.getName()).toPath());
        }
    }

    /**
     * What the user does in the permission dialog that Dexter opens: builds DexterActivity from the
     * next started intent and grants all it asks. Returns false when no such request is pending.
     */
    public static boolean grantPermissionRequest(Application app) {
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next == null || !DexterActivity.class.getName().equals(next.getComponent().getClassName())) return false;
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        return true;
    }

    /** The speech engine, once bound, reports a successful init to the last TextToSpeech created. */
    public static void speechEngineReady() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /**
     * Length in ms of the audio at offset in a file, or -1 if unreadable: a WAV's from its header,
     * any other whole file's from {@code soxi -D}.
     */
    static int durationMs(String path, long offset) {
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            ByteBuffer b = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
            f.seek(offset);
            f.readFully(b.array());
            if (b.getInt(0) == 0x46464952) {
                long rate = 0;
                for (long p = offset + 12; ; p += 8 + (b.getInt(4) & 0xffffffffL) + (b.getInt(4) & 1)) {
                    f.seek(p);
                    f.readFully(b.array(), 0, 8);
                    if (b.getInt(0) == 0x20746d66) {
                        f.seek(p + 16);
                        rate = Integer.reverseBytes(f.readInt());
                    } else if (b.getInt(0) == 0x61746164) {
                        return (int) (Math.min(b.getInt(4) & 0xffffffffL, f.length() - p - 8) * 1000 / rate);
                    }
                }
            }
        } catch (IOException | ArithmeticException e) {
            return -1;
        }
        if (offset != 0) return -1;
        try {
            Process p = new ProcessBuilder("soxi", "-D", path).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes()).trim();
            return p.waitFor() == 0 ? (int) Math.round(Double.parseDouble(out) * 1000) : -1;
        } catch (IOException | InterruptedException | RuntimeException e) {
            return -1;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable e) throws T {
        throw (T) e;
    }
}
