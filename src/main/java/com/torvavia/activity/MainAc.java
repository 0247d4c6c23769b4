/*
 * Hosts the main screen: a sliding pane with a menu fragment and a main fragment. It also offers
 * helpers that other screens call: a double-press back-to-exit guard, a short-lived click lock for
 * views, a single reused custom Toast, and one- or two-button dialogs whose buttons call
 * overridable hooks. The handler, the dialog helpers and onDestroy share isWindowFinished, so
 * delayed work skips views once the window is gone. The lifecycle keeps MyApplication.getMainAc
 * and the AppManager registration in step with this activity's life.
 */
package com.torvavia.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.umeng.analytics.MobclickAgent;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.fragment.MainFragment;
import com.torvavia.fragment.MenuFragment;
import com.torvavia.utils.AppManager;
import com.torvavia.utils.Constants;
import com.torvavia.utils.Tools;

@InjectLayer(R.layout.ac_main)
public class MainAc extends FragmentActivity {
	public Context mContext;
	public Resources mResources;
	public LayoutInflater mInflater;
	private SlidingPaneLayout mSlidingPaneLayout;
	MenuFragment leftFragment;
	MainFragment mainFragment;

	/**
	 * Each instance has its own. onDestroy sets it to true, and the handler and dialog helpers
	 * check it so they do not touch views after the window is gone.
	 */
	public boolean isWindowFinished = false;
	/**
	 * Set to true by init through setCatchKeycodeBack; when false, back goes to the default
	 * activity behaviour.
	 */
	private boolean needCatchKeycodeBack = false;
	/**
	 * Counts back presses in the current confirmation window; the 3 second timer in onKeyDown
	 * resets it to 0.
	 */
	private int clickKeycodeBackNum = 0;
	public static Toast mToast;

