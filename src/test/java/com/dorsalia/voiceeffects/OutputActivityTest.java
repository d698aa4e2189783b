/*
 * Tests the saved-outputs screen against a fixture built in setUp. The fixture has two real WAVs
 * and an empty one in the VoiceChanger folder, plus a song elsewhere. The list must show only the
 * real outputs, newest first. Helpers scroll the RecyclerView so a row is bound, open its overflow
 * popup, and pick items by title. Tests use them to check the mini player, sharing through a
 * FileProvider URI, delete, rename and setting a ringtone. The details dialog must be readable.
 * Rename must act on the row's own file and keep its extension. Playback pauses for a call even
 * after the screen was left and resumed.
 */
package com.dorsalia.voiceeffects;

import static com.dorsalia.voiceeffects.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalia.voiceeffects.pojoclass.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

@RunWith(RobolectricTestRunner.class)
public class OutputActivityTest {
    /**
     * Application context used for strings, started activities, popups and the content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private OutputActivity outputs;
    /**
     * The 2-second output most tests act on, shown at list position 1.
     */
    private File old;

    /** Saved outputs "old" (2 s) and "new", an empty one, and a song outside the VoiceChanger folder. */
    @Before
    public void setUp() throws Exception {
        MainActivity home = home();
        File root = Environment.getExternalStorageDirectory();
        old = wav(new File(root, "VoiceChanger/old.wav"), 2);
        wav(new File(root, "VoiceChanger/new.wav"), 3);
        new File(root, "VoiceChanger/empty.wav").createNewFile();
        wav(new File(root, "Music/song.wav"), 2);
        // Gives old an earlier added date, so the newest-first list puts it after new.
        dateAdded(old, 1000);
        home.findViewById(R.id.btn_outputs).performClick();
        outputs = next(OutputActivity.class);
        // The refresh layout turns visible once loading is done, and rows must not be read before
        // that.
        await(() -> outputs.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
    }

    private List<String> shown() {
        List<String> names = rows(outputs.findViewById(R.id.song_recycle_view));
        // Empty names are dropped so only titled rows are compared.
        names.removeIf(String::isEmpty);
        return names;
    }

    private View row(int position) {
        RecyclerView rv = outputs.findViewById(R.id.song_recycle_view);
        // Scrolling and idling bind and lay out the holder; findViewHolderForAdapterPosition
        // returns null for a position that is not bound.
        rv.scrollToPosition(position);
        idle(0);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the row's menu and taps the item with this title. */
    private void menu(int position, int title) {
        row(position).findViewById(R.id.option).performClick();
        // The overflow menu opens as a popup whose content view is a ListView of item titles.
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by their shown text against the string resource.
            if (items.getAdapter().getItem(i).toString().equals(app.getString(title))) items.performItemClick(null, i, i);
        }
        idle(0);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOnlySavedOutputsNewestFirstAndMiniPlayerPlays() throws Exception {
        // empty.wav and Music/song.wav are left out, and new comes before old.
        assertEquals(List.of("new", "old"), shown());
        row(1).performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("old", text(player, R.id.song_name));
        // The 2-second file shows a length of 00 : 02.
        assertEquals("00 : 02", text(player, R.id.mini_player_max_duration));
        idle(1100);
        // After 1.1 s of playback the position reads one second.
        assertEquals("00 : 01", text(player, R.id.mini_player_current_duration));

        player.findViewById(R.id.pauseBtn).performClick();
        idle(2000);
        // Two more seconds while paused leave the position at one second, and play is offered
        // again.
        assertEquals("00 : 01", text(player, R.id.mini_player_current_duration));
        assertEquals(View.VISIBLE, player.findViewById(R.id.playBtn).getVisibility());
    }

    @Test
    public void shareSendsFileProviderUri() throws Exception {
        menu(1, R.string.Share);
        // The share goes through a chooser, so the real send intent is its EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider content URI under the package's .provider authority.
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // Reading the URI must yield exactly the file's bytes.
            assertArrayEquals(Files.readAllBytes(old.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void deleteRemovesFileAndRow() throws Exception {
        menu(1, R.string.delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog names the file being deleted.
        assertEquals("old", text(confirm, R.id.deleteLabel));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(old.exists());
        // Only new is left in the list.
        assertEquals(List.of("new"), shown());
    }

    @Test
    public void everyRowsDetailsHaveAReadableOkAndRenameRenamesFile() throws Exception {
        RecyclerView list = outputs.findViewById(R.id.song_recycle_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (row(i).findViewById(R.id.option) == null) { // the ad slot: no menu, and a tap must not crash
                row(i).performClick();
                continue;
            }
            menu(i, R.string.details);
            AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
            Button ok = details.getButton(AlertDialog.BUTTON_POSITIVE);
            // The dialog window background is an inset gradient, and its fill colour is what lies
            // behind the button.
            int window = ((GradientDrawable) ((InsetDrawable) details.getWindow().getDecorView().getBackground()).getDrawable()).getColor().getDefaultColor();
            // The button's tint for its current state is composited over the window colour to get
            // the colour actually behind the text.
            int behind = ColorUtils.compositeColors(ok.getBackgroundTintList().getColorForState(ok.getDrawableState(), 0), window);
            // The text contrast against that colour must be more than 3:1.
            assertTrue(ColorUtils.calculateContrast(ok.getCurrentTextColor(), behind) > 3);
            ok.performClick();
        }
        // Opening and closing every details dialog leaves all 3 items in place.
        assertEquals(3, list.getAdapter().getItemCount());

        // Surrounding spaces are trimmed and the extension is kept, giving voice.wav.
        rename(old, " voice ");
        assertFalse(old.exists());
        assertTrue(new File(old.getParent(), "voice.wav").exists());
        idle(2000); // the list reloads 2 s later
        // Waits for the reloaded list to show voice in place of old.
        await(() -> shown().size() == 2 && shown().contains("voice"));
    }

    /** Renames the file's row to name through its details dialog. */
    private void rename(File file, String name) {
        // Rows are found by full path in the adapter's filtered list, so the index is the same one
        // the menu acts on.
        List<Song> rows = outputs.mAdapter.filteredSongList;
        for (int i = 0; i < rows.size(); i++) {
            if (file.getPath().equals(rows.get(i).getFullpath())) menu(i, R.string.details);
        }
        Dialog details = ShadowDialog.getLatestDialog();
        // The details dialog must belong to that file.
        assertEquals(file.getPath(), text(details, R.id.path));
        details.findViewById(R.id.renameSong).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.renameEditBox)).setText(name);
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void renameRenamesTheRowsOwnFileKeepingItsExtension() throws Exception {
        // An .m4a save, and an .mp3 of the same title as old.wav.
        File m4a = new File(old.getParent(), "take.m4a"), mp3 = new File(old.getParent(), "old.mp3");
        // A copy with a different extension and title.
        Files.copy(old.toPath(), m4a.toPath());
        // An MP3 that shares old's title, so a rename that went by title would touch the wrong
        // file.
        sox(old.getPath(), mp3.getPath());
        // Fires the refresh listener directly, as a swipe would, so the list picks up the new
        // files.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(outputs.findViewById(R.id.refresh), "mListener").onRefresh();
        rename(m4a, "x");
        rename(old, "y");
        assertTrue(new File(old.getParent(), "x.m4a").exists());
        assertTrue(new File(old.getParent(), "y.wav").exists());
        // The same-title MP3 is left untouched.
        assertTrue(mp3.exists());
    }

    @Test
    public void callPausesPlaybackAfterTheUserLeftAndCameBack() throws Exception {
        // Takes the activity through leaving and returning before any call arrives.
        outputs = Robolectric.buildActivity(OutputActivity.class).setup().pause().stop().restart().start().resume().get();
        await(() -> outputs.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
        row(1).performClick();
        // Simulates an incoming call.
        shadowOf((TelephonyManager) outputs.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The play button showing means playback was paused.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.playBtn).getVisibility());
    }

    @Test
    public void setAsRingtoneSetsFlags() throws Exception {
        menu(1, R.string.Set_as_Ringtone);
        // The media store table for this path.
        Uri store = MediaStore.Audio.Media.getContentUriForPath(old.getPath());
        try (Cursor c = app.getContentResolver().query(store, new String[]{"_id", "is_ringtone", "is_music", "is_alarm"},
                "_data=?", new String[]{old.getPath()}, null)) {
            assertTrue(c.moveToFirst());
            // is_ringtone is set, and is_music and is_alarm are cleared.
            assertEquals(List.of(1, 0, 0), List.of(c.getInt(1), c.getInt(2), c.getInt(3)));
            // The system default ringtone must point to this file's media store row.
            assertEquals(ContentUris.withAppendedId(store, c.getLong(0)),
                    RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        }
        // A toast confirms the change.
        assertEquals(app.getString(R.string.SetRingtone), ShadowToast.getTextOfLatestToast());
    }
}
