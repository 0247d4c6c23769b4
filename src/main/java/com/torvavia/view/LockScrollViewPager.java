/*
 * Both touch hooks return false, so the pager neither intercepts touches meant for its pages'
 * views nor handles drags itself.
 */
package com.torvavia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 禁止手指滑动翻页的ViewPager，只通过setCurrentItem（顶部标签）切换页面。
 */
public class LockScrollViewPager extends ViewPager {

	public LockScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
