package com.mivinex.wifiplus.view;

import android.content.Context;
import android.view.View;

/**
 * A frame animation drawn as the view's background: while it is on screen it steps through its
 * frames (drawable ids; 0 is no background) at its interval, until release().
 */
public class ChangeBgView extends View {
    private final int[] frames;
    private final int interval;
    private int frameIndex;
    private boolean released;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            frameIndex = (frameIndex + 1) % frames.length;
            setBackgroundResource(frames[frameIndex]);
            postDelayed(this, interval);
        }
    };

    public ChangeBgView(Context context, int[] frames, int interval) {
        super(context);
        this.frames = frames;
        this.interval = interval;
        if (frames.length > 0) {
            setBackgroundResource(frames[0]);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!released && frames.length > 1) {
            removeCallbacks(nextFrame);
            postDelayed(nextFrame, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }

    /** Stops the frames for good. */
    public void release() {
        released = true;
        removeCallbacks(nextFrame);
    }
}
