/*
 * Shows the details of one order review. Order and review ids come from the launching intent, a
 * network request fetches the review details, and the listener fills avatar, income, order contact
 * and star views from the nested JSON reply. The share button fetches a share URL and title once
 * through a second controller and caches them in url and snsms. It then opens a dialog offering
 * WeChat timeline, WeChat chat or SMS. Both reply listeners end the loading state and read status:
 * 0 is success, -2 clears login state and goes to login, and any other value marks the page as
 * wrong data.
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
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.torvavia.data.GetOrderReviewDetailsController;
import com.torvavia.data.GetReviewShareUrlController;
import com.torvavia.data.OnDataGetListener;
import com.torvavia.pay.weixin.Util;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.AppManager;
import com.torvavia.utils.Constants;
import com.torvavia.utils.JsonUtil;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;

import java.util.HashMap;

/**
 * 评论详情Activity
 */
@InjectLayer(value = R.layout.ac_comment_details, parent = R.id.rl_ba_main)
public class CommentDetailsAc extends BaseAc{

	/**
	 * Holder for the screen's views, filled by the ioc injection; initUI, setStar and the
	 * listeners reach views only through this field.
	 */
	@InjectAll
	Views v;
	
	/**
	 * Set only when the intent carries both ids; otherwise it stays 0 and no request is sent.
	 */
	private int order_id;//订单ID
	private int review_id;//评论ID
	/**
	 * Created lazily on the first request and reused afterward, so its listener is built once per
	 * activity.
	 */
	private GetOrderReviewDetailsController controller = null;
	private GetReviewShareUrlController urlController = null;
	private Dialog dialog;//分享选择弹出框
	/**
	 * Null until a share-URL reply succeeds; clicks checks this and snsms to decide between
	 * fetching and showing the dialog.
	 */
	private String url;//分享短信接口返回的URL
	private String snsms;//分享短信接口返回的标题
	/**
	 * Recreated by each share method, so it holds only the client from the most recent share
	 * attempt.
	 */
	private IWXAPI api; // 微信api
	
	@Override
	public void initView() {
		Bundle bundle = getIntent().getExtras();
		// Both extras are required, as goToPage supplies them; if either is missing the page goes
		// straight to the wrong-data state and no request is made.
		if(bundle != null && bundle.containsKey("order_id") && bundle.containsKey("review_id"))
		{
			order_id = bundle.getInt("order_id");
			review_id = bundle.getInt("review_id");
			// Sizing runs before getData so that the avatar and star views already have their
			// scaled sizes when the reply fills them.
			initUI();
			// EventBus registration happens only on this branch, so ShareSuccess and ShareFaild
			// toasts reach the page only when both ids were present.
			EventBus.getDefault().register(this);
			getData(order_id, review_id);
		}
		else
		{
			setDateWrong(true, false);
			onWrongData();
		}
	}

	@InjectMethod(value = {@InjectListener(ids={R.id.tv_comment_details_share},listeners = OnClick.class)})
	private void clicks(View v)
	{
		switch (v.getId()) {
			case R.id.tv_comment_details_share:
				// When either share field is still unknown, the click fetches them and
				// buildGetUrlListener opens the dialog on success; later clicks reuse the cached
				// pair.
				if(Tools.isNull(url) || Tools.isNull(snsms))
				{
					getUrl(order_id, review_id);
				}
				else
				{
					showShareDg();
				}
				break;

			default:
				break;
		}
	}
	
	@Override
	public void onKeyDownBack() {
		
	}

	 @Override
	 public void onResume() {
	    super.onResume();
	    // Analytics run only when Constants.open is set; the page name here must match the one
	    // passed to onPageEnd in onPause so the visit is paired.
	    if (Constants.open) {
	    	 MobclickAgent.onPageStart("阿姨评论详情");
	    	 MobclickAgent.onResume(mContext);//统计时长
		}
	 }
	 
	 @Override
	 public void onPause() {
		 super.onPause();
		 if (Constants.open) {
			 MobclickAgent.onPageEnd("阿姨评论详情");
			 MobclickAgent.onPause(mContext);//统计时长
		 }
	 }
	
