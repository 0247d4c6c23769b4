/*
 * Shows a confirmation screen after an order is grabbed (TYPE_GET_SUCCESS) or added
 * (TYPE_ADD_SUCCESS), configured by intent extras that goToPage writes. initView checks the
 * extras, flags wrong data on missing or zero values, and otherwise registers with EventBus and
 * fills the texts in setUI. The notify button asks GetShareUrlController for share data. Its
 * success callback stores url, snsms and sms and opens a share dialog that sends to the WeChat
 * timeline, a WeChat chat or the SMS app. isShareDgShowing and dialog are shared by the dialog
 * code and the back key handler, and share result events become toasts.
 */
package com.torvavia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.ixtato.internet.ResponseEntity;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.ShareFaild;
import com.torvavia.ShareSuccess;
import com.torvavia.data.GetShareUrlController;
import com.torvavia.data.OnDataGetListener;
import com.torvavia.pay.weixin.Util;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.AppManager;
import com.torvavia.utils.Constants;
import com.torvavia.utils.JsonUtil;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;

import java.util.HashMap;

@InjectLayer(parent = R.id.rl_ba_main, value = R.layout.ac_get_success)
public class GetSuccessAc extends BaseAc {
	/**
	 * Keys of the extras read by initView and written by goToPage; TYPE, ORDER_ID and ISFAST must
	 * all be present or the screen shows a data error, while ORDER_NO is optional.
	 */
	public final static String TYPE = "type";
	public final static String ORDER_ID = "order_id";
	public final static String ISFAST = "isfast";
	public final static String ORDER_NO = "order_no";
	/**
	 * Values of the TYPE extra; initView rejects 0, and setUI gives every value other than
	 * TYPE_GET_SUCCESS the add-success texts.
	 */
	public final static int TYPE_GET_SUCCESS = 1;
	public final static int TYPE_ADD_SUCCESS = 2;
	private int type = TYPE_GET_SUCCESS;
	private int order_id;
	private boolean isFast = false;
	
	@InjectAll
	Views v;
	/**
	 * Filled from a successful share response: url is the shared web page, snsms the WeChat title
	 * and description, sms the SMS body.
	 */
	private String url;
	private String snsms;
	private String sms;
	private String order_no;

