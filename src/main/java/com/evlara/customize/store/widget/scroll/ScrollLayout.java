/*
 * Lets a frame take a vertical drag away from its children. On each down it records the touch
 * point and clears the drag flag; on each move it asks the ScrollCallback whether to take over.
 * Once the callback agrees, the frame intercepts the rest of the gesture, so later moves, up and
 * cancel reach onTouchEvent. onTouchEvent reports them to the callback as distances from the down
 * point. With no callback set, the frame neither intercepts nor handles anything.
 */
package com.evlara.customize.store.widget.scroll;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that can take over a vertical drag from its children: it asks its ScrollCallback
 * whether to intercept a move, then reports the drag (distances from where the touch went down).
 */
public class ScrollLayout extends FrameLayout {
    private ScrollCallback callback;
    private float downX;
    private float downY;
    /**
     * True from the move that shouldIntercept accepted until the next up or cancel; onTouchEvent
     * ignores every event while it is false.
     */
    private boolean dragging;

    public interface ScrollCallback {
        void onDragStart(MotionEvent event);

        void onDragMove(MotionEvent event, float distanceX, float distanceY);

        void onDragEnd(MotionEvent event);

        boolean shouldIntercept(MotionEvent event, boolean dragging, float distanceX, float distanceY);
    }

    public ScrollLayout(Context context) {
        super(context);
    }

    public void setScrollInterceptionListener(ScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (callback == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // shouldIntercept is asked only while not dragging, so its dragging argument is
                // always false here; example: down at (100,200) and a move to (103,260) pass
                // distances 3 and 60.
                if (!dragging && callback.shouldIntercept(event, dragging, event.getX() - downX, event.getY() - downY)) {
                    dragging = true;
                    callback.onDragStart(event);
                }
                // Returning true steals the gesture from the child, which then gets a cancel while
                // this frame receives the following events.
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callback == null || !dragging) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                callback.onDragMove(event, event.getX() - downX, event.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before onDragEnd so the next gesture starts fresh even if the callback
                // throws.
                dragging = false;
                callback.onDragEnd(event);
                return true;
            default:
                return true;
        }
    }
}
