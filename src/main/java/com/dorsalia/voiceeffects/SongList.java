/*
 * Lists audio from the device's MediaStore, lets the user pick a track, preview and trim it in a
 * dialog, and hands the trimmed WAV to one of two editor screens. BackgroundWork fills the shared
 * songList off the main thread, and setAdapter binds it to a SongAdapter. A row click loads the
 * file into a native player and a MediaPlayer on a worker thread, then opens trimDialog. Either
 * dialog button starts the Trim task through commonCodeForTrim and then polls for its result in
 * createWavOutput. The steps share state through fields (song_name, song_location, startValue,
 * endValue, outPutPath, wavCreatedFlag and several boolean gates), so their order matters.
 * Interstitial ads load at start and show on every other hand-off to an editor.
 */
package com.dorsalia.voiceeffects;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalia.timelinedemo.TimeLineMainActivity;
import com.dorsalia.voiceeffects.adapter.SongAdapter;
import com.dorsalia.voiceeffects.dialogfragment.Wating;
import com.dorsalia.voiceeffects.pojoclass.Song;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;
import tb.app.call.changer.voice.recorder.callvoicechanger.splashexit.LauncherActivity;
import tb.app.call.changer.voice.recorder.callvoicechanger.splashexit.adClass.MyApplication;

/**
 * Rows of SongAdapter report clicks back through OnSongClickListener, because this activity is
 * passed to the adapter as its SongClickListener.
 */
public class SongList extends AppCompatActivity implements SongAdapter.SongClickListener {


    /**
     * Holds the file extension parsed in the most recent pass of getSavedAudio or getSongList;
     * both loops overwrite it for every row.
     */
    String extension;
    RecyclerView rv;
    SongAdapter mAdapter;

    /**
     * Preview player for the trim dialog. commonCodeForTrim releases it and sets it to null, and
     * the next row click creates it again.
     */
    MediaPlayer mediaPlayer;
    MediaPlayer mp2;

    Handler handler;
    Object o;

    /**
     * Static handle set in onCreate; trimDialog uses it to inflate the dialog layout and the trim
     * buttons use it for their error toasts.
     */
    public static AppCompatActivity context;
    /**
     * Set on each row click; the Trim task reads song_location as the source file and song_name as
     * the prefix of the output file name.
     */
    public String song_name, song_location;

    AlertDialog trimAlertDialog;
    TextView startTimeText, currentTimeText, endTimeText, songNameTrim;
    Button staticBtn, dynamicBtn;
    CrystalRangeSeekbar rangeSeekbar;
    ImageView firstImage, secondImage, playPause;

    /**
     * Drives the UpdateSongTime loop, which runs every 100 ms while the trim dialog is in use.
     */
    Handler updateSongTimeHandler;


    /**
     * Written by Trim on its worker thread and read by the createWavOutput poll on the main thread
     * once wavCreatedFlag is true.
     */
    String outPutPath;
    /**
     * Selected range in milliseconds, as decimal strings. Only the seekbar listener sets them, and
     * they are passed unchanged to trimEffect.
     */
    String startValue, endValue;
    int currentTime, endTime;
    private Intent intent;
    /**
     * Result of trimEffect. The createWavOutput poll treats true as success and sets it back to
     * false once it has used the result.
     */
    boolean wavCreatedFlag;
    Trim trim;
    /**
     * Stops repeated taps on the static and dynamic buttons. It is cleared on every early exit and
     * failure path, and by doTrim once trimming starts.
     */
    public boolean stopClick = false;
    Handler chooseFeatureHandler;
    public Runnable chooseFeaturescreen;
    private ProgressDialog dialogAd;
    public DialogFragment dialogFragment;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Load status of the native player: -1 means no answer yet, 1 is handled as a load failure,
     * and any other value lets the preview continue.
     */
    int leftPlayerLoadValue = -1;
    /**
     * Output sample rate and frames per buffer, read from AudioManager as strings and parsed when
     * the native player is initialised.
     */
    String buffersizeString = null, samplerateString = null;
    /**
     * Length of the selected range in ms; the trim runnables proceed only when it is above 1000.
     */
    int checkMinTrim = 0;
    CustomScrollListener customScrollListener;
    /**
     * Last songList position whose selection was toggled while no search text was active; -1 means
     * none yet.
     */
    int clickedPositionOld = -1;
    ArrayList<Song> songList = new ArrayList<>();
    /**
     * filterFlag is true while the search text is not empty. songListFlag picks the music library
     * (true) or saved recordings (false). refreshFlag stays true until the first refresh and makes
     * setAdapter build a new adapter. playPauseFlag true means the preview is paused.
     * showDialogFlag is false while the trim dialog is open and blocks row clicks.
     */
    boolean filterFlag = false, songListFlag = true, refreshFlag = true, playPauseFlag = true, showDialogFlag = true;
    /**
     * Adapter position last toggled in filteredSongList, so its highlight can be reversed on the
     * next click.
     */
    int previousClicked = -1;
    private ImageView iv_back;
    /**
     * Current search text. refrfesh and setAdapter apply it again after the list is reloaded.
     */
    String filterTxt = "";
    /**
     * Alternates between 1 and 0 on each showad call, so interstitials appear on every other
     * hand-off.
     */
    private int count = 1;
    private FirebaseAnalytics mFirebaseAnalytics;

