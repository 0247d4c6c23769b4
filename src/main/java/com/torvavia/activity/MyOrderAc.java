/*
 * Hosts the order list screen. It has two tab headers that switch between a temporary-order
 * fragment and a long-term-order fragment sharing one container, plus back and search controls and
 * a loading overlay. init sizes the header icons from the screen width and then selects the
 * temporary tab. Each tab click restyles both headers and shows that tab's fragment, creating it
 * on first use and hiding the other. Messages posted to the public handler show or hide the
 * overlay and toggle canClick, which blocks tab switching and search while loading. onDestroy
 * calls releaseVariate, which sets isWindowFinished so that later loading messages leave the views
 * alone.
 */
package com.torvavia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.StartUpAc;
import com.torvavia.fragment.LongListFragment;
import com.torvavia.fragment.MainFragment;
import com.torvavia.fragment.TempListFragment;
import com.torvavia.utils.Constants;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;

/** 
 *
 * 订单列表页面 
 *
 */
@InjectLayer(R.layout.ac_my_order)
public class MyOrderAc extends FragmentActivity {
	
	public static final int CATEGORY_ID_SEARCH = 0;// 查找订单
	public static final int CATEGORY_ID_TEMP = 1;// 临时单
	public static final int CATEGORY_ID_LONG = 2;// 长订单
	
	@InjectAll
	Views v;
	TempListFragment tempListFragment;
	LongListFragment longListFragment;
	FragmentManager fragmentManager;
	/**
	 * Replaced by a new transaction on every tab switch; it is never reused after commit.
	 */
	private FragmentTransaction mFragTransaction;// Fragment Tran
	private Context mContext;
	private Toast mToast;
	public static final int FLAG_SHOWLOADING = 0;
	public static final int FLAG_ENDLOADING = 1;
	/**
	 * True while this screen's own overlay animation is running. It is separate from
	 * MainFragment.isAnimationShow, which onKeyDown checks instead.
	 */
	private boolean isAnimationShow = false;
	private AnimationDrawable animationDrawable;
	/**
	 * Cleared by FLAG_SHOWLOADING and restored by FLAG_ENDLOADING. While false, taps on the tabs
	 * and on search do nothing, but back still works.
	 */
	private boolean canClick = true;
	/**
	 * Each instance has its own. init resets it to false, and releaseVariate sets it to true.
	 */
	public boolean isWindowFinished = false;// 该Activity是否已经被销毁
	
	/**
	 * 初始化事件
	 */
	@InjectInit
	private void init() {
		isWindowFinished = false;
		int width = 0;
		ViewGroup.LayoutParams params = v.tv_my_order_left.getLayoutParams();
		// Scales a 750-wide design to the device. With screenWidth 1080, width is (int)50.4 = 50
		// and height is (int)(50*30/35) = 42. The reach icon below becomes (int)51.84 = 51 square.
		width = (int) (MyApplication.screenWidth * 35.0 / 750.0);
		params.width = width;
		params.height = (int) (width * 30.0 / 35.0);
		params = v.tv_my_order_reach.getLayoutParams();
		width = (int) (MyApplication.screenWidth * 36.0 / 750.0);
		params.width = width;
		params.height = width;
		mContext = this;
		fragmentManager = getSupportFragmentManager();
		// Runs after fragmentManager is set, because tabTemp needs it. This guarantees
		// tempListFragment exists before any tabLong call, which hides it without a null check.
		clickTemp();// 默认临时单
	}

	/**
	 * 点击事件
	 */
	@InjectMethod({ @InjectListener(ids = { R.id.ll_my_order_left, R.id.tv_myorder_title_long, R.id.tv_myorder_title_temp, R.id.ll_my_order_reach }, listeners = OnClick.class) })
	private void click(View view) {
		switch (view.getId()) {
		case R.id.ll_my_order_left:// 返回
			// The flag is global and is cleared before leaving, so a later back press from an
			// ordinary launch just finishes.
			if (MyApplication.isFromPush) {
				MyApplication.isFromPush = false;
				Intent i = new Intent(MyApplication.context, StartUpAc.class);
				// The start page becomes the task's base instead of returning to whatever sat below
				// this page when it was opened from a push.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(i);
			} else {
				finish();
			}
			break;
		case R.id.tv_myorder_title_temp:// 点击切换
			// Tab and search taps are dropped, not queued, while a load is in progress.
			if (canClick) {
				clickTemp();
			}
			break;
		case R.id.tv_myorder_title_long:// 点击切换
			if (canClick) {
				clickLong();
			}
			break;
		case R.id.ll_my_order_reach:// 点击到达查询订单
			if (canClick) {
				SearchOrderAc.goToPage(mContext);
			}
			break;
		default:
			break;
		}
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics sessions are reported only when Constants.open is set; onPause mirrors this
		// check.
		if (Constants.open) MobclickAgent.onResume(mContext);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (Constants.open) MobclickAgent.onPause(mContext);
	}
	
