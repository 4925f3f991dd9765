/*
 * Draws the gauge needle and keeps the ArcView and an optional TextView in step with it. Every
 * shown value passes through show, which turns the speed into an angle with ArcView.angleOf, hands
 * that sweep to the ArcView and writes the number. setSpeed either shows a speed at once or runs a
 * ValueAnimator from the speed now shown to the new one. setEndAnimation flags the test as over,
 * and end reports targetSpeed to the listener once no move is running. Any of the ArcView,
 * TextView or listener left unset is skipped.
 */
package com.mivinex.wifiplus.view.net_test;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The needle of the speed gauge, drawn over its ArcView. setSpeed moves it to a speed (KB/s), at
 * once or animated, writing the speed it passes to its TextView and lighting the dial up to it.
 * setEndAnimation(true) marks the move under way as the last one: when the needle has settled,
 * the end listener gets that speed.
 */
public class NeedleView extends View {
    /**
     * Each animated move takes 300 ms, however far it goes.
     */
    private static final long MOVE_DURATION = 300;

    public interface EndSpeedTestListener {
        void onSpeedTestEnd(int maxSpeed);
    }

    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path needlePath = new Path();
    private ArcView arcView;
    private TextView textView;
    private EndSpeedTestListener endListener;
    private ValueAnimator animator;
    private boolean endAnimation;
    /**
     * A new animation starts from this value, so a move cut short continues from the point it
     * reached.
     */
    private int shownSpeed;
    /**
     * The last requested speed; end reports this value, not the one on screen.
     */
    private int targetSpeed;
    /**
     * Degrees past ArcView.START_ANGLE, shared by onDraw's rotation and the ArcView's lit arc.
     */
    private float sweep;

    public NeedleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setArcView(ArcView arcView) {
        this.arcView = arcView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setEndSpeedTestListener(EndSpeedTestListener listener) {
        this.endListener = listener;
    }

    public void setSpeed(int speed, boolean animate) {
        if (animator != null) {
            // Listeners come off before cancel, because cancel would otherwise run the old move's
            // onAnimationEnd and could report the end before the new move runs.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        targetSpeed = speed;
        if (!animate) {
            // Clearing the flag also makes a check still waiting in the post from setEndAnimation
            // do nothing.
            endAnimation = false;
            show(speed);
            return;
        }
        animator = ValueAnimator.ofInt(shownSpeed, speed);
        animator.setDuration(MOVE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                show((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared first, so setEndAnimation and its posted check see the needle as settled
                // from now on.
                animator = null;
                // Shows targetSpeed once more, so the final state matches the request.
                show(targetSpeed);
                if (endAnimation) {
                    end();
                }
            }
        });
        animator.start();
    }

    public void setEndAnimation(boolean endAnimation) {
        this.endAnimation = endAnimation;
        // With no move under way the needle has already settled.
        if (endAnimation && animator == null) {
            // Posted rather than called at once; the condition is checked again because a setSpeed
            // in between may have started a move or cleared the flag.
            post(new Runnable() {
                @Override
                public void run() {
                    if (NeedleView.this.endAnimation && animator == null) {
                        end();
                    }
                }
            });
        }
    }

    private void end() {
        // Cleared before the listener runs, so one setEndAnimation(true) reports at most once.
        endAnimation = false;
        if (endListener != null) {
            endListener.onSpeedTestEnd(targetSpeed);
        }
    }

    private void show(int speed) {
        shownSpeed = speed;
        // For example, speed 96 lies between the marks 64 and 128: the step is 270 / 7, about
        // 38.57, so the sweep is 38.57 × 1.5, about 57.9 degrees.
        sweep = ArcView.angleOf(speed);
        if (textView != null) {
            textView.setText(String.valueOf(speed));
        }
        if (arcView != null) {
            arcView.setSweep(sweep);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float length = size * 0.36f;
        float half = size / 40f;
        canvas.save();
        // The needle is built pointing right, toward 3 o'clock, and this clockwise rotation aims
        // it at the speed; at 0 it points 135 degrees round, to the lower left.
        canvas.rotate(ArcView.START_ANGLE + sweep, cx, cy);
        needlePath.reset();
        // The tip lies length from the centre, with a short tail of twice half behind the pivot
        // and half of width on each side.
        needlePath.moveTo(cx + length, cy);
        needlePath.lineTo(cx, cy - half);
        needlePath.lineTo(cx - half * 2, cy);
        needlePath.lineTo(cx, cy + half);
        needlePath.close();
        needlePaint.setColor(0xFFFF5050);
        canvas.drawPath(needlePath, needlePaint);
        canvas.restore();
        needlePaint.setColor(Color.WHITE);
        // The hub is drawn after restore, unrotated, over the needle's base.
        canvas.drawCircle(cx, cy, half * 1.5f, needlePaint);
    }
}
