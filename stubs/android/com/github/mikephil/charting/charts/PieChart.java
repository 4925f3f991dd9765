/*
 * The pie is drawn here by hand on a plain View; unlike the library's chart, a tap highlights no
 * slice, a drag stops without a fling, and the data set's selection shift is kept but never drawn.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

/**
 * Stand-in for the MPAndroidChart library's pie chart (v2 API; not served here): a small view that
 * draws one slice a value, sized by its share of the total, in the data set's colours, with each
 * slice's label and value, an optional hole, the legend and the description. animateXY grows the
 * slices from nothing; with rotation enabled a drag turns the pie.
 */
public class PieChart extends View {
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Legend legend = new Legend();
    private PieData data;
    private String noDataText = "No chart data available.";
    private String description = "";
    private boolean holeEnabled = true;
    private boolean holeTransparent;
    private float holeRadiusPercent = 50f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private float phase = 1f;
    private float lastTouchAngle;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setHoleColorTransparent(boolean transparent) {
        holeTransparent = transparent;
        invalidate();
    }

    /** The hole's radius in percent of the pie's. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        holeEnabled = enabled;
        invalidate();
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setDescription(String text) {
        description = text;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /** Grows the slices from nothing over the longer of the two durations (ms). */
    public void animateXY(int durationX, int durationY) {
        // The library animates the X and Y phases on their own durations; here a single phase, run
        // over the longer one, scales every sweep together.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, getResources().getDisplayMetrics());
        float total = 0;
        int count = data == null ? 0 : data.getEntryCount();
        for (int i = 0; i < count; i++) {
            total += Math.max(0f, data.getValue(i));
        }
        if (total <= 0) {
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(textSize);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        boolean drawLegend = legend.isEnabled();
        float bottomSpace = drawLegend ? textSize * 1.5f : 0f;
        float radius = Math.min(getWidth(), getHeight() - bottomSpace) / 2f;
        float cx = getWidth() / 2f;
        float cy = (getHeight() - bottomSpace) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float hole = holeEnabled ? radius * holeRadiusPercent / 100f : 0f;

        // A transparent hole shows what is behind the chart: the slices are drawn as a ring.
        boolean ring = hole > 0 && holeTransparent;
        if (ring) {
            float width = radius - hole;
            slicePaint.setStyle(Paint.Style.STROKE);
            slicePaint.setStrokeWidth(width);
            oval.inset(width / 2f, width / 2f);
        }
        float angle = rotationAngle;
        for (int i = 0; i < count; i++) {
            float sweep = 360f * phase * Math.max(0f, data.getValue(i)) / total;
            float space = count > 1 ? Math.min(data.getSliceSpace(), sweep / 2f) : 0f;
            slicePaint.setColor(data.getColor(i));
            canvas.drawArc(oval, angle + space / 2f, sweep - space, !ring, slicePaint);
            angle += sweep;
        }
        slicePaint.setStyle(Paint.Style.FILL);
        if (hole > 0 && !ring) {
            slicePaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, hole, slicePaint);
        }

        textPaint.setColor(data.getValueTextColor());
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, data.getValueTextSize(), getResources().getDisplayMetrics()));
        float textRadius = hole > 0 ? (radius + hole) / 2f : radius * 0.6f;
        angle = rotationAngle;
        for (int i = 0; i < count; i++) {
            float sweep = 360f * phase * Math.max(0f, data.getValue(i)) / total;
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) (textRadius * Math.cos(middle));
            float y = cy + (float) (textRadius * Math.sin(middle));
            canvas.drawText(data.getLabel(i), x, y, textPaint);
            // Values are written with String.valueOf, with none of the library's value formatting
            // or percent mode.
            canvas.drawText(String.valueOf(data.getValue(i)), x, y + textPaint.getTextSize(), textPaint);
            angle += sweep;
        }

        textPaint.setTextSize(textSize);
        if (drawLegend) {
            float x = 0;
            Paint.Align align = textPaint.getTextAlign();
            textPaint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < count; i++) {
                slicePaint.setColor(data.getColor(i));
                canvas.drawRect(x, getHeight() - textSize, x + textSize * 0.8f, getHeight() - textSize * 0.2f, slicePaint);
                textPaint.setColor(Color.DKGRAY);
                canvas.drawText(data.getLabel(i), x + textSize, getHeight() - textSize * 0.2f, textPaint);
                x += textSize * 1.5f + textPaint.measureText(data.getLabel(i));
            }
            textPaint.setTextAlign(align);
        }
        if (description != null && description.length() > 0) {
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth(), getHeight() - textSize * 0.2f, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!rotationEnabled) {
            return super.onTouchEvent(event);
        }
        float touchAngle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only drag rotation happens here: the angle follows the finger and stops when it
            // lifts, with no deceleration.
            rotationAngle = (rotationAngle + touchAngle - lastTouchAngle + 360f) % 360f;
            invalidate();
        }
        lastTouchAngle = touchAngle;
        return true;
    }
}