    SearchView searchView;




    /**
     * Asks the media scanner to rescan one path so the MediaStore matches the file on disk after a
     * delete. Errors are swallowed and the completion callback does nothing.
     */
    private void scan(String s) {
        try {
            MediaScannerConnection.scanFile(this, new String[]{s.trim()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String str, Uri uri) {
                }
            });
        } catch (Exception unused) {
        }

    }

    /**
     * Sets up the native audio instance, removes the leftover file it points to, wires search and
     * refresh, and starts the first library load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        context = this;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        initAdmobFullAd(this);
        loadAdmobAd();
        SuperpowerInstance superpowerInstance = SuperpowerInstance.getAlreadyInstnace();


        // When no native instance exists yet, one is created and initialised with the device's
        // audio settings. finish() only asks the activity to close, so the rest of onCreate still
        // runs.
        if (superpowerInstance == null) {
            finish();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                samplerateString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                buffersizeString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
            }
            // Whatever the device reports, the sample rate used is 44100. Only the buffer size
            // falls back to 512 when the property is missing.
            samplerateString = "44100";
            if (buffersizeString == null) buffersizeString = "512";
            int samplerate = Integer.parseInt(samplerateString);
            int buffersize = Integer.parseInt(buffersizeString);
            superpowerInstance = SuperpowerInstance.getInstance(135);
            superpowerInstance.SuperpoweredExample(samplerate, buffersize);
             superpowerInstance = SuperpowerInstance.getInstance(136);
            superpowerInstance.InititalizeVoiceChnagerActivitySecondaryData(samplerate, buffersize, "");
        }

        superpowerInstance = SuperpowerInstance.getInstance(143);
        superpowerInstance.setTrackActivity(2);
        superpowerInstance = SuperpowerInstance.getInstance(146);
        superpowerInstance.mainActivityFlag(false);
        superpowerInstance = SuperpowerInstance.getInstance(147);
        // A path left on the instance from an earlier session is deleted from disk, its MediaStore
        // row is removed and the path is rescanned. Any failure is ignored.
        if (superpowerInstance.path != null) {
            try {
                superpowerInstance = SuperpowerInstance.getInstance(149);
                new File(superpowerInstance.path).delete();

                superpowerInstance = SuperpowerInstance.getInstance(153);
                this.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{superpowerInstance.path});
                superpowerInstance = SuperpowerInstance.getInstance(155);
                scan(superpowerInstance.path);
            } catch (Exception e) {
            }
        }


        MyApplication.showFBBanner(SongList.this, findViewById(R.id.adMobView));

        handler = new Handler();
        rv = findViewById(R.id.song_recycle_view);
        customScrollListener = new CustomScrollListener();
        mediaPlayer = new MediaPlayer();
        chooseFeatureHandler = new Handler();
        swipeRefreshLayout = findViewById(R.id.refresh);
        updateSongTimeHandler = new Handler();
        searchView = findViewById(R.id.searchView);
        // Each keystroke stores the text, sets filterFlag and filters the adapter. Returning false
        // on submit leaves the submit handling to the SearchView. The listener uses mAdapter,
        // which setAdapter assigns just below, before any user input can arrive.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterTxt = newText;
                filterFlag = newText.length() != 0;
                mAdapter.getFilter().filter(newText);
                return true;
            }
        });

        // The first call runs with refreshFlag true, so it builds the adapter over the still-empty
        // songList. BackgroundWork later fills that same list and then notifies the adapter.
        setAdapter();

        new BackgroundWork().execute("");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }


        // Pull-to-refresh reloads the list on the main thread through refrfesh.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refrfesh();

            }
        });


        // Repeats the audio-property query for the case where the native instance already existed.
        // OnSongClickListener later parses these strings when it initialises the native player.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            samplerateString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            buffersizeString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        }
        samplerateString = "44100";
        if (buffersizeString == null) buffersizeString = "512";

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    /**
     * Reloads the current source synchronously and rebinds. refreshFlag is set to false first, so
     * setAdapter reuses the adapter, applies filterTxt again, stops the refresh spinner and
     * inserts the native ad. An exception from getSongList leaves the list empty.
     */
    public void refrfesh() {

        refreshFlag = false;
        songList.clear();
        if (songListFlag) {
            try {
                getSongList(filterTxt);
            } catch (Exception e) {

            }
        } else {
            getSavedAudio();
        }
        setAdapter();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Each time the screen returns, it empties the temporary folder that getFilename writes
     * trimmed WAVs into. It also removes MediaStore rows whose path contains that folder name and
     * whose IS_MUSIC is not 0, so deleted outputs do not stay listed.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("Song List RESUME", " Called");

        File dir = new File(Environment.getExternalStorageDirectory().getPath(),
                "AUDIO_RECORDER_TEEMP_FOLDER");

        //Get files and delete them
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                new File(dir, child).delete();
            }

            getContentResolver().delete
                    (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Audio.Media.DATA + " like ? AND " + MediaStore.Audio.Media.IS_MUSIC + " != ?",
                            new String[]{"%AUDIO_RECORDER_TEEMP_FOLDER%", "0"});
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }





    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * No extra handling; the back arrow in onCreate also routes here.
     */
    @Override
    public void onBackPressed() {


        super.onBackPressed();

    }

    /**
     * Loads the list off the main thread and hides it while loading.
     */
    class BackgroundWork extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        public String doInBackground(String... str) {

            // The load always uses an empty filter; any search typed meanwhile is applied in
            // onPostExecute instead.
            if (songListFlag) {
                try {
                    getSongList("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                getSavedAudio();
            }

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            swipeRefreshLayout.setVisibility(View.VISIBLE);

            // If the user typed a search while loading, refreshFlag goes false and setAdapter
            // applies the filter. Otherwise the native ad is inserted at position 0 and the
            // existing adapter is notified.
            if (filterFlag) {
                refreshFlag = false;
                setAdapter();
            } else {
                mAdapter.addNativeAd(songList,0);
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Creates the temporary folder when needed and builds a unique WAV path from the name plus the
     * current millisecond time. For example, name "Song" at time 12345 gives
     * .../AUDIO_RECORDER_TEEMP_FOLDER/Song12345.wav.
     */
    public String getFilename(String name) {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "AUDIO_RECORDER_TEEMP_FOLDER");
        if (!file.exists()) {
            file.mkdirs();
        }
        return (file.getAbsolutePath() + "/" + name + System.currentTimeMillis() + ".wav");
    }


    /**
     * Fills songList with non-empty files whose path contains "VoiceChanger", newest first. It
     * uses DISPLAY_NAME as the title, where getSongList uses TITLE.
     */
    public void getSavedAudio() {
        songList.clear();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContentResolver().query(uri,
                new String[]{"*"},
                MediaStore.Audio.Media.DATA + " like ? AND " + MediaStore.Audio.Media.SIZE + " > ?",
                new String[]{"%" + "VoiceChanger" + "%", "0"},
                MediaStore.Audio.Media.DATE_ADDED + " DESC ");

        // A null or empty cursor leaves songList cleared; the cursor is still closed when it
        // exists.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        String songTitle = "";
        int songID = 0,album_id = 0,duration=0;
        String singer = "";
        String albumName = "",albumPath="";

        do {
            songTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            songID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            albumPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            album_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            duration=cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            Uri albumArt = ContentUris.withAppendedId(sArtworkUri, album_id);


            // Takes the text after the last dot: "/a/b.song.mp3" gives "mp3". With no dot,
            // lastIndexOf returns -1 and the whole path is compared, so the row is skipped. The
            // match is case-sensitive, so "MP3" is also skipped.
            extension = albumPath.trim().substring(
                    albumPath.trim().lastIndexOf(".") + 1, albumPath.trim().length());

            if (extension.equals("mp3") || extension.equals("aac") || extension.equals("wav")) {

                songList.add(new Song(songTitle, albumPath, albumArt,singer,albumName,duration));
            }


        } while (cursor.moveToNext());
        cursor.close();
    }


    /**
     * Fills songList with rows flagged IS_MUSIC, newest first, and keeps mp3, aac, wav and aiff
     * files. Callers catch the declared Exception.
     */
    public void getSongList(String value) throws Exception {

        songList.clear();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContentResolver().query(uri,
                new String[]{"*"},
                MediaStore.Audio.Media.IS_MUSIC + " != 0",
                null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC ");
        if (cursor != null) {
            if (cursor.moveToFirst()) {

                String songTitle = "";
                int songID = 0;
                int album_id = 0,duration=0;
                String singer = "";
                String albumName = "",albumPath="";

                do {
                    songTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    songID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    albumPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    album_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    duration=cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

                    Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                    Uri albumArt = ContentUris.withAppendedId(sArtworkUri, album_id);

                    extension = albumPath.trim().substring(
                            albumPath.trim().lastIndexOf(".") + 1, albumPath.trim().length());

                    if (extension.equals("mp3") || extension.equals("aac") || extension.equals("wav")|| extension.equals("aiff")) {

                        songList.add(new Song(songTitle, albumPath, albumArt,singer,albumName,duration));

                    }
                } while (cursor.moveToNext());

            }
            cursor.close();
        }
    }


    /**
     * Rebinds the RecyclerView. Only while refreshFlag is true is a new SongAdapter created over
     * songList. Afterwards the existing adapter is reused with the current filter applied again.
     */
    public void setAdapter() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);



        if (refreshFlag) {
            mAdapter = new SongAdapter(SongList.this,songList,songListFlag,false, SongList.this);
        } else {
            // Filtering is skipped for empty text, so a cleared search shows the full list.
            if(filterTxt.length() != 0 && !filterTxt.equals(""))
            {
                mAdapter.getFilter().filter(filterTxt);
            }
        }


        rv.setAdapter(mAdapter);
        rv.addOnScrollListener(customScrollListener);


        // Both steps run only after the first refresh: the spinner stops and the native ad is
        // placed at position 0.
        if (!refreshFlag)
            swipeRefreshLayout.setRefreshing(false);


        if (!refreshFlag) {
            mAdapter.addNativeAd(songList,0);
        }


    }


    //-------get available internal memory size-----

    public StringBuilder formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = " KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = " MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Inserts a comma every three digits from the right: "1234567" has offsets 4 and then 1,
        // giving "1,234,567".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer;
    }

    /**
     * Returns the formatted free internal storage, which is what checkMemory parses.
     */
    public StringBuilder getSpaceAvailable() {

        long size = Memory.getTotalExternalMemorySize();
        long av = Memory.getAvailableExternalMemorySize();

        long size1 = Memory.getTotalInternalMemorySize();
        long av1 = Memory.getAvailableInternalMemorySize();

        return formatSize(av1);

    }

    /**
     * Decides whether free internal storage can hold a trimmed WAV. It needs 12 MB for each
     * started minute of the duration. Any parsing failure returns false.
     */
    public boolean checkMemory(long songDuration) {
        String str = null;
        boolean value = false;
        try {
            StringBuilder sp = getSpaceAvailable();

            str = sp.substring((sp.length() - 2), sp.length());
            // Splitting into hours, minutes and seconds and then rebuilding gives total minutes.
            // For example, 3,725,000 ms gives 1 h 02 m 05 s, which becomes 62 minutes plus 1 for
            // the partial minute, 63 in all.
            long songDurationSeconds = (songDuration / 1000) % 60;
            long songDurationMinute = (songDuration / (1000 * 60)) % 60;
            long songDurationHours = (songDuration / (1000 * 60 * 60));

            String secondTime = "", minuteTime = "";

            if (songDurationSeconds < 10) {
                secondTime = "0" + songDurationSeconds;
            } else {
                secondTime = "" + songDurationSeconds;
            }

            if (songDurationMinute < 10) {
                minuteTime = "0" + songDurationMinute;
            } else {
                minuteTime = "" + songDurationMinute;
            }

            int minute = Integer.parseInt(minuteTime) + (int) songDurationHours * 60;

            if (Integer.parseInt(secondTime) > 0) {
                minute = minute + 1;
            }


            // Only an "MB" suffix can pass. A "KB" or unsuffixed result means under 1 MB free,
            // which shows the insufficient-memory toast and returns false.
            if (str.trim().equals("MB")) {
                String internalMemory = sp.substring(0, sp.length() - 2);

                if (internalMemory.contains(",")) {
                    internalMemory = internalMemory.replace(",", "");
                }
                // Commas are removed before parsing. For 185,000 ms, that is 4 started minutes, so
                // at least 48 MB must be free.
                int intinternalMemory = Integer.parseInt(internalMemory.trim());


                int iValue = minute * 12;

                if (intinternalMemory >= iValue) {
                    value = true;
                } else {
                    value = false;
                    Toast.makeText(this, R.string.low_memory, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.insufficent_memory), Toast.LENGTH_SHORT).show();
            }

            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Handles a row click. Tracks of 500 ms or less are rejected, and clicks are ignored while the
     * trim dialog is open. Otherwise the selection highlight is updated and the track is loaded on
     * a worker thread before the trim dialog opens.
     */
    @Override
    public void OnSongClickListener(View view, int songNumber, String song_path, String song_name, Uri song_image, String artist, String songAlbum, int duration) {

        if (duration > 500) {
            if (showDialogFlag) {

                try {
                    // Reverses the previous highlight in the adapter's filtered list before
                    // toggling the new one. The try block absorbs stale positions after the list
                    // has changed.
                    if (previousClicked != -1) {
                        mAdapter.filteredSongList.get(previousClicked).isSelected = !mAdapter.filteredSongList.get(previousClicked).isSelected;
                        mAdapter.notifyItemChanged(previousClicked);
                    }
                    mAdapter.filteredSongList.get(songNumber).isSelected = !mAdapter.filteredSongList.get(songNumber).isSelected;
                    mAdapter.notifyItemChanged(songNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                previousClicked = songNumber;
                this.song_name = song_name;
                this.song_location = song_path;
                final Song song;
                // With no search text, the position indexes songList directly. With a filter, it
                // indexes the adapter's filteredSongList, which matches the rows on screen.
                if (filterTxt.equals("") && filterTxt.length() == 0) {
                    song = songList.get(songNumber);

                    if (clickedPositionOld != -1) {

                        // The size check guards against a position left over from a longer list
                        // before a refresh.
                        if (songList.size() > clickedPositionOld) {
                            songList.get(clickedPositionOld).isSelected = !songList.get(clickedPositionOld).isSelected;
                        }
                        mAdapter.notifyItemChanged(clickedPositionOld);
                    }
                    songList.get(songNumber).isSelected = !songList.get(songNumber).isSelected;
                    clickedPositionOld = songNumber;
                } else {
                    song = mAdapter.filteredSongList.get(songNumber);

                    mAdapter.filteredSongList.get(songNumber).isSelected = !mAdapter.filteredSongList.get(songNumber).isSelected;
                    mAdapter.notifyItemChanged(songNumber);

                }

                // A non-cancelable progress dialog blocks input while the track loads; failures to
                // show it are ignored.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                try {
                    progressDialog.show();
                } catch (Exception e) {

                }

                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // The native load state is reset before the new load starts.
                        setleftPlayerInitializedValueToDefault();

                        initializeFirstPlayer(Integer.parseInt(samplerateString), Integer.parseInt(buffersizeString), song.getFullpath());
                        leftPlayerLoadValue = -1;

                        // poll the native player until it reports its load result
                        do {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    leftPlayerLoadValue = playerleftInitializedSuccesfullValues();
                                }
                            }).start();
                        } while (leftPlayerLoadValue == -1);

                        // Status 1 closes the progress dialog and shows the error toast on the UI
                        // thread; no trim dialog opens.
                        if (leftPlayerLoadValue == 1) {

                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {

                            }
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(SongList.this, R.string.some_error_again, Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {

                            // The preview player can be null here after commonCodeForTrim or a
                            // failed prepare, so it is recreated. It is prepared synchronously on
                            // this worker thread.
                            if (mediaPlayer == null) {
                                mediaPlayer = new MediaPlayer();
                            }

                            if (mediaPlayer != null) {

                                try {

                                    mediaPlayer.setDataSource(song.getFullpath());
                                    mediaPlayer.prepare();

                                } catch (Exception e) {
                                    // A failed prepare releases the player and sets it to null,
                                    // but the trim dialog still opens. In that case the seekbar
                                    // keeps no maximum and both trim buttons show media_error.
                                    mediaPlayer.release();
                                    mediaPlayer = null;

                                }

                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {

                                }

                                // The dialog is built on the UI thread because it creates and
                                // touches views.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        trimDialog(songAlbum, song_image, artist, duration);
                                    }
                                });

                            } else {

                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {

                                }

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        Toast.makeText(SongList.this, R.string.some_error_again, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }

                        }
                    }
                };

                new Thread(myRunnable).start();

            }
        } else {
            if (showDialogFlag) {
                Toast.makeText(this, R.string.some_error_again, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Native hooks used by OnSongClickListener in this order: reset the load state, start loading
     * a file, then poll this status until it is not -1.
     */
    public native int initializeFirstPlayer(int samplerate, int buffersize, String path);

    public native int playerleftInitializedSuccesfullValues();

    public native void setleftPlayerInitializedValueToDefault();

    /**
     * Builds and shows the trim dialog. The seekbar range runs from 0 to the preview length in ms,
     * the 100 ms time loop starts, and the button, cancel and seekbar listeners are attached.
     */
    public void trimDialog(String songAlbum, Uri song_image, String artist, int duration) {

        // Set before the dialog is shown, so row clicks are blocked even though the show listener
        // is attached only after show() returns.
        showDialogFlag = false;

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.trim_dialog, null);
        rangeSeekbar = dialogView.findViewById(R.id.rangeSeekbar3);
        staticBtn = dialogView.findViewById(R.id.staticButton);
        dynamicBtn = dialogView.findViewById(R.id.dynamicButton);
        songNameTrim = dialogView.findViewById(R.id.songText);
        firstImage = dialogView.findViewById(R.id.first_image);
        secondImage = dialogView.findViewById(R.id.second_image);
        startTimeText = dialogView.findViewById(R.id.current_time);
        endTimeText = dialogView.findViewById(R.id.max_time);
        currentTimeText = dialogView.findViewById(R.id.song_position);
        playPause = dialogView.findViewById(R.id.play_pause);


        rangeSeekbar.setMinValue(0);
        songNameTrim.setText(this.song_name);
        if (mediaPlayer != null) {
            rangeSeekbar.setMaxValue(mediaPlayer.getDuration());
        }
        dialogBuilder.setView(dialogView);


        trimAlertDialog = dialogBuilder.show();

        // UpdateSongTime posts itself again each time it runs; only commonCodeForTrim removes it.
        updateSongTimeHandler.postDelayed(UpdateSongTime, 100);

        trimAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                showDialogFlag = false;

            }
        });

        // Any dismissal, whether by cancel or by a trim button, opens row clicks again.
        trimAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                showDialogFlag = true;

            }
        });


        // Static choice: trims and then opens VoiceChangerActivity, because doTrim receives true.
        staticBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!stopClick) {
                    stopClick = true;
                    if (mediaPlayer == null) {
                        stopClick = false;
                        Toast.makeText(context, R.string.media_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // Free space is checked against the whole track length, not the selected
                        // range.
                        if (checkMemory(mediaPlayer.getDuration())) {

                            firstImage.setImageDrawable(getResources().getDrawable(R.drawable.radio_pink));
                            secondImage.setImageDrawable(getResources().getDrawable(R.drawable.radio_grey));
                            // Runs one second later on the main thread. It needs a range over 1000
                            // ms: start 2000 and end 2800 give 800, which shows "song duration too
                            // low", while 0 to 5000 proceeds.
                            chooseFeaturescreen = new Runnable() {
                                @Override
                                public void run() {


                                    int end = Integer.parseInt(endValue);
                                    checkMinTrim = end - Integer.parseInt(startValue);

                                    endValue = Integer.toString(end);

                                    if (checkMinTrim > 1000) {
                                        try {
                                            // Dismissing fires the dismiss listener, which sets
                                            // showDialogFlag back to true.
                                            trimAlertDialog.dismiss();
                                        } catch (Exception e) {

                                        }
                                        // The waiting fragment cannot be cancelled;
                                        // createWavOutput dismisses it on success or failure.
                                        dialogFragment = new Wating();
                                        try {
                                            FragmentManager fragManager = getSupportFragmentManager();
                                            FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                            fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                            dialogFragment.setCancelable(false);
                                            dialogFragment.show(fragTransaction, "waiting");
                                        } catch (Exception e) {

                                        }


                                        // commonCodeForTrim must run first: it assigns and starts
                                        // trim, whose status the doTrim poll reads.
                                        commonCodeForTrim();
                                        doTrim(songAlbum, song_image, duration, artist, true);

                                    } else {
                                        stopClick = false;
                                        trimAlertDialog.setCancelable(true);
                                        Toast.makeText(SongList.this, "song duration too low", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };
                            // The dialog is made non-cancelable once a trim is requested, so it
                            // cannot be dismissed halfway through; a range that is too short makes
                            // it cancelable again.
                            trimAlertDialog.setCancelable(false);
                            chooseFeatureHandler.postDelayed(chooseFeaturescreen, 1000);
                        } else {
                            stopClick = false;
                        }
                    } catch (Exception e) {
                        stopClick = false;
                    }
                }

            }
        });

        // Dynamic choice: the same flow as the static button, but doTrim receives false, so
        // TimeLineMainActivity opens.
        dynamicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!stopClick) {

                    stopClick = true;

                    if (mediaPlayer == null) {
                        stopClick = false;
                        Toast.makeText(context, R.string.media_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        if (checkMemory(mediaPlayer.getDuration())) {

                            secondImage.setImageDrawable(getResources().getDrawable(R.drawable.radio_pink));
                            firstImage.setImageDrawable(getResources().getDrawable(R.drawable.radio_grey));
                            chooseFeaturescreen = new Runnable() {
                                @Override
                                public void run() {


                                    int end = Integer.parseInt(endValue);
                                    checkMinTrim = end - Integer.parseInt(startValue);

                                    endValue = Integer.toString(end);

                                    if (checkMinTrim > 1000) {

                                        if (trimAlertDialog != null) {
                                            trimAlertDialog.dismiss();
                                        }
                                        dialogFragment = new Wating();
                                        try {
                                            FragmentManager fragManager = getSupportFragmentManager();
                                            FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                            fragTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                            dialogFragment.setCancelable(false);
                                            dialogFragment.show(fragTransaction, "waiting");
                                        } catch (Exception e) {

                                        }

                                        commonCodeForTrim();
                                        doTrim(songAlbum, song_image, duration, artist, false);
                                    } else {
                                        stopClick = false;
                                        trimAlertDialog.setCancelable(true);
                                        Toast.makeText(SongList.this, "song duration too low", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };
                            trimAlertDialog.setCancelable(false);
                            chooseFeatureHandler.postDelayed(chooseFeaturescreen, 1000);
                        } else {
                            stopClick = false;
                        }
                    } catch (Exception e) {
                        stopClick = false;
                    }
                }

            }
        });

        // Back or an outside tap dismisses the dialog and resets the preview player. After reset
        // the same instance can take setDataSource again on the next row click.
        trimAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (trimAlertDialog != null) {
                    trimAlertDialog.dismiss();

                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();

                        } else {
                            mediaPlayer.reset();
                        }
                        playPauseFlag = true;
                    }
                }
            }
        });


        // Play seeks to the stored range start before starting; UpdateSongTime pauses once
        // playback reaches endTime.
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playPauseFlag) {
                    currentTimeText.setVisibility(View.VISIBLE);
                    playPause.setImageResource(R.drawable.iv_pause);
                    playPauseFlag = false;

                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(startTime);
                        mediaPlayer.start();
                    }

                } else {


                    playPause.setImageResource(R.drawable.iv_play);
                    playPauseFlag = true;

                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                }
            }
        });


        // Values arrive in ms. Moving either thumb seeks to the new start and pauses any playback.
        // The locals shadow the fields, so the fields are written through SongList.this.
        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {

                //set the range in the textviews placed above the seekbar
                startValue = String.valueOf(minValue);
                endValue = String.valueOf(maxValue);


                int startTime = Integer.parseInt(startValue);
                int endTime = Integer.parseInt(endValue);


                if (mediaPlayer != null) {

                    mediaPlayer.seekTo(startTime);

                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playPauseFlag = true;
                        playPause.setImageResource(R.drawable.iv_play);
                    }

                }


                SongList.this.startTime = startTime;


                SongList.this.endTime = endTime;

                startTimeText.setText(getDuration(startTime));
                endTimeText.setText(getDuration(endTime));
            }
        });


    }


    /**
     * Range start for preview playback; it stays 0 until the seekbar reports a range, like
     * endTime.
     */
    int startTime = 0;

    // updates the playback time and stops playback at the end of the selected range
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            if (mediaPlayer != null) {

                currentTime = mediaPlayer.getCurrentPosition();

                // Runs only while playing. Playback pauses at the range end and rewinds to its
                // start, so the next play begins there again. While endTime is still 0, the first
                // tick after play pauses at once.
                if (!playPauseFlag && currentTime >= endTime) {
                    mediaPlayer.pause();
                    playPause.setImageResource(R.drawable.iv_play);
                    playPauseFlag = true;
                    mediaPlayer.seekTo(startTime);
                }
                currentTimeText.setText(getDuration(currentTime));
            }
            // Posts again even while the player is null, so the loop keeps running until
            // commonCodeForTrim removes it.
            updateSongTimeHandler.postDelayed(this, 100);
        }
    };

    /**
     * Formats ms as a clock with two-digit minutes and seconds. The hour is unpadded and shown
     * only when non-zero: 3,725,000 gives "1 : 02 : 05" and 65,000 gives "01 : 05".
     */
    public String getDuration(long milliSeconds) {
        long second = (milliSeconds / 1000) % 60;
        long minute = (milliSeconds / (1000 * 60)) % 60;
        long hour = (milliSeconds / (1000 * 60 * 60));

        String secondTime = "", minuteTime = "", hourTime = "";

        if (second < 10) {
            secondTime = "0" + second;
        } else {
            secondTime = "" + second;
        }

        if (minute < 10) {
            minuteTime = "0" + minute;
        } else {
            minuteTime = "" + minute;
        }
        hourTime = "" + hour;

        if (hour > 0) {

            return hourTime + " : " + minuteTime + " : " + secondTime;

        } else {
            return minuteTime + " : " + secondTime;
        }


    }


    /**
     * Stops the time loop, releases the preview player and sets it to null, then starts Trim. From
     * Honeycomb on, the thread-pool executor lets it run alongside other AsyncTasks instead of
     * queueing behind them.
     */
    public void commonCodeForTrim() {

        updateSongTimeHandler.removeCallbacks(UpdateSongTime);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } else {
                mediaPlayer.release();
                mediaPlayer = null;

            }
        }

        trim = new Trim();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            trim.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } else {
            trim.execute();
        }
    }

    /**
     * Clears stopClick so the buttons respond again, then starts polling for the trim result.
     */
    public void doTrim(String songAlbum, Uri song_image, int duration, String artist, final boolean voiceWorkFlag) {
        stopClick = false;
        createWavOutput(song_image, songAlbum, artist, duration, voiceWorkFlag);

    }

    /**
     * Runs on the main thread and polls once a second until the Trim task sets wavCreatedFlag. It
     * then scans the new WAV, closes the waiting dialog and opens the chosen editor. The poll
     * stops once the flag is true, or once the task ended without it, with an error toast.
     */
    private void createWavOutput(final Uri song_image, final String songAlbum, final String artist, final int duration, final boolean voiceChangerFlag) {
        final Handler pollHandler = new Handler();
        pollHandler.post(new Runnable() {
            public void run() {

                if (wavCreatedFlag) {
                    // Scanning adds the new WAV to the MediaStore before the editor opens it.
                    scanFile(outPutPath);
                    try {
                        dialogFragment.dismiss();
                    } catch (Exception e) {

                    }

                    wavCreatedFlag = false;

                    File file = new File(outPutPath);

                    // true comes from the static button and opens VoiceChangerActivity with the
                    // "Location" extra keys. false opens TimeLineMainActivity with the upper-case
                    // keys "LOCATION", "NAME" and "IMAGE".
                    if (voiceChangerFlag) {
                        intent = new Intent(SongList.this, VoiceChangerActivity.class);
                        intent.putExtra("Location", outPutPath);
                        intent.putExtra("Name", song_name);
                        intent.putExtra("Image", song_image.toString());
                        intent.putExtra("Artist_name", artist);
                        intent.putExtra("Album_name", songAlbum);
                        intent.putExtra("Duration", duration);
                        intent.putExtra("AudioType", 2);
                        startActivity(intent);

                        showad();

                    } else {
                        intent = new Intent(SongList.this, TimeLineMainActivity.class);
                        intent.putExtra("LOCATION", outPutPath);
                        intent.putExtra("NAME", song_name);
                        intent.putExtra("IMAGE", song_image.toString());
                        intent.putExtra("Artist_name", artist);
                        intent.putExtra("Album_name", songAlbum);
                        intent.putExtra("Duration", duration);
                        startActivity(intent);
                        showad();

                    }

                    // Closing this screen leaves the editor on top. onResume clears the temporary
                    // folder the next time this screen is shown.
                    finish();
                } else if (trim.getStatus() == AsyncTask.Status.FINISHED) {
                    try {
                        dialogFragment.dismiss();
                    } catch (Exception e) {

                    }
                    Toast.makeText(SongList.this, R.string.some_error_again, Toast.LENGTH_SHORT).show();
                } else {
                    getProgress();

                    pollHandler.postDelayed(this, 1000);
                }

            }
        });
    }

    /**
     * Native trim. Trim passes the source and destination paths, the values 1 and 0, and the range
     * as millisecond strings. The boolean result becomes wavCreatedFlag.
     */
    static native boolean trimEffect(String source, String dest, double smartVoice, int pitch, String startTime, String endTime);


    /**
     * Same media-scanner request as scan; createWavOutput uses it to index the newly written WAV.
     */
    public void scanFile(String path) {
        try {
            MediaScannerConnection.scanFile(this,
                    new String[]{path.trim()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
        }
    }

    static native double getProgress();

    /**
     * Runs the native trim on a worker thread. outPutPath is assigned before wavCreatedFlag, so
     * the poll has the path by the time it sees success. Completion without success is detected
     * through getStatus, not through onPostExecute.
     */
    class Trim extends AsyncTask<String, String, Boolean> {
        @Override
        public Boolean doInBackground(String... strings) {

            outPutPath = getFilename(song_name);
            wavCreatedFlag = trimEffect(song_location, outPutPath, 1, 0, startValue, endValue);

            return wavCreatedFlag;
        }

        @Override
        public void onPostExecute(Boolean s) {
            super.onPostExecute(s);
        }
    }

    private InterstitialAd mInterstitialAdMob;

    /**
     * The ad unit id comes from LauncherActivity.adModel. Closing an ad starts loading the next
     * one, so a later showad has one ready.
     */
    private void initAdmobFullAd(final Context context) {
        mInterstitialAdMob = new InterstitialAd(context);

        mInterstitialAdMob.setAdUnitId(LauncherActivity.adModel.getAdMobInter());

        mInterstitialAdMob.setAdListener(new AdListener() {
            public void onAdClosed() {


                loadAdmobAd();
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            public void onAdLoaded() {

            }

            public void onAdOpened() {
            }
        });
    }

    /**
     * Requests an ad only when none is loaded, which avoids duplicate requests after the close
     * callback.
     */
    private void loadAdmobAd() {
        if (mInterstitialAdMob != null && !mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
        }
    }

    //-------------------code for show admob interstitial ad-----------------------
    private void showAdmobInterstitial() {
        // Does nothing when no ad has finished loading, so a hand-off can pass without an ad.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    // shows the interstitial on every other call
    private void showad() {
        // count starts at 1, so the first call tries to show an ad, the second does not, the third
        // does, and so on.
        if (count == 1) {
            showAdmobInterstitial();
            count = 0;
        } else {
            count = 1;
        }
    }
}
