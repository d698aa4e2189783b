/*
 * Plays one song on a horizontally scrolling timeline and lets the user paint colored ranges over
 * it, each tied to one of twelve looping effect sounds, then renders the song with those effects.
 * onCreate sizes the timeline from the screen width, prepares the song player, adds one cover tile
 * per second and a transparent overlay bitmap with one pixel column per 100 ms, and wires the
 * touch and button listeners. During playback a CountDownTimer moves DrawLineCount and the scroll
 * offset one step per 100 ms tick, while effect button presses open and close Points ranges
 * through startColor and stopColor, store them in start_end_pointList and paint them onto the
 * overlay. A self-repeating task checks whether the scrubber column lies inside a saved range so
 * it can be previewed or removed, and dragging the timeline seeks the song to the snapped column.
 * The done button passes the ranges' start and end times and effect numbers to native code, whose
 * output createMp3Output then encodes to mp3.
 */
package com.dorsalia.timelinedemo;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorsalia.voiceeffects.Memory;
import com.dorsalia.voiceeffects.Mp3lame;
import com.dorsalia.voiceeffects.OutputActivity;
import com.dorsalia.voiceeffects.SongList;
import com.dorsalia.voiceeffects.SuperpowerInstance;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

/**
 * Also the click listener for all twelve effect buttons; their tags 0 to 11 select the overlay
 * color, the raw effect sound and the effect number stored in each range.
 */
