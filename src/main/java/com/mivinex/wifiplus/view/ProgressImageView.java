package com.mivinex.wifiplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image (the download button) with a progress overlay: the done part, from the left, is covered
 * by a light veil; at 0 and 100 the image shows plain.
 */
public class ProgressImageView extends ImageView {
    private static final int MAX = 100;
    private final Paint veilPaint = new Paint();
    private int progress;

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        veilPaint.setColor(0x66FFFFFF);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress > 0 && progress < MAX) {
            canvas.drawRect(0, 0, getWidth() * progress / (float) MAX, getHeight(), veilPaint);
        }
    }
}