	private void initUI()
	{
		setTitle(mResources.getString(R.string.comment_details_title));
		// Sizes are scaled from a 750-unit design width; on a 1080-pixel screen the avatar is
		// 1080*144/750 = 207 wide and 207*141/144 = 202 high.
		LayoutParams layoutParams = v.iv_comment_details_ayi.getLayoutParams();
		layoutParams.width = (int) (MyApplication.screenWidth * 144.0 / 750.0);
		layoutParams.height = (int) (layoutParams.width * 141.0 / 144.0);
		
		layoutParams = v.tv_comment_details_star1.getLayoutParams();
		// Each star is a 30/750 square, for example 1080*30/750 = 43.2, cast down to 43 pixels on
		// a 1080-pixel screen.
		layoutParams.width = (int) (MyApplication.screenWidth * 30.0 / 750.0);
		layoutParams.height = layoutParams.width;
		
		layoutParams = v.tv_comment_details_star2.getLayoutParams();
		layoutParams.width = (int) (MyApplication.screenWidth * 30.0 / 750.0);
		layoutParams.height = layoutParams.width;
		
		layoutParams = v.tv_comment_details_star3.getLayoutParams();
		layoutParams.width = (int) (MyApplication.screenWidth * 30.0 / 750.0);
		layoutParams.height = layoutParams.width;
		
		layoutParams = v.tv_comment_details_star4.getLayoutParams();
		layoutParams.width = (int) (MyApplication.screenWidth * 30.0 / 750.0);
		layoutParams.height = layoutParams.width;
		
		layoutParams = v.tv_comment_details_star5.getLayoutParams();
		layoutParams.width = (int) (MyApplication.screenWidth * 30.0 / 750.0);
		layoutParams.height = layoutParams.width;
		
		layoutParams = v.tv_comment_details_time_icon.getLayoutParams();
		// The time icon is a 24/750 square, 34 pixels on a 1080-pixel screen.
		layoutParams.width = (int) (MyApplication.screenWidth * 24.0 / 750.0);
		layoutParams.height = layoutParams.width;
	}
	
	class Views{
		LinearLayout ll_comment_details_gain;//总收入布局
		LinearLayout ll_comment_details_order;//订单报酬布局
		LinearLayout ll_comment_details_ayi;//阿姨奖励布局
		LinearLayout ll_comment_details_comment;//评论奖励布局
		LinearLayout ll_comment_details_review;//服务评论布局
		
		ImageView iv_comment_details_ayi;//阿姨头像
		
		TextView tv_comment_details_share;//分享
		TextView tv_comment_details_title;//标题（无评论时）
		TextView tv_comment_details_content;//阿姨评论
		TextView tv_comment_details_name;//阿姨姓名
		TextView tv_comment_details_gain;//总收入
		TextView tv_comment_details_order;//订单报酬
		TextView tv_comment_details_ayi;//阿姨奖励
		TextView tv_comment_details_comment;//评论奖励
		TextView tv_comment_details_contact_value;//联系人
		TextView tv_comment_details_phone_value;//联系电话
		TextView tv_comment_details_addr_value;//联系地址
		TextView tv_comment_details_service_time;//服务时长
		TextView tv_comment_details_time;//评论时间
		TextView tv_comment_details_time_icon;//评论时间图标
		TextView tv_comment_details_long;//保洁时长
		TextView tv_comment_details_time_value;//服务时间
		TextView tv_comment_details_long_value;//保洁时长值
		TextView tv_comment_details_star1;//评论星级
		TextView tv_comment_details_star2;//评论星级
		TextView tv_comment_details_star3;//评论星级
		TextView tv_comment_details_star4;//评论星级
		TextView tv_comment_details_star5;//评论星级
		TextView tv_comment_details_star_discribe;//评论星级描述
		View v_comment_details_divider;//评论之间横线
	}
	
