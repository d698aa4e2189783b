/*
 * Lists Effect items in a RecyclerView in which at most one row, the one at mExpandedPosition, is
 * expanded to show a pause button, a seek bar and elapsed and total times. Binding the expanded
 * row starts a Handler loop that polls VoiceChangerActivity for the playback position every
 * timeSliderInterval ms and mirrors it on the seek bar. Play/pause taps, long presses and seek-bar
 * releases are forwarded to EffectClickListener. Each change of expansion stops the loop and
 * rebinds every row through notifyDataSetChanged.
 */
package com.dorsalia.voiceeffects.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalia.voiceeffects.SuperpowerInstance;
import com.dorsalia.voiceeffects.VoiceChangerActivity;
import com.dorsalia.voiceeffects.pojoclass.Effect;

import java.util.ArrayList;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.DataHolder> {

    public EffectClickListener clickListener;
    public static String effectName;
    /**
     * -11 matches no adapter position, so no row starts out expanded.
     */
    public int mExpandedPosition = -11;
    /**
     * Holds the one active slider loop so that stopUpdateTimeSlider can remove it.
     */
    private Runnable timeSliderRunnable;
    int progress;
    private double totalAudioLengthMilliSecond;
    /**
     * A no-argument Handler uses the looper of the thread that builds the adapter, so the loop
     * touches views on that thread.
     */
    public final Handler timeSliderHandler = new Handler();
    public int timeSliderInterval = 100;
    public ArrayList<Effect> effectList;
    /**
     * Cleared while the user drags the seek bar, so the loop does not overwrite the drag.
     */
    boolean followPlayback = true;

    public void stopUpdateTimeSlider() {
        timeSliderHandler.removeCallbacks(timeSliderRunnable);
    }

    public EffectAdapter(EffectClickListener clickListener, ArrayList<Effect> effectsNames) {
        this.clickListener = clickListener;
        effectList = effectsNames;
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View convertView = inflater.inflate(R.layout.effect_layout, parent, false);
        return new DataHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final DataHolder dataHolder, final int k) {

        dataHolder.effectName.setText(effectList.get(k).getEffectName());
        dataHolder.effectName2.setText(effectList.get(k).getEffectName());
        dataHolder.effectImage.setImageResource(effectList.get(k).getDrawableAddress());
        final boolean expanded = k == mExpandedPosition;
        dataHolder.beforePlay.setVisibility(expanded ? View.INVISIBLE : View.VISIBLE);
        dataHolder.afterPlay.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
        if (expanded) {
            dataHolder.back.setBackgroundColor(Color.argb(255, 199, 199, 199));
            dataHolder.playPause.setImageResource(R.drawable.iv_pause);
            // The seek bar's range is the track length in milliseconds, so its progress values are
            // milliseconds too.
            totalAudioLengthMilliSecond = VoiceChangerActivity.getTotalAudioLengthMilliSecond();
            dataHolder.totalTime.setText(getDuration((long) totalAudioLengthMilliSecond));
            dataHolder.seekBar.setMax((int) totalAudioLengthMilliSecond);
            // Stopping first ensures that rebinding the expanded row replaces the old loop rather
            // than adding a second one.
            stopUpdateTimeSlider();
            timeSliderHandler.post(timeSliderRunnable = new Runnable() {
                @Override
                public void run() {
                    double position = 0;
                    // The position stays 0 while there is no player instance.
                    if (SuperpowerInstance.getAlreadyInstnace() != null) {
                        position = VoiceChangerActivity.getPositionMilliSecond();
                    }

                    if (followPlayback) {
                        dataHolder.seekBar.setProgress((int) position);
                    }
                    dataHolder.runningTime.setText(getDuration((long) position));
                    // The runnable reposts itself, so it keeps running until removeCallbacks
                    // removes it.
                    timeSliderHandler.postDelayed(this, timeSliderInterval);
                }
            });

        } else {
            dataHolder.back.setBackgroundColor(Color.WHITE);
            dataHolder.playPause.setImageResource(R.drawable.iv_play);
        }
        dataHolder.itemView.setActivated(expanded);

        dataHolder.playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the expanded state captured at bind time: tapping the expanded row
                // collapses it, and tapping any other row expands that row instead.
                mExpandedPosition = expanded ? -11 : dataHolder.getAdapterPosition();
                int k = dataHolder.getAdapterPosition();
                try {
                    // Exceptions from the list lookup or the listener are swallowed, so the redraw
                    // below still happens.
                    if (k < effectList.size()) {
                        clickListener.onPlayPauseListener(effectList.get(k).getId(), effectList.get(k).getEffectName(), dataHolder.getAdapterPosition());
                    }
                } catch (Exception e) {

                }

                // The expanded row's loop ends here; the rebind starts the newly expanded row's.
                stopUpdateTimeSlider();
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Formats milliseconds as "mm : ss", or as "h : mm : ss" once there is at least an hour. For
     * example, 3725000 gives sec 5, min 2 and hour 1, so "1 : 02 : 05", and 65000 gives "01 : 05".
     */
    public String getDuration(long milliseconds) {

        long sec = (milliseconds / 1000) % 60;
        long min = (milliseconds / (60 * 1000)) % 60;
        long hour = milliseconds / (60 * 60 * 1000);

        String s = (sec < 10) ? "0" + sec : "" + sec;
        String m = (min < 10) ? "0" + min : "" + min;
        String h = hour + "";
        String time = "";
        if (hour > 0) {
            time = h + " : " + m + " : " + s;
        } else {
            time = m + " : " + s;
        }

        return time;
    }

    @Override
    public int getItemCount() {
        return effectList.size();
    }

    /**
     * Collapses every row, since -1 matches no position, and ends the slider loop.
     */
    public void onPause() {
        mExpandedPosition = -1;
        stopUpdateTimeSlider();
        notifyDataSetChanged();
    }

    /**
     * Holds one row's views and is also the listener for that row's seek bar and long presses.
     */
    class DataHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekBarChangeListener, View.OnLongClickListener {
        TextView effectName;
        ImageView effectImage;
        ImageView playPause;
        SeekBar seekBar;
        TextView runningTime;
        TextView totalTime;
        TextView effectName2;
        ConstraintLayout afterPlay, beforePlay;
        CardView back;
        int progress;

        public DataHolder(View d) {
            super(d);
            effectName = d.findViewById(R.id.effectName);
            effectImage = d.findViewById(R.id.effectImage);
            playPause = d.findViewById(R.id.playPause);
            runningTime = d.findViewById(R.id.songRunningTime);
            totalTime = d.findViewById(R.id.totalTime);
            effectName2 = d.findViewById(R.id.effectName2);
            seekBar = d.findViewById(R.id.setTime);
            afterPlay = d.findViewById(R.id.afterPlay);
            beforePlay = d.findViewById(R.id.beforePlay);
            back = d.findViewById(R.id.cardView);
            seekBar.setOnSeekBarChangeListener(this);
            d.setOnLongClickListener(this);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Records every change, including those set by the slider loop, so a release reports
            // the last value shown.
            this.progress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            followPlayback = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Passes the released position in milliseconds to the listener, then lets the loop
            // follow playback again.
            followPlayback = false;
            clickListener.onSeekBarChange(progress);
            followPlayback = true;
        }

        @Override
        public boolean onLongClick(View v) {
            // Sends the row's position together with its effect's id and name; returning false
            // leaves the long press unconsumed.
            int k = getAdapterPosition();
            clickListener.longClickListener(k, effectList.get(k).getId(), effectList.get(k).getEffectName());
            return false;
        }
    }

    /**
     * Implemented by the screen that hosts the list, which receives the effect id, name and
     * position for each user action on a row.
     */
    public interface EffectClickListener {

        void onPlayPauseListener(int effectId, String effectName, int position);

        void longClickListener(int position, int effectId, String effectName);

        void onSeekBarChange(int position);

    }

}
