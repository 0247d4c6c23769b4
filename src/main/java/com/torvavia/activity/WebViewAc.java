/*
 * Shows one web page in a WebView, with the URL and title taken from Intent extras that the static
 * goToPage overloads write, often built with getUrlFromType and getTitleFromType. When the
 * NEEDCOOKIES extra is 1, initView puts the session id into the cookie store and exposes an "App"
 * JavaScript bridge before loading. The page can then drive the title bar: setLeft and setRight
 * store JavaScript snippets that the title buttons later run through loadUrl("javascript:...").
 * Without that flag, the left button closes the screen and the right one opens a popup leading to
 * a WeChat share dialog. needSetCookies therefore decides the back-key, button and share-result
 * behaviour across the whole class, and share results arrive as EventBus events between register
 * in initView and unregister in onDestroy.
 */
package com.torvavia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.torvavia.JavascriptInterface;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.ShareFaild;
import com.torvavia.ShareSuccess;
import com.torvavia.pay.weixin.Util;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.Constants;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;

/**
 * 
 * WebView界面
 */
@InjectLayer(value = R.layout.ac_webview, parent = R.id.rl_ba_main)
public class WebViewAc extends BaseAc {
	
	/**
	 * Page type codes read by getUrlFromType and getTitleFromType; TYPE_GAIN has a title case but
	 * no URL case, so getUrlFromType returns "" for it.
	 */
	public static final int TYPE_STORE = 1;//我的微店
	public static final int TYPE_CODE = 2;//微店二维码
	public static final int TYPE_JOIN = 3;//如何加入
	public static final int TYPE_ABOUT = 4;//关于我们 
	public static final int TYPE_DETAILS = 5;//阿姨详情 
	public static final int TYPE_GAIN = 6;//我要收款 
	public static final int TYPE_PROBLEM = 7;//常见问题 
	public static final int PAY_TYPE = 8;//支付类型
	
	/**
	 * Bundle keys written by the goToPage overloads and read in initView; ISMYORDER and
	 * NEEDCOOKIES are each written by only one overload.
	 */
	public static final String ISMYORDER = "ismyorder";//是否展示订单图标
	public static final String URL = "url";
	public static final String TITLE = "title";
	public static final String NEEDCOOKIES = "needCookies";
	public static final String ISNEEDSHARE = "isNeedShare";
	
	@InjectView
	private WebView wv_webview;
	/**
	 * Starting page; shouldOverrideUrlLoading compares the host of each navigation against this
	 * value.
	 */
	private String url = null;
	/**
	 * Kept only when the bundle lacks URL or TITLE; otherwise it is replaced by the extra.
	 */
	private String title = "云家政";
	/**
	 * True only when the NEEDCOOKIES extra equals 1; it gates cookie sync, the JS bridge, history
	 * back-navigation, title-button behaviour and how share results reach the page.
	 */
	private boolean needSetCookies = false;
	/**
	 * Recreated by each share method before it is used.
	 */
	private IWXAPI api;
	/**
	 * The share dialog from showShareDg; the back key dismisses it while isShareDgShowing is true.
	 */
	private Dialog dialog;
	
	/**
	 * JavaScript sources set by the page through App.setLeft and App.setRight; while either stays
	 * null or empty, its title button does nothing in cookie mode.
	 */
	private String leftFunction;
	private String rightFunction;
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		 
		Bundle bundle = getIntent().getExtras(); 
		// Both URL and TITLE must be present; a missing key, or an empty value for either, routes
		// to onWrongData.
		if(bundle!=null&&bundle.containsKey(URL)&&bundle.containsKey(TITLE)){
			url = bundle.getString(URL);
			title = bundle.getString(TITLE);
			if(Tools.isNull(url) || Tools.isNull(title))
				onWrongData();
			if(bundle.containsKey(ISMYORDER)&&bundle.getBoolean(ISMYORDER)){
				setRightTvDrawable(mContext.getResources().getDrawable(R.drawable.icon_my_store_right));
			}
			// Only the int 1 enables cookie mode; the boolean goToPage overload never writes this
			// key.
			if(bundle.containsKey(NEEDCOOKIES)&&(bundle.getInt(NEEDCOOKIES)==1))
				needSetCookies = true;
		}else
			onWrongData();
		
		setTitle(title);
		
		// Lets the onEventMainThread methods receive ShareSuccess and ShareFaild.
		EventBus.getDefault().register(this);
		
