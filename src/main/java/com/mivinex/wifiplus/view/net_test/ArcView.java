package com.mivinex.wifiplus.view.net_test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dial of the speed gauge: a 270 degree scale arc with its speed marks (KB/s, the marks evenly
 * spaced), and over it a bright arc up to where the NeedleView points.
 */
public class ArcView extends View {
    /** Where the scale starts, clockwise from 3 o'clock, and how far it sweeps. */
    static final float START_ANGLE = 135f;
    static final float SWEEP_ANGLE = 270f;
    /** The speeds (KB/s) at the evenly spaced marks. */
    static final int[] MARKS = {0, 64, 128, 256, 512, 1024, 5120, 10240};
    private static final String[] MARK_LABELS = {"0", "64K", "128K", "256K", "512K", "1M", "5M", "10M"};

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float sweep;

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The angle past the scale's start (0..SWEEP_ANGLE) at which a speed stands. */
    static float angleOf(int speed) {
        if (speed <= 0) {
            return 0f;
        }
        float step = SWEEP_ANGLE / (MARKS.length - 1);
        for (int i = 1; i < MARKS.length; i++) {
            if (speed <= MARKS[i]) {
                return step * (i - 1 + (speed - MARKS[i - 1]) / (float) (MARKS[i] - MARKS[i - 1]));
            }
        }
        return SWEEP_ANGLE;
    }

    /** Lights the scale up to the given angle past its start. */
    void setSweep(float sweep) {
        this.sweep = sweep;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 20f;
        float radius = size / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(0x40FFFFFF);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        if (sweep > 0) {
            arcPaint.setColor(0xFF3CC8FF);
            canvas.drawArc(oval, START_ANGLE, sweep, false, arcPaint);
        }
        textPaint.setTextSize(size / 18f);
        float labelRadius = radius - stroke * 2.5f;
        for (int i = 0; i < MARKS.length; i++) {
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / (MARKS.length - 1));
            canvas.drawText(MARK_LABELS[i], cx + (float) (labelRadius * Math.cos(angle)),
                    cy + (float) (labelRadius * Math.sin(angle)) + textPaint.getTextSize() / 3f, textPaint);
        }
    }
}