	@Override
	public void initView() {
		setLeftTvInvisible();
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(TYPE)
				&& bundle.containsKey(ORDER_ID)
				&& bundle.containsKey(ISFAST)) {
			type = bundle.getInt(TYPE);
			order_id = bundle.getInt(ORDER_ID);
			isFast = bundle.getBoolean(ISFAST);
			// An order_id of 0 is treated like a missing extra, so a screen without a real order
			// never registers or builds its UI.
			if (order_id == 0) {
				setDateWrong(true, false);
				showAlertDialog(null, mResources.getString(R.string.data_wrong));
			} else {
				if(bundle.containsKey(ORDER_NO)){
					order_no = bundle.getString(ORDER_NO);
				}
				if (type == 0) {
					setDateWrong(true, false);
					showAlertDialog(null,
							mResources.getString(R.string.data_wrong));
				} else {
					
					//注册一下EventBus消息
					EventBus.getDefault().register(this);
					// Runs only after registration, so the EventBus share events are received only
					// for valid input.
					setUI();
				}
			}
		} else {
			setDateWrong(true, false);
			showAlertDialog(null, mResources.getString(R.string.data_wrong));
		}
	}

	@InjectMethod(@InjectListener(ids = { R.id.tv_get_success_add,R.id.tv_get_success_notify }, listeners = { OnClick.class }))
	private void clicks(View v) {
		switch (v.getId()) {
		case R.id.tv_get_success_add:
			// Only a fast grab goes on to choose a worker for this order; a normal grab or an
			// added order clears the stack except the main screen and opens the order list.
			if(type == TYPE_GET_SUCCESS){
				if(isFast){
					MyLogger.e("clicks order_id="+order_id+" order_no="+order_no);
					startActivity(ChooseAyiAc.getIntent(mContext, order_id,order_no, Constants.WORK_TYPE_FAST,-1, false));
				}else{
					AppManager.getAppManager().finishAllActivityExcludeMain();
					MyOrderAc.goToPage(mContext);
				}
			}else{
				AppManager.getAppManager().finishAllActivityExcludeMain();
				MyOrderAc.goToPage(mContext);
			}
			
			break;
		case R.id.tv_get_success_notify:
			// Share type 2 is requested only for a fast grab; an added order and a normal grab
			// both use type 1.
			if(type == TYPE_ADD_SUCCESS){
				getShareUrlWithShareType(1);
			}else{
				if(isFast){
					getShareUrlWithShareType(2);
				}else{
					getShareUrlWithShareType(1);
				}				
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onKeyDownBack() {

	}

	/**
	 * The left text is made visible in setUI only for a fast grab, so this path returns to the
	 * grab list from there.
	 */
	@Override
	public void onLeftTvClick() {
		AppManager.getAppManager().finishAllActivityExcludeMain();
		OrderGetListAc.goToPage(mContext);
	}

	/**
	 * Back first closes an open share dialog. Otherwise a fast grab jumps to OrderGetListAc and
	 * returns true, consuming the key, while a normal grab opens MyOrderAc and also lets the base
	 * class handle the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean mBack = true;// 返回值
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回
			if(isShareDgShowing){
				isShareDgShowing = false;
				dialog.dismiss();
			}else{
				if(isFast){
					AppManager.getAppManager().finishAllActivityExcludeMain();
					OrderGetListAc.goToPage(mContext);
				}else{
					AppManager.getAppManager().finishAllActivityExcludeMain();
					MyOrderAc.goToPage(mContext);
					mBack = super.onKeyDown(keyCode, event);
				}
			}
			break;
		default:
			mBack = super.onKeyDown(keyCode, event);
			break;
		}
		return mBack;

	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page name is chosen from type the same way in onPause, so each onPageStart is
		// matched by an onPageEnd with the same name; nothing is recorded unless Constants.open is
		// set.
		if (Constants.open) {
			if (type == TYPE_GET_SUCCESS) {
				MobclickAgent.onPageStart("抢单成功");
			} else {
				MobclickAgent.onPageStart("添加成功");
			}
			MobclickAgent.onResume(mContext);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.open) {
			if (type == TYPE_GET_SUCCESS) {
				MobclickAgent.onPageEnd("抢单成功");
			} else {
				MobclickAgent.onPageEnd("添加成功");
			}
			MobclickAgent.onPause(mContext);
		}
	}
	
	@Override
	protected void onDestroy() {
		//反注册EventBus消息
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	class Views {
		TextView tv_get_success_subtitle;
		TextView tv_get_success_note1;
		TextView tv_get_success_note2;
		TextView tv_get_success_add;
		TextView tv_get_success_img;
		TextView tv_get_success_notify;
	}

	/**
	 * Finishes the activity when a single-button alert is confirmed.
	 */
	@Override
	public void onAlertDialogSingleConfirm() {
		finish();
	}

	/**
	 * Picks title and texts by type and, for a normal grab, puts the store name into the first
	 * note.
	 */
	private void setUI() {
		if (type == TYPE_GET_SUCCESS) {

			setTitle(mResources.getString(R.string.get_success_title));

			if (isFast) {
				v.tv_get_success_note1
						.setText(mResources.getString(R.string.get_success_note3));
				setLeftTvVisible();
			} else {
				v.tv_get_success_note1.setText(String.format(
						mResources.getString(R.string.get_success_note1),
						MyApplication.userInfo.store_name));
				v.tv_get_success_add
						.setText(mResources.getString(R.string.add_success_confirm));
			}
		} else {
			setTitle(mResources.getString(R.string.add_success_title));
			v.tv_get_success_subtitle
					.setText(mResources.getString(R.string.add_success_subtitle));
			v.tv_get_success_note1
					.setText(mResources.getString(R.string.add_success_note1));
			v.tv_get_success_note2
					.setText(mResources.getString(R.string.add_success_note2));
			v.tv_get_success_add.setText(mResources
					.getString(R.string.add_success_confirm));
		}
		ViewGroup.LayoutParams layoutP = v.tv_get_success_img.getLayoutParams();
		// The image is kept square at 110/570 of the screen width, e.g. 1080 px wide gives
		// 1080*110/570 = 208.4, stored as 208.
		layoutP.width = (int) (MyApplication.screenWidth * 110.0 / 570.0);
		layoutP.height = layoutP.width;
	}

	private Dialog dialog;
	private GetShareUrlController getShareUrlController;

	/**
	 * The parameter shadows the type field: it is the share type sent with order_id, not the
	 * screen type. The controller is created once and reused for later requests.
	 */
	private void getShareUrlWithShareType(int type) {
		if (getShareUrlController == null) {
			getShareUrlController = new GetShareUrlController(mContext,
					buildgetShareUrlListener());
		}
		// FLAG_SHOWLOADING is sent before the request and FLAG_ENDLOADING from both listener
		// callbacks, so every request that gets an answer sends one of each.
		handler.sendEmptyMessage(FLAG_SHOWLOADING);
		getShareUrlController.getData(order_id, type);
	}

	@Override
	public void onAlertDialogConfirm() {
		// Confirm is passed to the base class only when wrong_status is neither wrong_data nor
		// wrong_net.
		if (wrong_status != wrong_data && wrong_status != wrong_net) {
			super.onAlertDialogConfirm();
		}
	}

	/**
	 * A status of 0 with a data map holding url, snsms and sms stores them and opens the dialog. A
	 * status of -2 clears login state and saved cookies, finishes every activity and opens the
	 * login screen. Any other status, missing keys or an unparsable body goes to onWrongData, and
	 * a failed request goes to onWrongNet.
	 */
	private OnDataGetListener buildgetShareUrlListener() {
		return new OnDataGetListener() {

			@Override
			public void onGetDataSuccesed(ResponseEntity entity) {
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				String returnString = entity.getContentAsString();
				MyLogger.e(getLocalClassName(), " returnString="
						+ returnString);
				HashMap<String, Object> hashMap = JsonUtil
						.parseJsonFinal(returnString);
				if (hashMap != null && hashMap.containsKey("status")) {
					if (Integer.valueOf(Tools.formatString(hashMap
							.get("status"))) == 0) {
						if (hashMap.containsKey("data")) {
							HashMap<String, Object> data = (HashMap<String, Object>) hashMap
									.get("data");
							if (data != null && data.containsKey("url")
									&& data.containsKey("snsms")
									&& data.containsKey("sms")) {
								url = Tools.formatString(data.get("url"));
								snsms = Tools.formatString(data.get("snsms"));
								sms = Tools.formatString(data.get("sms"));
								// When isWindowFinished is set, the texts are still stored but no
								// dialog is shown.
								if (!isWindowFinished) {
									showShareDg();
								}
							} else {
								MyLogger.e("There is something wrong at buildgetShareUrlListener() URL - else");
								onWrongData();
							}
						} else {
							MyLogger.e("There is something wrong in OrderDetailsAc-buildgetShareUrlListener-data");
							onWrongData();
						}
					} else if (-2 == Integer.valueOf(Tools
							.formatString(hashMap.get("status")))) {
						// 未登录
						MyApplication.logined = false;
						MyApplication.userInfo = null;
						MyApplication.cookies = "";
						AppConfig.getInstance(mContext).putStringValue(
								"cookies", "");
						AppManager.getAppManager().finishAllActivity();
						// The application instance is used as context because all activities, this
						// one included, were just asked to finish.
						LoginAc.goToPage(MyApplication.instance);

					} else {
						MyLogger.e("There is something wrong in OrderDetailsAc-buildgetShareUrlListener-else");
						onWrongData();
					}
				} else {
					MyLogger.e("There is something wrong in OrderDetailsAc-buildgetShareUrlListener-status");
					onWrongData();
				}
			}

			@Override
			public void onGetDataFailed(ResponseEntity entity) {
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				onWrongNet();
			}
		};
	}

	/**
	 * Opens the SMS composer with no recipient and the body prefilled.
	 */
	private void sendSMS(String sms) {// 直接跳转短信界面
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				smsToUri);
		intent.putExtra("sms_body", sms);
		intent.setType("vnd.android-dir/mms-sms");
		startActivityForResult(intent, 1002);
	}
	
	
	private boolean isShareDgShowing = false;

	@SuppressLint("InflateParams")
	private void showShareDg() {
		// Set before the dialog is built so the back key closes it; the close button, both WeChat
		// buttons and the back key reset it.
		isShareDgShowing = true;
		dialog = new Dialog(mContext, R.style.dialog_update);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.setCancelable(true);

		View contentView = mInflater.inflate(R.layout.dg_share, null);
		final ImageView iv_dg_share_circel = (ImageView) contentView
				.findViewById(R.id.iv_dg_share_circel);
		final ImageView iv_dg_share_friend = (ImageView) contentView
				.findViewById(R.id.iv_dg_share_friend);
		final ImageView iv_dg_share_sms = (ImageView) contentView
				.findViewById(R.id.iv_dg_share_sms);
		
		final RelativeLayout rl_dg_share_circel = (RelativeLayout) contentView
				.findViewById(R.id.rl_dg_share_circel);
		final RelativeLayout rl_dg_share_friend = (RelativeLayout) contentView
				.findViewById(R.id.rl_dg_share_friend);
		final TextView tv_dg_share_close = (TextView) contentView
				.findViewById(R.id.tv_dg_share_close);
		ViewTreeObserver viewTreeObserver1 = rl_dg_share_circel
				.getViewTreeObserver();
		final RelativeLayout rl_dg_share_sms = (RelativeLayout) contentView.findViewById(R.id.rl_dg_share_sms);
		
		rl_dg_share_sms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendSMS(sms);
			}
		});
		// Runs before each draw of the dialog and is never removed. It makes the three icons
		// squares as tall as the timeline row, and the close button 60/750 of the screen width,
		// e.g. 1080 px gives 86. Returning true lets the draw go ahead.
		viewTreeObserver1
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						ViewGroup.LayoutParams layoutParams = iv_dg_share_circel
								.getLayoutParams();
						layoutParams.width = rl_dg_share_circel.getHeight();
						layoutParams.height = layoutParams.width;
						
						layoutParams = iv_dg_share_sms
								.getLayoutParams();
						layoutParams.width = rl_dg_share_circel.getHeight();
						layoutParams.height = layoutParams.width;
						
						layoutParams = iv_dg_share_friend
								.getLayoutParams();
						layoutParams.width = rl_dg_share_circel.getHeight();
						layoutParams.height = layoutParams.width;

						layoutParams = tv_dg_share_close.getLayoutParams();
						layoutParams.width = (int) (MyApplication.screenWidth * 60.0 / 750.0);
						layoutParams.height = layoutParams.width;

						return true;
					}

				});

		rl_dg_share_circel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToCircel();
			}
		});
		rl_dg_share_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToFriend();
			}
		});

		tv_dg_share_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShareDgShowing = false;
				dialog.dismiss();
			}
		});
		dialog.setContentView(contentView);
		// The dialog window is sized to the app area, or to the visible frame, through setParams.
		ViewGroup.LayoutParams lay = dialog.getWindow().getAttributes();
		setParams(mContext, lay);
		dialog.show();
	}

	/**
	 * Uses the cached app size only when both width and height are non-zero, otherwise the visible
	 * display frame of the activity's decor view. The context is cast to Activity, so any other
	 * Context throws ClassCastException.
	 */
	public static void setParams(Context context, ViewGroup.LayoutParams lay) {
		if (MyApplication.appHeigit == 0 || MyApplication.appWidth == 0) {
			Rect rect = new Rect();
			((Activity) context).getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(rect);
			lay.height = rect.height();
			lay.width = rect.width();
		} else {
			lay.height = MyApplication.appHeigit;
			lay.width = MyApplication.appWidth;
		}
	}

	private IWXAPI api;// 微信分享

	/**
	 * Dismisses the dialog first, then stops with a toast if WeChat is missing or does not support
	 * the API. Otherwise it sends the stored url as a web page, with snsms as title and
	 * description and the launcher icon as thumbnail, to the timeline scene. A new api object is
	 * created for each share.
	 */
	private void shareToCircel() {
		isShareDgShowing = false;
		dialog.dismiss();
		boolean sIsWXAppInstalledAndSupported = false;
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
			sIsWXAppInstalledAndSupported = true;
		}

		if (!sIsWXAppInstalledAndSupported) {
			toastMsg("你没有安装微信");
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		if (type == TYPE_ADD_SUCCESS) {
			msg.title = snsms;
			msg.description = snsms;
		} else {
			msg.title = snsms;
			msg.description = snsms;
		}
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_launcher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "";
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		req.openId = "";
		api.sendReq(req);

	}

	/**
	 * Same message as shareToCircel, but sent to the chat scene, so the user picks one
	 * conversation.
	 */
	private void shareToFriend() {
		isShareDgShowing = false;
		dialog.dismiss();
		boolean sIsWXAppInstalledAndSupported = false;
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
			sIsWXAppInstalledAndSupported = true;
		}

		if (!sIsWXAppInstalledAndSupported) {
			toastMsg("你没有安装微信");
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		if (type == TYPE_ADD_SUCCESS) {
			msg.title = snsms;
			msg.description = snsms;
		} else {
			msg.title = snsms;
			msg.description = snsms;
		}
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_launcher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "";
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		req.openId = "";
		api.sendReq(req);
	}
	
	/**
	 * Toasts the outcome when a share event reaches this registered activity.
	 */
	public void onEventMainThread(ShareSuccess shareSuccess) {
		toastMsg("分享成功");
	}
	
	public void onEventMainThread(ShareFaild shareFaild){
		toastMsg("分享失败");
	}
	/**
	 * Leaves ORDER_NO out, so order_no stays null and a fast grab passes null on to ChooseAyiAc.
	 */
	public static void goToPage(Context context, int type, int order_id,
			boolean isFast) {
		Intent intent = new Intent(context, GetSuccessAc.class);
		intent.putExtra(TYPE, type);
		intent.putExtra(ORDER_ID, order_id);
		intent.putExtra(ISFAST, isFast);
		context.startActivity(intent);
	}
	
	/**
	 * Adds order_no, which is passed on to ChooseAyiAc when a fast grab's add button is tapped.
	 */
	public static void goToPage(Context context, int type, int order_id,
			boolean isFast,String order_no) {
		Intent intent = new Intent(context, GetSuccessAc.class);
		intent.putExtra(TYPE, type);
		intent.putExtra(ORDER_ID, order_id);
		intent.putExtra(ISFAST, isFast);
		intent.putExtra(ORDER_NO, order_no);
		context.startActivity(intent);
	}
}
