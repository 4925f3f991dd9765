package com.mivinex.wifiplus.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.TextView;

/**
 * A circular progress ring (0..100) clockwise from 12 o'clock over a faint track, in the width and
 * main colour set on it; the progress style gives the ring round (true, the default) or flat ends.
 */
public class CircleProgressView extends android.view.View {
    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int strokeWidth = 10;
    private int mainColor = Color.WHITE;
    private boolean roundEnds = true;
    private int progress;
    private ValueAnimator animator;

    public CircleProgressView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgressStyle(boolean roundEnds) {
        this.roundEnds = roundEnds;
        invalidate();
    }

    public void setStrokeWidth(int px) {
        strokeWidth = px;
        invalidate();
    }

    public void setCircleMainColor(int color) {
        mainColor = color;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Moves the ring from one progress to another, with the text view counting from the start
     * value up (or down) to textValue alongside.
     */
    public void animateProgress(final int from, final int to, final int textValue, final TextView textView) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.min(2000, 20L * Math.abs(to - from) + 300));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                progress = Math.round(from + (to - from) * f);
                if (textView != null) {
                    textView.setText(String.valueOf(Math.round(from + (textValue - from) * f)));
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = strokeWidth / 2f;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setColor(mainColor);
        paint.setAlpha(60);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setAlpha(255);
        paint.setStrokeCap(roundEnds ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        canvas.drawArc(oval, -90, 360f * Math.max(0, Math.min(MAX, progress)) / MAX, false, paint);
    }
}
