/*
 * Encodes a WAV file at fileName into an AAC track in an MPEG-4 file at savePath on a background
 * thread, while a horizontal progress dialog stays on screen. createM4aFromWave sets up and shows
 * the dialog and installs its dismiss handling. It then starts a thread that feeds the file's
 * bytes into a MediaCodec encoder and passes the encoded buffers to a MediaMuxer. The dialog's
 * dismissal is the hand-off between the two threads: success dismisses it with the
 * delete-and-rescan listener in place, while a failure clears that listener first. Progress is the
 * share of the file's bytes read so far.
 */
package com.dorsalia.voiceeffects;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public class WavToM4a {


    /**
     * Created in the constructor and used by both the UI thread and the encoding thread, which
     * updates progress and dismisses it.
     */
    public ProgressDialog pd;

    Context context;
    String LOGTAG = "CONVERT AUDIO";

    /**
     * The Activity owns the dialog and is also the context later handed to the media scanner.
     */
    public WavToM4a(Activity context) {
        this.context = context;
        pd = new ProgressDialog(context);
    }


    public void createM4aFromWave(final String fileName, final String savePath) {

        pd.setMessage("conversion ....");


        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(100);
        // The dialog cannot be cancelled by the user, so it closes only through the dismiss calls
        // in the encoding thread.
        pd.setCancelable(false);
        pd.show();
        // Returning false leaves every key to the dialog's default handling.
        pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                return false;
            }
        });

        // On dismissal after a conversion the source WAV is deleted, and both paths are rescanned
        // so the media store drops the old file and picks up the new one.
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {


                File file = new File(fileName);
                file.delete();

                scanFile(fileName);
                scanFile(savePath);
            }
        });



        // @TargetApi(18) reflects MediaMuxer, which needs API level 18.
        new Thread() {
            @Override
            @TargetApi(18)
            public void run() {

                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // MediaCodec is the magic class for encoding
                MediaCodec codec = null;
                try {
                    File wavFile = new File(fileName);

                    FileInputStream inputStream = new FileInputStream(wavFile);
                    File m4aFile = new File(savePath);
                    // An earlier output at the same path is removed before the muxer creates a new
                    // one.
                    if (m4aFile.exists()) {


                        m4aFile.delete();
                    }


                    final String MIME_TYPE = "audio/mp4a-latm";
                    // The engine renders its WAVs at 44100 Hz.
                    final int SAMPLE_RATE = 44100;

                    // Set up the output file and the media muxer
                    int outputFormat = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;
                    MediaMuxer mux = new MediaMuxer(m4aFile.getAbsolutePath(), outputFormat);


                    // The output audio track
                    MediaFormat outputAudioFormat = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 2);
                    // The format declares 2 channels at SAMPLE_RATE, which matches the
                    // four-bytes-per-frame timing below; the encoder uses AAC-LC at
                    // COMPRESSED_AUDIO_FILE_BIT_RATE.
                    outputAudioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    outputAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, COMPRESSED_AUDIO_FILE_BIT_RATE);
                    outputAudioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
                    codec = MediaCodec.createEncoderByType(MIME_TYPE);
                    codec.configure(outputAudioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);


                    // Start everything running!
                    codec.start();



                    // These are the older array-based buffer accessors; the output array is
                    // fetched again when the codec reports INFO_OUTPUT_BUFFERS_CHANGED.
                    ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
                    ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

                    MediaCodec.BufferInfo outBuffInfo = new MediaCodec.BufferInfo();
                    // This stays 0 until addTrack returns the real index in the format-change
                    // branch.
                    int audioTrackIdx = 0;
                    // The 44100-byte array must stay at least as large as the codec's input buffer
                    // limit, because read() throws when the requested length exceeds the array.
                    byte[] tempBuffer = new byte[SAMPLE_RATE];
                    percentComplete = 0;
                    double presentationTimeUs = 0;
                    int inputBufIndex = 0;
                    boolean hasMoreData = true;
                    int totalBytesRead = 0;
                    // Runs until the encoder hands back the end-of-stream buffer.
                    while ((outBuffInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                        if (hasMoreData) {
                            // Waits up to 5000 µs. A negative index means no input buffer is free
                            // yet, so the loop goes on to drain output, which frees input buffers
                            // for the next pass.
                            inputBufIndex = codec.dequeueInputBuffer(5000);
                            if (inputBufIndex >= 0) {
                                ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
                                dstBuf.clear();
                                int bytesRead = inputStream.read(tempBuffer, 0, dstBuf.limit());
                                Log.e("bytesRead", "Readed " + bytesRead);
                                // End of input is sent as an empty buffer flagged END_OF_STREAM at
                                // the last timestamp. After that, no more input is queued and the
                                // loop only drains output until the encoder passes the flag back.
                                // An empty file reaches this branch on its first read, so the
                                // division by the file length below never sees zero.
                                if (bytesRead == -1) { // -1 implies EOS
                                    codec.queueInputBuffer(inputBufIndex, 0, 0, (long) presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    hasMoreData = false;
                                    inputStream.close();
                                } else {
                                    totalBytesRead += bytesRead;
                                    // The 100L keeps the multiplication in long arithmetic; for
                                    // example, 88200 of 176400 bytes gives 50.
                                    percentComplete = (int) (100L * totalBytesRead / wavFile.length());
                                    pd.setProgress(percentComplete);
                                    dstBuf.put(tempBuffer, 0, bytesRead);
                                    codec.queueInputBuffer(inputBufIndex, 0, bytesRead, (long) presentationTimeUs, 0);
                                    // This counts four bytes per stereo frame at SAMPLE_RATE;
                                    // for example, 176400 bytes gives 1000000 * 44100 / 44100 =
                                    // 1000000 µs.
                                    presentationTimeUs = 1000000l * (totalBytesRead / 4) / SAMPLE_RATE;


                                }
                            }
                        }
                        // The encoded buffers go to the muxer's track, added once the encoder
                        // reports its output format; codec config is already in that format.
                        int outputBufIndex = codec.dequeueOutputBuffer(outBuffInfo, 5000);
                        if (outputBufIndex >= 0) {
                            // Empty buffers, such as the final end-of-stream one, and codec-config
                            // buffers are not written as samples.
                            if (outBuffInfo.size != 0 && (outBuffInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                                mux.writeSampleData(audioTrackIdx, codecOutputBuffers[outputBufIndex], outBuffInfo);
                            }
                            // Every dequeued output buffer is returned to the encoder so it can be
                            // reused.
                            codec.releaseOutputBuffer(outputBufIndex, false);
                        } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            audioTrackIdx = mux.addTrack(codec.getOutputFormat());
                            mux.start();
                        } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            codecOutputBuffers = codec.getOutputBuffers();
                        }
                    }
                    // The muxer is finalized only after end of stream, and the dismiss that
                    // follows runs the listener that deletes the WAV.
                    mux.stop();
                    mux.release();
                    pd.dismiss();

                } catch (FileNotFoundException e) {
                    Log.e(LOGTAG, "File not found!", e);
                    // A failed conversion closes the dialog too, but keeps the source WAV.
                    pd.setOnDismissListener(null);
                    pd.dismiss();
                } catch (IOException e) {
                    Log.e(LOGTAG, "IO exception!", e);
                    pd.setOnDismissListener(null);
                    pd.dismiss();
                } finally {
                    // The encoder is released whether the conversion succeeded or failed.
                    if (codec != null) {
                        codec.release();
                    }
                }

            }

        }.start();
    }

    /**
     * Written by the encoding thread and reset to 0 at the start of each conversion.
     */
    int percentComplete;
    /**
     * Bits per second.
     */
    public static final int COMPRESSED_AUDIO_FILE_BIT_RATE = 64000; // 64kbps


    /**
     * Asks the media scanner to index the trimmed path; the completion callback does nothing and
     * any exception is swallowed.
     */
    public void scanFile(String path) {

        try {
            MediaScannerConnection.scanFile(context,
                    new String[]{path.trim()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        } catch (Exception e) {

        }
    }


}
