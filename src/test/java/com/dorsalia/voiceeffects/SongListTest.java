/*
 * Robolectric tests for the song picker. Each test writes audio files into the public Music
 * folder, opens the list from the home screen's songs button, and drives its rows, search box,
 * pull-to-refresh and trim dialog. The helpers build on each other: open waits for the list, click
 * and tap find a row by its shown name, range feeds a selection straight to the range bar's
 * listener, and trim chains these to return the intent of the screen that opens. The list field is
 * set only by open, so every helper except text and range needs open to have run first.
 */
package com.dorsalia.voiceeffects;

import static com.dorsalia.voiceeffects.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.dorsalia.timelinedemo.TimeLineMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {
    /**
     * Used to read string resources and the queue of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity home;
    private File music;
    private SongList list;

    @Before
    public void setUp() throws Exception {
        home = home();
        // Songs written here are the ones the list is expected to show; files in other public
        // folders, such as the ringtone in the first test, are not.
        music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    private void open() throws Exception {
        home.findViewById(R.id.btn_songs).performClick();
        list = next(SongList.class);
        // Waits until the refresh layout is visible, which the tests take as the list having
        // loaded; rows are read only after this.
        await(() -> list.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
    }

    /** The songs listed, sorted, without the ad rows. */
    private List<String> shown() {
        List<String> names = rows(list.findViewById(R.id.song_recycle_view));
        // The ad rows come back from rows as empty strings, which is why empty names are dropped.
        names.removeIf(String::isEmpty);
        // A null comparator sorts by natural String order, so assertions don't depend on the
        // list's own order, which puts the oldest song last.
        names.sort(null);
        return names;
    }

    private void click(String song) {
        RecyclerView rv = list.findViewById(R.id.song_recycle_view);
        // Runs pending work first so the recycler has laid out its children. Only attached
        // children are scanned, so a song scrolled off screen is not found.
        idle(0);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Every child whose name matches is clicked, so two rows with the same name would both
            // be tapped.
            if (song.contentEquals(((TextView) rv.getChildAt(i).findViewById(R.id.song_name)).getText())) rv.getChildAt(i).performClick();
        }
    }

    /** Taps the song's row and waits for the trim dialog. */
    private Dialog tap(String song) throws Exception {
        click(song);
        // Any dialog is not enough: the dialog must hold rangeSeekbar3, which tells the trim
        // dialog apart from other dialogs shown earlier.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rangeSeekbar3) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The user drags the range bar's thumbs to [from, to] ms; the bar reports it to its listener. */
    private static void range(Dialog d, int from, int to) {
        // Reads the bar's private listener field by reflection and calls it. This skips touch
        // handling, so the values arrive as exact milliseconds rather than being derived from a
        // thumb position.
        ReflectionHelpers.<OnRangeSeekbarChangeListener>getField(d.findViewById(R.id.rangeSeekbar3), "listener").valueChanged(from, to);
    }

    /** Picks 1-3 s of the 4 s song "a" and taps the button; returns the screen it opens. */
    private Intent trim(int button) throws Exception {
        // A 4 s song trimmed to 1000-3000 ms gives the 2000 ms that both trim tests expect.
        wav(new File(music, "a.wav"), 4);
        open();
        Dialog d = tap("a");
        range(d, 1000, 3000);
        d.findViewById(button).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Either button must finish the list once the next screen starts.
        assertTrue(list.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void listsDeviceMusicOnlyAndRefreshAddsNewFile() throws Exception {
        wav(new File(music, "a.wav"), 2);
        sox(wav(new File(music, "x.wav"), 2).getPath(), new File(music, "b.mp3").getPath());
        // c.ogg holds WAV data under another extension. Of the four files written, only a.wav and
        // the MP3 made from x.wav are expected in the list.
        new File(music, "x.wav").renameTo(new File(music, "c.ogg"));
        wav(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "ring.wav"), 2);
        open();
        assertEquals(List.of("a", "b"), shown());

        wav(new File(music, "d.wav"), 2);
        SwipeRefreshLayout refresh = list.findViewById(R.id.refresh);
        // The listener is taken from the layout's private mListener field and called directly, as
        // a swipe would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertEquals(List.of("a", "b", "d"), shown());
        // The spinner must be off again once the reload is done.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void trimDialogShowsLengthAndRefusesShortSongRangeAndLowMemoryThenLetsUserCancelOrRetry() throws Exception {
        wav(new File(music, "a.wav"), 3);
        wav(new File(music, "tiny.wav"), 0.4);
        open();
        // A 0.4 s song only shows the error toast and opens no dialog.
        click("tiny");
        assertEquals(app.getString(R.string.some_error_again), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        Dialog d = tap("a");
        assertEquals("a", text(d, R.id.songText));
        // The 3 s song's length is shown as minutes and seconds, 00 : 03.
        assertEquals("00 : 03", text(d, R.id.max_time));
        // 900 ms is under one second, so the static button refuses it with a toast and the dialog
        // stays cancelable.
        range(d, 0, 900);
        d.findViewById(R.id.staticButton).performClick();
        idle(1000);
        assertEquals("song duration too low", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(d).isCancelable());

        range(d, 0, 3000);
        ShadowStatFs.registerStats("/", 4 << 20, 512, 512); // 2 MB free
        d.findViewById(R.id.dynamicButton).performClick();
        idle(1000);
        assertEquals(app.getString(R.string.low_memory), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing() && shadowOf(d).isCancelable());
        // With low memory the trim stops before any screen opens.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Robolectric's StatFs uses 4096-byte blocks, so the 512 free blocks above were 2 MB and 2
        // << 20 free blocks here is 8 GB.
        ShadowStatFs.registerStats("/", 4 << 20, 2 << 20, 2 << 20); // space freed: the user taps again
        d.findViewById(R.id.dynamicButton).performClick();
        // The dialog and range are the same as before and only the free space changed, so this
        // retry must start the next screen.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    @Test
    public void failedTrimEndsTheWaitWithAnError() throws Exception {
        wav(new File(music, "a.wav"), 4);
        open();
        Dialog d = tap("a");
        new File(music, "a.wav").delete(); // gone before the trim reads it
        range(d, 1000, 3000);
        d.findViewById(R.id.staticButton).performClick();
        // The missing file makes the trim fail. The test waits for the error toast rather than for
        // a fixed time.
        await(() -> app.getString(R.string.some_error_again).equals(ShadowToast.getTextOfLatestToast()));
        idle(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the waiting dialog
        // On failure the list stays open.
        assertFalse(list.isFinishing());
    }

    @Test
    public void staticTrimsRangeToWavAndOpensVoiceChanger() throws Exception {
        Intent next = trim(R.id.staticButton);
        assertEquals(VoiceChangerActivity.class.getName(), next.getComponent().getClassName());
        // samples returns 16-bit values and the song is stereo at 44.1 frames per ms. 2 s is
        // 176400 values, which is 88200 frames, which is 2000 ms.
        short[] pcm = samples(new File(next.getStringExtra("Location")));
        assertEquals(2000, pcm.length / 2 / 44.1, 10);
        // The test song's left channel rises from -20000 to 20000 over 4 s: at 1 s it is -10000.
        assertEquals(-10000, pcm[0], 100);
    }

    @Test
    public void dynamicTrimsRangeAndOpensTimeline() throws Exception {
        Intent next = trim(R.id.dynamicButton);
        assertEquals(TimeLineMainActivity.class.getName(), next.getComponent().getClassName());
        // The timeline reads the name and the trimmed file under upper-case keys, unlike the voice
        // changer's Location key.
        assertEquals("a", next.getStringExtra("NAME"));
        assertEquals(2000, samples(new File(next.getStringExtra("LOCATION"))).length / 2 / 44.1, 10);
    }

    @Test
    public void searchLeavesMatchingSongsAndTapOpensTheTappedOne() throws Exception {
        wav(new File(music, "alpha.wav"), 2);
        wav(new File(music, "beta.wav"), 3);
        dateAdded(wav(new File(music, "gamma.wav"), 4), 1); // the oldest: last in the whole list
        open();
        SearchView search = list.findViewById(R.id.searchView);
        // The query "MM" matches only gamma, so the filter ignores case.
        search.setQuery("MM", false);
        // Compared unsorted: exactly one row, with no ad rows, is expected.
        await(() -> rows(list.findViewById(R.id.song_recycle_view)).equals(List.of("gamma")));
        Dialog d = tap("gamma");
        // The dialog shows gamma's own 4 s length. The tap therefore reached the filtered row, not
        // whichever song sits at that place in the full list.
        assertEquals("00 : 04", text(d, R.id.max_time));

        d.cancel();
        search.setQuery("", false);
        // Clearing the query brings back all three songs.
        await(() -> shown().equals(List.of("alpha", "beta", "gamma")));
    }
}
