/*
 * Startup screen that fades in its layout, then checks whether a newer app version exists and
 * routes the user onward. When the 1500 ms fade ends, goToMain either reports no network or asks
 * CheckVersionUpdateController for version data. The listener parses the reply into MyApplication
 * static fields (version, flag, size, change list) and then opens SplashAc, LoginAc or MainAc, or
 * shows an update dialog. Confirming an update builds a progress dialog and starts a
 * FileLoaderManager download of url. Progress then arrives as FileResultEntity events through the
 * EventBus that is registered in initView and unregistered in onDestroy.
 */
package com.torvavia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.pc.ioc.download.FileLoaderManager;
import com.android.pc.ioc.download.FileResultEntity;
import com.android.pc.ioc.event.EventBus;
import com.umeng.analytics.MobclickAgent;
import com.ixtato.internet.ResponseEntity;
import com.torvavia.activity.BaseAc;
import com.torvavia.activity.LoginAc;
import com.torvavia.activity.MainAc;
import com.torvavia.data.CheckVersionUpdateController;
import com.torvavia.data.OnDataGetListener;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.AppManager;
import com.torvavia.utils.Constants;
import com.torvavia.utils.HttpsUtil;
import com.torvavia.utils.JsonUtil;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;
import com.torvavia.view.seekbar.ProgressWheel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 启动页面
 */
@SuppressLint("InflateParams")
public class StartUpAc extends BaseAc {
	/**
	 * flag 不需要更新
	 */
	public static final int FLAG_NO_NEED = 0;
	/**
	 * flag 可选更新
	 */
	public static final int FLAG_CAN = 1;
	/**
	 * flag 强制更新
	 */
	public static final int FLAG_MUST = 2;
	/**
	 * Views sized in initView as fixed fractions of MyApplication.screenWidth.
	 */
	private TextView tv_start_up_cloud;// 云朵
	private TextView tv_start_up_note;
	private TextView tv_start_up_loading;// 正在加载

	/**
	 * Download-dialog state assigned by showUpdataDialogNew and read later by its click listeners
	 * and by onEventMainThread.
	 */
	private Dialog dialog;// 下载更新对话框
	private TextView tv_dg_blue_cancel;// 取消
	private TextView tv_dg_blue_confirm;// 开始暂停
	private TextView tv_dg_update_content;// 下载进度百分比

	private ProgressWheel progressWheel;