	/**
	 * 设置评论星级
	 * @param star 评论星级数
	 */
	private void setStar(int star)
	{
		// Lights the first star stars from the left, so 3 fills star1 to star3; values outside 1
		// to 5 match no case and change nothing, and unlit stars keep the layout's background.
		switch(star)
		{
			case 1:
				v.tv_comment_details_star1.setBackgroundDrawable(mResources.getDrawable(R.drawable.icon_comment_details_star));
				break;
			case 2:
				v.tv_comment_details_star1.setBackgroundDrawable(mResources.getDrawable(R.drawable.icon_comment_details_star));
				v.tv_comment_details_star2.setBackgroundDrawable(mResources.getDrawable(R.drawable.icon_comment_details_star));
				break;
			case 3:
				v.tv_comment_details_star1.setBackgroundDrawable(mResources.getDrawable(R.drawable.icon_comment_details_star));
				v.tv_comment_details_star2.setBackgroundDrawable(mResources.getDrawable(R.drawable.icon_comment_details_star));
				v.tv_comment_details_star3.setBackgroundDrawable(mResources.getDrawable(R.drawable.icon_comment_details_star));
				break;
			case 4:
				v.tv_comment_details_star1.setBackgroundDrawable(mResources.getDrawable(R.drawable.icon_comment_details_star));
				v.tv_comment_details_star2.setBackgroundDrawable(mResources.getDrawable(R.drawable.icon_comment_details_star));
				v.tv_comment_details_star3.setBackgroundDrawable(mResources.getDrawable(R.drawable.icon_comment_details_star));
				v.tv_comment_details_star4.setBackgroundDrawable(mResources.getDrawable(R.drawable.icon_comment_details_star));
				break;
			case 5:
				v.tv_comment_details_star1.setBackgroundDrawable(mResources.getDrawable(R.drawable.icon_comment_details_star));
				v.tv_comment_details_star2.setBackgroundDrawable(mResources.getDrawable(R.drawable.icon_comment_details_star));
				v.tv_comment_details_star3.setBackgroundDrawable(mResources.getDrawable(R.drawable.icon_comment_details_star));
				v.tv_comment_details_star4.setBackgroundDrawable(mResources.getDrawable(R.drawable.icon_comment_details_star));
				v.tv_comment_details_star5.setBackgroundDrawable(mResources.getDrawable(R.drawable.icon_comment_details_star));
				break;
		}
	}
	
	/**
	 * 打开短信页面
	 * @param body 短信内容
	 */
	private void sendSMS(String body)
	{
		// The smsto URI carries no number, so the user picks the recipient; the message text
		// travels in the sms_body extra.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", body);
		sendIntent.setType("vnd.android-dir/mms-sms");
		// Started for a result under request code 1002.
		startActivityForResult(sendIntent, 1002);
	}
	