public class TimeLineMainActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Extra key and command values read by the receiver built in setupBroadcastReceiver and sent
	 * by forceMusicStop.
	 */
	private static final String CMD_NAME = "command";
	private static final String CMD_PAUSE = "pause";
	private static final String CMD_PLAY = "play";
	private static final String CMD_STOP = "pause";
	/**
	 * Static gate read by onClick: effect buttons do nothing while it is false. mytask clears it
	 * while the scrubber sits inside exactly one saved range and sets it again when it leaves; the
	 * remove button also sets it.
	 */
	public static boolean buttonPressFlag = true;
	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy only if it still
	 * points to this instance, so a newer instance keeps its reference.
	 */
	public static TimeLineMainActivity context;
	/**
	 * True while mytask has loaded the effect of the range under the scrubber as a preview, so the
	 * same preview is not reloaded every 100 ms.
	 */
	public static Boolean flagForPreview = false;
	/**
	 * Read from the intent and only logged; lengths come from the player.
	 */
	int Duration;
	LinearLayout FillColor;
	ImageView PlayPause;
	/**
	 * Pixels the timeline scrolls for one 100 ms step, the screen width divided by 100; a 1080 px
	 * wide screen gives 10.
	 */
	int ScollValue100ms;
	/**
	 * Scroll offsets of one drag: the start is taken at touch down, the end is snapped down to a
	 * multiple of ScollValue100ms, and all three are zeroed at the end of actionUpMethod.
	 */
	int ScrollEndX;
	int ScrollStartX;
	int ScrollValueX;
	LinearLayout TimelineView;
	int active_volume_level;
	AudioManager audioManager;
	Bitmap bmp;
	HorizontalScrollView buttonScrollView;
	Points checkColorExistOnPoints;
	/**
	 * Parsed from R.array.colors and indexed by button tag when a range opens and by
	 * Points.getColor when ranges are repainted, so the array needs at least twelve entries.
	 */
	ArrayList<Integer> colors;
	CountDownTimer countDownTimer;
	Handler createMp3Handler;
	TextView currentDuration;
	public RelativeLayout efectButtonLayout;
	LinearLayout effect1, effect2, effect3, effect4, effect5, effect6, effect7, effect8, effect9, effect10, effect11,
			effect12;
	MediaPlayer effectMediaPlayer;
	int effectNoToPlayNext;
	/**
	 * Raw sound ids indexed by effect number, in the same order as the button tags and the
	 * descriptor array in sendMyValues.
	 */
	int[] effectNumbers;
	ArrayList<Button> effectsList;
	long endPointExist;
	long endPointExistTimeline;
	/**
	 * Timeline height in px, (width / 100) * 10, which makes it ten times ScollValue100ms; 1080 px
	 * gives 100. It is also the side of each per-second tile.
	 */
	int heightTobeSet;
	LinearLayout hideEffectButton;
	MyHorizontalScrollView horizontalScrollView;
	String imagePathDynamic;
	String inputLocation;
	private ImageView iv_back;
	LinearLayout.LayoutParams layoutParams;
	ArrayList<ImageView> layouts;
	ArrayList<MediaItem> list;
	/**
	 * Start times in ms and start columns of the saved ranges that begin after the column where a
	 * new range opens; startColor sorts them to find the nearest one, which caps the new range.
	 */
	ArrayList<Long> listToFindAlreadyDrawnNearestArea;
	ArrayList<Integer> listToFindAlreadyDrawnNearestAreaAccToPosOfScroll;
	int mHeight;
	BroadcastReceiver mIntentReceiver;
	private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
	int mWidth;
	TextView maxDuration;
	ImageView myDynamicImage;
	Paint myPaint;
	Runnable mytask;
	/**
	 * Whole seconds in the song; the timeline has one tile per second and the overlay bitmap ten
	 * columns per second.
	 */
	int noOfFrames;
	/**
	 * 0 until the first drag seek primes the timer; ChangeMediaplayeronScroll sets it to 2 and
	 * onFinish resets it to 0.
	 */
	int noOfImages;
	String outPutPath;
	/**
	 * Range currently being drawn. The same object is inserted into start_end_pointList when it
	 * closes, so later setEffectNo calls on it change the saved entry.
	 */
	Points points;
	FloatingActionButton removeEffectButton;
	ImageView scrubberImage;
	TextView songName;
	String songNameString;
	long startPointExist;
	/**
	 * Saved ranges; colorIndex is the insert position, raised on each add and lowered on each
	 * removal.
	 */
	ArrayList<Points> start_end_pointList;
	Handler taskHandler;
	Canvas tempCanvas;
	String tempInputLocation;
	public ImageView timelineDone;
	ArrayList<Points> timelinePoints;
	int totalUndrawn;
	int totaldrawn;
	int viewWidth;
	int volume_level;
	int widthOfbitmap;
	/**
	 * Overlay column under the scrubber, one per 100 ms of song; it grows by one per timer tick
	 * and is recomputed from the scroll offset after a drag.
	 */
	int DrawLineCount = 0;
	String buffersizeString = null;
	public boolean buttonClicked = false;
	boolean call_event_stop_music = false;
	int checkDrawStart = 0;
	int checkPreviewPosition = -1;
	int colorButton = -1;
	int colorIndex = 0;
	int colorName = 0;
	int currentPositionOfEffect = -1;
	/**
	 * True while a range is open and each tick paints the current column.
	 */
	boolean draw = false;
	boolean effectCompleteFlag = false;
	/**
	 * True after an effect button opened or switched a range; playPause uses it to pause and
	 * resume effectMediaPlayer together with the song.
	 */
	Boolean effectOnOffFlag = false;
	/**
	 * True when effectMediaPlayer is paused and should resume on the next play.
	 */
	Boolean effectPauseFlag = false;
	/**
	 * When true, the next effect button press opens a new range instead of closing or switching
	 * one.
	 */
	Boolean firstTimeFlag = true;
	boolean loopOutFlag = false;
	private boolean mAudioFocusGranted = false;
	private boolean mAudioIsPlaying = false;
	private ScheduledExecutorService monitorExecutor;
	private boolean mReceiverRegistered = false;
	MediaPlayer mediaPlayer = null;
	/**
	 * Last known song position in ms, refreshed on each tick and after each seek; the
	 * once-a-second label update and the timer length in playPause read it instead of asking the
	 * player.
	 */
	long mediaPlayerCurrentPosition = 0;
	/**
	 * Created while the activity is constructed, so mediaPlayerMonitor runs on the main thread for
	 * each message sent from the monitorExecutor worker.
	 */
	Handler monitorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mediaPlayerMonitor();
		}
	};
	int nextScrollToValue = 0;
	/**
	 * Guards the PlayPause runnable: it is false for the second after a press, so taps in that
	 * second are ignored.
	 */
	Boolean playAllSongProcssing = true;
	int playPauseCount = 0;
	int previousPositionOfEffect = -1;
	int previousTag = -1;
	/**
	 * Column reached when the previous drag started; FillColoronScroll extends or trims the open
	 * range from here.
	 */
	int priviewDrawPosition = -1;
	int removeCheckCounter = 0;
	/**
	 * False until mytask first runs; while it is false, each tick and each drag seek schedules
	 * mytask one second later.
	 */
	Boolean removeEffectFlag = false;
	/**
	 * Index of the saved range containing the scrubber, set by mytask; the remove button deletes
	 * this entry and effect previews seek relative to its start.
	 */
	int removingEffectIndex = -1;
	String samplerateString = null;
	Boolean scrolliingFlag = false;
	/**
	 * Column where the open range began.
	 */
	int startColorOnScroll = 0;
	/**
	 * Start time in ms, and in the next field the column, of the nearest saved range after the
	 * open range's start; 0 means no limit. Painting of the open range stops there.
	 */
	long stopDrawPoint = 0;
	int stopDrawPointOnScroll = 0;
	/**
	 * Set when the native render reports success; createMp3Output waits for it and clears it after
	 * encoding.
	 */
	boolean wavCreatedFlag = false;

	private native void SuperpoweredExample(int primaryLatency, int samplerate, String offset);

	/**
	 * createMp3Output treats a value above 2.0 as a failed render.
	 */
	static native double getProgress();

	/**
	 * Sample rate handed to the mp3 encoder.
	 */
	static native int getSampleRate();

	static native void resetEverything();

	static native boolean sendValues(String a[], String b[], String c[]);

	/**
	 * Renders the song with the effect ranges; createWavOutput treats true as a finished output
	 * file at outPutPath.
	 */
	static native boolean testDynamicEffects(String input, String temp, String path, String a[], String b[], float f,
			int i, String input2, String c[], String d[], String e[], int l);

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.timeline_activity_layout);
		// Without an existing SuperpowerInstance, relaunches the app's launch activity on a
		// cleared task and finishes this screen.
		if (SuperpowerInstance.getAlreadyInstnace()==null)
		{
			Intent intent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		TimeLineMainActivity.context = this;
		SuperpowerInstance.getInstance(198).mainActivityFlag(false);
		createMp3Handler = new Handler();
		timelineDone = findViewById(R.id.done_timeline);
		PlayPause = findViewById(R.id.playPause);
		songName = findViewById(R.id.dynamic_song_name);
		removeEffectButton = findViewById(R.id.removeEffectBtn);
		maxDuration = findViewById(R.id.maxDuration);
		currentDuration = findViewById(R.id.currentDuration1);
		TimelineView = findViewById(R.id.timelineLayout);
		horizontalScrollView = findViewById(R.id.hsv);
		FillColor = findViewById(R.id.drawLayout);
		buttonScrollView = findViewById(R.id.buutonScrollView);
		efectButtonLayout = findViewById(R.id.buttonLayout);
		myDynamicImage = findViewById(R.id.song_image_dynamic);
		scrubberImage = findViewById(R.id.scrubber);
		hideEffectButton = findViewById(R.id.temp);
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// Swallows clicks while the timeline is being scrolled
		hideEffectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Runs mytask; onDestroy removes its callbacks.
		taskHandler = new Handler();
		buttonClicked = false;
		effect1 = findViewById(R.id.effect1);
		effect2 = findViewById(R.id.effect2);
		effect3 = findViewById(R.id.effect3);
		effect4 = findViewById(R.id.effect4);
		effect5 = findViewById(R.id.effect5);
		effect6 = findViewById(R.id.effect6);
		effect7 = findViewById(R.id.effect7);
		effect8 = findViewById(R.id.effect8);
		effect9 = findViewById(R.id.effect9);
		effect10 = findViewById(R.id.effect10);
		effect11 = findViewById(R.id.effect11);
		effect12 = findViewById(R.id.effect12);
		// The tag is the effect index that onClick reads back.
		effect1.setOnClickListener(this);
		effect1.setTag(0);
		effect2.setOnClickListener(this);
		effect2.setTag(1);
		effect3.setOnClickListener(this);
		effect3.setTag(2);
		effect4.setOnClickListener(this);
		effect4.setTag(3);
		effect5.setOnClickListener(this);
		effect5.setTag(4);
		effect6.setOnClickListener(this);
		effect6.setTag(5);
		effect7.setOnClickListener(this);
		effect7.setTag(6);
		effect8.setOnClickListener(this);
		effect8.setTag(7);
		effect9.setOnClickListener(this);
		effect9.setTag(8);
		effect10.setOnClickListener(this);
		effect10.setTag(9);
		effect11.setOnClickListener(this);
		effect11.setTag(10);
		effect12.setOnClickListener(this);
		effect12.setTag(11);
		layouts = new ArrayList<ImageView>();
		start_end_pointList = new ArrayList<Points>();
		timelinePoints = new ArrayList<Points>();
		listToFindAlreadyDrawnNearestArea = new ArrayList<Long>();
		listToFindAlreadyDrawnNearestAreaAccToPosOfScroll = new ArrayList<Integer>();
		// On API 17 and later the device output properties are read; the buffer size keeps the
		// device value when one is reported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			samplerateString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			buffersizeString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
		}
		samplerateString = "44100";
		// Falls back to 512 frames when the property is missing or the API level is older.
		if (buffersizeString == null) {
			buffersizeString = "512";
		}
		inputLocation = getIntent().getStringExtra("LOCATION");
		imagePathDynamic = getIntent().getStringExtra("IMAGE");
		songNameString = getIntent().getStringExtra("NAME");
		Duration = getIntent().getIntExtra("Duration", 0);
		Log.e("print", "onCreate: " + Duration);
		colors = new ArrayList<Integer>();
		effectsList = new ArrayList<Button>();
		// Color.parseColor throws on any malformed entry, which would stop onCreate.
		for (String s : getApplicationContext().getResources().getStringArray(R.array.colors)) {
			colors.add(Color.parseColor(s));
		}
		effectNumbers = new int[] { R.raw.fashion_road, R.raw.bell_melody, R.raw.whistling_and_clapping, R.raw.sci_fi,
				R.raw.glass_breaking_sound, R.raw.crowd, R.raw.cartoon, R.raw.indian_melody, R.raw.heroes_return_loop,
				R.raw.funny_baby, R.raw.festive, R.raw.hip_hop };
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float density = metrics.density;
		String mString[] = getApplicationContext().getResources().getStringArray(R.array.effects);
		noOfImages = 0;
		// Order matters: CodeForTimelineViewInCentre sets heightTobeSet and ScollValue100ms used
		// by the later calls, InitializeMediaplayer prepares the player whose duration
		// extractBitmps turns into noOfFrames, and BitMapCanvasInIt needs noOfFrames to size the
		// overlay.
		CodeForTimelineViewInCentre();
		initializeScreen();
		InitializeMediaplayer(inputLocation, Duration);
		extractBitmps(mediaPlayer);
		BitMapCanvasInIt();
		TimeLineScroll();
		// A background thread fires once a second after 200 ms and passes each update to
		// monitorHandler on the main thread, where the time label is set. onDestroy shuts it down.
		(monitorExecutor = Executors.newScheduledThreadPool(1)).scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				monitorHandler.sendMessage(monitorHandler.obtainMessage());
			}
		}, 200, 1000, TimeUnit.MILLISECONDS);
		// Creates a bell_melody player and releases it at once, so effectMediaPlayer starts out
		// null.
		effectMediaPlayerInit(R.raw.bell_melody, false);
		effectMediaPlayerOut();
		// Hides the button and drops any preview, then deletes the range under the scrubber and
		// repaints the overlay from the ranges left.
		removeEffectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonPressFlag = true;
				if (removeEffectButton.getVisibility() == View.VISIBLE) {
					removeEffectButton.setVisibility(View.GONE);
					flagForPreview = false;
					effectMediaPlayerOut();
					playAllSongProcssing = true;
				}
				effectOnOffFlag = false;
				firstTimeFlag = true;
				if (removingEffectIndex >= 0) {
					horizontalScrollView.smoothScrollTo(horizontalScrollView.getScrollX(),
							horizontalScrollView.getScrollY());
					tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
					// Clearing and repainting every saved range keeps the overlay in step with the
					// list; each range is drawn as one 1 px line per column from its start column
					// up to, but not including, its end column.
					start_end_pointList.remove(removingEffectIndex);
					colorIndex--;
					for (int k = 0; k < start_end_pointList.size(); k++) {
						Points points = start_end_pointList.get(k);
						myPaint.setColor(colors.get(points.getColor()));
						long length = points.getEndpointTimeline() - points.getStartPointTimeline();
						for (int k2 = 0; k2 < length; k2++) {
							tempCanvas.drawLine((float) (((long) k2) + points.getStartPointTimeline()), 0.0f,
									(float) (((long) k2) + points.getStartPointTimeline()),
									(float) heightTobeSet, myPaint);
						}
					}
				}
			}
		});
		// The posted runnable toggles playback once, then reposts itself one second later only to
		// set playAllSongProcssing back to true, so taps during that second are ignored.
		PlayPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (playAllSongProcssing) {
					final Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (playAllSongProcssing) {
								playAllSongProcssing = false;
								if (effectOnOffFlag) {
									// While an effect is active, presses are counted; on the 13th
									// the drag sequence is replayed to pause, snap the scroll and
									// reseek before toggling.
									playPauseCount++;
								}
								if (playPauseCount > 12) {
									playPauseCount = 0;
									actionMoveMethod();
									actionDownMethod();
									actionUpMethod();
								}
								playPause();
								handler.postDelayed(this, 1000);
								return;
							}
							playAllSongProcssing = true;
						}
					});
				}
			}
		});
		timelineDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabled first so repeated taps cannot start another render.
				timelineDone.setClickable(false);
				done_method();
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
	 * Builds a receiver that calls playPause for either the pause or the play command and sets
	 * mReceiverRegistered.
	 */
	private void setupBroadcastReceiver() {
		this.mIntentReceiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				String cmd = intent.getStringExtra(TimeLineMainActivity.CMD_NAME);
				if (TimeLineMainActivity.CMD_PAUSE.equals(cmd)) {
					playPause();
				}
				if (TimeLineMainActivity.CMD_PLAY.equals(cmd)) {
					playPause();
				}
			}
		};
		if (!this.mReceiverRegistered) {
			this.mReceiverRegistered = true;
		}
	}

	/**
	 * When other audio is playing, sends an intent carrying the stop command extra.
	 */
	private void forceMusicStop() {
		if (this.audioManager.isMusicActive()) {
			Intent intentToStop = new Intent();
			intentToStop.putExtra(CMD_NAME, CMD_STOP);
			sendBroadcast(intentToStop);
		}
	}

	/**
	 * Requests lasting music focus only until it is granted; later calls return the stored result
	 * without asking again.
	 */
	private boolean requestAudioFocus() {
		if (!this.mAudioFocusGranted
				&& this.audioManager.requestAudioFocus(this.mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			this.mAudioFocusGranted = true;
		}
		return this.mAudioFocusGranted;
	}

	/**
	 * Clears mAudioFocusGranted only when the release succeeds, and drops the listener in every
	 * case; onResume rebuilds it.
	 */
	private void abandonAudioFocus() {
		if (this.audioManager.abandonAudioFocus(this.mOnAudioFocusChangeListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			this.mAudioFocusGranted = false;
		}
		this.mOnAudioFocusChangeListener = null;
	}

	public static int getPixelValue(Context context, int dimenId) {
		// The unit is dp, so dimenId is taken as a dp number, not a resource id. 16 on a density-2
		// screen gives 32 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimenId,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Runs on the main thread from monitorHandler and shows the cached position instead of
	 * querying the player; any exception is ignored.
	 */
	public void mediaPlayerMonitor() {
		try {
			currentDuration.setText(milliSecondsToTimer(mediaPlayerCurrentPosition));
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the cover image with the default drawable as placeholder, selects the name label so a
	 * marquee set in the layout can scroll, and gives the scrubber the timeline height.
	 */
	private void initializeScreen() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		int margin = Math.min(mWidth, mHeight) / 10;
		params.setMargins(margin + 10, margin, margin + 10, margin);
		Glide.with(TimeLineMainActivity.context).load(imagePathDynamic).apply(new RequestOptions()
				.placeholder(getResources().getDrawable(R.drawable.song_image_default))).into(myDynamicImage);
		songName.setText(songNameString);
		songName.setSelected(true);
		ViewGroup.LayoutParams layoutParams = scrubberImage.getLayoutParams();
		layoutParams.height = heightTobeSet;
		scrubberImage.setLayoutParams(layoutParams);
	}

	/**
	 * Each pass does one of three things: encodes when wavCreatedFlag is set, shows an error when
	 * getProgress exceeds 2.0, or checks again after 800 ms.
	 */
	public void createMp3Output(boolean value) {
		final Handler handler = new Handler();
		// Polls until the native wav output is ready, then encodes it to mp3
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (wavCreatedFlag) {
					// The rendered file is indexed and kept as the encoder input, and outPutPath
					// switches to a new timestamped mp3 name.
					scanFile(outPutPath);
					tempInputLocation = outPutPath;
					File secondTempNameFile = new File(tempInputLocation);
					outPutPath = getMp3FilenameNew();
					// value is passed on to the encoder as its boolean argument; both branches are
					// otherwise the same.
					if (value) {
						new Mp3lame(TimeLineMainActivity.this).createMp3FromWave(tempInputLocation, outPutPath,
								TimeLineMainActivity.this, true, getSampleRate());
					} else {
						new Mp3lame(TimeLineMainActivity.this).createMp3FromWave(tempInputLocation, outPutPath,
								TimeLineMainActivity.this, false, getSampleRate());
					}
					// Cleared so a later call waits for a new render.
					wavCreatedFlag = false;
				} else if (getProgress() > 2.0d) {
					Toast.makeText(TimeLineMainActivity.this, R.string.some_error_again, Toast.LENGTH_SHORT).show();
				} else {
					handler.postDelayed(this, 800);
				}

			}
		});
	}

	/**
	 * Pauses, stops, resets and releases the song player when one exists.
	 */
	private void mediaPlayerOut() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.pause();
			this.mediaPlayer.stop();
			this.mediaPlayer.reset();
			this.mediaPlayer.release();
		}
	}

	/**
	 * Parses the text from formatSize back into megabytes and compares it with the estimate for
	 * the song length.
	 */
	public boolean checkMemory() {
		StringBuilder spacestring = getSpaceAvailable();
		String unitNeeded = "MB";
		try {
			// Any suffix but MB fails: under 1 MB free the text ends in KB, and under 1 KB it has
			// no suffix.
			String unit = spacestring.substring(spacestring.length() - 2, spacestring.length());
			String valueString = spacestring.substring(0, spacestring.length() - 2);
			if (!unit.trim().equals(unitNeeded)) {
				Toast.makeText(this, R.string.insufficent_memory, Toast.LENGTH_SHORT).show();
				return false;
			}
			// Worked example: 200000 ms gives 3 minutes 20 seconds, which rounds up to 4 minutes,
			// 56 MB, so at least 74 MB must be free.
			long duration = (long) this.mediaPlayer.getDuration();
			long second = (duration / 1000) % 60;
			long minute = (duration / 60000) % 60;
			String mPlayLabelSeconds = second < 10 ? "0" + second : second + "";
			String mPlayLabelMinutes = minute < 10 ? "0" + minute : minute + "";
			// About 14 MB per started minute of audio plus 18 MB headroom
			int megabytesNeeded = (Integer.parseInt(mPlayLabelSeconds) > 0
					? Integer.parseInt(mPlayLabelMinutes) + 1
					: Integer.parseInt(mPlayLabelMinutes)) * 14;
			// "2,345 MB" leaves "2,345 " here, which becomes 2345.
			if (valueString.contains(",")) {
				valueString = valueString.replace(",", "");
			}
			valueString = valueString.trim();
			if (Integer.parseInt(valueString) >= megabytesNeeded + 18) {
				return true;
			}
			Toast.makeText(this, R.string.low_memory, Toast.LENGTH_SHORT).show();
			return false;
		} catch (Exception e) {
			// Any parse error or missing player lands here and is reported as insufficient memory.
			Toast.makeText(this, R.string.insufficent_memory, Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Returns the free internal storage as formatted by formatSize; only that value is used.
	 */
	public StringBuilder getSpaceAvailable() {
		long total2 = Memory.getTotalExternalMemorySize();
		long avail2 = Memory.getAvailableExternalMemorySize();
		long total = Memory.getTotalInternalMemorySize();
		return formatSize(Memory.getAvailableInternalMemorySize());
	}

	/**
	 * Divides by 1024 at most twice, so results are in bytes, KB or MB, then inserts a comma every
	 * three digits from the right. 5000000000 bytes gives 4882812 KB, then 4768 MB, shown as
	 * "4,768 MB".
	 */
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
		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0) {
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}
		if (suffix != null)
			resultBuffer.append(suffix);
		return resultBuffer;
	}

	/**
	 * Runs only when checkMemory passes. Collects every saved range, sorts start and end times
	 * independently, then finds each sorted start's range so the effect numbers follow the same
	 * order.
	 */
	public void sendMyValues() throws IOException {
		if (checkMemory()) {
			ArrayList<Long> allStartPoints = new ArrayList<Long>();
			ArrayList<Long> allEndPoints = new ArrayList<Long>();
			ArrayList<Integer> allEffectsList = new ArrayList<Integer>();
			for (int i = 0; i < start_end_pointList.size(); i++) {
				Points points = this.start_end_pointList.get(i);
				allStartPoints.add(points.getStartpoint());
				allEndPoints.add(points.getEndpoint());
				allEffectsList.add(points.effectNo);
			}
			String[] sendStartPointsArray = new String[allStartPoints.size()];
			String[] sendEndPointsArray = new String[allEndPoints.size()];
			String[] effectorderArray = new String[allEffectsList.size()];
			// Example: ranges (5000 to 8000 ms, effect 3) and (1000 to 2000 ms, effect 7) give
			// starts "1000","5000", ends "2000","8000" and order "7","3".
			Collections.sort(allStartPoints);
			Collections.sort(allEndPoints);
			Collections.sort(allEffectsList);
			for (int l = 0; l < allStartPoints.size(); l++) {
				sendStartPointsArray[l] = allStartPoints.get(l).toString();
				sendEndPointsArray[l] = allEndPoints.get(l).toString();
			}
			for (int l = 0; l < allStartPoints.size(); l++) {
				for (int k = 0; k < start_end_pointList.size(); k++) {
					Points temp = this.start_end_pointList.get(k);
					if (allStartPoints.get(l).longValue() == temp.getStartpoint()) {
						effectorderArray[l] = String.valueOf(temp.getEffectNo());
					}
				}
			}
			// The native render writes to this name without a timestamp; createMp3Output later
			// encodes it to a timestamped one.
			outPutPath = getMp3Filename();
			// Same order as effectNumbers. Each descriptor gives where a raw sound starts and how
			// long it is inside the package file whose path createWavOutput passes from
			// getPackageResourcePath; the descriptors are closed once the numbers are read.
			AssetFileDescriptor[] assetFileDescriptor = new AssetFileDescriptor[] {
					getResources().openRawResourceFd(R.raw.fashion_road),
					getResources().openRawResourceFd(R.raw.bell_melody),
					getResources().openRawResourceFd(R.raw.whistling_and_clapping),
					getResources().openRawResourceFd(R.raw.sci_fi),
					getResources().openRawResourceFd(R.raw.glass_breaking_sound),
					getResources().openRawResourceFd(R.raw.crowd), getResources().openRawResourceFd(R.raw.cartoon),
					getResources().openRawResourceFd(R.raw.indian_melody),
					getResources().openRawResourceFd(R.raw.heroes_return_loop),
					getResources().openRawResourceFd(R.raw.funny_baby),
					getResources().openRawResourceFd(R.raw.festive), getResources().openRawResourceFd(R.raw.hip_hop), };
			String[] effectOffsets = new String[assetFileDescriptor.length];
			String[] effectLengths = new String[assetFileDescriptor.length];
			for (int i = 0; i < assetFileDescriptor.length; i++) {
				effectOffsets[i] = String.valueOf(assetFileDescriptor[i].getStartOffset());
				effectLengths[i] = String.valueOf(assetFileDescriptor[i].getLength());
				assetFileDescriptor[i].close();
			}
			// The last argument is the number of saved ranges.
			createWavOutput(effectOffsets, effectLengths, 1.0d, 0, outPutPath, sendStartPointsArray, sendEndPointsArray,
					effectorderArray, allEndPoints.size());
		}
	}

	/**
	 * Posts the native render to the thread that created the Handler, the main thread when reached
	 * from the done button; on success it starts the mp3 polling, on failure it shows an error.
	 */
	private void createWavOutput(String[] effectOffsets, String[] effectLengths, double pitchshift, int pointsSize,
			String outputPath, String[] startPoints, String[] endPoints, String[] effectOrder, int fillSize) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				if (!wavCreatedFlag) {
					// outPutPath and outputPath hold the same path when called from sendMyValues.
					wavCreatedFlag = testDynamicEffects(inputLocation, outPutPath, getPackageResourcePath(),
							effectOffsets, effectLengths, 1.0f, 0, outputPath, startPoints, endPoints, effectOrder,
							fillSize);
					if (wavCreatedFlag) {
						createMp3Output(false);
					} else {
						Toast.makeText(TimeLineMainActivity.this, R.string.error_in_output, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					wavCreatedFlag = true;
				}
			}
		});
	}

	/**
	 * Asks the media scanner to index the path; the completion callback does nothing and
	 * exceptions, such as from a null path, are swallowed.
	 */
	public void scanFile(final String path) {
		try {
			MediaScannerConnection.scanFile(this, new String[] { path.trim() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * Creates the VoiceChanger folder at the external storage root when missing. A 20-character
	 * name keeps its first 18 characters, a 12-character name becomes its first two, and both get
	 * the timestamp text before ".mp3".
	 */
	public String getMp3FilenameNew() {
		File musicDirectory = new File(Environment.getExternalStorageDirectory().getPath(), "VoiceChanger");
		if (!musicDirectory.exists()) {
			musicDirectory.mkdirs();
		}
		String rost = convertToTimeFormat(System.currentTimeMillis());
		try {
			// Names of 18 characters or more are cut to 18. Shorter names fall back to their first
			// two characters, or to the whole name when it is shorter.
			String string = songNameString.substring(0, 18);
			String s = musicDirectory.getAbsolutePath() + "/" + string + rost + ".mp3";
			return s;
		} catch (java.lang.IndexOutOfBoundsException exception) {
			String shortName = songNameString.substring(0, Math.min(2, songNameString.length()));
			return musicDirectory.getAbsolutePath() + "/" + shortName + rost + ".mp3";
		}
	}

	/**
	 * Same folder and name rules as getMp3FilenameNew but without the timestamp, so repeated
	 * renders of one song reuse one path.
	 */
	private String getMp3Filename() {
		File musicDirectory = new File(Environment.getExternalStorageDirectory().getPath(), "VoiceChanger");
		if (!musicDirectory.exists()) {
			musicDirectory.mkdirs();
		}
		String rost = convertToTimeFormat(System.currentTimeMillis());
		try {
			String string = songNameString.substring(0, 18);
			String s = musicDirectory.getAbsolutePath() + "/" + string + ".mp3";
			return s;
		} catch (java.lang.IndexOutOfBoundsException exception) {
			String shortName = songNameString.substring(0, Math.min(2, songNameString.length()));
			return musicDirectory.getAbsolutePath() + "/" + shortName + ".mp3";
		}
	}

	/**
	 * MMM is formatted in the device's default locale.
	 */
	public String convertToTimeFormat(long time) {
		// The format uses a 24-hour clock and starts with a space.
		SimpleDateFormat sdf = new SimpleDateFormat(" HH_mm_ss dd MMM,yyyy");
		return sdf.format(new Date(time));
	}

	/**
	 * Creates the transparent overlay, one bitmap column per 100 ms step and heightTobeSet rows,
	 * as FillColor's background. FillColor is heightTobeSet px wide per second, so each column
	 * stretches to exactly one scroll step.
	 */
	private void BitMapCanvasInIt() {
		myPaint = new Paint();
		myPaint.setStyle(Paint.Style.FILL);
		myPaint.setAlpha(80);
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		if (heightTobeSet < 0) {
			heightTobeSet = 60;
		}
		// A non-positive noOfFrames is recomputed from the player; a negative result closes the
		// screen.
		if (noOfFrames < 0 || noOfFrames == 0) {
			noOfFrames = mediaPlayer.getDuration() / 1000;
			if (noOfFrames < 0) {
				Toast.makeText(TimeLineMainActivity.context, R.string.some_error_again, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}

		try {
			// Example: 205 s on a 1080 px screen gives a 2050 by 100 bitmap. A song under one
			// second gives width 0, which createBitmap rejects, so the catch below closes the
			// screen.
			bmp = Bitmap.createBitmap(noOfFrames * 10, heightTobeSet, conf);
			tempCanvas = new Canvas(bmp);
			myPaint.setColor(colors.get(0));
			myPaint.setAntiAlias(true);
			FillColor.setBackground(new BitmapDrawable(getResources(), bmp));
		} catch (Exception e) {
			Toast.makeText(TimeLineMainActivity.context, R.string.some_error_again, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Drag move: pauses the song and a playing effect and marks the effect paused so the next play
	 * resumes it.
	 */
	public void actionMoveMethod() {

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			PlayPause.setImageDrawable(getResources().getDrawable(R.drawable.play_dynamic));
			if (effectOnOffFlag && effectMediaPlayer.isPlaying()) {
				effectMediaPlayer.pause();
				effectPauseFlag = true;
			}
		}
		loopOutFlag = true;
	}

	/**
	 * Drag start: keeps the preview position when it passed the open range's start, stops the
	 * timer, pauses playback, then records the scrubber column and scroll offset as the drag's
	 * starting point.
	 */
	public void actionDownMethod() {
		if (priviewDrawPosition > startColorOnScroll) {
			checkPreviewPosition = priviewDrawPosition;
		}
		stopTimeLine();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			PlayPause.setImageDrawable(getResources().getDrawable(R.drawable.play_dynamic));
			if (effectOnOffFlag && !effectPauseFlag) {
				effectPauseFlag = true;
				try {
					if (effectMediaPlayer != null) {
						effectMediaPlayer.pause();
					}
				} catch (Exception e) {
				}
			}
		}
		priviewDrawPosition = DrawLineCount;
		ScrollStartX = horizontalScrollView.getScrollX();
	}

	/**
	 * The touch listener returns false so the scroll view still scrolls. Move mutes the music
	 * stream step by step, down saves the last nonzero volume, and up hands over to the scroll
	 * view's own stop detection.
	 */
	private void TimeLineScroll() {
		this.horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Mutes the music stream while dragging the timeline
					int i = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
					while (i >= 0) {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
						i--;
					}
					actionMoveMethod();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Saved only when nonzero, so a drag started while muted restores the earlier
					// level.
					volume_level = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					if (volume_level > 0) {
						active_volume_level = volume_level;
					}
					actionDownMethod();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					horizontalScrollView.startScrollerTask();
				}
				return false;
			}
		});
		this.horizontalScrollView.setOnScrollStoppedListener(new MyHorizontalScrollView.OnScrollStoppedListener() {
			@Override
			public void onScrollStopped() {
				// When scrolling stops, controls are unlocked, the saved volume restored and the
				// position committed through actionUpMethod.
				buttonClicked = false;
				hideEffectButton.setVisibility(View.GONE);
				PlayPause.setClickable(true);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, active_volume_level, 0);
				actionUpMethod();
			}

			@Override
			public void updateSeek() {
				// While scrolling, play and effect buttons are blocked and the song follows the
				// snapped offset. Example: 1237 px with 10 px steps snaps to 1230, column 123,
				// 12300 ms.
				PlayPause.setClickable(false);
				hideEffectButton.setVisibility(View.VISIBLE);
				efectButtonLayout.setClickable(false);
				ScrollEndX = horizontalScrollView.getScrollX();
				ScrollEndX -= ScrollEndX % ScollValue100ms;
				ScrollValueX = ScrollEndX - ScrollStartX;
				if (mediaPlayer != null) {
					ChangeMediaplayeronScroll(ScrollEndX);
				}
			}
		});
		// Checks every 100 ms whether the scrubber is inside a saved effect range and previews that effect
		this.mytask = new Runnable() {
			@Override
			public void run() {
				// Counts ranges whose columns, start included and end excluded, contain
				// DrawLineCount; only a count of exactly one is treated as being inside a range.
				int k;
				removeEffectFlag = true;
				for (k = 0; k < start_end_pointList.size(); k++) {
					Points points = start_end_pointList.get(k);
					if (DrawLineCount >= points.getStartPointTimeline()
							&& DrawLineCount < points.getEndpointTimeline()) {
						removeCheckCounter++;
						effectNoToPlayNext = points.getEffectNo();
						currentPositionOfEffect = k;
						removingEffectIndex = k;
					}
				}
				// Inside: shows the remove button, blocks effect buttons and loads that range's
				// effect as a preview unless the same range is already previewed.
				if (removeCheckCounter == 1) {
					buttonPressFlag = false;
					removeCheckCounter = 0;
					removeEffectButton.setVisibility(View.VISIBLE);
					if (previousPositionOfEffect != currentPositionOfEffect && flagForPreview) {
						flagForPreview = false;
					}
					if (!flagForPreview) {
						effectMediaPlayerOut();
						effectMediaPlayerInit(effectNumbers[effectNoToPlayNext], true);
						previousPositionOfEffect = currentPositionOfEffect;
					}
					flagForPreview = true;
				} else {
					// Outside: restores the buttons; an active preview is dropped, or, while a new
					// range is open, the last pressed button's effect is reloaded.
					buttonPressFlag = true;
					removeEffectButton.setVisibility(View.GONE);
					if (flagForPreview) {
						flagForPreview = false;
						if (!draw) {
							effectMediaPlayerOut();
							effectOnOffFlag = false;
							effectPauseFlag = false;
						} else {
							effectMediaPlayerOut();
							effectMediaPlayerInit(effectNumbers[previousTag], true);
						}
					}
				}
				// Reposts itself, so once started it runs every 100 ms until onDestroy removes it.
				taskHandler.postDelayed(mytask, 100);
			}
		};
	}

	/**
	 * Drag end: an open range is refilled to the snapped offset, the song seeks to the snapped
	 * column, and a paused preview effect seeks to the same offset inside its range.
	 */
	public void actionUpMethod() {
		if (draw) {
			int myScroll = horizontalScrollView.getScrollX();
			myScroll -= myScroll % ScollValue100ms;
			horizontalScrollView.smoothScrollTo(myScroll, horizontalScrollView.getScrollY());
			FillColoronScroll(myScroll);
		}
		ScrollEndX = horizontalScrollView.getScrollX();
		ScrollEndX -= ScrollEndX % ScollValue100ms;
		horizontalScrollView.smoothScrollTo(ScrollEndX, horizontalScrollView.getScrollY());
		ScrollValueX = ScrollEndX - ScrollStartX;
		if (mediaPlayer != null) {
			ChangeMediaplayeronScroll(ScrollEndX);
		}
		if (effectMediaPlayer != null && flagForPreview && effectOnOffFlag && effectPauseFlag) {
			// Example: the song at 12300 ms inside a range starting at 10000 ms puts the effect at
			// 2300 ms.
			effectMediaPlayer.seekTo((int) (mediaPlayer.getCurrentPosition()
					- start_end_pointList.get(removingEffectIndex).getStartpoint()));
		}
		ScrollEndX = 0;
		ScrollStartX = 0;
		ScrollValueX = 0;
	}

	/**
	 * Creates a looping player for the raw sound and starts it. For a preview it pauses it, seeks
	 * to the song's offset inside the range under the scrubber, and calls playPause twice so the
	 * song keeps its earlier play state with the effect following it.
	 */
	public void effectMediaPlayerInit(int soundId, boolean preview) {
		try {
			effectMediaPlayer = MediaPlayer.create(getApplicationContext(), soundId);
			effectMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			effectMediaPlayer.start();
			effectMediaPlayer.setLooping(true);
			effectCompleteFlag = true;
			if (preview) {
				effectMediaPlayer.pause();
				effectMediaPlayer.seekTo((int) (mediaPlayer.getCurrentPosition()
						- start_end_pointList.get(removingEffectIndex).getStartpoint()));
				effectOnOffFlag = true;
				effectPauseFlag = true;
				// If the song was playing, the first call pauses both and the second resumes both;
				// if it was paused, the first starts both and the second pauses both.
				playPause();
				playPause();
			}
		} catch (Exception e) {
			// A removingEffectIndex of -1 throws in the seek and ends up here.
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no effect player exists; errors while stopping are ignored, and the field
	 * becomes null only when release succeeds.
	 */
	public void effectMediaPlayerOut() {
		try {
			if (effectMediaPlayer != null) {
				effectMediaPlayer.stop();
				effectMediaPlayer.release();
				effectMediaPlayer = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Converts a snapped scroll offset to a column and a song time, time = offset * 100 / step, so
	 * 1230 px with 10 px steps is column 123 and 12300 ms.
	 */
	public void ChangeMediaplayeronScroll(int scrollDuration) {
		DrawLineCount = scrollDuration / ScollValue100ms;
		try {
			mediaPlayer.seekTo((scrollDuration * 100) / ScollValue100ms);
		} catch (Exception e) {
		}
		mediaPlayerCurrentPosition = (long) mediaPlayer.getCurrentPosition();
		currentDuration.setText(milliSecondsToTimer(mediaPlayerCurrentPosition));
		// On the first seek a full-length timer is created and cancelled at once, leaving
		// countDownTimer non-null.
		if (noOfImages == 0) {
			noOfImages = 2;
			startTimeLine((long) mediaPlayer.getDuration());
			stopTimeLine();
		}
		if (!removeEffectFlag) {
			taskHandler.postDelayed(mytask, 1000);
		}
	}

	/**
	 * Called from actionUpMethod while a range is open. Dragged back past its start the range is
	 * discarded; back within it, trimmed; forward, extended, and closed at stopDrawPointOnScroll
	 * once the scrubber passes that limit.
	 */
	private void FillColoronScroll(int scrollDuration) {
		int k;
		DrawLineCount = scrollDuration / ScollValue100ms;
		// If the drag began before the range start, the previous position is taken from the range
		// start or from the saved preview position.
		if (startColorOnScroll > priviewDrawPosition) {
			if (DrawLineCount < startColorOnScroll) {
				priviewDrawPosition = startColorOnScroll;
			} else {
				priviewDrawPosition = checkPreviewPosition;
			}
		}
		int isBackwardsScroll = 0;
		// Example: range started at column 50, drawn to 80, dragged back to 65: totaldrawn 30,
		// totalUndrawn -15, so columns 50 to 64 are painted again.
		if (DrawLineCount - priviewDrawPosition < 0) {
			isBackwardsScroll = 1;
			totaldrawn = priviewDrawPosition - startColorOnScroll;
			totalUndrawn = DrawLineCount - priviewDrawPosition;
		} else {
			totalUndrawn = 0;
		}
		if (isBackwardsScroll != 0) {
			// Scrubber at or before the range start: stopColor closes the range and the last list
			// entry is removed, with colorIndex lowered to match.
			if (startColorOnScroll >= DrawLineCount) {
				startColorOnScroll = 0;
				stopDrawPoint = 0;
				stopDrawPointOnScroll = 0;
				stopColor();
				colorIndex--;
				start_end_pointList.remove(start_end_pointList.size() - 1);
				effectMediaPlayerOut();
				effectOnOffFlag = true;
				firstTimeFlag = true;
				effectPauseFlag = false;
			}
			// Redraws all saved effect ranges, then the range currently being drawn
			tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			for (k = 0; k < start_end_pointList.size(); k++) {
				Points pt2 = start_end_pointList.get(k);
				myPaint.setColor(colors.get(pt2.getColor()));
				long length = pt2.getEndpointTimeline() - pt2.getStartPointTimeline();
				for (int k2 = 0; k2 < length; k2++) {
					tempCanvas.drawLine((float) (((long) k2) + pt2.getStartPointTimeline()), 0.0f,
							(float) (((long) k2) + pt2.getStartPointTimeline()), (float) heightTobeSet,
							myPaint);
				}
			}
			myPaint.setColor(colorName);
			if (totaldrawn + totalUndrawn > 0) {
				for (k = 0; k < totaldrawn + totalUndrawn; k++) {
					tempCanvas.drawLine((float) (startColorOnScroll + k), 0.0f,
							(float) (startColorOnScroll + k), (float) heightTobeSet,
							myPaint);
				}
			}
		} else if (stopDrawPoint <= 0) {
			tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			for (k = 0; k < start_end_pointList.size(); k++) {
				Points pt2 = start_end_pointList.get(k);
				myPaint.setColor(colors.get(pt2.getColor()));
				long length = pt2.getEndpointTimeline() - pt2.getStartPointTimeline();
				for (int k2 = 0; k2 < length; k2++) {
					tempCanvas.drawLine((float) (((long) k2) + pt2.getStartPointTimeline()), 0.0f,
							(float) (((long) k2) + pt2.getStartPointTimeline()), (float) heightTobeSet,
							myPaint);
				}
			}
			myPaint.setColor(colorName);
			for (k = 0; k < DrawLineCount - startColorOnScroll; k++) {
				tempCanvas.drawLine((float) (startColorOnScroll + k), 0.0f,
						(float) (startColorOnScroll + k), (float) heightTobeSet,
						myPaint);
			}
		} else {
			// Passed the limit: paint up to it, close the range at the limit's time and column
			// with the last pressed effect, and clear the limit.
			if (DrawLineCount > stopDrawPointOnScroll) {
				for (k = 0; k < stopDrawPointOnScroll - priviewDrawPosition; k++) {
					tempCanvas.drawLine((float) (priviewDrawPosition + k), 0.0f,
							(float) (priviewDrawPosition + k), (float) heightTobeSet,
							myPaint);
				}
				if (draw) {
					toggleDraw();
					points.setEndpoint(stopDrawPoint);
					points.setEndpointTimeline(stopDrawPointOnScroll);
					points.setEffectNo(previousTag);
					start_end_pointList.add(colorIndex++, points);
				}
				stopDrawPoint = 0;
				stopDrawPointOnScroll = 0;
				effectOnOffFlag = true;
				firstTimeFlag = true;
				return;
			}
			// Limit not reached: extend from the previous position to the scrubber.
			for (k = 0; k < DrawLineCount - priviewDrawPosition; k++) {
				tempCanvas.drawLine((float) (priviewDrawPosition + k), 0.0f,
						(float) (priviewDrawPosition + k), (float) heightTobeSet,
						myPaint);
			}
		}
	}

	/**
	 * Toggles song playback and keeps the timer and effect player in step. Playing: cancel the
	 * timer and pause the song and any active effect. Paused: resume a paused effect, take focus
	 * on the first play, start the song and run the timer for the remaining time.
	 */
	public void playPause() {
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					stopTimeLine();
					// The song is paused whenever this screen has marked itself as playing, with or
					// without audio focus.
					if (this.mAudioIsPlaying) {
						this.mediaPlayer.pause();
						this.mAudioIsPlaying = false;
					}
					if (effectOnOffFlag) {
						if (effectMediaPlayer != null) {
							effectMediaPlayer.pause();
							effectPauseFlag = true;
						}
					}
					PlayPause.setImageDrawable(getResources().getDrawable(R.drawable.play_dynamic));
					return;
				}
				if (effectOnOffFlag) {
					// An active effect that was not paused is switched off rather than restarted.
					if (effectPauseFlag) {
						effectMediaPlayer.start();
						effectPauseFlag = false;
					} else {
						effectOnOffFlag = false;
					}
				}
				// Focus is requested only while neither playing nor already granted.
				if (!this.mAudioIsPlaying && !this.mAudioFocusGranted && requestAudioFocus()) {
					forceMusicStop();
					setupBroadcastReceiver();
				}
				this.mAudioIsPlaying = true;
				mediaPlayer.start();
				if (noOfImages != 1) {
					if (!scrolliingFlag) {
						scrolliingFlag = true;
					}
					// Example: a 200000 ms song at cached 12300 ms runs a 187700 ms timer, about
					// 1877 ticks.
					startTimeLine((long) mediaPlayer.getDuration() - mediaPlayerCurrentPosition);
				} else if (!scrolliingFlag) {
					scrolliingFlag = true;
					startTimeLine((long) mediaPlayer.getDuration());
				}
				PlayPause.setImageDrawable(getResources().getDrawable(R.drawable.pause_dynamic));
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels the tick timer when one exists; the column and scroll stay where they are.
	 */
	public void stopTimeLine() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * Replaces countDownTimer with one lasting ms. Each tick moves one column and one scroll step
	 * regardless of the player's reported position.
	 */
	public void startTimeLine(long ms) {
		// Advances the scrubber one step every 100 ms and draws the active effect range
		countDownTimer = new CountDownTimer(ms, 100) {
			public void onTick(long millisUntilFinished) {
				try {
					mediaPlayerCurrentPosition = (long) mediaPlayer.getCurrentPosition();
				} catch (Exception e) {
				}
				if (!removeEffectFlag) {
					taskHandler.postDelayed(mytask, 1000);
				}
				if (draw) {
					// With no limit, or before reaching it, the current column is painted in the
					// open range's color.
					if (stopDrawPointOnScroll <= 0) {
						tempCanvas.drawLine((float) DrawLineCount, 0.0f, (float) DrawLineCount,
								(float) heightTobeSet, myPaint);
					} else if (DrawLineCount < stopDrawPointOnScroll) {
						tempCanvas.drawLine((float) DrawLineCount, 0.0f, (float) DrawLineCount,
								(float) heightTobeSet, myPaint);
					} else {
						// At the limit the range closes at the current time and the previous
						// column, and the effect player is stopped.
						stopDrawPoint = 0;
						stopDrawPointOnScroll = 0;
						if (draw) {
							toggleDraw();
							points.setEndpoint(mediaPlayerCurrentPosition);
							points.setEndpointTimeline(DrawLineCount - 1);
							points.setEffectNo(previousTag);
							start_end_pointList.add(colorIndex++, points);
						}
						flagForPreview = false;
						effectMediaPlayer.stop();
						effectMediaPlayer.reset();
						effectOnOffFlag = false;
						firstTimeFlag = true;
					}
				}
				DrawLineCount++;
				nextScrollToValue = horizontalScrollView.getScrollX() + ScollValue100ms;
				horizontalScrollView.smoothScrollTo(nextScrollToValue, horizontalScrollView.getScrollY());
			}

			// Paints and scrolls through any columns left up to noOfFrames * 10, closes an open
			// effect range, rewinds the song to 0, returns column and scroll to the start and
			// primes a full-length timer that is cancelled at once.
			public void onFinish() {
				if (DrawLineCount < noOfFrames * 10) {
					int gap = (noOfFrames * 10) - DrawLineCount;
					horizontalScrollView.smoothScrollTo(
							horizontalScrollView.getScrollX() + (ScollValue100ms * gap),
							horizontalScrollView.getScrollY());
					for (int i = 0; i < gap; i++) {
						tempCanvas.drawLine((float) (DrawLineCount + i), 0.0f,
								(float) (DrawLineCount + i), (float) heightTobeSet,
								myPaint);
					}
					DrawLineCount += gap;
				}
				noOfImages = 0;
				scrolliingFlag = false;
				// A non-null effect player is taken as a range still being open.
				if (effectMediaPlayer != null) {
					stopColor();
					effectMediaPlayerOut();
					points.setEffectNo(previousTag);
				}
				try {
					mediaPlayer.seekTo(0);
					mediaPlayer.pause();
				} catch (Exception e) {
				}
				DrawLineCount = 0;
				horizontalScrollView.smoothScrollTo(DrawLineCount, horizontalScrollView.getScrollY());
				PlayPause.setImageDrawable(getResources().getDrawable(R.drawable.play_dynamic));
				startTimeLine((long) mediaPlayer.getDuration());
				stopTimeLine();
				taskHandler.postDelayed(mytask, 10);
				effectOnOffFlag = false;
				effectPauseFlag = false;
				firstTimeFlag = true;
				mediaPlayerCurrentPosition = 0;
			}
		};
		countDownTimer.start();
	}

	/**
	 * Prepares the song synchronously; on an IOException this screen and the song list close with
	 * an error toast.
	 */
	private void InitializeMediaplayer(String in, int songDuration) {
		try {
			this.mediaPlayer = new MediaPlayer();
			this.mediaPlayer.setDataSource(in);
			this.mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			if (SongList.context != null) {
				SongList.context.finish();
			}
			Toast.makeText(this, R.string.media_error, Toast.LENGTH_SHORT).show();
		}
		this.maxDuration.setText(milliSecondsToTimer((long) this.mediaPlayer.getDuration()));
	}

	/**
	 * Sizes the timeline from the display width. Example 1080 px: step 10 px, height 100 px, and
	 * margins of 540 px, half the width, on both sides.
	 */
	private void CodeForTimelineViewInCentre() {
		Display display = getWindowManager().getDefaultDisplay();
		mWidth = display.getWidth();
		mHeight = display.getHeight();
		heightTobeSet = mWidth / 100;
		heightTobeSet *= 10;
		viewWidth = mWidth / 2;
		ScollValue100ms = mWidth / 100;
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) TimelineView.getLayoutParams();
		relativeParams.height = heightTobeSet;
		relativeParams.setMargins(viewWidth, 0, viewWidth, 0);
		TimelineView.setLayoutParams(relativeParams);
	}

	/**
	 * Adds one square tile per whole second, each loading the cover image, and sizes the overlay
	 * to tiles times heightTobeSet. Example 205 s on 1080 px: 205 tiles of 100 px and a 20500 px
	 * overlay, which is 2050 steps of 10 px.
	 */
	private void extractBitmps(MediaPlayer mediaPlayer) {
		noOfFrames = mediaPlayer.getDuration() / 1000;
		layoutParams = new LinearLayout.LayoutParams(heightTobeSet, heightTobeSet);
		for (int i = 0; i < noOfFrames; i++) {
			ImageView view = new ImageView(this);
			Glide.with(TimeLineMainActivity.context).load(imagePathDynamic).apply(new RequestOptions().placeholder(R.drawable.song_image_default)).into(view);
			layouts.add(view);
			TimelineView.addView(view, layoutParams);
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) FillColor.getLayoutParams();
		int myHeight = heightTobeSet;
		int myWidth = myHeight * noOfFrames;
		this.widthOfbitmap = myWidth;
		layoutParams.width = myWidth;
		layoutParams.height = myHeight;
		FillColor.setLayoutParams(layoutParams);
	}

	/**
	 * Formats as optional hours, then minutes and two-digit seconds, with hours and minutes
	 * unpadded: 65000 gives "1:05", 3725000 gives "1:2:05".
	 */
	public String milliSecondsToTimer(long milliseconds) {
		int hours = (int) (milliseconds / 3600000);
		long minutes = (milliseconds % 3600000) / 60000;
		long seconds = ((milliseconds % 3600000) % 60000) / 1000;
		String secondsString = "";
		if (hours > 0) {
			secondsString = hours + ":";
		}
		if (((int) seconds) < 10) {
			secondsString = secondsString + minutes + ":0" + seconds;
		} else {
			secondsString = secondsString + minutes + ":" + seconds;
		}
		return secondsString;
	}

	/**
	 * Reads title, artist, album, duration, path, album id and composer of each music entry in
	 * external storage into a MediaItem; the cursor is closed afterwards.
	 */
	public ArrayList<MediaItem> listOfSongs(Context context) {
		ContentResolver musicResolver = context.getContentResolver();
		Cursor musicCursor = musicResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				null,
				MediaStore.Audio.Media.IS_MUSIC + " != 0",
				null,
				null);
		ArrayList<MediaItem> songsList = new ArrayList<MediaItem>();
		while (musicCursor.moveToNext()) {
			MediaItem data = new MediaItem();
			String title = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
			String artist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			String album = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
			long duration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
			String path = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
			long albumId = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
			String composer = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Media.COMPOSER));
			data.setTitle(title);
			data.setAlbum(album);
			data.setArtist(artist);
			data.setDuration(duration);
			data.setPath(path);
			data.setAlbumId(albumId);
			data.setComposer(composer);
			songsList.add(data);
		}
		musicCursor.close();
		return songsList;
	}

	/**
	 * Deletes the file, removes its media store row by exact path and rescans it; all exceptions
	 * are swallowed.
	 */
	public void deleteAudioFile(String path) {
		try {
			File fdelete = new File(path);
			fdelete.delete();
			ContentResolver resolver = getContentResolver();
			resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[] { path });
			scan(path);
		} catch (Exception e) {
		}
	}

	private void scan(final String path) {
		try {
			MediaScannerConnection.scanFile(this, new String[] { path.trim() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * Pauses playback first so the song stops while the leave dialog shows.
	 */
	@Override
	public void onBackPressed() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				playPause();
			}
		}
		showLeaveMessage();
	}

	/**
	 * Yes releases the effect player, empties the temp recording folder and removes its media
	 * entries, then finishes, also opening the song list unless AudioType is 4. No just dismisses.
	 */
	public void showLeaveMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(LayoutInflater.from(TimeLineMainActivity.context).inflate(R.layout.back_message, null));
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				effectMediaPlayerOut();
				File file = new File(Environment.getExternalStorageDirectory().getPath(), "AUDIO_RECORDER_TEEMP_FOLDER");
				if (file.isDirectory()) {
					String[] files = file.list();
					if (files.length > 0) {
						for (String fileName : files) {
							new File(file, fileName).delete();
						}
						getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data like ? AND is_music != ?", new String[] { "%AUDIO_RECORDER_TEEMP_FOLDER%", "0" });
					}
				}
				if (getIntent().getIntExtra("AudioType", -1) == 4) {
					finish();
				} else {
					startActivity(new Intent(TimeLineMainActivity.this, SongList.class));
					finish();
				}
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Releases the song player, cancels the timer, deletes the input file, stops mytask and the
	 * monitor executor, and clears the static handle only if it still refers to this instance.
	 */
	@Override
	public void onDestroy() {
		this.loopOutFlag = true;
		this.scrolliingFlag = false;
		if (this.mediaPlayer != null) {
			stopMedia();
			this.mediaPlayer.release();
		}
		stopTimeLine();
		deleteAudioFile(this.inputLocation);
		this.taskHandler.removeCallbacks(this.mytask);
		this.monitorExecutor.shutdownNow();
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	/**
	 * Stops the song in both branches, playing or not.
	 */
	private void stopMedia() {
		if (this.mediaPlayer != null) {
			if (!this.mediaPlayer.isPlaying()) {
				this.mediaPlayer.stop();
			} else if (this.mediaPlayer.isPlaying()) {
				this.mediaPlayer.stop();
			}
		}
	}

	public void toggleDraw() {
		this.draw = !this.draw;
	}

	public boolean isDrawing() {
		return this.draw;
	}

	/**
	 * Acts only while buttonPressFlag is set. The first press opens a range; the same button again
	 * closes it; a different button closes the current range with its effect and opens a new one
	 * in the new color.
	 */
	@Override
	public void onClick(View v) {
		if (buttonPressFlag) {
			int tag = ((Integer) v.getTag()).intValue();
			this.colorButton = ((Integer) v.getTag()).intValue();
			if (firstTimeFlag) {
				if (!mediaPlayer.isPlaying()) {
					playPause();
				}
				startColor();
				firstTimeFlag = false;
				effectOnOffFlag = true;
			} else if (effectOnOffFlag) {
				if (!mediaPlayer.isPlaying()) {
					playPause();
				}
				if (previousTag == tag) {
					stopColor();
					// points is the object stopColor just stored, so this sets the saved range's
					// effect.
					points.setEffectNo(tag);
					firstTimeFlag = true;
					effectOnOffFlag = false;
				} else {
					stopColor();
					points.setEffectNo(previousTag);
					startColor();
					effectOnOffFlag = true;
				}
			}
			previousTag = tag;
			// Plays the pressed effect on loop while a range is open, or releases the effect
			// player otherwise. Trace: tag 2 opens a range in colors[2] and loops whistling; tag 5
			// closes it with effect 2, opens one in colors[5] and loops crowd; tag 5 again closes
			// that range and releases the player.
			switch (tag) {
			case 0:
				this.buttonClicked = true;
				if (draw) {
					if (this.effectMediaPlayer != null) {
						effectMediaPlayerOut();
					}
					effectMediaPlayerInit(R.raw.fashion_road, false);
					return;
				}
				effectMediaPlayerOut();
				return;
			case 1:
				this.buttonClicked = true;
				if (draw) {
					effectMediaPlayerOut();
					effectMediaPlayerInit(R.raw.bell_melody, false);
					return;
				}
				effectMediaPlayerOut();
				return;
			case 2:
				this.buttonClicked = true;
				if (draw) {
					effectMediaPlayerOut();
					effectMediaPlayerInit(R.raw.whistling_and_clapping, false);
					return;
				}
				effectMediaPlayerOut();
				return;
			case 3:
				this.buttonClicked = true;
				if (draw) {
					effectMediaPlayerOut();
					effectMediaPlayerInit(R.raw.sci_fi, false);
					return;
				}
				effectMediaPlayerOut();
				return;
			case 4:
				this.buttonClicked = true;
				if (draw) {
					effectMediaPlayerOut();
					effectMediaPlayerInit(R.raw.glass_breaking_sound, false);
					return;
				}
				effectMediaPlayerOut();
				return;
			case 5:
				this.buttonClicked = true;
				if (draw) {
					effectMediaPlayerOut();
					effectMediaPlayerInit(R.raw.crowd, false);
					return;
				}
				effectMediaPlayerOut();
				return;
			case 6:
				if (draw) {
					effectMediaPlayerOut();
					effectMediaPlayerInit(R.raw.cartoon, false);
					return;
				}
				effectMediaPlayerOut();
				return;
			case 7:
				this.buttonClicked = true;
				if (draw) {
					effectMediaPlayerOut();
					effectMediaPlayerInit(R.raw.indian_melody, false);
					return;
				}
				effectMediaPlayerOut();
				return;
			case 8:
				this.buttonClicked = true;
				if (draw) {
					effectMediaPlayerOut();
					effectMediaPlayerInit(R.raw.heroes_return_loop, false);
					return;
				}
				effectMediaPlayerOut();
				return;
			case 9:
				this.buttonClicked = true;
				if (draw) {
					effectMediaPlayerOut();
					effectMediaPlayerInit(R.raw.funny_baby, false);
					return;
				}
				effectMediaPlayerOut();
				return;
			case 10:
				this.buttonClicked = true;
				if (draw) {
					effectMediaPlayerOut();
					effectMediaPlayerInit(R.raw.festive, false);
					return;
				}
				effectMediaPlayerOut();
				return;
			case 11:
				this.buttonClicked = true;
				if (draw) {
					effectMediaPlayerOut();
					effectMediaPlayerInit(R.raw.hip_hop, false);
					return;
				}
				effectMediaPlayerOut();
				return;
			default:
				this.buttonClicked = true;
				if (draw) {
					effectMediaPlayerOut();
					effectMediaPlayerInit(R.raw.glass_breaking_sound, false);
				} else {
					effectMediaPlayerOut();
				}
			}
		}
	}

	/**
	 * Closes the open range at the current song time and column, inserts it at colorIndex, then
	 * clears the overlay and repaints every saved range in its own color.
	 */
	public void stopColor() {
		if (draw) {
			toggleDraw();
			points.setEndpoint(mediaPlayer.getCurrentPosition());
			points.setEndpointTimeline(DrawLineCount);
			start_end_pointList.add(colorIndex++, points);
			tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			for (int k = 0; k < start_end_pointList.size(); k++) {
				Points recentEndPoints = start_end_pointList.get(k);
				myPaint.setColor(colors.get(recentEndPoints.getColor()));
				long length = recentEndPoints.getEndpointTimeline() - recentEndPoints.getStartPointTimeline();
				for (int k2 = 0; k2 < length; k2++) {
					tempCanvas.drawLine((float) (((long) k2) + recentEndPoints.getStartPointTimeline()),
							0.0f, (float) (((long) k2) + recentEndPoints.getStartPointTimeline()),
							(float) heightTobeSet, myPaint);
				}
			}
		}
	}

	/**
	 * Opens a range at the scrubber unless the current song time already lies inside a saved
	 * range. The earliest saved range starting after the current column becomes the stop limit.
	 * Example: ranges at columns 40 to 60 and 120 to 150; opening at 80 sets the limit to 120,
	 * opening at 50 opens nothing.
	 */
	private void startColor() {
		this.startColorOnScroll = this.DrawLineCount;
		this.mediaPlayerCurrentPosition = (long) this.mediaPlayer.getCurrentPosition();
		this.listToFindAlreadyDrawnNearestArea.clear();
		this.listToFindAlreadyDrawnNearestAreaAccToPosOfScroll.clear();
		for (int i = 0; i < this.start_end_pointList.size(); i++) {
			this.checkColorExistOnPoints = this.start_end_pointList.get(i);
			this.startPointExist = this.start_end_pointList.get(i).getStartpoint();
			int startPointExistTimeline = this.checkColorExistOnPoints.getStartPointTimeline();
			if (startPointExistTimeline > this.DrawLineCount) {
				this.listToFindAlreadyDrawnNearestArea.add(Long.valueOf(this.startPointExist));
				this.listToFindAlreadyDrawnNearestAreaAccToPosOfScroll.add(Integer.valueOf(startPointExistTimeline));
			}
			this.endPointExist = this.start_end_pointList.get(i).getEndpoint();
			this.endPointExistTimeline = this.start_end_pointList.get(i).getEndpointTimeline();
			long currentPosition = (long) this.mediaPlayer.getCurrentPosition();
			if (currentPosition >= this.startPointExist && currentPosition < this.endPointExist) {
				this.checkDrawStart++;
			}
		}
		if (this.checkDrawStart == 0) {
			// Drawing stops at the nearest effect range that starts after the current position
			if (this.listToFindAlreadyDrawnNearestArea.size() > 0) {
				Collections.sort(this.listToFindAlreadyDrawnNearestArea);
				Collections.sort(this.listToFindAlreadyDrawnNearestAreaAccToPosOfScroll);
				this.stopDrawPoint = this.listToFindAlreadyDrawnNearestArea.get(0);
				this.stopDrawPointOnScroll = this.listToFindAlreadyDrawnNearestAreaAccToPosOfScroll.get(0);
			}
			this.colorName = this.colors.get(this.colorButton);
			this.myPaint.setColor(this.colorName);
			if (!isDrawing()) {
				toggleDraw();
				this.points = new Points();
				this.points.setStartpoint(this.mediaPlayer.getCurrentPosition());
				this.points.setStartPointTimeline(this.DrawLineCount);
				this.points.setColor(this.colorButton);
				return;
			}
			return;
		}
		// Inside a range no new range opens and the counter is reset for the next call.
		this.checkDrawStart = 0;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Rebuilds the focus listener on each resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		this.mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				switch (focusChange) {
				// After a transient loss, the regain toggles playback only if other music was
				// active at the time of the loss.
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					if (audioManager.isMusicActive()) {
						call_event_stop_music = true;
						return;
					} else {
						call_event_stop_music = false;
						return;
					}
				case AudioManager.AUDIOFOCUS_GAIN:
					if (call_event_stop_music) {
						playPause();
						return;
					}
					return;
				default:
					return;
				}
			}
		};
	}

	/**
	 * Pauses when leaving the screen while playing.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
			playPause();
		}
	}

	/**
	 * OK opens the output screen, deletes the input file and finishes; No dismisses. A failure to
	 * show the dialog produces a toast.
	 */
	public void showOutputDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.go_to_output).setPositiveButton(R.string.ok_button_text,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(TimeLineMainActivity.this, OutputActivity.class));
						deleteAudioFile(inputLocation);
						finish();
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		try {
			builder.show();
		} catch (Exception e) {
			Toast.makeText(TimeLineMainActivity.context, "Some error cant delete file", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Closes any open range with the last pressed effect and releases its player, pauses the song,
	 * stops the timer, then starts the render through sendMyValues; an IOException from closing
	 * the effect descriptors is printed.
	 */
	public void done_method() {
		try {
			if (this.effectOnOffFlag) {
				this.effectOnOffFlag = false;
				this.firstTimeFlag = true;
				stopColor();
				effectMediaPlayerOut();
				this.points.setEffectNo(this.previousTag);
			}
			if (this.mediaPlayer.isPlaying()) {
				playPause();
				this.PlayPause.setImageDrawable(getResources().getDrawable(R.drawable.play_dynamic));
			}
			stopTimeLine();
			sendMyValues();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
