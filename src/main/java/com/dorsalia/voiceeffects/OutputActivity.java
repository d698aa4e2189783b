/*
 * Lists saved voice recordings and plays them in a small dialog player. A query finds MediaStore
 * audio rows whose path contains "VoiceChanger" and whose size is above 0, newest first.
 * BackgroundWork loads these rows off the UI thread, and setAdapter binds them to a RecyclerView;
 * a swipe refresh reloads them on the UI thread. Tapping a row either opens the mini player on the
 * shared MediaPlayer or toggles the row's selection, depending on isSwitched. A chosen file can be
 * set as the alarm, notification or ringtone sound after write-settings access is granted. A phone
 * listener pauses playback when a call rings.
 */
package com.dorsalia.voiceeffects;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalia.voiceeffects.adapter.SongAdapter;
import com.dorsalia.voiceeffects.pojoclass.Song;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

public class OutputActivity extends AppCompatActivity implements SongAdapter.SongClickListener {
	
	private ImageView iv_back;
	/**
	 * Holds the most recently created instance until it is destroyed.
	 */
	public static OutputActivity context;
    private AlertDialog alertDialog;
    TelephonyManager tm ;
	/**
	 * Empty by default, so setAdapter applies a filter only after this is given text.
	 */
	String filterTxt = "";
	/**
	 * True makes a tap open the player and a pull refresh reload the list; false makes a tap
	 * toggle selection and a pull just stop the spinner.
	 */
	public boolean isSwitched=true;
	public SongAdapter mAdapter;
	private Handler mHandler = new Handler();
	  /**
	   * One player is shared by every mini-player dialog and the call listener; it is released
	   * only in onDestroy.
	   */
	  MediaPlayer mp = new MediaPlayer();
	  SeekBar seekBar;
	   /**
	    * True while the user drags the seek bar, so the periodic update does not move the thumb
	    * away from the finger.
	    */
	   boolean seekOn;
	   boolean play_pause_flag =false;
	   ImageView plaButton,pauseButton;
	   TextView miniplayer_current_duration,miniplayer_max_duration;
	   /**
	    * Each run calls updateMiniPlayerProgress, which posts this same Runnable again after 100
	    * ms, forming a loop until the callbacks are removed.
	    */
	   private final Runnable progressUpdater = new Runnable() {

	        public void run() {

	            updateMiniPlayerProgress();

	        }

	    };
	    /**
	     * While true, setAdapter builds a new adapter. The first pull refresh sets it to false for
	     * good, so later loads reuse the adapter and stop the spinner.
	     */
	    public boolean refreshFlag=true;
	    SwipeRefreshLayout swipeRefreshLayout;
	    ConstraintLayout progressView;
	    RecyclerView rv = null;
	    CallStateListener callStateListener;
	public ArrayList<Song> songList = new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_output);
		callStateListener = new CallStateListener();
		context = this;

		// Empties the AUDIO_RECORDER_TEEMP_FOLDER directory on each create, then drops MediaStore
		// rows whose path contains that folder name and whose is_music is not 0.
		String filepath = Environment.getExternalStorageDirectory().getPath();
		File teemp_file = new File(filepath, "AUDIO_RECORDER_TEEMP_FOLDER");
		if (teemp_file.isDirectory()) {
			String[] children = teemp_file.list();
			if (children.length > 0) {
				for (String child : children) {
					File recode_child = new File(teemp_file, child);
					recode_child.delete();
				}
				getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						"_data like ? AND is_music != ?", new String[] {"%"+"AUDIO_RECORDER_TEEMP_FOLDER"+"%","0"});
			}

		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