	@Override
	protected void onDestroy() {
		// Marks the window finished before the framework teardown, so handler messages still in
		// the queue skip their view updates.
		releaseVariate();
		super.onDestroy();
	}

	/**
	 * 切换到临时单
	 */
	private void clickTemp() {
		v.tv_myorder_title_temp.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_my_order_title_left_press));
		v.tv_myorder_title_long.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_my_order_title_right));
		v.tv_myorder_title_temp.setTextColor(mContext.getResources().getColor(R.color.font_blue));
		v.tv_myorder_title_long.setTextColor(mContext.getResources().getColor(R.color.font_white));
		tabTemp();
	}

	/**
	 * 切换到长期单
	 */
	private void clickLong() {
		v.tv_myorder_title_temp.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_my_order_title_left));
		v.tv_myorder_title_long.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_my_order_title_right_press));
		v.tv_myorder_title_temp.setTextColor(mContext.getResources().getColor(R.color.font_white));
		v.tv_myorder_title_long.setTextColor(mContext.getResources().getColor(R.color.font_blue));
		tabLong();
	}
	
	/**
	 * Tab临时单
	 */
	private void tabTemp() {
		mFragTransaction = fragmentManager.beginTransaction();
		// The first visit adds the fragment without hiding anything; later visits only toggle
		// visibility, so each list keeps its state between switches.
		if (tempListFragment == null) {
			tempListFragment = TempListFragment.newInstance();
			mFragTransaction.add(R.id.rl_my_order, tempListFragment,"tempListFragment");
		} else {
			mFragTransaction.show(tempListFragment);
			// The long fragment may not exist yet if the user has never opened that tab.
			if (longListFragment != null) {
				mFragTransaction.hide(longListFragment);
			}
		}
		// Lets the switch commit even after the activity state was saved; such a change is not
		// part of the saved state.
		mFragTransaction.commitAllowingStateLoss();
	}

	/**
	 * Tab长期单
	 */
	private void tabLong() {
		mFragTransaction = fragmentManager.beginTransaction();
		if (longListFragment == null) {
			longListFragment = LongListFragment.newInstance("LongListFragment");
			mFragTransaction.add(R.id.rl_my_order, longListFragment,"longListFragment");
		} else {
			mFragTransaction.show(longListFragment);
			mFragTransaction.hide(tempListFragment);
		}
		mFragTransaction.commitAllowingStateLoss();
	}

	/**
	 * 释放引用
	 */
	public void releaseVariate() {
		// Set first so that the FLAG_SHOWLOADING and FLAG_ENDLOADING branches stop touching views
		// from this point on.
		isWindowFinished = true;
		// Empties the fragment container before the two fragments' lifecycle methods are invoked
		// directly.
		v.rl_my_order.removeAllViews();
		if(tempListFragment!=null){
			tempListFragment.onDetach();
			tempListFragment.onDestroy();
		}
		if(longListFragment!=null){
			longListFragment.onDestroy();
		}
	}

	/**
	 * 监听手机按键，处理事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (MainFragment.isAnimationShow) {
				// The end message is only queued here; handleMessage runs later and still checks
				// isWindowFinished.
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				finish();
			} else if (MyApplication.isFromPush) {
				MyApplication.isFromPush = false;
				Intent i = new Intent(MyApplication.context, StartUpAc.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(i);
			} else {
				return super.onKeyDown(keyCode, event);
			}
			break;
		}
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Runs on the thread that created the activity. FLAG_SHOWLOADING and FLAG_ENDLOADING are the
	 * only message codes it handles.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_SHOWLOADING:
				// Clicks are blocked even when the overlay is not shown because the window is
				// finished or already animating.
				canClick = false;
				if (isWindowFinished) {
					MyLogger.e("MyOrderAc.handler.FLAG_SHOWLOADING.isWindowFinished");
				} else if (isAnimationShow) {
					MyLogger.e("MyOrderAc.handler.FLAG_SHOWLOADING.isAnimationShow");
				} else {
					MyLogger.e("MyOrderAc.handler.FLAG_SHOWLOADING.showLoadingView");
					showLoadingView(mContext);
					// Drops any other queued show requests, so repeated posts start the animation
					// only once.
					handler.removeMessages(FLAG_SHOWLOADING);
				}
				break;
			case FLAG_ENDLOADING:
				// After release, even canClick stays false.
				if (!isWindowFinished) {
					canClick = true;
					// A show request that is still queued is cancelled, so it cannot reopen the
					// overlay after it has ended.
					handler.removeMessages(FLAG_SHOWLOADING);
					endLoadingView();
				}
				break;
			}
		}
	};

	public void showLoadingView(Context content) {
		// Loads and sizes the animation only when none is held. endLoadingView nulls it, so each
		// show after an end reloads it. With screenWidth 1080, the side is (int)(1080*80/720) =
		// 120.
		if (animationDrawable == null) {// 加载加载动画控件
			v.iv_my_order_loading.setImageResource(R.anim.anim_loading_new);
			animationDrawable = (AnimationDrawable) v.iv_my_order_loading.getDrawable();
			ViewGroup.LayoutParams layoutParams = v.iv_my_order_loading.getLayoutParams();
			int width = (int) (MyApplication.screenWidth * 80.0 / 720.0);
			layoutParams.width = width;
			layoutParams.height = width;
		}
		// The animation loops until endLoadingView stops it.
		animationDrawable.setOneShot(false);
		animationDrawable.start();

		isAnimationShow = true;
		v.rl_my_order_loading.setVisibility(View.VISIBLE);
		v.iv_my_order_loading.setVisibility(View.VISIBLE);

	}

	public void endLoadingView() {
		if (animationDrawable != null) {
			animationDrawable.stop();
			// Dropping the reference makes the next showLoadingView set the image resource again
			// and re-apply the size.
			animationDrawable = null;
		}
		v.rl_my_order_loading.setVisibility(View.GONE);
		v.iv_my_order_loading.setVisibility(View.GONE);
		isAnimationShow = false;
	}
	
	/** Toast提示 */
	public void toastMsg(String msg) {
		toastMsg(msg, Toast.LENGTH_SHORT);
	}

	/** 自定义Toast提示 */
	@SuppressLint("InflateParams")
	public void toastMsg(String msg, int showTime) {
		// Null or blank text, as judged by Tools.isNull, shows nothing.
		if (Tools.isNull(msg))
			return;
		// A single Toast instance is reused, and only its view is replaced. The duration is set
		// only when the toast is first created, so later calls keep the first showTime.
		if (mToast != null) {
			View toastRoot = getLayoutInflater().inflate(R.layout.toast_my, null);
			TextView message = (TextView) toastRoot.findViewById(R.id.tv_toast_my_content);
			message.setText(msg);
			mToast.setView(toastRoot);
		} else {
			View toastRoot = getLayoutInflater().inflate(R.layout.toast_my, null);
			TextView message = (TextView) toastRoot.findViewById(R.id.tv_toast_my_content);
			message.setText(msg);
			mToast = new Toast(this);
			mToast.setDuration(showTime);
			mToast.setView(toastRoot);
		}
		mToast.show();
	}
	
	/**
	 * 跳转订单列表页面
	 */
	public static void goToPage(Context context) {
		// A plain start with no extras and no flags, so the screen always opens on the temporary
		// tab.
		Intent intent = new Intent(context, MyOrderAc.class);
		context.startActivity(intent);
	}
	
	/**
	 * The field names match the view ids in ac_my_order, which the injection uses to find each
	 * widget.
	 */
	private class Views {
		RelativeLayout rl_my_order;
		TextView tv_my_order_left;
		TextView tv_my_order_reach;
		TextView tv_myorder_title_temp;
		TextView tv_myorder_title_long;
		RelativeLayout rl_my_order_loading;
		ImageView iv_my_order_loading;
	}
}
