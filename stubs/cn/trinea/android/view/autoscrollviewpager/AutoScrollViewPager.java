package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/*
 * Replacement for the auto-scroll view pager library, which no registry serves: a ViewPager that
 * moves to the next page every interval between startAutoScroll and stopAutoScroll.
 */
public class AutoScrollViewPager extends ViewPager {

    private long interval = 1500;
    private boolean scrolling;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (scrolling && getAdapter() != null && getAdapter().getCount() > 1) {
                // Always forward and wrapping; the library also offers direction and cycle
                // settings.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            if (scrolling) {
                postDelayed(this, interval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        startAutoScroll((int) interval);
    }

    /** Starts moving on after delayTimeInMills, then every interval. */
    public void startAutoScroll(int delayTimeInMills) {
        removeCallbacks(next);
        scrolling = true;
        postDelayed(next, delayTimeInMills);
    }

    public void stopAutoScroll() {
        scrolling = false;
        removeCallbacks(next);
    }
}
