/*
 * Converts a WAV file to MP3 through native methods while a horizontal progress dialog shows
 * progress, scaled to the WAV file's byte length. createMp3FromWave runs convertmp3 on a worker
 * thread, which stores its result in completeFlag. A Handler on the calling thread checks
 * completeFlag every 100 ms. When it reads 0, the handler dismisses the dialog and may open the
 * calling screen's output dialog. Cancel asks the native side to stop and deletes the partial MP3.
 * Every dismissal deletes the input WAV and its MediaStore row. setConvertProgress is the way
 * progress values reach the dialog.
 */
package com.dorsalia.voiceeffects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorsalia.timelinedemo.TimeLineMainActivity;

import java.io.File;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

public class Mp3lame {
	Context context;
	public ProgressDialog pd;
	/**
	 * Stays -1 until the worker thread stores convertmp3's return value; the polling Runnable
	 * reads it on the Handler's thread.
	 */
	int completeFlag = -1;
	public boolean disbaleCancelFlag =false;

	boolean stopOutPutCreate = false;

	public Mp3lame(AppCompatActivity context) {
		this.context = context;
		pd = new ProgressDialog(context);
	}

	public void createMp3FromWave(final String inputWavFile, final String mp3filepath, final Activity activity, final boolean showOutput, final int bitrateset) {
		File file = new File(inputWavFile);
		long file_size = file.length();
		// setMax takes an int, so the long length is narrowed; the dialog's scale is bytes of the
		// WAV file, and lengths past Integer.MAX_VALUE do not fit.
		int max_size = (int) file_size;

		try {
			// Blocks the calling thread for two seconds before the dialog is built or shown.
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		SpannableString ms = new SpannableString(activity.getString(R.string.conversion));

		if (activity.getResources().getBoolean(R.bool.isTablet))
			ms.setSpan(new RelativeSizeSpan(1.5f), 0, ms.length(), 0);
		else
			ms.setSpan(new RelativeSizeSpan(1.0f), 0, ms.length(), 0);
		ms.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ms.length(), 0);
		pd.setMessage(ms);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMax(max_size);
		pd.setCancelable(false);
		// A null format hides the "current/max" text, so raw byte counts never appear under the
		// bar.
		pd.setProgressNumberFormat(null);

		final DialogInterface.OnClickListener cancel =
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {


					// While disbaleCancelFlag is set, the Cancel listener does none of the stop or
					// delete work, and the dialog stays.
					if(disbaleCancelFlag)
					{}
					else {
						// Order matters: the native stop comes first, then the partial MP3 and its
						// MediaStore row are removed, and the closing dismiss also fires
						// onDismiss, which deletes the WAV.
						stopOutPutCreate = true;
						stopMp3Create(stopOutPutCreate);
						File file = new File(mp3filepath);
						file.delete();

						scanFile(mp3filepath);
						activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								MediaStore.MediaColumns.DATA + "=?", new String[]{mp3filepath});
						scanFile(inputWavFile);
						scanFile(mp3filepath);
						stopOutPutCreate = false;
						dialogInterface.dismiss();
					}

					}
				};
		pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", cancel);

		pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning false leaves keys to default handling; because the dialog is not
				// cancelable, Back does not close it.
				return false;
			}
		});

		// Runs on every dismissal, after success as well as after Cancel, so the input WAV is
		// removed either way.
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					File file = new File(inputWavFile);
					file.delete();

					activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							MediaStore.MediaColumns.DATA + "=?", new String[]{inputWavFile});
					scanFile(inputWavFile);
					scanFile(mp3filepath);
				} catch (Exception e) {
				}
			}
		});
		new Thread() {
			public void run() {
				completeFlag = convertmp3(inputWavFile, mp3filepath, bitrateset);
			}
		}.start();

		// The Handler binds to the calling thread's Looper, so this method must be called on a
		// thread that has one, normally the UI thread.
		final Handler handler = new Handler();
         	handler.post(new Runnable() {

			@Override
			public void run() {
				// Poll until the native conversion reports completion
				if(completeFlag == 0) {
					scanFile(mp3filepath);
					try {
						if (pd != null) {
							pd.dismiss();
						}
					} catch (Exception e) {
					}

					int flag = getOutputStoppedFlag();

					// The output dialog opens only when showOutput is false and the native stopped
					// flag reads 0.
					if (!showOutput) {
						// The caller is matched by identity against each screen's static context
						// field, so at most one of these dialogs opens.
						if (activity == VoiceChangerActivity.context && flag == 0) {
							VoiceChangerActivity.context.showOutputDilaog();
						}
						if (activity == CustomVoiceChangerEffect.context && flag == 0) {
							CustomVoiceChangerEffect.context.showOutputDialog();
						} else if (activity == TimeLineMainActivity.context && flag == 0) {
							TimeLineMainActivity.context.showOutputDialog();
						}
					}
				} else
					handler.postDelayed(this, 100);
			}

		});

		pd.show();
		// The button's own handler dismisses the dialog after every click; this one leaves that
		// to the Cancel listener.
		pd.getButton(ProgressDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel.onClick(pd, ProgressDialog.BUTTON_NEGATIVE);
			}
		});
	}

	/**
	 * Paths are trimmed before scanning; the completion callback does nothing and exceptions are
	 * swallowed.
	 */
	public void scanFile(String path) {

		try {
			MediaScannerConnection.scanFile(context, new String[]{path.trim()}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {

						}
					});
		} catch (Exception e) {
		}

	}

	public void getVersion() {
	}

	public void setConvertProgress(int conversionProgress) {

		pd.setProgress(conversionProgress);
	}


	public native String getLameVersion();

	public native int convertmp3(String inputfile, String mp3file, int bitrate);

	public native void stopMp3Create(boolean flag);

	public native int getOutputStoppedFlag();

	/**
	 * Returns the absolute path of the VoiceChanger folder under external storage and creates it
	 * first if it does not exist.
	 */
	private String getFilename() {
		String filepath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filepath, AUDIO_RECORDER_FOLDER);

		if (!file.exists()) {
			file.mkdirs();
		}

		return (file.getAbsolutePath());
	}

	private static final String AUDIO_RECORDER_FOLDER = "VoiceChanger";
}