	@InjectInit
	@SuppressLint("InflateParams")
	private void init() {
		// Registers with AppManager and sets MyApplication.getMainAc; onDestroy undoes both.
		AppManager.getAppManager().addActivity(this);
		MyApplication.getMainAc = true;
		mContext = this;
		mResources = mContext.getResources();
		mInflater = LayoutInflater.from(mContext);
		mSlidingPaneLayout = (SlidingPaneLayout) findViewById(R.id.slidingMenu);
		// Only the main fragment is looked up, because onKeyDown reads its animation flag and
		// handler.
		mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		isWindowFinished = false;
		setCatchKeycodeBack(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Constants.open) {
			// Analytics reporting runs only when Constants.open is set; onPause mirrors this
			// check.
			MobclickAgent.onResume(mContext);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (Constants.open) {
			MobclickAgent.onPause(mContext);
		}
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(this);
		MyApplication.getMainAc = false;
		// Set before super.onDestroy, so any message or dialog request still queued sees the
		// window as finished.
		isWindowFinished = true;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While MainFragment shows its animation, back is sent to that fragment's handler as
			// FLAG_ENDLOADING and consumed (flag stays true), so the app does not exit.
			if (mainFragment != null && MainFragment.isAnimationShow
					&& mainFragment.handler != null) {
				mainFragment.handler.sendEmptyMessage(MainFragment.FLAG_ENDLOADING);
			} else if (needCatchKeycodeBack) {
				// The second press within 3 seconds exits through AppManager. For example, a press
				// at 0 s shows the toast and a press at 2 s exits, but a press at 4 s only shows
				// the toast again.
				if (clickKeycodeBackNum >= 1) {
					AppManager.getAppManager().AppExit(mContext);
					flag = false;
				} else {
					clickKeycodeBackNum++;// 第一次点击, 需要进见二次确认才可以退出
					toastMsg("再次点击将退出应用~");
					// Resets the counter after 3 seconds, so two presses far apart never exit.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							clickKeycodeBackNum = 0;
						}
					}, 3000);
				}
			} else {
				// With the guard off, back falls through to the framework, which by default
				// finishes the activity.
				flag = super.onKeyDown(keyCode, event);
			}
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}

		return flag;
	}

	public void showLeft() {
		mSlidingPaneLayout.openPane();
	}

	public static void goToPage(Context context) {
		Intent intent = new Intent(context, MainAc.class);
		context.startActivity(intent);
	}

	/**
	 * 返回时，是否拦截keycode_back事件并执行二次确认退出程序, 默认true
	 * 
	 * @param needCatch
	 */
	public void setCatchKeycodeBack(boolean needCatch) {
		this.needCatchKeycodeBack = needCatch;
	}

	@InjectView
	ImageView iv_ba_loading;
	@InjectView
	RelativeLayout rl_ba_loading;

	/**
	 * Message code that the handler checks to release a view locked by setViewNotClickable.
	 */
	public static final int FLAG_BTN_GRAY = 1;

	/**
	 * Delay in milliseconds before a locked view is released.
	 */
	public static final int FLAG_UNABLE_TIME = 500;

	public static final int FLAG_UNABLE_VIEW = 2;

	private View mView;

	public void setLoadingAnimGray() {
		// Gives the loading overlay the bg_all colour as its background.
		rl_ba_loading.setBackgroundColor(mResources.getColor(R.color.bg_all));
	}

	/**
	 * Locks one view for FLAG_UNABLE_TIME. Buttons and ListViews are disabled; other views only
	 * lose clickability. Any view still locked from an earlier call is released at once, so at
	 * most one view is locked. For example, if A is locked at 0 ms and B at 200 ms, A is freed at
	 * 200 ms and B at 500 ms. The handler then removes the message queued for 700 ms.
	 */
	public void setViewNotClickable(View view) {
		if (mView != null) {
			if (mView instanceof Button || mView instanceof ListView) {
				mView.setEnabled(true);
			} else {
				mView.setClickable(true);
			}
		}
		mView = view;
		if (mView instanceof Button || mView instanceof ListView) {
			mView.setEnabled(false);
		} else {
			mView.setClickable(false);
		}
		Message msg = Message.obtain();
		msg.what = FLAG_UNABLE_VIEW;
		handler.sendMessageDelayed(msg, FLAG_UNABLE_TIME);
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		// Releases the locked view the same way it was locked. It then drops any other pending
		// release so a stale message cannot fire later. Nothing is done once the window is
		// finished.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MainAc.FLAG_UNABLE_VIEW:
				if (!isWindowFinished) {
					if (mView instanceof Button || mView instanceof ListView) {
						mView.setEnabled(true);
					} else {
						mView.setClickable(true);
					}
					handler.removeMessages(FLAG_UNABLE_VIEW);
				}
				break;
			}
		};
	};
	/**
	 * 吐丝拟弹出框
	 * @param msg，需要提示的信息
	 */
	public void toastMsg(String msg) {
		toastMsg(msg, Toast.LENGTH_SHORT);
	}
	/**
	 * 吐丝拟弹出框
	 * @param msg，需要提示的信息
	 * @param showTime，需要显示的时间长，Toast.LENGTH_SHORT、Toast.LENGTH_LONG等
	 */
	@SuppressLint("InflateParams")
	public void toastMsg(String msg, int showTime) {
		if (Tools.isNull(msg)) {
			return;
		}
		// One static Toast is reused, so a new message replaces the current one instead of
		// queuing. showTime is only applied when the Toast is first created. It and its view are
		// made from the application, so they keep no activity alive.
		if (mToast != null) {
			View toastRoot = LayoutInflater.from(getApplicationContext()).inflate(R.layout.toast_my,
					null);
			TextView message = (TextView) toastRoot
					.findViewById(R.id.tv_toast_my_content);
			message.setText(msg);
			mToast.setView(toastRoot);
		} else {
			View toastRoot = LayoutInflater.from(getApplicationContext()).inflate(R.layout.toast_my,
					null);
			TextView message = (TextView) toastRoot
					.findViewById(R.id.tv_toast_my_content);
			message.setText(msg);
			mToast = new Toast(getApplicationContext());
			mToast.setDuration(showTime);
			mToast.setView(toastRoot);
		}
		mToast.show();

	}
	/**
	 * 弹出只带关闭按钮的窗口
	 * @param title：窗口的标题
	 */
	public void showAlertDialog(String title){
		showAlertDialog(title, null);
	}
	/**
	 * 弹出只带关闭按钮的窗口
	 * @param title：窗口的标题
	 * @param content：窗口的内容
	 */
	public void showAlertDialog(String title, String content, int wrong_status){
		// wrong_status stays set after this dialog; a later two-argument call leaves it unchanged,
		// and onAlertDialogSingleConfirm reads it.
		this.wrong_status = wrong_status;
		showAlertDialog(title, content);
	}
	/**
	 * Holds wrong_net, wrong_data or the default 0; only onAlertDialogSingleConfirm reads it.
	 */
	public int wrong_status;
	public static final int wrong_net = 1;
	public static final int wrong_data = 2;
	/**
	 * 弹出只带关闭按钮的窗口
	 * @param title：窗口的标题
	 * @param content：窗口的内容
	 */
	@SuppressLint("InflateParams")
	public void showAlertDialog(String title, String content){
		// The dialog cannot be dismissed with back (setCancelable false), so the single button is
		// the only way to close it.
		if (!isWindowFinished) {
			final Dialog dialog = new Dialog(mContext, R.style.dialog);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setCancelable(false);
			final View contentView = mInflater.inflate(R.layout.dg_gray, null);
			TextView tv_title = (TextView)contentView.findViewById(R.id.tv_dg_double_title);
			TextView tv_content = (TextView)contentView.findViewById(R.id.tv_dg_double_content);
			View v_dg_blue_divider_20 = contentView.findViewById(R.id.v_dg_blue_divider_20);
			
			// If there is a title, or no content, the title is shown as given. If only content is
			// given, it moves into the title view at 16sp and the content view is hidden.
			if (!Tools.isNull(title) || Tools.isNull(content)) {
				tv_title.setText(title);
			}
			else {
				tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				tv_content.setVisibility(View.GONE);
				v_dg_blue_divider_20.setVisibility(View.VISIBLE);
				tv_title.setText(content);
			}
			// Content shows in its own view only when there is a title too. With no content, that
			// view is hidden and the divider shown instead.
			if (!Tools.isNull(content)) {
				if (!Tools.isNull(title)) {
					tv_content.setText(content);
				}
			}else {
				tv_content.setVisibility(View.GONE);
				v_dg_blue_divider_20.setVisibility(View.VISIBLE);
			}
			TextView tv_dg_blue_singel = (TextView) contentView.findViewById(R.id.tv_dg_blue_singel);
			tv_dg_blue_singel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The hook runs before the dialog closes, so an override can finish activities
					// while the dialog is still up.
					onAlertDialogSingleConfirm();
					dialog.cancel();
				}
			});
			dialog.setContentView(contentView);
			dialog.show();
		}
	}

	public void onWrongData() {
		if (!isWindowFinished) {
			// Shows content only, so the message ends up in the title view. wrong_data makes the
			// confirm button finish all activities.
			showAlertDialog(null, mResources
					.getString(R.string.data_wrong), wrong_data);
		}
	}

	public void onWrongNet() {
		if (!isWindowFinished) {
			// Tagged wrong_net, so confirming only closes the dialog and keeps the activities
			// open.
			showAlertDialog(null, mResources
					.getString(R.string.http_fail), wrong_net);
		}
	}

	public void showAlertDialogDouble(String title) {
		showAlertDialogDouble(title, null);
	}

	@SuppressLint("InflateParams")
	public void showAlertDialogDouble(String title, String content) {
		// Unlike showAlertDialog, this version does not check isWindowFinished, and it can be
		// cancelled with back.
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(true);
		View contentView = mInflater.inflate(R.layout.dg_gray, null);
		TextView tv_title = (TextView)contentView.findViewById(R.id.tv_dg_double_title);
		TextView tv_content = (TextView)contentView.findViewById(R.id.tv_dg_double_content);
		View v_dg_blue_divider_20 = contentView.findViewById(R.id.v_dg_blue_divider_20);
		
		if (!Tools.isNull(title) || Tools.isNull(content)) {
			tv_title.setText(title);
		}
		else {
			tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			tv_content.setVisibility(View.GONE);
			v_dg_blue_divider_20.setVisibility(View.VISIBLE);
			tv_title.setText(content);
		}
		if (!Tools.isNull(content)) {
			if (!Tools.isNull(title)) {
				tv_content.setText(content);
			}
		}else {
			tv_content.setVisibility(View.GONE);
			v_dg_blue_divider_20.setVisibility(View.VISIBLE);
		}
		
		// Uses the same layout as the single dialog but hides the single button and shows the
		// cancel/confirm row.
		LinearLayout ll_dg_blue_double = (LinearLayout) contentView.findViewById(R.id.ll_dg_blue_double);
		ll_dg_blue_double.setVisibility(View.VISIBLE);
		TextView tv_dg_blue_singel = (TextView) contentView.findViewById(R.id.tv_dg_blue_singel);
		tv_dg_blue_singel.setVisibility(View.GONE);
		
		TextView tv_dg_blue_cancel = (TextView) contentView.findViewById(R.id.tv_dg_blue_cancel);
		TextView tv_dg_blue_confirm = (TextView) contentView.findViewById(R.id.tv_dg_blue_confirm);
		tv_dg_blue_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onAlertDialogCancel();
				dialog.cancel();
			}
		});
		tv_dg_blue_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onAlertDialogConfirm();
				dialog.cancel();
			}
		});
		dialog.setContentView(contentView);
		dialog.show();
	}
	

	public void onAlertDialogConfirm() {
		
	}
	
	public void onAlertDialogSingleConfirm() {
		// Any status other than wrong_net, including the default 0, closes every activity tracked
		// by AppManager.
		if (wrong_status != wrong_net) {
			AppManager.getAppManager().finishAllActivity();
		}
	}

	public void onAlertDialogCancel() {
	}

}
