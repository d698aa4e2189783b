package com.dorsalia.voiceeffects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsalia.host.Device;
import com.dorsalia.voiceeffects.pojoclass.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

/**
 * The start command (not part of the suite): {@code mvn -B test -Dtest=AppStart -Dsongs=/a/folder}.
 * Installs the device stand-ins with the folder's songs in the music folder, then goes launch →
 * splash → Start (granting the permissions) → home → song list as a user does, printing each
 * screen it reaches and the songs listed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        String songs = System.getProperty("songs", "");
        Device.install(app, songs.isEmpty() ? null : new File(songs));
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        open().findViewById(R.id.iv_start).performClick();
        Device.grantPermissionRequest(app);
        // The Facebook interstitial fails after 500 ms; its onError opens the home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        open().findViewById(R.id.btn_songs).performClick();
        SongList list = (SongList) open();
        // The songs load on a worker thread; the list shows again once they are in.
        for (int i = 0; i < 200 && list.findViewById(R.id.refresh).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Song song : list.songList) {
            if (!song.getFlag()) System.out.printf("    %s  %.1f s%n", song.getSong_name(), song.getDuration() / 1000.0);
        }
    }

    /** Builds the screen that was started next and prints its name and what it shows. */
    private Activity open() throws Exception {
        return open(shadowOf(app).getNextStartedActivity());
    }

    private Activity open(Intent intent) throws Exception {
        System.out.println("-> " + intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        List<String> shown = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), shown);
        System.out.println("   " + shown);
        return activity;
    }

    private static void collect(View view, List<String> shown) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        } else if (view.isClickable() && view.getId() >>> 24 == 0x7f) {
            shown.add("[" + view.getResources().getResourceEntryName(view.getId()) + "]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), shown);
        }
    }
}