	/**
     * 由用户选择分享方式
     */
    @SuppressLint("InflateParams")
	private void showShareDg() {
	  // A new dialog is built on every call and replaces the field, so the close button and both
	  // share handlers dismiss the most recent one.
	  dialog = new Dialog(mContext, R.style.dialog_update);
	  dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	  dialog.setCancelable(true);
	  View contentView = mInflater.inflate(R.layout.dg_share, null);
	  final ImageView iv_dg_share_circel = (ImageView) contentView.findViewById(R.id.iv_dg_share_circel);
	  final ImageView iv_dg_share_friend = (ImageView) contentView.findViewById(R.id.iv_dg_share_friend);
	  final ImageView iv_dg_share_sms = (ImageView)contentView.findViewById(R.id.iv_dg_share_sms);
	  final RelativeLayout rl_dg_share_circel = (RelativeLayout) contentView.findViewById(R.id.rl_dg_share_circel);
	  RelativeLayout rl_dg_share_friend = (RelativeLayout) contentView.findViewById(R.id.rl_dg_share_friend);
	  final TextView tv_dg_share_close = (TextView) contentView.findViewById(R.id.tv_dg_share_close);
	  final ViewTreeObserver viewTreeObserver1 = rl_dg_share_circel.getViewTreeObserver();
	  RelativeLayout rl_dg_share_sms = (RelativeLayout)contentView.findViewById(R.id.rl_dg_share_sms);
	  // The SMS body is the share URL, a newline, then the share title.
	  rl_dg_share_sms.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sendSMS(url + "\n" + snsms);
		}
	  });
		  // Icon sizes depend on the circle row's measured height, known only after layout, so
		  // they are set in a pre-draw callback.
		  OnPreDrawListener listener = new OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				LayoutParams layoutParams = iv_dg_share_circel.getLayoutParams();
				// All three share icons become squares as tall as the circle row.
				layoutParams.width = rl_dg_share_circel.getHeight();
				layoutParams.height = layoutParams.width;
				
				layoutParams = iv_dg_share_sms.getLayoutParams();
				layoutParams.width = rl_dg_share_circel.getHeight();
				layoutParams.height = layoutParams.width;

				layoutParams = iv_dg_share_friend.getLayoutParams();
				layoutParams.width = rl_dg_share_circel.getHeight();
				layoutParams.height = layoutParams.width;

				layoutParams = tv_dg_share_close.getLayoutParams();
				// The close button is a 60/750 square, 86 pixels on a 1080-pixel screen.
				layoutParams.width = (int) (MyApplication.screenWidth * 60.0 / 750.0);
				layoutParams.height = layoutParams.width;

				// Returning true lets the pending draw go ahead; the listener stays registered and
				// runs again before each later draw.
				return true;
			}
		};
		
		viewTreeObserver1.addOnPreDrawListener(listener);
		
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
		    dialog.dismiss();
		 }
		});
		
		dialog.setContentView(contentView);
		LayoutParams lay = dialog.getWindow().getAttributes();
		// The dialog window is sized to the whole app area; see setParams for how that size is
		// found.
		setParams(mContext, lay);
		dialog.show();
	}
	   
    /**
     * 设置对话框Lay的宽高的参数
     * 
     * @param context
     * @param lay
     */
    public static void setParams(Context context, LayoutParams lay) {
       // Uses the cached app size only when both dimensions are nonzero; if either is 0 the size
       // is measured from the activity's visible display frame.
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
     * 分享到朋友圈
     */
    private void shareToCircel() {
       // The dialog closes first, so it is gone whether or not WeChat is available.
       dialog.dismiss();
       api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);
       // Sharing goes ahead only when WeChat is installed and its API is supported; otherwise the
       // user sees a toast and nothing is sent.
       boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
                       && api.isWXAppSupportAPI();
       if (!sIsWXAppInstalledAndSupported) {
          toastMsg("你没有安装微信");
       } else {
          WXWebpageObject webpage = new WXWebpageObject();
          webpage.webpageUrl = url;
          WXMediaMessage msg = new WXMediaMessage(webpage);
          // Title and description both take the share title from the server; the launcher icon,
          // turned into bytes, serves as the thumbnail.
          msg.title = snsms;
          msg.description = snsms;
          Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_launcher);
          msg.thumbData = Util.bmpToByteArray(thumb, true);
          SendMessageToWX.Req req = new SendMessageToWX.Req();
          req.transaction = "";
          req.message = msg;
          // Timeline scene posts to the user's moments; this is the only difference from
          // shareToFriend.
          req.scene = SendMessageToWX.Req.WXSceneTimeline;
          req.openId = "";
          api.sendReq(req);
       }
    }
    
    /**
     * 分享到好友
     */
    private void shareToFriend() {
    	dialog.dismiss();
    	api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);
    	boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
    			&& api.isWXAppSupportAPI();
    	if (!sIsWXAppInstalledAndSupported) {
    		toastMsg("你没有安装微信");
    	} else {
    		WXWebpageObject webpage = new WXWebpageObject();
	      webpage.webpageUrl = url;
	      WXMediaMessage msg = new WXMediaMessage(webpage);
	      msg.title = snsms;
	      msg.description = snsms;
	      Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.drawable.icon_launcher);
	      msg.thumbData = Util.bmpToByteArray(thumb, true);
	      SendMessageToWX.Req req = new SendMessageToWX.Req();
	      req.transaction = "";
	      req.message = msg;
	      // Session scene sends to a chat chosen in WeChat instead of posting to the timeline.
	      req.scene = SendMessageToWX.Req.WXSceneSession;
	      req.openId = "";
	      api.sendReq(req);
	   }
    }
    
    /**
     * 使用EvenBus,分享成功后触发
     * 
     * @param shareSuccess
     */
    public void onEventMainThread(ShareSuccess shareSuccess) {
    	// Runs when a ShareSuccess event is posted, through the EventBus registration made in
    	// initView.
    	toastMsg("分享成功");
    }
    
    /**
     * 使用EvenBus,分享失败后触发
     * 
     * @param shareFaild
     */
    public void onEventMainThread(ShareFaild shareFaild) {
    	// Runs when a ShareFaild event is posted, through the same registration.
    	toastMsg("分享失败");
    }
	
	/**
	 * 发送网络请求，获取数据
	 * @param order_id 订单ID
	 * @param review_id 评论ID
	 */
	private void getData(int order_id, int review_id)
	{
		// The controller and its listener are built once and reused on later requests.
		if(controller == null)
		{
			controller = new GetOrderReviewDetailsController(mContext, buildCommentDetailsListener());
		}
		// FLAG_SHOWLOADING starts the loading state on the base handler; each listener callback
		// sends FLAG_ENDLOADING to end it, on success and on failure.
		handler.sendEmptyMessage(FLAG_SHOWLOADING);
		controller.getData(order_id, review_id);
	}
	
	/**
	 * 生成评论详情的监听器
	 */
	private OnDataGetListener buildCommentDetailsListener()
	{
		return new OnDataGetListener() {
			
			@Override
			public void onGetDataSuccesed(ResponseEntity entity) {
				// Loading ends before parsing, so the spinner is cleared even when the reply turns
				// out to be wrong.
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				String returnString = entity.getContentAsString();
				MyLogger.e(getLocalClassName(), " returnString=" + returnString);
				
				// The reply must be a map holding status; a null map or missing status falls to
				// the final else and marks the page as wrong data.
				HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
				
				if(hashMap != null && hashMap.containsKey("status"))
				{
					// Status is read as text and turned into an int, so a status of "0" takes the
					// success path and "-2" the logout path.
					if(Integer.valueOf(Tools.formatString(hashMap.get("status")))==0)
					{
						if(hashMap.containsKey("data"))
						{
							HashMap<String, Object> data = (HashMap<String, Object>) hashMap.get("data");
							// Required parts of data are ayi, order with addr, name and mobile,
							// and the review key; a missing one marks the page wrong. Income,
							// service time and the review contents are optional and only hide
							// their views.
							if(data != null && data.size() > 0)
							{
								if(data.containsKey("ayi"))
								{
									HashMap<String, Object> ayi =  (HashMap<String, Object>) data.get("ayi");
									
									// Name and avatar are set only when both keys exist; otherwise
									// only the name is hidden and the avatar keeps its layout
									// image.
									if(ayi != null &&  ayi.containsKey("ayi_name") && ayi.containsKey("ayi_avatar"))
									{
										v.tv_comment_details_name.setText(Tools.formatString(ayi.get("ayi_name")));
										// The placeholder icon shows while loading, for an empty
										// URI and on failure; the image is cached in memory and on
										// disk and decoded as RGB_565.
										ImageLoader.getInstance().displayImage(Tools.formatString(ayi.get("ayi_avatar")),
												v.iv_comment_details_ayi,
												new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_order_wait_user)
												.showImageForEmptyUri(R.drawable.icon_order_wait_user)
												.showImageOnFail(R.drawable.icon_order_wait_user)
												.cacheInMemory(true).cacheOnDisc(true)
												.bitmapConfig(Bitmap.Config.RGB_565).build());
									}
									else
									{
										v.tv_comment_details_name.setVisibility(View.GONE);
									}
									
									if(data.containsKey("income"))
									{
										HashMap<String, Object> income = (HashMap<String, Object>) data.get("income");
										// All four income keys are needed; each amount is shown
										// behind a yuan sign, so a total of 120 shows as ￥120.
										if(income != null && income.containsKey("total") && income.containsKey("order_amount")
												&& income.containsKey("reward_store") && income.containsKey("reward_ayi"))
										{
											v.tv_comment_details_gain.setText("￥" + Tools.formatString(income.get("total")));
											v.tv_comment_details_order.setText("￥" + Tools.formatString(income.get("order_amount")));
											v.tv_comment_details_ayi.setText("￥" + Tools.formatString(income.get("reward_store")));
											v.tv_comment_details_comment.setText("￥" + Tools.formatString(income.get("reward_ayi")));
										}
										else
										{
											MyLogger.e("There is something wrong at buildDetailsFastListener() TOTAL - else");
											onWrongData();
											setDateWrong(true, false);
										}
									}
									else
									{
										// Without income, all four reward rows are hidden and the
										// title switches to the no-comment text.
										v.ll_comment_details_ayi.setVisibility(View.GONE);
										v.ll_comment_details_comment.setVisibility(View.GONE);
										v.ll_comment_details_gain.setVisibility(View.GONE);
										v.ll_comment_details_order.setVisibility(View.GONE);
										v.tv_comment_details_title.setText(mResources.getString(R.string.comment_details_commet_no));
									}
									
									if(data.containsKey("order"))
									{
										HashMap<String, Object> order= (HashMap<String, Object>) data.get("order");
										if(order != null && order.containsKey("addr") && order.containsKey("name") && order.containsKey("mobile"))
										{
											v.tv_comment_details_addr_value.setText(Tools.formatString(order.get("addr")));
											v.tv_comment_details_contact_value.setText(Tools.formatString(order.get("name")));
											v.tv_comment_details_phone_value.setText(Tools.formatString(order.get("mobile")));
											// Service time and clean hours are optional together;
											// if either is missing, both rows and their labels are
											// hidden.
											if(order.containsKey("service_time") && order.containsKey("clean_hours"))
											{
												v.tv_comment_details_time_value.setText(Tools.formatString(order.get("service_time")));
												v.tv_comment_details_long_value.setText(Tools.formatString(order.get("clean_hours")));
											}
											else
											{
												// tv_comment_details_time also shows the review date
												// below, so on this branch that date view stays
												// hidden.
												v.tv_comment_details_time.setVisibility(View.GONE);
												v.tv_comment_details_time_value.setVisibility(View.GONE);
												v.tv_comment_details_long.setVisibility(View.GONE);
												v.tv_comment_details_long_value.setVisibility(View.GONE);
											}
											
											if(data.containsKey("review"))
											{
												HashMap<String, Object> review = (HashMap<String, Object>) data.get("review");
												// An empty review map is not an error: the divider,
												// content and review block are hidden and the page
												// stays valid.
												if(review != null && review.size() > 0)
												{
													v.tv_comment_details_content.setText(Tools.formatString(review.get("content")));
													v.tv_comment_details_time.setText(Tools.formatString(review.get("date")));
													v.tv_comment_details_star_discribe.setText(Tools.formatString(review.get("star_describe")));
													// The star value is parsed as an int and passed to
													// setStar, which lights that many stars from the
													// left.
													setStar(Integer.parseInt(Tools.formatString(review.get("star"))));
												}
												else
												{
													v.v_comment_details_divider.setVisibility(View.GONE);
													v.tv_comment_details_content.setVisibility(View.GONE);
													v.ll_comment_details_review.setVisibility(View.GONE);
												}
											}
											else
											{
												MyLogger.e("There is something wrong at buildDetailsFastListener() review - else");
												onWrongData();
												setDateWrong(true, false);
											}
										}
										else
										{
											MyLogger.e("There is something wrong at buildDetailsFastListener()  order - else");
											onWrongData();
											setDateWrong(true, false);
										}
									}
									else
									{
										MyLogger.e("There is something wrong at buildDetailsFastListener() data-ORDER - else");
										onWrongData();
										setDateWrong(true, false);
									}
								}
								else
								{
									MyLogger.e("There is something wrong at buildDetailsFastListener() ayi - else");
									onWrongData();
									setDateWrong(true, false);
								}
							}
							else
							{
								MyLogger.e("There is something wrong at buildDetailsFastListener() DATA - else");
								onWrongData();
								setDateWrong(true, false);
							}
						}
						else{
							MyLogger.e("There is something wrong at buildDetailsFastListener() HASHMAP - else");
							onWrongData();
							setDateWrong(true, false);
						}
					}
					else if (-2 == Integer.valueOf(Tools.formatString(hashMap.get("status")))) {

						// Status -2 clears login state in memory and the stored cookie before
						// closing every activity, then opens the login page from the application
						// instance, since this activity is among those closed.
						MyApplication.logined = false;
						MyApplication.userInfo = null;
						MyApplication.cookies = "";
						AppConfig.getInstance(mContext).putStringValue("cookies", "");
						AppManager.getAppManager().finishAllActivity();
						LoginAc.goToPage(MyApplication.instance);
					}
					else {
						MyLogger.e("There is something wrong in CommentDetailsAc-buildOrderFastListener-else");
						onWrongData();
						setDateWrong(true, false);
					}
				}
				else
				{
					MyLogger.e("There is something wrong in CommentDetailsAc-buildOrderFastListener-status");
					onWrongData();
					setDateWrong(true, false);
				}
			}
			
			@Override
			public void onGetDataFailed(ResponseEntity entity) {
				// Network failure shows the wrong-network state, then the same wrong-data flag as
				// a bad reply.
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				onWrongNet();
				setDateWrong(true, false);
			}
		};
	}
	
	/**
	 * 发送网络请求，获取数据
	 * @param order_id 订单ID
	 * @param review_id 评论ID
	 */
	private void getUrl(int order_id, int review_id)
	{
		// Same lazy creation as getData: one controller and listener for all share-URL requests.
		if(urlController == null)
		{
			urlController = new GetReviewShareUrlController(mContext, buildGetUrlListener());
		}
		handler.sendEmptyMessage(FLAG_SHOWLOADING);
		urlController.getData(order_id, review_id);
	}
	
	/**
	 * 生成获取分享URL的监听器
	 */
	private OnDataGetListener buildGetUrlListener()
	{
		return new OnDataGetListener() {
			
			@Override
			public void onGetDataSuccesed(ResponseEntity entity) {
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				String returnString = entity.getContentAsString();
				MyLogger.e(getLocalClassName(), " returnString=" + returnString);
				
				HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
				
				if(hashMap != null && hashMap.containsKey("status"))
				{
					if(Integer.valueOf(Tools.formatString(hashMap.get("status")))==0)
					{
						if(hashMap.containsKey("data"))
						{
							HashMap<String, Object> data = (HashMap<String, Object>) hashMap.get("data");
							if(data != null && data.size() > 0)
							{
								// Both url and snsms must be present; on success they are cached
								// for later clicks and the dialog opens right away.
								if(data.containsKey("url") && data.containsKey("snsms"))
								{
									url = Tools.formatString(data.get("url"));
									snsms = Tools.formatString(data.get("snsms"));
									// The dialog is skipped when isWindowFinished is set, as it
									// needs a live window; the cached values still let the next
									// click open it.
									if(!isWindowFinished)
									{
										showShareDg();
									}
								}
								else
								{
									// Missing share fields only show a toast and do not mark the
									// page as wrong, unlike the other failure branches.
									toastMsg("获取分享信息失败");
								}
							}
							else
							{
								MyLogger.e("There is something wrong at buildGetUrlListener() DATA - else");
								onWrongData();
								setDateWrong(true, false);
							}
						}
						else{
							MyLogger.e("There is something wrong at buildGetUrlListener() HASHMAP - else");
							onWrongData();
							setDateWrong(true, false);
						}
					}
					else if (-2 == Integer.valueOf(Tools.formatString(hashMap.get("status")))) {

						MyApplication.logined = false;
						MyApplication.userInfo = null;
						MyApplication.cookies = "";
						AppConfig.getInstance(mContext).putStringValue("cookies", "");
						AppManager.getAppManager().finishAllActivity();
						LoginAc.goToPage(MyApplication.instance);
					}
					else {
						MyLogger.e("There is something wrong in CommentDetailsAc-buildGetUrlListener-else");
						onWrongData();
						setDateWrong(true, false);
					}
				}
				else
				{
					MyLogger.e("There is something wrong in CommentDetailsAc-buildGetUrlListener-status");
					onWrongData();
					setDateWrong(true, false);
				}
			}
			
			@Override
			public void onGetDataFailed(ResponseEntity entity) {
				// A failed share-URL request marks the whole page as wrong network and data, as a
				// failed details request does.
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				onWrongNet();
				setDateWrong(true, false);
			}
		};
	}
	
	/**
	 * 
	 * @param context
	 * @param order_id 订单ID
	 * @param review_id 评论ID
	 */
	public static void goToPage(Context context, int order_id, int review_id)
	{
		// Puts both extras that initView requires, so opening the page through this method always
		// takes the request path.
		Intent intent = new Intent(context, CommentDetailsAc.class);
		intent.putExtra("order_id", order_id);
		intent.putExtra("review_id", review_id);
		context.startActivity(intent);
	}
}
