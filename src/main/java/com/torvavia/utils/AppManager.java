/*
 * Tracks activities in one static stack that callers fill through addActivity, and finishes them
 * on demand: one, all, all but MainAc, or all followed by killing the app's process.
 */
package com.torvavia.utils;

import android.app.Activity;
import android.content.Context;

import com.torvavia.activity.MainAc;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 打开的Activity栈
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束并移出栈；已不在栈中时不做任何事
	 */
	public void finishActivity(Activity activity) {
		// Stack.remove returns false for an activity the stack does not hold, so such an activity
		// is left untouched.
		if (activity != null && activityStack.remove(activity)) {
			activity.finish();
		}
	}

	public void finishAllActivity() {
		// Iterates a copy because finishActivity removes entries from the stack; iterating the
		// stack itself would throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
	}

	/**
	 * 除首页外全部结束
	 */
	public void finishAllActivityExcludeMain() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!(activity instanceof MainAc)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 退出应用
	 */
	public void AppExit(Context context) {
		finishAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
