/*
 * Scroller whose scrolls always run for its own duration field, 1500 ms unless setDuration changes
 * it.
 */
package unnamed;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 以固定时长滑动的Scroller
 */
public class FixedDurationScroller extends Scroller {

    private int duration = 1500;

    public FixedDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration argument is ignored; only this.duration is used.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

}