		wv_webview.getSettings().setJavaScriptEnabled(true);
		// The page is laid out at the WebView's own width instead of a wide viewport.
		wv_webview.getSettings().setUseWideViewPort(false); 
		wv_webview.getSettings().setLoadWithOverviewMode(true);
		wv_webview.setWebChromeClient(new webChromeClient());
		wv_webview.setWebViewClient(new webViewClient());
		
		// The cookie and the bridge are set before loadUrl so that the first request carries
		// PHPSESSID, and window.App exists when the page's scripts run, since an added interface
		// appears only from the next page load.
		if(needSetCookies){
			synCookies(mContext, url);
			sendObjToJS();
		}
		
		
		wv_webview.loadUrl(url);
		
	}

	/**
	 * Turns JavaScript alert() into a toast; confirming the JsResult and returning true stops the
	 * WebView from showing its own dialog and lets the script continue.
	 */
	class webChromeClient extends WebChromeClient{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			MyLogger.e("webChromeClient onJsAlert");
			toastMsg(message);
			result.confirm();
			return true;
		}
	}
	
	class webViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLogger.e("shouldOverrideUrlLoading url= "+url);
			// Only the site that this page came from loads here, beside the App bridge; other
			// sites open in the browser.
			if (TextUtils.equals(Uri.parse(WebViewAc.this.url).getHost(), Uri.parse(url).getHost()))
				view.loadUrl(url);
			else
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			// Returning true in both branches means the WebView never navigates by itself. For
			// example, from app.housekeeping.example a link to
			// app.housekeeping.example/about/qanda loads here, while a link to
			// share.housekeeping.example goes to an ACTION_VIEW Intent.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Loading indicator messages go through the handler rather than touching views
			// directly.
			handler.sendEmptyMessage(FLAG_SHOWLOADING);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			handler.sendEmptyMessage(FLAG_ENDLOADING);
		}
	}
	
	/**
	 * Left empty; back-key handling is done in onKeyDown.
	 */
	@Override
	public void onKeyDownBack() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking runs only when Constants.open is set; the same page name in onPause ends
		// the span opened here.
		if (Constants.open) {
			MobclickAgent.onPageStart("H5嵌套页面");
			MobclickAgent.onResume(mContext);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (Constants.open) {
			MobclickAgent.onPageEnd("H5嵌套页面");
			MobclickAgent.onPause(mContext);
		}
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For back, the order is: web history (cookie mode only), then the open share dialog, then
		// finish. Back always returns true so the system does not handle it again; other keys go
		// to the superclass.
		boolean can= true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(keyCode == KeyEvent.KEYCODE_BACK && wv_webview.canGoBack()&& needSetCookies)
				wv_webview.goBack();
			else if(isShareDgShowing)
				dialog.dismiss();
			else 
				finish();
			break;
		default:
			can = super.onKeyDown(keyCode, event);
			break;
		}
		return can;
	}
	
	@Override
	public void onLeftTvClick() {
		// In cookie mode the stored leftFunction runs in the page, e.g. after
		// App.setLeft("Back","history.back()") the tap loads "javascript:history.back()";
		// otherwise the screen closes.
		if(needSetCookies){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(!Tools.isNull(leftFunction)){
						MyLogger.e("onLeftTvClick run leftFunction="+leftFunction+" s s =javascript:"+leftFunction);
						String url = "javascript:"+leftFunction;
						wv_webview.loadUrl(url);
					}
				}
			});
		}else
			finish();
	}
	
	@Override
	public void onRightTvClick() {
		// Cookie mode runs rightFunction the same way; otherwise the popup is built or reused and
		// shown below ll_ba_right, offset horizontally by the screen width.
		if(needSetCookies){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					MyLogger.e("onRightTvClick run rightFunction="+rightFunction);
					if(!Tools.isNull(rightFunction)){
						String url = "javascript:"+rightFunction;
						MyLogger.e("url="+url);
						wv_webview.loadUrl(url);
					}
				}
			});
		}else{
			getPopupWindow();
			popupWindow.showAsDropDown(ll_ba_right, MyApplication.screenWidth, 0);
		}
	}
	
	@SuppressLint("JavascriptInterface")
    private void sendObjToJS() {
        wv_webview.addJavascriptInterface(new AndroidJavaScript(), "App");
    }
	
	
	/**
	 * Page scripts call the bridge methods on a WebView background thread, so each view change or
	 * navigation is posted to handler to run on the UI thread.
	 */
	public class AndroidJavaScript {

        @JavascriptInterface
        public void setTitle(final String title){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MyLogger.e("setTitle");
                    tv_ba_title.setText(title);
                }
            });

        }

        @JavascriptInterface
        public void setLeft(final String content, final String function){
        	MyLogger.e("setLeft function="+function+"  content="+content);
            handler.post(new Runnable() {
                @Override
                public void run() {
                	if(Tools.isNull(content)){
                		tv_ba_icon_left.setVisibility(View.VISIBLE);
                		tv_ba_icon_left.setText(null);
                	}else{
                		tv_ba_icon_left.setVisibility(View.VISIBLE);
                		tv_ba_icon_left.setText(content);
                	}
                	WebViewAc.this.leftFunction = function;
                }
            });

        }

        @JavascriptInterface
        public void setRight(final String content,final String function){
        	MyLogger.e("setRight function="+function+"  content="+content);
            handler.post(new Runnable() {
                @Override
                public void run() {
                	if(Tools.isNull(content)){
                        tv_ba_right.setVisibility(View.VISIBLE);
                        tv_ba_right.setText(null);
                	}else{
                        tv_ba_right.setVisibility(View.VISIBLE);
                        tv_ba_right.setText(content);
                	}
                	WebViewAc.this.rightFunction = function;
                }
            });

        }

        @JavascriptInterface
        public void goBack(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (wv_webview.canGoBack()) {
                        wv_webview.goBack();
                    } else {
                        WebViewAc.this.finish();
                    }

                }
            });
        }

        @JavascriptInterface
        public void finish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Qualified with WebViewAc.this because an unqualified finish() here would
                    // call this bridge method itself.
                    WebViewAc.this.finish();
                }
            });

        }
        
        public String getCookies() {
        	MyLogger.e(" getCookies");
        	// Returns the session string kept in MyApplication, the same value synCookies sends as
        	// PHPSESSID.
        	return MyApplication.cookies;
        }
        
        @JavascriptInterface
        public void goToLogin() {
        	handler.post(new Runnable() {
				@Override
				public void run() {
					MyLogger.e("AndroidJavaScript goToLogin");
					// Clears the in-memory login state and the persisted "cookies" value before
					// opening the login screen, so the session is gone whatever happens on that
					// screen; this screen stays open.
					MyApplication.logined = false;
					MyApplication.userInfo = null;
					MyApplication.cookies = "";
					AppConfig.getInstance(mContext).putStringValue("cookies","");
					LoginAc.goToPage(mContext);
				}
			});
        }
        
        /**
         * Sends the given url, title and content as a webpage message to a WeChat chat session,
         * with icon_gain_money as the thumbnail; without an installed, supported WeChat it only
         * toasts.
         */
        public void shareToCircel(final String title,final String content,final String url) {
        	handler.post(new Runnable() {
				@Override
				public void run() {
					api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);
					boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()&& api.isWXAppSupportAPI();
					if (!sIsWXAppInstalledAndSupported)
						toastMsg("你没有安装微信");
					else {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = url;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = title;
						msg.description = content;
						Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_gain_money);
						msg.thumbData = Util.bmpToByteArray(thumb, true);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = "";
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						req.openId = "";
						api.sendReq(req);
					}
				}
			});
        }
        
    }
	
	private void synCookies(Context context, String url) {
        // createInstance must come before CookieSyncManager.getInstance() below. For example, with
        // MyApplication.cookies "abc" the cookie stored for url is "PHPSESSID=abc".
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "PHPSESSID=" + MyApplication.cookies);
        CookieSyncManager.getInstance().sync();
        MyLogger.e("PHPSESSID set");
    }
	
	/**
	 * Null until the first right-button tap outside cookie mode; set back to null when a touch on
	 * its content dismisses it.
	 */
	PopupWindow popupWindow = null;
	private boolean isShareDgShowing = false;
	
	/**
	 * An existing popup is dismissed and then shown again by the caller; otherwise a new one is
	 * built.
	 */
	private void getPopupWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			initPopuptWindowDouble();
		}
	}
	
	@SuppressLint("InflateParams") 
	public void initPopuptWindowDouble() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.pop_order_other_, null, false);
		// Created focusable, so it takes key input while shown.
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow_view.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				// Returning false lets the touch go on to normal handling after the popup is
				// closed.
				return false;
			}
		});
		TextView tv_dia_details_other_details = (TextView) popupWindow_view.findViewById(R.id.tv_dia_details_other_details);
		// This item closes the popup and opens the share dialog.
		tv_dia_details_other_details.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				showShareDg();	
			}
		});
		TextView tv_dia_details_other_cancel = (TextView) popupWindow_view.findViewById(R.id.tv_dia_details_other_cancel);
		tv_dia_details_other_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// This item opens the store QR-code page in a new WebViewAc through the
				// two-argument goToPage, so that page runs without cookie mode.
				goToPage(mContext, getUrlFromType(TYPE_CODE, ""), getTitleFromType(TYPE_CODE));
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * Unknown types and TYPE_GAIN give "". TYPE_STORE and TYPE_CODE read MyApplication.userInfo,
	 * so they need a logged-in user, and job_id is used only by TYPE_DETAILS, e.g. TYPE_DETAILS
	 * with "42" gives ".../ayih5/ayidetail?job_id=42".
	 */
	public static String getUrlFromType(int type,String job_id) {
		String url = "";
		switch (type) {
		case TYPE_STORE:
			url = "http://app.housekeeping.example/storeh5/index?store_id="+MyApplication.userInfo.stroe_id;
			break;
		case TYPE_CODE:
			url = "http://app.housekeeping.example/storeh5/card?store_id="+MyApplication.userInfo.stroe_id;
			break;
		case TYPE_JOIN:
			url = "http://app.housekeeping.example/about/join";
			break;
			
		case TYPE_ABOUT:
			url = "http://app.housekeeping.example/about/index";
			break;
		case TYPE_DETAILS:
			url = "http://app.housekeeping.example/ayih5/ayidetail?job_id="+job_id;
			break;
		case TYPE_PROBLEM:
			url = "http://app.housekeeping.example/about/qanda";
			break;
		case PAY_TYPE:
			url = "http://app.housekeeping.example/longerpay/index";
			break;
			
		default:
			break;
		}
		return url;
	}
	
	/**
	 * Unknown types keep the default title.
	 */
	public static String getTitleFromType(int type) {
		String title = "云家政";
		switch (type) {
		case TYPE_STORE:
			title = "我的微店";			
			break;
		case TYPE_CODE:
			title = "微店二维码";			
			break;
		case TYPE_JOIN:
			title = "如何加入";		
			break;	
		case TYPE_ABOUT:
			title = "关于我们";		
			break;
		case TYPE_DETAILS:
			title = "阿姨详情";		
			break;
		case TYPE_GAIN:
			title = "我要收款";		
			break;
		case TYPE_PROBLEM:
			title = "常见问题";		
			break;
		case PAY_TYPE:
			title = "选择收款类型";		
			break;
		default:
			break;
		}
		return title;
	}
	
	@SuppressLint("InflateParams")
	private void showShareDg() {
		// Each call builds a new dialog. The flag is set before showing and cleared by the dismiss
		// listener, which lets onKeyDown close the dialog with back.
		isShareDgShowing = true;
		dialog = new Dialog(mContext, R.style.dialog_update);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				isShareDgShowing = false;
			}
		});
		final View contentView = mInflater.inflate(R.layout.dg_share, null);
		final ImageView iv_dg_share_circel = (ImageView) contentView.findViewById(R.id.iv_dg_share_circel);
		final ImageView iv_dg_share_friend = (ImageView) contentView.findViewById(R.id.iv_dg_share_friend);
		final RelativeLayout rl_dg_share_circel=(RelativeLayout) contentView.findViewById(R.id.rl_dg_share_circel);
		RelativeLayout rl_dg_share_friend=(RelativeLayout) contentView.findViewById(R.id.rl_dg_share_friend);
		final TextView  tv_dg_share_close=(TextView) contentView.findViewById(R.id.tv_dg_share_close);
		
		// 图标按所在行的高度设为正方形
		ViewTreeObserver vto = rl_dg_share_circel.getViewTreeObserver(); 
		// The listener is never removed, so these sizes are reapplied before every draw, and
		// returning true lets the draw go ahead. The close button is 60/750 of the screen width,
		// e.g. 1080 * 60 / 750 = 86.4, cast to 86 px.
		vto.addOnPreDrawListener(new OnPreDrawListener() {
		     @Override
		     public boolean onPreDraw() {
		    	 LayoutParams layoutParams = iv_dg_share_circel.getLayoutParams();
		    	layoutParams.width = rl_dg_share_circel.getHeight();
		  		layoutParams.height = layoutParams.width;
		  		
		  		layoutParams = iv_dg_share_friend.getLayoutParams();
		    	layoutParams.width = rl_dg_share_circel.getHeight();
		  		layoutParams.height = layoutParams.width;
		  		
		  		layoutParams = tv_dg_share_close.getLayoutParams();
		    	layoutParams.width = (int) (MyApplication.screenWidth*60.0/750.0);
		  		layoutParams.height = layoutParams.width;

		         return true;  
		     }  
		 });
	
		rl_dg_share_circel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToCircel();
			}
		});
		rl_dg_share_friend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToFriend();
			}
		});
		tv_dg_share_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared here as well as by the dismiss listener.
				isShareDgShowing = false;
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(contentView);
		// Sizes the dialog window to the app area through setParams before showing it.
		LayoutParams lay = dialog.getWindow().getAttributes();
		setParams(mContext, lay);
		dialog.show();
	}
	
	/**
	 * Uses the cached MyApplication.appHeigit and appWidth when both are non-zero; otherwise it
	 * measures the visible display frame of the window, so context must then be an Activity for
	 * the cast.
	 */
	public static void setParams(Context context,LayoutParams lay) {
		if (MyApplication.appHeigit != 0 && MyApplication.appWidth != 0) {
			lay.height = MyApplication.appHeigit;
			lay.width = MyApplication.appWidth;
		} else {
			Rect rect = new Rect();
			((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			lay.height = rect.height();
			lay.width = rect.width();
		}
	}
	
	/**
	 * Closes the dialog first, then shares the store page to WeChat Moments (WXSceneTimeline); it
	 * needs MyApplication.userInfo for the store id.
	 */
	private void shareToCircel() {
		isShareDgShowing = false;
		dialog.dismiss();
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);
		boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled() && api.isWXAppSupportAPI();
		if (!sIsWXAppInstalledAndSupported) 
			toastMsg("你没有安装微信");
		else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://share.housekeeping.example/store/index?store_id="+MyApplication.userInfo.stroe_id;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = mResources.getString(R.string.dg_share_content_store);
			msg.description = mResources.getString(R.string.dg_share_content_store);
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_launcher);
			msg.thumbData = Util.bmpToByteArray(thumb, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "";
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			req.openId = "";
			api.sendReq(req);
		}
	}
	
	/**
	 * Same as shareToCircel except that the scene is a chat session (WXSceneSession).
	 */
	private void shareToFriend() {
		isShareDgShowing = false;
		dialog.dismiss();
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);
		boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()&& api.isWXAppSupportAPI();
		if (!sIsWXAppInstalledAndSupported)
			toastMsg("你没有安装微信");
		else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://share.housekeeping.example/store/index?store_id="+MyApplication.userInfo.stroe_id;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = mResources.getString(R.string.dg_share_content_store);
			msg.description = mResources.getString(R.string.dg_share_content_store);
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_launcher);
			msg.thumbData = Util.bmpToByteArray(thumb, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "";
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			req.openId = "";
			api.sendReq(req);
		}
	}
	
	/**
	 * In cookie mode it also runs a jQuery call that hides the page element #lock-box before the
	 * toast; otherwise it only toasts.
	 */
	public void onEventMainThread(ShareSuccess shareSuccess) {
		if(needSetCookies){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					String url = "javascript:"+"$('#lock-box').hide()";
					MyLogger.e("onEventMainThread url="+url);
					wv_webview.loadUrl(url);
					toastMsg("分享成功");
				}
			});
		}else 
			toastMsg("分享成功");
	}
	
	/**
	 * Mirrors the success handler, with the failure toast.
	 */
	public void onEventMainThread(ShareFaild shareFaild) {
		if(needSetCookies){
			handler.post(new Runnable() {
				@Override
				public void run() {
					String url = "javascript:"+"$('#lock-box').hide()";
					MyLogger.e("onEventMainThread url="+url);
					wv_webview.loadUrl(url);
					toastMsg("分享失败");
				}
			});
		}else 
			toastMsg("分享失败");
	}
	
	/**
	 * Writes only URL and TITLE, so the page opens without cookie mode or the order icon.
	 */
	public static void goToPage(final Context context,String url,String title){
		Intent intent = new Intent(context, WebViewAc.class);
		Bundle bundle = new Bundle();
		bundle.putString(URL, url);
		bundle.putString(TITLE, title);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * needCookies 1 turns on cookie mode; any other value leaves it off.
	 */
	public static void goToPage(final Context context,String url,String title,int needCookies){
		Intent intent = new Intent(context, WebViewAc.class);
		Bundle bundle = new Bundle();
		bundle.putString(URL, url);
		bundle.putString(TITLE, title);
		bundle.putInt(NEEDCOOKIES, needCookies);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * isMyorder true puts the order icon on the right title button.
	 */
	public static void goToPage(Context context,
			String url, String title, boolean isMyorder) {
		Intent intent = new Intent(context, WebViewAc.class);
		Bundle bundle = new Bundle();
		bundle.putString(URL, url);
		bundle.putString(TITLE, title);
		bundle.putBoolean(ISMYORDER, isMyorder);
		intent.putExtras(bundle);
		context.startActivity(intent);
		
	}
	
}
