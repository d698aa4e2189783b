/*
 * Shows a list of Song rows in a RecyclerView, with text filtering, and in gallery mode gives each
 * row a popup menu to set a ringtone, share, delete or show details. songList holds every song and
 * filteredSongList holds the rows on screen; item count, view types, binding and row clicks all
 * index filteredSongList, and getFilter swaps in a new list for it. Row taps go from DataHolder to
 * the SongClickListener given to the constructor. The details dialog is stored in detailsDialog so
 * its rename button can close it before showRenameDialog renames the file, updates MediaStore and
 * asks OutputActivity to refresh. addNativeAd inserts flagged Song(true) entries, which
 * getItemViewType reports as AD_TYPE.
 */
package com.dorsalia.voiceeffects.adapter;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalia.voiceeffects.OutputActivity;
import com.dorsalia.voiceeffects.pojoclass.Song;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

/**
 * Every holder it creates is a DataHolder, whatever the view type, and onBindViewHolder casts to
 * DataHolder on that basis.
 */
public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * In gallery mode, LIST_ITEM (0) picks the output_list layout in onCreateViewHolder. Any other
     * type, GRID_ITEM (1) or AD_TYPE (2), picks unseleected_output_list.
     */
    private final int GRID_ITEM = 1;
    AppCompatActivity context;
    /**
     * Created only in gallery mode, by onCreateViewHolder. While isSwitchView is false,
     * onBindViewHolder adds selected rows to it and removes unselected ones.
     */
    public ArrayList<Song> selectedSongsDeleteList;
    /**
     * Counts insertions across calls to addNativeAd, so successive ads alternate between the plain
     * and the shifted position.
     */
    int evenOdd = 0;
    /**
     * The constructor sets this to true. When true, rows are LIST_ITEM and the option menu is
     * wired up. When false, rows are GRID_ITEM and bind in selection mode.
     */
    boolean isSwitchView;
    EditText renameText;
    boolean gallery;
    /**
     * Static, so every adapter instance shares it. It is the offset inside each 20-row block where
     * addNativeAd places an ad.
     */
    public static int AD_INDEX = 2;
    boolean songlistflag;
    private final int LIST_ITEM = 0;
    private int AD_TYPE = 2;
    private int googleAd = 0;
    SongClickListener clickListener;
    /**
     * The constructor makes both fields the same list object. Until a filter publishes a new list,
     * a change through one is seen through the other.
     */
    public ArrayList<Song> songList;
    public ArrayList<Song> filteredSongList;
    String updatedName;
    /**
     * Set from the row's path when any menu item is picked. The delete dialog's positive button
     * reads it later, so it holds the path from the most recent pick.
     */
    Uri audioUri;
    /**
     * The row most recently bound. onBindViewHolder reads its isSelected flag for selection mode.
     */
    Song myModel;
    Dialog detailsDialog;

    /**
     * The same list object becomes both the full list and the shown list. A non-empty list resets
     * the shared AD_INDEX to 2.
     */
    public SongAdapter(SongClickListener clickListener, ArrayList<Song> list, boolean songlistflag, boolean gallery, AppCompatActivity context) {
        isSwitchView = true;
        this.clickListener = clickListener;
        this.songList = list;
        this.gallery = gallery;
        this.context = context;
        this.songlistflag = songlistflag;
        this.filteredSongList = list;
        if (this.filteredSongList.size() >= 1) {
            AD_INDEX = 2;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Outside gallery mode every row uses song_list, whatever viewType says.
        if (gallery) {
            if (selectedSongsDeleteList == null) {
                selectedSongsDeleteList = new ArrayList<Song>();
            }
            if (viewType == LIST_ITEM) {
                return new DataHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.output_list, parent, false));
            } else {
                return new DataHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.unseleected_output_list, parent, false));
            }
        }
        return new DataHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.song_list, parent, false));

    }

    /**
     * Works on the list passed in, which is the shown list only if the caller passes the same
     * object. The ad budget is 18 per unit of listSize (3 gives 54), or the current song count
     * when listSize is 0. One ad is tried at every 20th index. With 45 songs, listSize 0, AD_INDEX
     * 2 and evenOdd 0, ads go in at 2, then 23 (AD_INDEX is even, so one place later), then 42,
     * and the loop stops at i = 60.
     */
    public synchronized void addNativeAd(final ArrayList<Song> songList, int listSize) {
        googleAd = 1;
        // Entries flagged as ads are dropped before new ones are inserted.
        for (int i = 0; i < songList.size(); i++) {
            if (songList.get(i).getFlag()) {
                songList.remove(i);
            }
        }
        notifyDataSetChanged();
        int numOfAds = listSize;
        if (listSize != 0) {
            numOfAds = 0;
            for (int i = 0; i < listSize; i++) {
                numOfAds = numOfAds + 18;
            }
        } else {
            numOfAds = songList.size();
        }

        for (int i = 0; i < songList.size() && i < numOfAds; i += 20) {
            try {

                // Using <= allows an insert exactly at the end of the list.
                if ((AD_INDEX + i) <= songList.size()) {
                    if (evenOdd % 2 == 0) {
                        evenOdd++;
                        songList.add(AD_INDEX + i, new Song(true));
                    } else {

                        evenOdd++;
                        // On odd turns an odd AD_INDEX moves the ad one place earlier. An even
                        // AD_INDEX moves it one place later, but only when that index is still
                        // inside the list.
                        if (AD_INDEX % 2 != 0) {
                            songList.add((AD_INDEX + i) - 1, new Song(true));
                        } else {
                            if ((AD_INDEX + i + 1) < songList.size()) {
                                songList.add((AD_INDEX + i) + 1, new Song(true));
                            }
                        }
                    }

                }


            } catch (Exception e) {

            }

        }
        notifyDataSetChanged();
    }

    /**
     * Flagged ad entries report AD_TYPE. Other rows report LIST_ITEM while isSwitchView is true
     * and GRID_ITEM otherwise.
     */
    @Override
    public int getItemViewType(int position) {
            if (filteredSongList.get(position).getFlag()) {
                return AD_TYPE;
            } else {
                return !isSwitchView ? GRID_ITEM : LIST_ITEM;
            }
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        final DataHolder dataHolder = (DataHolder) holder;
        try {

            myModel = filteredSongList.get(position);

            dataHolder.songName.setText(myModel.getSong_name());
            dataHolder.artistName.setText(myModel.getArtist_name());
            dataHolder.albumName.setText(myModel.getAlbum_name());

            if (gallery) {
                if (isSwitchView) {

                    // option is only looked up in gallery mode, so the menu is wired only when
                    // gallery and isSwitchView are both true. position is captured at bind time
                    // and used by every menu action.
                    dataHolder.option.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            PopupMenu popup = new PopupMenu(context, view);
                            popup.getMenuInflater().inflate(R.menu.song_menu, popup.getMenu());

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                public boolean onMenuItemClick(MenuItem item) {
                                    String path = filteredSongList.get(position).getFullpath();
                                    audioUri = Uri.parse(path);
                                    // The choice is made by comparing the item title to string
                                    // resources, so it follows the menu titles in the current
                                    // locale.
                                    if (item.getTitle().equals(context.getString(R.string.Set_as_Ringtone))) {
                                        if (context != null) {
                                            OutputActivity.context.setAudioType(path, 3, context);
                                        } else {
                                            return true;
                                        }
                                    } else if (item.getTitle().equals(context.getString(R.string.Share))) {
                                        // The File is built from the raw path string held in
                                        // audioUri.
                                        File file = new File(audioUri.toString());
                                        Intent share = new Intent(Intent.ACTION_SEND);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            Uri newuri = FileProvider.getUriForFile(context, "tb.app.call.changer.voice.recorder.callvoicechanger.provider", file);
                                            share.setType("audio/*");
                                            share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                            share.putExtra(Intent.EXTRA_STREAM, newuri);
                                        } else {
                                            Uri uri = Uri.fromFile(file);
                                            share.setType("audio/*");
                                            share.putExtra(Intent.EXTRA_STREAM, uri);
                                        }
                                        context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
                                    } else if (item.getTitle().equals(context.getString(R.string.delete))) {
                                        // Showing Alert Message
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                        LayoutInflater li = context.getLayoutInflater();
                                        View confirmView = li.inflate(R.layout.delete_confirmation, null);
                                        TextView deleteLabel = confirmView.findViewById(R.id.deleteLabel);
                                        deleteLabel.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

                                        SpannableString modifyfileLabel = new SpannableString(context.getString(R.string.delete_dialog_title));
                                        // The isTablet bool resource enlarges the title to 1.2x on
                                        // tablets.
                                        if (context.getResources().getBoolean(R.bool.isTablet)) {
                                            modifyfileLabel.setSpan(new RelativeSizeSpan(1.2f), 0, modifyfileLabel.length(), 0);
                                        } else {
                                            modifyfileLabel.setSpan(new RelativeSizeSpan(1.0f), 0, modifyfileLabel.length(), 0);
                                        }
                                        modifyfileLabel.setSpan(new ForegroundColorSpan(Color.BLACK), 0, modifyfileLabel.length(), 0);
                                        alertDialog.setTitle(modifyfileLabel);
                                        alertDialog.setView(confirmView);
                                        String deleteFileName = filteredSongList.get(position).getSong_name();
                                        deleteLabel.setText(deleteFileName);
                                        deleteLabel.setMaxLines(2);

                                        // Setting Negative "NO" Button
                                        alertDialog.setNegativeButton(R.string.cancel,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        alertDialog.setPositiveButton(R.string.done,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        // Deletes the path stored in audioUri when the menu
                                                        // item was picked.
                                                        deleteAudioFile(audioUri.toString());
                                                        dialog.dismiss();
                                                        // The row leaves the shown (maybe filtered) list and
                                                        // the same song leaves the whole list; with no filter
                                                        // both fields hold the same list.
                                                        songList.remove(filteredSongList.remove(position));
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                        alertDialog.create().show();
                                    } else if (item.getTitle().equals(context.getString(R.string.details))) {
                                        showDetails(filteredSongList.get(position), position);
                                    }
                                    return true;
                                }
                            });
                            popup.show();
                        }
                    });
                }
            }
            dataHolder.duration.setText(getDuration(filteredSongList.get(position).getDuration()));
            // Shows the text after the last dot of the trimmed path, so "/music/a.mp3" gives
            // "mp3". A path with no dot gives lastIndexOf -1, so the whole path is shown.
            dataHolder.type.setText(filteredSongList.get(position).getFullpath().trim().substring(filteredSongList.get(position).getFullpath().trim().lastIndexOf(".") + 1, filteredSongList.get(position).getFullpath().trim().length()));
            getAlbumArt(dataHolder, filteredSongList.get(position).getAlbumArtUri());
            // Selection mode. Each bind of a selected row appends it to selectedSongsDeleteList
            // and shows the selected image. An unselected row is removed by indexOf. If that row
            // is not in the list, indexOf gives -1 and remove throws, and the catch below prints
            // it. Either branch then requests a rebind of the same position.
            if (!isSwitchView) {
                if (myModel.isSelected) {
                    selectedSongsDeleteList.add(selectedSongsDeleteList.size(), filteredSongList.get(position));
                    Glide.with(holder.itemView.getContext()).load(R.drawable.selected).into(dataHolder.imageView);
                    notifyItemChanged(position);
                } else if (!myModel.isSelected) {
                    selectedSongsDeleteList.remove(selectedSongsDeleteList.indexOf(filteredSongList.get(position)));
                    Glide.with(holder.itemView.getContext()).load(R.drawable.iv_naudio).into(dataHolder.imageView);
                    notifyItemChanged(position);
                }
            }
        } catch (Exception e) {

            // Any failure while binding is printed, and the row keeps whatever fields were set
            // before the failure.
            e.printStackTrace();
        }

    }


    //show track details function....
    public void showDetails(final Song song, int position) {

        // Size is bytes / 1024 / 1024 to two decimals, so 3,145,728 bytes shows "3.00". A file
        // that no longer exists has length 0 and shows "0.00".
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.music_track_detail, null);
        Button btnRename = view.findViewById(R.id.renameSong);
        btnRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // detailsDialog holds the dialog from showDetails, so it can be closed before the
                // rename dialog opens.
                detailsDialog.dismiss();
               showRenameDialog(song, position);

            }
        });
        ((TextView) view.findViewById(com.onesignal.R.id.title)).setText(song.getSong_name());
        ((TextView) view.findViewById(R.id.artist)).setText(song.getArtist_name());
        ((TextView) view.findViewById(R.id.album)).setText(song.getAlbum_name());
        ((TextView) view.findViewById(R.id.size)).setText(String.format("%.2f", new File(song.getFullpath()).length() / 1024f / 1024f) + context.getString(R.string.music_mega_byte));
        ((TextView) view.findViewById(R.id.duration)).setText(getDuration(song.getDuration()));
        ((TextView) view.findViewById(R.id.path)).setText(song.getFullpath());


        builder1.setView(view)
                .setPositiveButton(context.getString(R.string.music_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();


                    }
                });


        // show() returns the built AlertDialog, which the rename button's listener later
        // dismisses.
        detailsDialog = builder1.show();

    }

    //show rename dialog
    public void showRenameDialog(final Song song, int position) {

        // The new name is read in the OK listener through the renameText field, which holds the
        // box from the latest call.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = context.getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.rename_dialog, null);
        dialogBuilder.setView(dialogView);
        renameText = dialogView.findViewById(R.id.renameEditBox);
        renameText.setText(song.getSong_name());
        dialogBuilder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


                StringBuilder sb = new StringBuilder();
                sb.append(renameText.getText());
                updatedName = sb.toString();
                String outputname = updatedName.trim();

                if (outputname != null && !outputname.equals("")) {
                    File file;
                    // The song's own file is renamed in its folder and keeps its extension
                    // (.mp3, .wav or .m4a).
                    File oldFile = new File(song.getFullpath());
                    // The new name keeps the old extension: "/music/a.mp3" renamed to "b" becomes
                    // "/music/b.mp3".
                    file = new File(oldFile.getParent(), outputname + oldFile.getName().substring(oldFile.getName().lastIndexOf('.')));
                    // File.renameTo returns false on failure. Then nothing in MediaStore is
                    // touched and only the error toast is shown.
                    boolean success = oldFile.renameTo(file);
                    if (success) {
                        //Update DB
                        ContentValues values = new ContentValues();
                        values.put("name", outputname);
                        ContentResolver resolver = context.getContentResolver();
                        // MediaStore rows whose DATA equals the old path get the new name, and
                        // those rows are then deleted. The scanner is asked to look at both the
                        // new and the old path so its index follows the file.
                        resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.Media.DATA +
                                "=?", new String[]{song.getFullpath()});

                        resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Audio.Media.DATA +
                                        "=?", new String[]{song.getFullpath()});

                        scan(file.getPath());
                        scan(oldFile.getPath());

                        // The no-argument Handler posts to the looper of the current thread, here
                        // the dialog's UI thread. After 2000 ms the refresh runs, but only when
                        // context is an OutputActivity.
                        Handler handler = new Handler();
                        Runnable delayrunnable = new Runnable() {
                            public void run() {
                                if (context instanceof OutputActivity) {
                                    ((OutputActivity) context).refreshFromTheRename();

                                }

                            }
                        };
                        handler.postDelayed(delayrunnable, 2000);
                    }else{
                        Toast.makeText(context, R.string.some_error_again, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.no_text, Toast.LENGTH_SHORT).show();
                }


            }
        });
        // An empty listener is enough, since an AlertDialog button closes the dialog after its
        // listener runs.
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Minutes and seconds are zero-padded and the hour count is not, and hours appear only when
     * non-zero. 3,725,000 ms gives "1 : 02 : 05", and 65,000 ms gives "01 : 05".
     */
    public String getDuration(long millis) {
        String duration = "";
        long seconds = (millis / 1000) % 60;
        long minutes = (millis / (1000 * 60)) % 60;
        long hours = millis / (1000 * 60 * 60);


        String second = (seconds < 10 ? "0" : "") + seconds;
        String minute = (minutes < 10 ? "0" : "") + minutes;
        String hour = "" + hours;
        if (hours > 0) {
            duration = hour + " : " + minute + " : " + second;
        } else {
            duration = minute + " : " + second;
        }
        return duration;
    }


    /**
     * With songlistflag the row loads the song's album-art Uri, showing iv_nmusic until it
     * arrives. Otherwise it always shows the fixed iv_naudio image.
     */
    private void getAlbumArt(DataHolder holder, Uri uri) {

        if (songlistflag) {
            Glide.with(context).load(uri)
                    .apply(new RequestOptions().placeholder(R.drawable.iv_nmusic))
                    .into(holder.imageView);
        } else {
            Glide.with(context).load(R.drawable.iv_naudio).into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        // If filteredSongList is null, the exception is caught and the list shows no rows.
        try {
            return filteredSongList.size();

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Each call builds a new Filter over the current songList.
     */
    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                String patternn = constraint.toString().toLowerCase();
                try {
                    // Runs on the filter's worker thread: the result goes to publishResults, which
                    // swaps it in on the UI thread.
                    FilterResults filterResults = new FilterResults();
                    if (patternn.isEmpty()) {
                        // An empty pattern hands back songList itself, ad entries included, so the
                        // shown list becomes the same object as the full list again.
                        filterResults.values = songList;

                    } else {


                        ArrayList<Song> lstFiltered = new ArrayList<>();
                        // The match is a case-insensitive substring test on song, then album, then
                        // artist name. Ad entries are skipped, and the else-if chain adds each
                        // song once even when several fields match. For example, "lo" matches a
                        // song named "Hello".
                        for (Song row : songList) {

                            if (!row.getFlag()) {
                                // match on song, album or artist name
                                if (row.getSong_name().toLowerCase().contains(patternn)) {
                                    lstFiltered.add(row);

                                } else if (row.getAlbum_name().toLowerCase().contains(patternn)) {

                                    lstFiltered.add(row);
                                } else if (row.getArtist_name().toLowerCase().contains(patternn)) {

                                    lstFiltered.add(row);
                                }
                            }
                        }

                        filterResults.values = lstFiltered;
                    }

                    return filterResults;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null result makes results.values throw in publishResults, which is
                    // swallowed. The field keeps the list it had.
                    return null;
                }


            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                try {
                    // The published list replaces the field outright. Later removals from the
                    // shown list therefore affect songList only when both fields refer to one
                    // object.
                    filteredSongList = (ArrayList<Song>) results.values;
                    notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        };
    }

    /**
     * The result of File.delete is not checked, so MediaStore rows whose DATA equals the path are
     * removed and the scan runs either way.
     */
    public void deleteAudioFile(String path) {
        File f = new File(path);
        f.delete();
        final ContentResolver resolver = context.getContentResolver();
        resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA +
                        "=?", new String[]{path});

        scan(path);

    }

    /**
     * The path is trimmed before scanning. The completion callback does nothing, and any exception
     * from scanFile is ignored.
     */
    public void scan(String absPath) {
        try {
            MediaScannerConnection.scanFile(context, new String[]{absPath.trim()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String s, Uri uri) {

                }
            });
        } catch (Exception e) {

        }

    }

    //view holder for a song row
    class DataHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView songName, duration, artistName, type, albumName;
        Button rename;
        ImageView option;
        public ImageView imageView;

        public DataHolder(@NonNull View itemView) {
            super(itemView);

            songName = itemView.findViewById(R.id.song_name);
            albumName = itemView.findViewById(R.id.albumName);
            artistName = itemView.findViewById(R.id.artistName);
            duration = itemView.findViewById(R.id.duration);
            type = itemView.findViewById(R.id.type);
            if (gallery) {
                option = itemView.findViewById(R.id.option);
            }
            imageView = itemView.findViewById(R.id.albumArt);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is -1 while the row is not in the adapter's layout. The lookup
            // then throws, and the user sees the media_error toast.
            int position = getAdapterPosition();
            try {

                filteredSongList.get(position);
                clickListener.OnSongClickListener(v, position, filteredSongList.get(position).getFullpath(), filteredSongList.get(position).getSong_name(), filteredSongList.get(position).getAlbumArtUri(),
                        filteredSongList.get(position).getArtist_name(), filteredSongList.get(position).getAlbum_name(), filteredSongList.get(position).getDuration());
            } catch (Exception e) {
                Toast.makeText(context, R.string.media_error, Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Receives the clicked view, the row's index in filteredSongList, the song's full path, name,
     * album-art Uri, artist, album and duration.
     */
    public interface SongClickListener {
        void OnSongClickListener(View view, int pos, String data, String song_name, Uri albumArt, String ArtistName, String AlbumName, int duration);

    }


}
