/*
 * Base activity that gives each subclass a title bar, a loading overlay, an error page, throttled
 * clicks, a shared toast, back-key handling and ready-made dialogs. The injection framework
 * inflates ac_base, fills the @InjectView fields and then calls init, which registers the activity
 * with AppManager and hands over to the subclass's initView. The loading overlay is driven only
 * through messages to handler, and every handler case, and each showAlertDialog variant, is
 * skipped once onDestroy has set isWindowFinished. Subclasses must supply initView and
 * onKeyDownBack, and can override the title-button and dialog hooks to change their default
 * behaviour.
 */
package com.torvavia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectPLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.interfaces.OnDialogBtnClickListener;
import com.torvavia.utils.AppManager;
import com.torvavia.utils.Tools;
import com.torvavia.utils.Util;

import org.json.JSONObject;

/**
 * Activity基类。功能：<br>
 * 1）加载中动画。<br>
 * 2）点返回键结束页面，可设置再次点击退出应用<br>
 * 3）防止页面多次快速点击<br>
 * 4）标题栏，标题+左右键可自己设定（左键为返回键）<br>
 * 5）吐司<br>
 * 6）数据异常页。<br>
 * 7）单按钮、双按钮dialog<br>
 */
@InjectPLayer(R.layout.ac_base)
public abstract class BaseAc extends Activity {

	public static String TAG = BaseAc.class.getSimpleName();

	/**
	 * Set in init, so these three are null until the injection framework has called it.
	 */
	public Context mContext;
	public Resources mResources;
	public LayoutInflater mInflater;

	/**
	 * The one view currently locked by setViewNotClickable; the handler's FLAG_UNABLE_VIEW case
	 * and the next setViewNotClickable call both unlock it.
	 */
	private View mView;

	// 对应handler的标识
	public static final int FLAG_SHOWLOADING = 0;
	/**
	 * Shares the value 1 with FLAG_BTN_GRAY, so a message sent with either constant is handled by
	 * the FLAG_ENDLOADING case.
	 */
	public static final int FLAG_ENDLOADING = 1;
	public static final int FLAG_BTN_GRAY = 1;
	public static final int FLAG_UNABLE_VIEW = 2;

	// 不可点击时长
	public static final int FLAG_UNABLE_TIME = 500;

	/**
	 * Values stored into wrong_status by showAlertDialog(String, String, int): onWrongNet stores 1
	 * and onWrongData stores 2.
	 */
	public static final int wrong_net = 1;
	public static final int wrong_data = 2;
	public int wrong_status;

	/**
	 * Non-null only while the loading overlay is shown; showLoadingView creates it and
	 * endLoadingView drops it.
	 */
	private AnimationDrawable animationDrawable;

	// 标题
	@InjectView
	public TextView tv_ba_title;
	@InjectView
	public FrameLayout fl_ba_title;
	@InjectView
	public TextView tv_ba_icon_left;
	@InjectView
	public LinearLayout ll_ba_back;

	// 整页内容容器
	@InjectView
	public RelativeLayout rl_ba_main;

	// 正在加载中、加载失败、数据有误页
	@InjectView
	public ImageView iv_ba_loading;
	@InjectView
	public RelativeLayout rl_ba_loading;
	@InjectView
	public RelativeLayout rl_ba_data_wrong;

	// 右上角菜单按钮设置
	@InjectView
	public LinearLayout ll_ba_right;
	@InjectView
	public TextView tv_ba_right;

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity, and its cases touch views only there.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// removeMessages(FLAG_SHOWLOADING) drops queued show requests, so repeated posts show
			// the loading view only once.
			case FLAG_SHOWLOADING:
				// Each case first checks isWindowFinished so that messages still queued after
				// onDestroy do not touch the views of a destroyed page.
				if (!isWindowFinished) {
					showLoadingView(mContext);
					removeMessages(FLAG_SHOWLOADING);
				}
				break;
			case FLAG_ENDLOADING:
				if (!isWindowFinished) {
					endLoadingView();
					removeMessages(FLAG_SHOWLOADING);
				}
				break;