// clear FLAG_TRANSLUCENT_STATUS flag:
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// finally change the color
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimary));}

		swipeRefreshLayout = findViewById(R.id.refresh);
		progressView = findViewById(R.id.progressSongList);

		 tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The first load runs off the UI thread while progressView covers the list.
		new BackgroundWork().execute("");
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshFlag=false;
				if(isSwitched==true) {
					// A pull refresh reloads the list synchronously on the UI thread instead of
					// through BackgroundWork.
					songList.clear();
					getSavedAudio();
					setAdapter();
				}
				else {
					swipeRefreshLayout.setRefreshing(false);
				}
			}

		});
		
		iv_back = findViewById(R.id.iv_back);
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});

	}

	/**
	 * AsyncTask.execute must be called on the main thread, so callers on other threads are routed
	 * through runOnUiThread.
	 */
	public void refreshFromTheRename() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new BackgroundWork().execute("");
			}
		});

	}


	@Override
	public void onStart() {
		super.onStart();
		// Paired with the LISTEN_NONE call in onStop, so each return to the screen listens again.
		tm.listen(callStateListener,PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		// Listening stops before the screen is hidden, and any playing audio is paused so it does
		// not keep going in the background.
		tm.listen(callStateListener,PhoneStateListener.LISTEN_NONE);
		super.onStop();
		if(mp.isPlaying())
		{
			mp.pause();
			play_pause_flag = false;
			changeButton();
		}
	}
	public void scan(String path) {

		try {
			MediaScannerConnection.scanFile(this, new String[]{path.trim()}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {

						}
					});
		} catch (Exception e) {
		}
	}
	/**
	 * Replaces songList with one Song per matching row. If the query returns null or no rows, the
	 * method returns with the list left empty.
	 */
	public void getSavedAudio() {
		songList.clear();
		Uri musicExternalUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		ContentResolver cr = getContentResolver();
		String[] selectedColumns =
				{ "*" };
		String where = "_data like ? AND _size > ?";
		String[] selectionArgs =
				{ "%"+"VoiceChanger"+"%", "0" };
		Cursor songData = cr.query(musicExternalUri, selectedColumns,
				where, selectionArgs, "date_added DESC ");
		if (songData != null && songData.moveToFirst()) {

		}
		else {
			if (songData != null)
				songData.close();
			return;
		}
		do {

			int titleColumn = songData.getColumnIndex(MediaStore.Audio.Media.TITLE);


			String thisTitle = songData.getString(titleColumn);
			songData.getInt(songData.getColumnIndex(MediaStore.Audio.Media._ID));

			String thisPath = songData.getString(songData.getColumnIndex(MediaStore.Audio.Media.DATA));


			String album = songData.getString(songData.getColumnIndex(MediaStore.Audio.Media.ALBUM));

			int album_id = songData.getInt(songData.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
			// The album art URI is the base URI with album_id appended, so album_id 12 gives the
			// base path followed by /12.
			Uri albumArtBase = Uri.parse("content://media/external/audio/albumart");
			Uri album_art = ContentUris.withAppendedId(albumArtBase, album_id);


			String artists = songData.getString(songData.getColumnIndex(MediaStore.Audio.Media.ARTIST));

			// Duration is in milliseconds, the same unit getDuration formats.
			int duration = songData.getInt(songData.getColumnIndex((MediaStore.Audio.Media.DURATION)));

			Song song = new Song(thisTitle, thisPath, album_art,
					artists, album,duration);
			songList.add(song);



		} while (songData.moveToNext());
		songData.close();
	}
	/**
	 * The RecyclerView is set up again on every call. Without refreshFlag, the existing adapter is
	 * kept and only the filter is reapplied.
	 */
	public void setAdapter() {
		rv = findViewById(R.id.song_recycle_view);
		rv.setLayoutManager(new LinearLayoutManager(this));
		rv.setHasFixedSize(true);
		if (refreshFlag) {
			mAdapter = new SongAdapter(this, songList, false, true ,this);
		} else {
			if (filterTxt.length() != 0 && !filterTxt.equals("")) {
				mAdapter.getFilter().filter(filterTxt);
			}

		}
		rv.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		if(!refreshFlag) {
			swipeRefreshLayout.setRefreshing(false);
		}
		 // Runs after every load and receives the current songList and position 0.
		 mAdapter.addNativeAd(songList , 0);

	}
	/**
	 * Below API 23 no write-settings grant is needed. On newer systems without the grant, the
	 * system settings screen for this package opens with request code 200, and nothing is set
	 * until the action is tried again.
	 */
	public void checkModifyPermision(String path, int i, final Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			setRingtone(path, i, context);
		} else {
			if (!Settings.System.canWrite(getApplicationContext())) {
				Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, 200);
			} else {
				setRingtone(path, i, context);

			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		switch (requestCode) {
		case 200: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			}
			return;
		}
		}
	}
	@Override
	public void OnSongClickListener(View view, int position, String path, String name, Uri uri, String mAlbumName, String artists, int seconds) {

		if(isSwitched==true) {
			try {
				openMiniPlayer(view, path, name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
	          // Selection is toggled on filteredSongList, so position refers to the filtered view,
	          // not songList.
	          mAdapter.filteredSongList.get(position).isSelected=!mAdapter.filteredSongList.get(position).isSelected;
			mAdapter.notifyItemChanged(position);
		}

	}
	/**
	 * Inflates the mini_player layout and points the player to the new file. The player is
	 * prepared synchronously, playback starts, and the seek bar's maximum becomes the duration in
	 * milliseconds.
	 */
	public void openMiniPlayer(View view , final String path , String title)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        view = inflater.inflate(R.layout.mini_player, null);
        builder.setView(view);
        builder.create();


        builder.setCancelable(true);
        seekBar = view.findViewById(R.id.seekBar);
        plaButton = view.findViewById(R.id.playBtn);
        pauseButton = view.findViewById(R.id.pauseBtn);
        miniplayer_current_duration = view.findViewById(R.id.mini_player_current_duration);
 	   miniplayer_max_duration = view.findViewById(R.id.mini_player_max_duration);
 	   TextView song_name = view.findViewById(R.id.song_name);
      	song_name.setText(title);
 	   try {


		   if (mp != null) {
			   // stop then reset returns the shared player to the idle state, which setDataSource
			   // requires.
			   mp.stop();
			   mp.reset();
		   }
      	 mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(this, Uri.parse(path));
			mp.prepare();

			seekBar.setMax(mp.getDuration());
			mp.start();
			play_pause_flag = true;
			changeButton();
			miniplayer_max_duration.setText(getDuration(mp.getDuration()));
 	} catch (Exception e) {
			e.printStackTrace();
			// A file that cannot be played gets no player dialog.
			Toast.makeText(this, R.string.media_error, Toast.LENGTH_SHORT).show();
			return;
		}


            // Closing the dialog stops and resets the player, so audio does not outlive the
            // dialog.
            builder.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                	try {
						if(mp!=null)
						{
							mp.stop();
							mp.reset();
						}
					}
                	catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
 


	        	   plaButton.setOnClickListener(new OnClickListener() {

	                @Override
	                public void onClick(View v) {
						if(mp!=null)
						{
							mp.start();
						}

						play_pause_flag =true;
						changeButton();
	                }
	            });
	            pauseButton.setOnClickListener(new OnClickListener() {

	                @Override
	                public void onClick(View v) {

						play_pause_flag =false;
						changeButton();
						if(mp.isPlaying()==true) {
							mp.pause();
						}
	                }
	            });
	            // After playback ends, the same file is loaded and prepared again, so the play
	            // button can restart it from the beginning.
	            mp.setOnCompletionListener(new OnCompletionListener() {

	    			@Override
	    			public void onCompletion(MediaPlayer mp1) {
	    				mp1.stop();
	    				mp.reset();
	    				try {
							mp.setDataSource( path);
							mp.prepare();
						} catch (IOException e) {
							e.printStackTrace();
						}

	    				play_pause_flag =false;
						changeButton();

	    			}
	    		});

	    		// Starts the 100 ms update loop; it keeps running until onBackPressed or onDestroy
	    		// removes the callbacks.
	    		runOnUiThread(new Runnable() {
					    public void run() {
					    	updateMiniPlayerProgress();

					    }
					  });

        	     seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		  				int progress;

		  				@Override
		  				public void onStartTrackingTouch(SeekBar seekBar) {

		  					seekOn = true;
		  				}

		  				@Override
		  				public void onStopTrackingTouch(SeekBar seekBar) {
		  					// The player seeks only when the thumb is released, not on each
		  					// progress change.
		  					mp.seekTo(seekBar.getProgress());


		  					seekOn = false;
		  				}

		  				@Override
		  				public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
		  				}
		  			});

	          alertDialog = builder.show();
	        }
	/**
	 * Shows the current position as text and moves the seek bar unless the user is dragging it,
	 * then schedules the next update.
	 */
	public void updateMiniPlayerProgress() {
		try {
			if(mp!=null) {
				miniplayer_current_duration.setText(getDuration(mp.getCurrentPosition()));
				if (seekOn == false) {
					seekBar.setProgress(mp.getCurrentPosition());
				}
				mHandler.postDelayed(progressUpdater, 100);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Formats milliseconds as "mm : ss", with hours added in front when there are any. For
	 * example, 3725000 gives 5 s, 2 min and 1 h, which becomes "1 : 02 : 05", and 65000 gives "01
	 * : 05". Hours are not zero-padded.
	 */
	public String getDuration(long duration1) {
        long second = (duration1 / 1000) % 60;
        long minute = (duration1 / (1000 * 60)) % 60;
        long hour = (duration1 / (1000 * 60 * 60));

        String sec,min,hours;
        if (second < 10) {
            sec = "0" + second;
        } else {
            sec = "" + second;
        }
        if (minute < 10) {
            min = "0" + minute;
        } else {
            min = "" + minute;
        }
        hours = ""+hour;
        String time;
        if (hour > 0) {
            time = "" + hours + " : " + min + " : " + sec;
        } else {
            time = "" + min + " : " + sec;
        }


        return time;
    }
	public void changeButton(){
		// The buttons exist only once a mini-player dialog has been inflated, and onStop and the
		// call listener can run before that.
		if((pauseButton!=null)&&(plaButton!=null)) {
		if(play_pause_flag)
		{
			pauseButton.setVisibility(View.VISIBLE);
			plaButton.setVisibility(View.GONE);
		}
		else
		{
			pauseButton.setVisibility(View.GONE);
			plaButton.setVisibility(View.VISIBLE);
		}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mHandler.removeCallbacks(progressUpdater);
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(alertDialog!=null) {
			alertDialog.dismiss();
		}
		mHandler.removeCallbacks(progressUpdater);
		// The handler is cleared only after its pending callbacks are removed, and the shared
		// player is released last.
		mHandler = null; 
		mp.release();
		// The static field is cleared only if it still points here, so a newer instance is not
		// lost.
		if (context == this) {
			context = null;
		}
	}

	/**
	 * 
	 * Options : Music: 0, Alarm: 1, Notification: 2, Ringtone: 3
	 * 
	 * @param path
	 * @param i
	 * @param context
	 */
	public void setAudioType(String path, int i, final Context context) {
		// The option code is passed unchanged through the permission check to setRingtone.
		checkModifyPermision(path, i, context);
    }
	/**
	 * Finds the MediaStore row whose DATA equals path and sets exactly one of the four type flags
	 * for options 0 to 3. For options 1 to 3 the row's URI becomes the matching system default. If
	 * no row matches, nothing changes.
	 */
	public void setRingtone(String path, int option, Context context) {
		ContentValues values = new ContentValues();
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
		Cursor mediaCursor = context.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?",
				new String[] { path }, null);
		if (mediaCursor.moveToFirst() && mediaCursor.getCount() > 0) {
			// Column 0 of the row is used as the id that builds the content URI for
			// RingtoneManager.
			String _id = mediaCursor.getString(0);

			switch (option) {
			
			case 0:
		        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		        values.put(MediaStore.Audio.Media.IS_ALARM, false);
		        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
		        break;
			
			case 1:
				values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		        values.put(MediaStore.Audio.Media.IS_ALARM, true);
		        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			
			case 2:
		        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		        values.put(MediaStore.Audio.Media.IS_ALARM, false);
		        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;

			case 3:
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		        values.put(MediaStore.Audio.Media.IS_ALARM, false);
		        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		        break;
			}


			// The row is updated before its URI is set as a system default.
			context.getContentResolver().update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
			Uri newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));
			
			switch (option) {
			case 0:
				break;
				
			case 1:
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
				break;
				
			case 2:
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
				break;
				
			case 3:
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
				Toast.makeText(context, R.string.SetRingtone, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		mediaCursor.close();
	}

	/**
	 * Shows progressView while getSavedAudio runs in the background, then shows the list again and
	 * binds it on the UI thread.
	 */
	class BackgroundWork extends AsyncTask<String , String, String> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressView.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setVisibility(View.INVISIBLE);

		}

		@Override
		public String doInBackground(String... param) {
			getSavedAudio();
			return "";
		}

		@Override
		public void onPostExecute(String param) {
			super.onPostExecute(param);
			progressView.setVisibility(View.INVISIBLE);
			swipeRefreshLayout.setVisibility(View.VISIBLE);
			setAdapter();
		}
	}
	/**
	 * Registered in onStart and removed in onStop, so it only acts while the screen is visible.
	 */
	private class CallStateListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {
			// Playback pauses as soon as a call rings.
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if (mp != null) {
					if (mp.isPlaying()) {
						mp.pause();
					}

					play_pause_flag = false;
					changeButton();
				}
			}
		}
	}
}
