/*
 * A ListView whose XML-inflation constructor turns over-scroll on even when its content fits
 * without scrolling.
 */
package com.torvavia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 侧边菜单的列表，越界拖动时带回弹。
 */
public class FlexiListView extends ListView {

	public FlexiListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}
}
