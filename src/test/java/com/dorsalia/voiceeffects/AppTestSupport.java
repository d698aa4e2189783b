package com.dorsalia.voiceeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dorsalia.host.Device;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

import tb.app.call.changer.voice.recorder.callvoicechanger.splashexit.LauncherActivity;

/** Starts the app for a test the way a user's start does: device stand-ins, launch, home. */
public class AppTestSupport {

    /** Installs the device stand-ins for this test. */
    public static void device() throws IOException {
        Device.install(RuntimeEnvironment.getApplication(), null);
        // The host gives each test new storage folders, but FileProvider keeps the roots it read
        // in a static cache: forget them so shared files of this test resolve.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Installs the device, launches the app (ad settings) and opens the home, which starts the engine. */
    public static MainActivity home() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        device();
        SuperpowerInstance.setAlreadyInstnace(null);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Forgets the splash that the launch started, so a test sees only what its clicks start.
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return home;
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

    /** Opens the voice changer on a new 2 s test WAV as SongList opens it (after home()). */
    public static VoiceChangerActivity voiceChanger() throws IOException {
        File wav = wav(new File(Environment.getExternalStorageDirectory(), "Music/voice.wav"), 2);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VoiceChangerActivity.class)
                .putExtra("Location", wav.getPath()).putExtra("Name", "voice")
                .putExtra("Image", "content://media/external/audio/albumart/1").putExtra("AudioType", 2);
        VoiceChangerActivity vc = Robolectric.buildActivity(VoiceChangerActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return vc;
    }

    /** Row k of the voice changer's effect list, scrolled into view and laid out. */
    public static View row(VoiceChangerActivity vc, int k) {
        RecyclerView rv = vc.findViewById(R.id.effectRecycleView);
        rv.scrollToPosition(k);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return rv.findViewHolderForAdapterPosition(k).itemView;
    }

    /** Lets the main looper run in 100 ms steps while background work goes on, until done (fails after ~30 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** True while the "file saved, open saved files?" dialog is shown. */
    public static boolean outputDialogShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d == null ? null : d.findViewById(android.R.id.message);
        return m != null && d.isShowing() && m.getText().toString().equals(d.getContext().getString(R.string.go_to_output));
    }

    /** The one saved output with this extension in the VoiceChanger folder. */
    public static File output(String ext) {
        File[] f = new File(Environment.getExternalStorageDirectory(), "VoiceChanger").listFiles((d, n) -> n.endsWith(ext));
        assertTrue(f != null && f.length == 1);
        return f[0];
    }

    /** The 16-bit samples, channels interleaved, of a WAV's data chunk. */
    public static short[] samples(File wav) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int p = 12;
        while (b.getInt(p) != 0x61746164) p += 8 + b.getInt(p + 4);
        short[] s = new short[Math.min(b.getInt(p + 4), b.capacity() - p - 8) / 2];
        b.position(p + 8);
        b.slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    /** Builds the screen that was started last, checking its class. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper's tasks due within the next ms milliseconds (0: those due now). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sets when the media store says the file was added (seconds), as if it came then. */
    public static void dateAdded(File file, long seconds) {
        ContentValues v = new ContentValues();
        v.put("date_added", seconds);
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v, "_data=?", new String[]{file.getPath()});
    }

    /** The song names the list's rows show, in order, scrolled or not ("" for an ad row). */
    public static List<String> rows(RecyclerView list) {
        idle(0);
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder row = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(row, i);
            TextView name = row.itemView.findViewById(R.id.song_name);
            names.add(name == null ? "" : name.getText().toString());
        }
        return names;
    }

    /** Runs sox with these arguments and returns what it printed. */
    public static String sox(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(List.of(args));
        cmd.add(0, "sox");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}