	@Override
	public void initView() {

		// 友盟测试开关
		if (Constants.test_youmeng) {
			MobclickAgent.setDebugMode(true);
		} else {
			// 在线更新参数配置
			MobclickAgent.updateOnlineConfig(mContext);
		}

		setCatchKeycodeBack(true);

		// Registered before any download can start so that FileResultEntity events reach
		// onEventMainThread; balanced by unregister in onDestroy.
		eventBus.register(this);

		// 上次启动app时间
		AppConfig.getInstance(mContext).putLongValue("last_update",
				new Date().getTime());

		View view = View.inflate(this, R.layout.ac_start_up, null);
		setContentView(view);

		tv_start_up_cloud = (TextView) view
				.findViewById(R.id.tv_start_up_cloud);
		tv_start_up_note = (TextView) view.findViewById(R.id.tv_start_up_note);
		tv_start_up_loading = (TextView) view
				.findViewById(R.id.tv_start_up_loading);

		// 布局参数
		LayoutParams layoutParams = tv_start_up_cloud.getLayoutParams();
		// Sizes come from a 750-unit design width, keeping the artwork's 199:198 aspect; on a 1080
		// px screen, 1080*199/750.0 = 286.56 truncates to 286, and the height 286*198/199.0 =
		// 284.56 becomes 284.
		layoutParams.width = (int) (MyApplication.screenWidth * 199 / 750.0);
		layoutParams.height = (int) (layoutParams.width * 198 / 199.0);

		layoutParams = tv_start_up_note.getLayoutParams();
		// Same scaling for the note image: at 1080 px the width is 666 and the height 666*53/463.0
		// = 76.2 becomes 76.
		layoutParams.width = (int) (MyApplication.screenWidth * 463 / 750.0);
		layoutParams.height = (int) (layoutParams.width * 53 / 463.0);

		layoutParams = tv_start_up_loading.getLayoutParams();
		layoutParams.width = (int) (MyApplication.screenWidth * 122 / 750.0);
		layoutParams.height = (int) (layoutParams.width * 27 / 122.0);

		// 创建一个从无到有的渐变过程
		AlphaAnimation alpAnim = new AlphaAnimation(0.3f, 1.0f);
		// The view fades from 30% to full opacity; navigation waits for this, since goToMain is
		// only called from onAnimationEnd.
		alpAnim.setDuration(1500);
		view.setAnimation(alpAnim);

		// 设置动画监听事件
		alpAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// The end of the fade is the single trigger for the rest of startup, the network check
			// followed by the version request.
			@Override
			public void onAnimationEnd(Animation animation) {
				// 动画结束时执行跳转页面
				goToMain();
			}
		});
	}

	/** 屏蔽返回键 */
	@Override
	public void onKeyDownBack() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/** 去往主页面 */
	private void goToMain() {
		// 若存在网络，则检测最新的版本号，并作相关处理
		if (Tools.IsHaveInternet(mContext)) {
			// Sends the Android platform id and the installed version name; the reply decides the
			// next screen in checkVersionUpdateListener.
			checkVersionUpdate(Constants.platform_id_android, Tools.getVerName(mContext));
		} else {
			// Without a connection no version request is made and only an untitled alert is shown.
			showAlertDialog(null, mResources.getString(R.string.no_internet));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
		AppManager.getAppManager().finishActivity(this);
	}

	/** 显示版本的更新内容对话框 */
	private void showUpdateContentDg(boolean isMust) {
		// Builds the change-list dialog. It adds one TextView per entry of
		// MyApplication.updateContent, which the version listener fills just before, each with 20
		// dp of top padding. Both buttons call the activity's alert callbacks and then close the
		// dialog, and the dialog can't be dismissed any other way.
		final Dialog updateContentDg = new Dialog(mContext, R.style.dialog);

		View contentView = mInflater.inflate(R.layout.dg_update_content, null);
		TextView tv_dg_update_content_version = (TextView) contentView
				.findViewById(R.id.tv_dg_update_content_version);// 版本号
		TextView tv_dg_update_content_size = (TextView) contentView
				.findViewById(R.id.tv_dg_update_content_size);// 应用程序大小
		LinearLayout layout = (LinearLayout) contentView
				.findViewById(R.id.ll_dg_update_content);

		tv_dg_update_content_version.setText(String.format(
				mResources.getString(R.string.dg_update_version),
				MyApplication.version));
		tv_dg_update_content_size.setText(MyApplication.softwareSize);

		TextView textView;
		LayoutParams layoutParams;
		int contentSize = MyApplication.updateContent.size();
		int paddingTop = Tools.DPtoPX(20, mContext);
		for (int i = 0; i < contentSize; i++) {
			textView = new TextView(mContext);
			layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(layoutParams);
			textView.setTextAppearance(mContext,
					R.style.font_big_more_gray_drak);
			textView.setText(MyApplication.updateContent.get(i));
			textView.setPadding(0, paddingTop, 0, 0);
			layout.addView(textView);
		}

		LinearLayout layout2 = (LinearLayout) contentView
				.findViewById(R.id.ll_dg_blue_double);
		layout2.setVisibility(View.VISIBLE);

		TextView tv_dg_blue_singel = (TextView) contentView
				.findViewById(R.id.tv_dg_blue_singel);
		tv_dg_blue_singel.setVisibility(View.GONE);

		TextView tv_dg_blue_cancel = (TextView) contentView
				.findViewById(R.id.tv_dg_blue_cancel);
		TextView tv_dg_blue_confirm = (TextView) contentView
				.findViewById(R.id.tv_dg_blue_confirm);

		if (isMust) {
			// Only the label changes for a forced update; what cancelling does is decided in
			// onAlertDialogCancel from MyApplication.flag.
			tv_dg_blue_cancel.setText("退出");
		}

		tv_dg_blue_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onAlertDialogCancel();
				updateContentDg.cancel();
			}
		});

		tv_dg_blue_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onAlertDialogConfirm();
				updateContentDg.cancel();
			}
		});

		updateContentDg.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// 点击空白处不能取消对话框
		updateContentDg.setCancelable(false);
		updateContentDg.setContentView(contentView);
		updateContentDg.show();
	}

	/** 下载更新的对话框 */
	@SuppressLint("InflateParams")
	private void showUpdataDialogNew() {
		// Builds the download dialog. The wheel is square at 270/720 of the screen width, so 270
		// px on a 720 px screen, and the arrow is 81 px wide by 81*78/81.0 = 78 px high. The
		// button text starts as the loading label because onAlertDialogConfirm starts the download
		// right after this.
		dialog = new Dialog(mContext, R.style.dialog_update);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// 点击空白处不能取消对话框
		dialog.setCancelable(false);
		View contentView = mInflater.inflate(R.layout.dg_update_new, null);
		progressWheel = (ProgressWheel) contentView
				.findViewById(R.id.pw_dg_update_new);
		// 设置进度圈圈的大小
		LayoutParams layoutParams = progressWheel.getLayoutParams();
		layoutParams.width = (int) (MyApplication.screenWidth * 270 / 720.0);
		layoutParams.height = layoutParams.width;

		TextView tv_dg_update_arrow = (TextView) contentView
				.findViewById(R.id.tv_dg_update_arrow);
		layoutParams = tv_dg_update_arrow.getLayoutParams();
		layoutParams.width = (int) (MyApplication.screenWidth * 81 / 720.0);
		layoutParams.height = (int) (layoutParams.width * 78 / 81.0);

		tv_dg_update_content = (TextView) contentView
				.findViewById(R.id.tv_dg_update_content);
		tv_dg_update_content.setText("已完成0%");
		// progress is initialised to 0, matching the 0% label.
		progressWheel.setProgress(progress);

		tv_dg_blue_cancel = (TextView) contentView
				.findViewById(R.id.tv_dg_blue_cancel);
		tv_dg_blue_confirm = (TextView) contentView
				.findViewById(R.id.tv_dg_blue_confirm);
		// 更新按钮状态
		tv_dg_blue_confirm.setText(mResources
				.getString(R.string.update_button_state_loading));

		// 取消更新
		tv_dg_blue_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onAlertDialogCancel();
				stopDownload();
				dialog.cancel();
			}
		});
		// 开始/暂停更新
		tv_dg_blue_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 更新按钮状态
				if (tv_dg_blue_confirm
						.getText()
						.toString()
						.equals(mResources
								.getString(R.string.update_button_state_loading))) {
					// The pause/resume state is kept only in the button text: it is compared
					// against the same string resource that is set, so a loading label means
					// pause, and any other text means resume.
					stopDownload();
					tv_dg_blue_confirm.setText(mResources
							.getString(R.string.update_button_state_stop));
				} else {
					startDownload();
					tv_dg_blue_confirm.setText(mResources
							.getString(R.string.update_button_state_loading));
				}
			}
		});

		dialog.setContentView(contentView);

		LayoutParams lay = dialog.getWindow().getAttributes();
		// Stretches the dialog window to the app or visible-frame size computed by setParams.
		setParams(mContext, lay);
		dialog.show();
	}

	/**
	 * 设置对话框窗口的宽高
	 */
	public static void setParams(Context context, LayoutParams lay) {
		// Uses the cached app size only when both dimensions are nonzero. Otherwise it measures
		// the activity window's visible frame, so context must be an Activity or the cast fails.
		if (MyApplication.appHeigit != 0 && MyApplication.appWidth != 0) {
			lay.height = MyApplication.appHeigit;
			lay.width = MyApplication.appWidth;
		} else {
			Rect rect = new Rect();
			((Activity) context).getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(rect);
			lay.height = rect.height();
			lay.width = rect.width();
		}
	}

	@Override
	public void onAlertDialogSingleConfirm() {
		// Single-button alert confirmation exits the whole app.
		AppManager.getAppManager().AppExit(mContext);
	}

	@Override
	public void onAlertDialogConfirm() {
		// The dialog must exist before the download starts, because progress events write to
		// progressWheel and tv_dg_update_content.
		showUpdataDialogNew();
		startDownload();
	}

	@Override
	public void onAlertDialogCancel() {
		// Both branches close every activity, but only an optional update then continues to MainAc
		// or LoginAc, chosen by MyApplication.logined; cancelling a forced update just leaves.
		if (MyApplication.flag == FLAG_MUST) {
			AppManager.getAppManager().finishAllActivity();
		} else {
			AppManager.getAppManager().finishAllActivity();
			if (MyApplication.logined) {
				MainAc.goToPage(mContext);
			} else {
				LoginAc.goToPage(mContext);
			}
		}
	}

	EventBus eventBus = EventBus.getDefault();
	/**
	 * The same url field is passed to both downloadUpdate and stop, so pause and resume address
	 * the same download.
	 */
	String url = HttpsUtil.server("http://www.vendor.example/download/app.apk");

	private int progress = 0;// 总进度

	/** 开始下载应用程序新版本 */
	private void startDownload() {
		FileLoaderManager.downloadUpdate(url, 3);
	}

	/** 暂停下载应用程序新版本 */
	private void stopDownload() {
		FileLoaderManager.stop(url);
	}

	/** 更新下载文件的进度百分比-结果显示 */
	public void onEventMainThread(FileResultEntity entity) {
		if (entity.getStatus() == 3) {
			// 下载成功
			progressWheel.setProgress(100);
			tv_dg_update_content.setText("已完成" + 100 + "%");
			dialog.cancel();
			toastMsg(mResources.getString(R.string.update_content_state_success));
		} else if (entity.getStatus() == 2) {
			// 停止
			toastMsg(mResources.getString(R.string.update_content_state_stop));
			if (tv_dg_blue_confirm != null) {
				tv_dg_blue_confirm.setText(mResources
						.getString(R.string.update_button_state_stop));
			}
		} else if (entity.getStatus() == 0) {
			progressWheel.setProgress(entity.getProgress());
			tv_dg_update_content.setText("已完成" + entity.getProgress() + "%");
		}
	}

	private CheckVersionUpdateController controller;

	/** 检查版本更新:若不需要更新，则去往其他页面 */
	private void checkVersionUpdate(int platform_id, String version_number) {
		// Created once and reused, so repeated checks share one controller and listener.
		if (controller == null) {
			controller = new CheckVersionUpdateController(mContext,
					checkVersionUpdateListener());
		}
		controller.getData(platform_id, version_number);
	}

	/** 检查版本更新-监听器 */
	private OnDataGetListener checkVersionUpdateListener() {
		OnDataGetListener listener = new OnDataGetListener() {
			@Override
			public void onGetDataSuccesed(ResponseEntity entity) {
				// The reply is accepted only when status is present and equals 0, data is a
				// non-empty map, and data holds flag, version, size and content. Every failed
				// check logs a distinct message and falls back to onWrongData.
				String returnString = entity.getContentAsString();
				MyLogger.e(getLocalClassName(), " returnString="
						+ returnString);
				HashMap<String, Object> hashMap = JsonUtil
						.parseJsonFinal(returnString);
				if (hashMap != null && hashMap.containsKey("status")) {
					if (Integer.valueOf(
							Tools.formatString(hashMap.get("status")))
							.intValue() == 0) {
						if (hashMap.containsKey("data")) {
							@SuppressWarnings("unchecked")
							HashMap<String, Object> data = (HashMap<String, Object>) hashMap
									.get("data");
							if (data != null && data.size() > 0) {
								if (data.containsKey("flag")
										&& data.containsKey("version")
										&& data.containsKey("size")
										&& data.containsKey("content")) {
									// These statics are written before branching because
									// showUpdateContentDg and onAlertDialogCancel read them
									// afterwards.
									MyApplication.setVersion(Tools
											.formatString(data.get("version")));// 更新接口的版本号
									MyApplication.flag = Integer.valueOf(Tools
											.formatString(data.get("flag")));
									MyApplication.softwareSize = Tools
											.formatString(data.get("size"));
									@SuppressWarnings("unchecked")
									ArrayList<String> dataList = (ArrayList<String>) data
											.get("content");
									MyApplication.updateContent = dataList;
									// Flag 0 skips updating. Flags 1 and 2 show the change list
									// with an optional or forced cancel button, and any other
									// value matches no branch and leaves this screen showing.
									if (MyApplication.flag == StartUpAc.FLAG_NO_NEED) {
										// 无需更新
										AppManager.getAppManager()
												.finishAllActivity();
										// first_use_version defaults to false, so on a first run
										// (or whenever the key is absent) SplashAc is opened.
										if (!AppConfig
												.getInstance(mContext)
												.getBoolleanValue(
														"first_use_version",
														false)) {
											// 第一次使用
											SplashAc.goToPage(mContext);
											finish();
										} else {
											// At this point the login decision is based on whether
											// MyApplication.cookies is empty, not on
											// MyApplication.logined as in onAlertDialogCancel.
											if (Tools
													.isNull(MyApplication.cookies)) {
												// 从未登录
												LoginAc.goToPage(mContext);
												finish();
											} else {
												// 已经登录
												MainAc.goToPage(mContext);
												finish();
											}
										}
									} else if (MyApplication.flag == StartUpAc.FLAG_CAN) {
										// 可选更新
										showUpdateContentDg(false);
									} else if (MyApplication.flag == StartUpAc.FLAG_MUST) {
										// 强制更新
										showUpdateContentDg(true);
									}
								} else {
									MyLogger.e("There is something wrong in StartUpAc-checkVersionUpdateListener-data.flag");
									onWrongData();
								}
							} else {
								MyLogger.e("There is something wrong in StartUpAc-checkVersionUpdateListener-data.size");
								onWrongData();
							}
						} else {
							MyLogger.e("There is something wrong in StartUpAc-checkVersionUpdateListener-data");
							onWrongData();
						}
					} else {
						MyLogger.e("There is something wrong in StartUpAc-checkVersionUpdateListener-else");
						onWrongData();
					}
				} else {
					MyLogger.e("There is something wrong in StartUpAc-checkVersionUpdateListener-status");
					onWrongData();
				}
			}

			@Override
			public void onGetDataFailed(ResponseEntity entity) {
				// Any transport failure of the version request goes to onWrongNet rather than
				// onWrongData.
				onWrongNet();
			}
		};
		return listener;
	}

	/** 去往本界面的入口 */
	public static void goToPage(Context context) {
		// Starts this screen with a plain explicit intent and no extras.
		Intent intent = new Intent(context, StartUpAc.class);
		context.startActivity(intent);
	}

}