			case FLAG_UNABLE_VIEW:
				if (!isWindowFinished) {
					// Buttons and ListViews are locked through enabled and other views through
					// clickable; this split must match setViewNotClickable or a view stays locked.
					if (mView instanceof Button || mView instanceof ListView) {
						mView.setEnabled(true);
					} else {
						mView.setClickable(true);
					}
					// Also drops any newer pending unlock. Example: A is locked at 0 ms and B at
					// 200 ms (A is unlocked then), so the first message at 500 ms unlocks B and
					// the 700 ms message is removed; B stays locked for only 300 ms.
					handler.removeMessages(FLAG_UNABLE_VIEW);
				}
				break;
			}
		};
	};

	/**
	 * Static, so one Toast object serves every activity of the app.
	 */
	public static Toast mToast;

	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	public IntentFilter mIntentFilter = new IntentFilter("action_receive_message");

	/**
	 * When true, the back key only closes the loading overlay; when false it also calls
	 * onKeyDownBack. endLoadingView resets it to false.
	 */
	private boolean isAnimationBackgroundTransparent = false;
	protected boolean isAnimationShow = false; // 是否已经显示loading
	public boolean isWindowFinished = false; // 是否页面已经销毁
	private boolean needCatchKeycodeBack = false; // 是否监听返回键
	/**
	 * Counts back presses made within 3 seconds while needCatchKeycodeBack is set; a second press
	 * exits the app.
	 */
	private int clickKeycodeBackNum = 0; // back键点击次数

	// 请求失败时按数据异常处理
	protected Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			onWrongData();
		}
	};

	/**
	 * Run by the injection framework once the views are injected; initView comes last so a
	 * subclass can already use mContext, mResources and mInflater.
	 */
	@InjectInit
	private void init() {
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		mResources = mContext.getResources();
		mInflater = LayoutInflater.from(mContext);

		initView();
	}

	/**
	 * Clicks on rl_ba_loading match no case below and do nothing.
	 */
	@InjectMethod(@InjectListener(ids = { R.id.ll_ba_back, R.id.ll_ba_right, R.id.tv_ba_icon_left, R.id.tv_ba_right, R.id.rl_ba_loading, R.id.rl_ba_loading }, listeners = OnClick.class))
	private void baClicks(View view) {
		switch (view.getId()) {
		case R.id.tv_ba_icon_left:
		case R.id.ll_ba_back:
			onLeftTvClick();
			break;
		case R.id.tv_ba_right:
		case R.id.ll_ba_right:
			onRightTvClick();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// From here on, pending handler messages and calls to showAlertDialog and
		// showAlertDialogDouble do nothing.
		isWindowFinished = true;
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true means the key is consumed; only the exit path and the super calls can change it.
		boolean onKeyDown = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While loading, back only hides the overlay, through the handler rather than
			// directly. The page stays open unless the background is opaque and the subclass's
			// onKeyDownBack closes it.
			if (isAnimationShow) {
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				if (!isAnimationBackgroundTransparent) {
					onKeyDownBack();
				}
			} else {
				if (needCatchKeycodeBack) {
					// Example: the first press at 0 s shows the toast and sets the count to 1; a
					// second press before 3 s calls AppExit, and a press after 3 s counts as a
					// first press again.
					if (clickKeycodeBackNum >= 1) {
						AppManager.getAppManager().AppExit(mContext);
						onKeyDown = false;
					} else {
						clickKeycodeBackNum += 1;
						toastMsg("再次点击将退出应用~");

						// A new Handler for each first press; its delayed task resets the count,
						// which ends the 3-second window.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								clickKeycodeBackNum = 0;
							}
						}, 3000);
					}
				} else {
					onKeyDown = super.onKeyDown(keyCode, event);
				}
			}
			break;

		default:
			onKeyDown = super.onKeyDown(keyCode, event);
			break;
		}
		return onKeyDown;
	}

	/**
	 * 设置是否捕获back键
	 * 
	 * @param needCatch
	 */
	public void setCatchKeycodeBack(boolean needCatch) {
		// Affects back presses only while the loading overlay is hidden; false leaves back to the
		// default Activity handling.
		this.needCatchKeycodeBack = needCatch;
	}

	/**
	 * 初始化View
	 */
	public abstract void initView();

	/**
	 * 返回键操作。LoadingView显示且背景不透明时，按返回键调用。
	 */
	public abstract void onKeyDownBack();

	/**
	 * 左键点击
	 */
	public void onLeftTvClick() {
		// The default left-button action closes only this page; subclasses override it to do
		// something else.
		finish();
	}

	public void setLeftTvInvisible() {
		ll_ba_back.setVisibility(View.INVISIBLE);
	}

	public void setLeftTvVisible() {
		ll_ba_back.setVisibility(View.VISIBLE);
	}

	/**
	 * 向右侧控件添加 文本
	 * @param text
	 */
	public void setRightTvText(String text) {
		// The right text view is made visible on each call, so calling this alone is enough to
		// show the right button.
		tv_ba_right.setVisibility(View.VISIBLE);
		tv_ba_right.setText(text);
	}

	/**
	 * 设置右侧文字颜色
	 * 
	 * @param textColor
	 */
	public void setRightTvTextColor(int textColor) {
		tv_ba_right.setTextColor(textColor);
	}
	
	/**
	 * 向右侧的小控件中添加Drawable
	 * @param drawable
	 */
	public void setRightTvDrawable(Drawable drawable){
		// The drawable is placed at the right of the text, sized by its intrinsic bounds.
		tv_ba_right.setVisibility(View.VISIBLE);
		tv_ba_right.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}

	/**
	 * 右键点击
	 */
	public void onRightTvClick() {

	}

	/**
	 * 设置标题名称
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		// A String argument picks this overload over Activity.setTitle(CharSequence), so the text
		// goes to the custom title bar.
		tv_ba_title.setText(title);
	}

	/**
	 * 隐藏标题栏
	 * 
	 */
	public void SetTitleGone() {

		fl_ba_title.setVisibility(View.GONE);
	}

	/**
	 * 当访问网络时间太长，或者网络错误；或者数据不用，统一设置该页面为wrong时的效果<br>
	 * 
	 * @param isWrong
	 * @param isTransparent
	 *            是否透明
	 */
	public void setDateWrong(boolean isWrong, boolean isTransparent) {
		// isTransparent only matters when isWrong is true; hiding the page leaves its last
		// background colour in place.
		if (isWrong) {
			rl_ba_data_wrong.setVisibility(View.VISIBLE);
			if (isTransparent) {
				rl_ba_data_wrong.setBackgroundColor(mResources.getColor(R.color.transparent));
			} else {
				rl_ba_data_wrong.setBackgroundColor(mResources.getColor(R.color.bg_all));
			}
		} else {
			rl_ba_data_wrong.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置loading页面为透明
	 * 
	 */
	public void setLoadingAnimTransparent() {
		// endLoadingView resets both the flag and the colour, so call this again before each
		// loading show that should be transparent.
		this.isAnimationBackgroundTransparent = true;
		rl_ba_loading.setBackgroundColor(mResources.getColor(R.color.transparent));
	}

	/**
	 * 设置loading页面背景为灰色
	 * 
	 */
	public void setLoadingAnimGray() {
		// Changes only the colour; the transparency flag keeps its value, so back-key handling
		// still follows it.
		rl_ba_loading.setBackgroundColor(mResources.getColor(R.color.bg_all));
	}

	/**
	 * 使view在一段时间内不可点击，同时恢复上一个view。
	 * 
	 * @param view
	 *            不可点击的view
	 */
	public void setViewNotClickable(View view) {
		// Unlocks the previously locked view first, so at most one view is locked by this
		// mechanism at a time.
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
		// The unlock runs FLAG_UNABLE_TIME milliseconds later through the handler, which ignores
		// it once the page is destroyed.
		Message msg = Message.obtain();
		msg.what = FLAG_UNABLE_VIEW;
		handler.sendMessageDelayed(msg, FLAG_UNABLE_TIME);
	}

	public void toastMsg(String text) {
		toastMsg(text, Toast.LENGTH_SHORT);
	}

	/**
	 * The toast is static and shared by all activities. Later calls reuse it and swap its view, so
	 * messages replace each other instead of stacking. time is applied only when the shared toast
	 * is first created. Toast.LENGTH_SHORT is 0. Text that Tools.isNull rejects shows nothing.
	 * The toast and its views are made from the application, so they keep no activity alive.
	 */
	@SuppressLint("InflateParams")
	public void toastMsg(String text, int time) {
		// Both branches inflate a fresh view; the only difference is that the first call creates
		// the shared Toast and fixes its duration.
		if (!Tools.isNull(text)) {
			if (mToast != null) {
				View toastRoot = LayoutInflater.from(getApplicationContext()).inflate(R.layout.toast_my, null);
				TextView message = (TextView) toastRoot.findViewById(R.id.tv_toast_my_content);
				message.setText(text);
				mToast.setView(toastRoot);
			} else {
				View toastRoot = LayoutInflater.from(getApplicationContext()).inflate(R.layout.toast_my, null);
				TextView message = (TextView) toastRoot.findViewById(R.id.tv_toast_my_content);
				message.setText(text);

				mToast = new Toast(getApplicationContext());
				mToast.setDuration(time);
				mToast.setView(toastRoot);
			}

			mToast.show();
		}
	}

	/**
	 * 单类按钮dialog,传入string后只显示标题，不显示正文
	 * 
	 * @param titTxt
	 */
	public void showAlertDialog(String titTxt) {
		// Passes conTxt as null, so the content line is hidden and only the title and the confirm
		// button are shown.
		showAlertDialog(titTxt, null);
	}

	/**
	 * 单类按钮dialog
	 * 
	 * @param titTxt
	 * @param conTxt
	 */
	@SuppressLint("InflateParams")
	public void showAlertDialog(String titTxt, String conTxt) {
		showAlertDialog(titTxt, conTxt, mResources.getString(R.string.confirm));
	}

	/**
	 * 单类按钮dialog，同时记录异常状态。
	 * 
	 * @param titTxt
	 * @param conTxt
	 * @param data_wrong
	 *            异常页显示2种状态：1是网络错误；2是数据错误。
	 */
	@SuppressLint("InflateParams")
	public void showAlertDialog(String titTxt, String conTxt, int data_wrong) {
		// wrong_status is set before the dialog is built, so an override of
		// onAlertDialogSingleConfirm can read which error led to it.
		this.wrong_status = data_wrong;
		showAlertDialog(titTxt, conTxt, mResources.getString(R.string.confirm));
	}

	/**
	 * 单类按钮dialog
	 * 
	 * @param titTxt
	 *            为空则只显示conTxt；为空则conTxt字号改大。
	 * @param conTxt
	 * @param singleTxt
	 */
	@SuppressLint("InflateParams")
	public void showAlertDialog(String titTxt, String conTxt, String singleTxt) {
		// A destroyed activity has no window to attach the dialog to, so nothing is shown then.
		if (!isWindowFinished) {
			final Dialog dialog = new Dialog(mContext, R.style.dialog);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			// Not cancelable, so the dialog closes only through its button, and
			// onAlertDialogSingleConfirm (which finishes the page by default) runs whenever it
			// closes.
			dialog.setCancelable(false);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View contentView = inflater.inflate(R.layout.dg_gray, null);

			TextView tv_title = (TextView) contentView.findViewById(R.id.tv_dg_double_title);
			TextView tv_content = (TextView) contentView.findViewById(R.id.tv_dg_double_content);
			View v_dg_blue_divider_20 = contentView.findViewById(R.id.v_dg_blue_divider_20);
			// Three cases: no title but content (onWrongData passes null, text) puts the content
			// into the title view at 16sp and hides the content view; title and content show both;
			// no content hides the content view and shows the divider.
			if (Tools.isNull(titTxt) && !Tools.isNull(conTxt)) {
				tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tv_content.setVisibility(View.GONE);
				v_dg_blue_divider_20.setVisibility(View.VISIBLE);
				tv_title.setText(conTxt);
			} else {
				tv_title.setText(titTxt);
			}

			if (Tools.isNull(conTxt)) {
				tv_content.setVisibility(View.GONE);
				v_dg_blue_divider_20.setVisibility(View.VISIBLE);
			} else {
				// With no title, the content was already moved into the title view above, so the
				// content view is left empty and hidden.
				if (!Tools.isNull(titTxt)) {
					tv_content.setText(conTxt);
				}
			}

			TextView tv_dg_blue_singel = (TextView) contentView.findViewById(R.id.tv_dg_blue_singel);

			tv_dg_blue_singel.setText(singleTxt);
			tv_dg_blue_singel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The hook runs before the dialog is cancelled; if it finishes the activity,
					// the dialog is still closed afterwards.
					onAlertDialogSingleConfirm();
					dialog.cancel();
				}
			});

			dialog.setContentView(contentView);
			dialog.show();
		}
	}

	/**
	 * 双类按钮dialog,传入string后只显示标题，不显示正文
	 * 
	 * @param titTxt
	 */
	public void showAlertDialogDouble(String titTxt) {
		showAlertDialogDouble(titTxt, null);
	}

	/**
	 * 双类按钮dialog
	 * 
	 * @param titTxt
	 * @param conTxt
	 */
	@SuppressLint("InflateParams")
	public void showAlertDialogDouble(String titTxt, String conTxt) {
		showAlertDialogDouble(titTxt, conTxt, mResources.getString(R.string.cancel),
				mResources.getString(R.string.confirm));
	}

	/**
	 * 双类按钮dialog
	 * 
	 * @param titTxt
	 *            为空则只显示conTxt；为空则conTxt字号改大。
	 * @param conTxt
	 * @param leftTxt
	 * @param rightTxt
	 */
	@SuppressLint("InflateParams")
	public void showAlertDialogDouble(String titTxt, String conTxt, String leftTxt, String rightTxt) {
		if (!isWindowFinished) {
			final Dialog dialog = new Dialog(mContext, R.style.dialog);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			// Cancelable, so the back key closes this dialog without calling either hook.
			dialog.setCancelable(true);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View contentView = inflater.inflate(R.layout.dg_gray, null);

			TextView tv_title = (TextView) contentView.findViewById(R.id.tv_dg_double_title);
			TextView tv_content = (TextView) contentView.findViewById(R.id.tv_dg_double_content);
			View v_dg_blue_divider_20 = contentView.findViewById(R.id.v_dg_blue_divider_20);
			if (Tools.isNull(titTxt) && !Tools.isNull(conTxt)) {
				tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tv_content.setVisibility(View.GONE);
				v_dg_blue_divider_20.setVisibility(View.VISIBLE);
				tv_title.setText(conTxt);
			} else {
				tv_title.setText(titTxt);
			}
			if (Tools.isNull(conTxt)) {
				tv_content.setVisibility(View.GONE);
				v_dg_blue_divider_20.setVisibility(View.VISIBLE);
			} else {
				if (!Tools.isNull(titTxt)) {
					tv_content.setText(conTxt);
				}
			}

			LinearLayout ll_dg_blue_double = (LinearLayout) contentView.findViewById(R.id.ll_dg_blue_double);
			// The same dg_gray layout serves both dialog kinds; here the two-button row is shown
			// and the single button is hidden.
			ll_dg_blue_double.setVisibility(View.VISIBLE);

			TextView tv_dg_blue_singel = (TextView) contentView.findViewById(R.id.tv_dg_blue_singel);
			
			tv_dg_blue_singel.setVisibility(View.GONE);
			
			
			
			TextView tv_dg_blue_cancel = (TextView) contentView.findViewById(R.id.tv_dg_blue_cancel);
			TextView tv_dg_blue_confirm = (TextView) contentView.findViewById(R.id.tv_dg_blue_confirm);
			tv_dg_blue_cancel.setText(leftTxt);
			tv_dg_blue_confirm.setText(rightTxt);
			
			tv_dg_blue_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each button calls its hook before cancelling the dialog; both hooks do
					// nothing by default.
					onAlertDialogCancel();
					dialog.cancel();
				}
			});
			tv_dg_blue_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAlertDialogConfirm();
					dialog.cancel();
				}
			});

			dialog.setContentView(contentView);
			dialog.show();
		}
	}

	/**
	 * 请求服务器后，若存在数据异常，在异常页则展现该提示。由于调用了alertDialog要自定义按钮功能，所以抽出来
	 */
	public void onWrongData() {
		// The title is null, so the message appears in the larger title text and the single
		// confirm button finishes the page unless onAlertDialogSingleConfirm is overridden.
		showAlertDialog(null, mResources.getString(R.string.data_wrong), wrong_data);
	}

	/**
	 * 请求服务器后，若存在网络异常，在异常页则展现该提示。由于调用了alertDialog要自定义按钮功能，所以抽出来
	 */
	public void onWrongNet() {
		showAlertDialog(null, mResources.getString(R.string.http_fail), wrong_net);
	}

	/**
	 * 双按钮dialog确定键点击
	 */
	public void onAlertDialogConfirm() {

	}

	/**
	 * 单按钮dialog确定键点击，默认关闭本页。
	 */
	public void onAlertDialogSingleConfirm() {
		finish();
	}

	/**
	 * 双按钮dialog取消键点击
	 */
	public void onAlertDialogCancel() {

	}

	/**
	 * 显示正在加载中
	 */
	private void showLoadingView(Context mContext) {

		// The animation is loaded and sized only when none is held; since endLoadingView drops it,
		// this runs again on each show after an end.
		if (animationDrawable == null) {
			iv_ba_loading.setImageResource(R.anim.anim_loading_new);
			animationDrawable = (AnimationDrawable) iv_ba_loading.getDrawable();
			ViewGroup.LayoutParams lp = iv_ba_loading.getLayoutParams();
			// The side scales 80 px on a 720-px-wide screen: a 1080-px-wide screen gives 1080 * 80
			// / 720 = 120 px, square.
			lp.width = (int) (MyApplication.screenWidth * 80.0 / 720.0);
			lp.height = lp.width;
		}
		// Loops the frames until endLoadingView stops them.
		animationDrawable.setOneShot(false);
		animationDrawable.start();
		// Set before the overlay is shown; onKeyDown reads it to decide that back should close the
		// loading overlay.
		isAnimationShow = true;
		rl_ba_loading.setVisibility(View.VISIBLE);
	}

	private void endLoadingView() {
		if (animationDrawable != null) {
			animationDrawable.stop();
			// Dropped so the next showLoadingView reloads the animation from resources.
			animationDrawable = null;
		}
		isAnimationShow = false;
		rl_ba_loading.setVisibility(View.GONE);
		// Resets the background to bg_white, so a later transparent or gray loading screen needs
		// its setter called again.
		rl_ba_loading.setBackgroundColor(mResources.getColor(R.color.bg_white));
		this.isAnimationBackgroundTransparent = false;
	}

	/**
	 * 判断http接口返回是否成功
	 * @param arg0
	 * @return status为0时为true，否则为false
	 */
	protected boolean isSuccess(JSONObject arg0) {
		Log.e("debuglog", "arg0="+arg0.toString());
		// optInt returns -1 when status is missing or not a number, so such a response counts as
		// failed; only a status of 0 counts as success.
		if (arg0.optInt("status", -1) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 单按钮Dialog，点击按钮时回调listener的确定方法
	 * 
	 * @param title
	 * @param content
	 * @param listener
	 */
	public void showYjzDialog(String title,String content,final OnDialogBtnClickListener listener){
		// The listener may be null; the single button then only closes the dialog, and its text
		// comes from the layout because none is set here.
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View contentView = inflater.inflate(R.layout.dg_gray, null);
		
		TextView tv_title = (TextView) contentView.findViewById(R.id.tv_dg_double_title);
		TextView tv_content = (TextView) contentView.findViewById(R.id.tv_dg_double_content);
		View v_dg_blue_divider_20 = contentView.findViewById(R.id.v_dg_blue_divider_20);
		// Same title and content cases as showAlertDialog, but emptiness is tested with
		// Util.isEmptyString instead of Tools.isNull.
		if (Util.isEmptyString(title) && !Util.isEmptyString(content)) {
			tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv_content.setVisibility(View.GONE);
			v_dg_blue_divider_20.setVisibility(View.VISIBLE);
			tv_title.setText(content);
		} else {
			tv_title.setText(title);
		}
		
		if (Util.isEmptyString(content)) {
			tv_content.setVisibility(View.GONE);
			v_dg_blue_divider_20.setVisibility(View.VISIBLE);
		} else {
			if (!Util.isEmptyString(title)) {
				tv_content.setText(content);
			}
		}
		TextView tv_dg_blue_singel = (TextView) contentView.findViewById(R.id.tv_dg_blue_singel);
		tv_dg_blue_singel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onDialogBtnOkClick();
				}
				dialog.cancel();
			}
		});
		dialog.setContentView(contentView);
		dialog.show();
	}
	
	/**
	 * 双按钮Dialog
	 * 
	 * @param title
	 * @param content
	 * @param okText
	 * @param cancelText
	 *            为空则保留布局默认文字
	 * @param listener
	 */
	public void showYjzDialog(String title,String content,String okText,final String cancelText, final OnDialogBtnClickListener listener){
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Uses the two-button layout dg_gray_2btn, whose buttons are Buttons rather than
		// TextViews.
		View contentView = inflater.inflate(R.layout.dg_gray_2btn, null);
		
		TextView tv_title = (TextView) contentView.findViewById(R.id.tv_dg_double_title);
		TextView tv_content = (TextView) contentView.findViewById(R.id.tv_dg_double_content);
		View v_dg_blue_divider_20 = contentView.findViewById(R.id.v_dg_blue_divider_20);
		if (Util.isEmptyString(title) && !Util.isEmptyString(content)) {
			tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv_content.setVisibility(View.GONE);
			v_dg_blue_divider_20.setVisibility(View.VISIBLE);
			tv_title.setText(content);
		} else {
			tv_title.setText(title);
		}
		
		if (Util.isEmptyString(content)) {
			tv_content.setVisibility(View.GONE);
			v_dg_blue_divider_20.setVisibility(View.VISIBLE);
		} else {
			if (!Util.isEmptyString(title)) {
				tv_content.setText(content);
			}
		}
		Button tv_dg_blue_singel = (Button) contentView.findViewById(R.id.tv_dg_blue_singel);
		Button tv_dg_blue_confirm = (Button) contentView.findViewById(R.id.tv_dg_blue_confirm);
		tv_dg_blue_singel.setText(okText);
		// An empty or null cancelText keeps the layout's default text on that button, while okText
		// is always applied.
		if (!TextUtils.isEmpty(cancelText)) {
			tv_dg_blue_confirm.setText(cancelText);
		}
		tv_dg_blue_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Either button notifies the listener when one is given and then closes the
				// dialog; back also closes it without notifying.
				if(listener!=null){
					listener.onDialogBtnOkClick();
				}
				dialog.cancel();
			}
		});
		tv_dg_blue_singel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onDialogBtnCancelClick();
				}
				dialog.cancel();
			}
		});
		dialog.setContentView(contentView);
		dialog.show();
	}
	

}
