package com.android.pc.ioc.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.pc.util.Handler_Inject;

import java.lang.reflect.Method;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/*
 * Replacement for the com.android.pc.ioc injection framework, which no registry serves:
 * only the members that this app uses, doing their work by reflection.
 */
/**
 * Pull lists: a list pulled down at its top calls its screen's @InjectPullRefresh method with 2
 * (reload), pulled up or scrolled to its end with 1 (next page). The calls here act on the pull
 * list of the screen that is showing; where a screen holds several (fragments in a pager), on the
 * one whose owner is making the call.
 */
public class PullToRefreshManager {

    private static final PullToRefreshManager INSTANCE = new PullToRefreshManager();
    private final WeakHashMap<Context, PullList> lastOfScreen = new WeakHashMap<Context, PullList>();
    private PullList current;
    private final List<WeakReference<PullList>> lists = new ArrayList<WeakReference<PullList>>();

    public static PullToRefreshManager getInstance() {
        return INSTANCE;
    }

    /** Makes list a pull list whose refresh method is called on target. */
    public void register(ListView list, Object target, Method refresh, boolean pull, boolean down) {
        current = new PullList(list, target, refresh, pull, down);
        lastOfScreen.put(list.getContext(), current);
        lists.add(new WeakReference<PullList>(current));
    }

    /** The screen has come to the front. */
    public void showing(Activity activity) {
        PullList list = lastOfScreen.get(activity);
        if (list != null) {
            current = list;
        }
    }

    public void headerEnable() {
        PullList current = caller();
        if (current != null) {
            current.headerOn = true;
        }
    }

    public void footerEnable() {
        PullList current = caller();
        if (current != null) {
            current.footerOn = true;
        }
    }

    /** No next-page call until footerEnable. */
    public void footerUnable() {
        PullList current = caller();
        if (current != null) {
            current.footerOn = false;
        }
    }

    public void onHeaderRefreshComplete() {
        PullList current = caller();
        if (current != null) {
            current.headerLoading = false;
        }
    }

    public void onFooterRefreshComplete() {
        PullList current = caller();
        if (current != null) {
            current.footerLoading = false;
        }
    }

    /** The pull list whose owner (or an inner class of it) is on the call stack, else the current one. */
    private PullList caller() {
        if (current != null && calling(current)) {
            return current;
        }
        for (int i = lists.size() - 1; i >= 0; i--) {
            PullList list = lists.get(i).get();
            if (list != null && calling(list)) {
                return list;
            }
        }
        return current;
    }

    private static boolean calling(PullList list) {
        String owner = list.target.getClass().getName();
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            if (frame.getClassName().equals(owner) || frame.getClassName().startsWith(owner + "$")) {
                return true;
            }
        }
        return false;
    }

    private class PullList extends FrameLayout implements AbsListView.OnScrollListener {
        final ListView list;
        final Object target;
        final Method refresh;
        boolean headerOn, footerOn, headerLoading, footerLoading;
        private float downY = -1;

        PullList(ListView list, Object target, Method refresh, boolean pull, boolean down) {
            super(list.getContext());
            this.list = list;
            this.target = target;
            this.refresh = refresh;
            this.footerOn = pull;
            this.headerOn = down;
            ViewGroup parent = (ViewGroup) list.getParent();
            int index = parent.indexOfChild(list);
            ViewGroup.LayoutParams params = list.getLayoutParams();
            parent.removeViewAt(index);
            addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            parent.addView(this, index, params);
            list.setOnScrollListener(this);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - downY;
                if (downY >= 0 && dy > slop && !list.canScrollVertically(-1) && headerOn && !headerLoading) {
                    headerLoading = true;
                    fire(2);
                } else if (downY >= 0 && -dy > slop && !list.canScrollVertically(1)) {
                    onEnd();
                }
                downY = -1;
                break;
            }
            return super.dispatchTouchEvent(event);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int first, int visible, int total) {
            if (total > 0 && first + visible >= total) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        onEnd();
                    }
                });
            }
        }

        private void onEnd() {
            if (footerOn && !footerLoading) {
                footerLoading = true;
                fire(1);
            }
        }

        private void fire(int type) {
            current = this;
            lastOfScreen.put(list.getContext(), this);
            if (refresh != null) {
                Handler_Inject.invoke(target, refresh, type);
            }
        }
    }
}
