package com.dorsalia.timelinedemo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports, once the finger is lifted, each step of the fling
 * (updateSeek) and the moment the scroll comes to rest (onScrollStopped).
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollStoppedListener {
        void onScrollStopped();

        void updateSeek();
    }

    /**
     * Milliseconds between two reads of the scroll position.
     */
    private static final int NEW_CHECK = 100;
    private OnScrollStoppedListener onScrollStoppedListener;
    private int initialPosition;
    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            // Unchanged since the last read means the scroll has stopped; otherwise it is still
            // moving, so the listener follows it and the position is read again later.
            if (initialPosition == getScrollX()) {
                if (onScrollStoppedListener != null) {
                    onScrollStoppedListener.onScrollStopped();
                }
            } else {
                if (onScrollStoppedListener != null) {
                    onScrollStoppedListener.updateSeek();
                }
                initialPosition = getScrollX();
                postDelayed(scrollerTask, NEW_CHECK);
            }
        }
    };

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts polling the scroll position; a second call restarts the polling.
     */
    public void startScrollerTask() {
        removeCallbacks(scrollerTask);
        initialPosition = getScrollX();
        postDelayed(scrollerTask, NEW_CHECK);
    }

    public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
        onScrollStoppedListener = listener;
    }
}
