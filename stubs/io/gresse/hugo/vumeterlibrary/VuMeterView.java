// Stand-in for the VuMeter library, which is not served here: a few bars that rise and fall to
// random heights while the meter runs and sink to a low rest height when it is paused.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VuMeterView extends View {
    private static final int BAR_COUNT = 3;
    private static final int FRAME_DELAY = 20;
    private static final float REST_HEIGHT = 0.1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /**
     * Bar heights as fractions of the view height, and the heights they move toward.
     */
    private final float[] heights = new float[BAR_COUNT];
    private final float[] targets = new float[BAR_COUNT];
    private boolean running = true;
    private boolean animate = true;
    /**
     * How far a bar moves per frame, in hundredths of the view height.
     */
    private int speed = 10;

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFE91E63);
    }

    /**
     * Stops the bars; they sink to the rest height.
     */
    public void pause() {
        running = false;
        invalidate();
    }

    /**
     * Starts the bars; with animate false each bar jumps to its new height instead of moving
     * there.
     */
    public void resume(boolean animate) {
        this.animate = animate;
        running = true;
        invalidate();
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / (BAR_COUNT * 2f - 1);
        boolean moving = false;
        for (int i = 0; i < BAR_COUNT; i++) {
            if (!running) {
                targets[i] = REST_HEIGHT;
            } else if (heights[i] == targets[i]) {
                targets[i] = REST_HEIGHT + random.nextFloat() * (1 - REST_HEIGHT);
            }
            float step = animate ? speed / 100f : 1;
            if (heights[i] < targets[i]) {
                heights[i] = Math.min(targets[i], heights[i] + step);
            } else {
                heights[i] = Math.max(targets[i], heights[i] - step);
            }
            moving |= heights[i] != targets[i];
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (1 - heights[i]), left + barWidth, getHeight(), paint);
        }
        // Keeps drawing while running, and when paused only until the bars have settled.
        if (running || moving) {
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
