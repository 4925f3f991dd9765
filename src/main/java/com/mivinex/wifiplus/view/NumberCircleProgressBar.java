/*
 * Draws a progress ring in a square centred in the view and sized by its shorter side, with the
 * percentage as text in the middle. setProgress clamps the value to 0..100 and asks for a redraw.
 */
package com.mivinex.wifiplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress bar (0..100) that draws its ring and, in the middle, the number in percent.
 */
public class NumberCircleProgressBar extends View {
    private static final int MAX = 100;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public NumberCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamped so the sweep in onDraw stays within one turn; for example, 130 shows as 100%.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a twelfth of the side, and the oval is inset by half of it so the stroke's
        // outer edge meets the square; a 120 px side gives a 10 px stroke and an oval from 5 to
        // 115.
        float stroke = size / 12f;
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        // Centres the square in a non-square view: at 200x120 the side is 120 and the ring shifts
        // 40 px right.
        oval.offset((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0x55FFFFFF);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.WHITE);
        // -90 starts at 12 o'clock, and progress 25 sweeps 90 degrees clockwise.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, ringPaint);
        textPaint.setTextSize(size / 4f);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs sit centred on the middle.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", getWidth() / 2f, y, textPaint);
    }
}
