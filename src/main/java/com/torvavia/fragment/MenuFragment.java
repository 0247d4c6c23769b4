/*
 * Builds the main screen's left slide-out menu: it sizes the panel and store image from the screen
 * size, fills a five-entry list, and maps each tapped position to a page. After starting that page
 * it calls mainAc.showLeft(). Tapping the phone row runs contactServier, which checks for a SIM
 * card and for the configured service hours before either offering a call dialog or explaining why
 * no call can be made. Service hours come from the AppConfig keys begin_hour, begin_minute,
 * end_hour and end_minute, which default to 08:00–20:00. onResume and onPause pair page-start and
 * page-end statistics calls when Constants.open is set.
 */
package com.torvavia.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.umeng.analytics.MobclickAgent;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.activity.MainAc;
import com.torvavia.activity.ManagerAyiAc;
import com.torvavia.activity.MyOrderAc;
import com.torvavia.activity.SettingAc;
import com.torvavia.activity.WebViewAc;
import com.torvavia.adapter.MenuAdapter;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.Constants;
import com.torvavia.utils.Tools;
import com.torvavia.view.FlexiListView;

import java.util.Calendar;
import java.util.Date;

/**
 * 主页左侧滑动菜单Fragment
 * 
 */
public class MenuFragment extends BaseFragment {

	@InjectAll
	Views v;
	private Context context;
	private MenuAdapter adapter;
	private MainAc mainAc;

	@Override
	public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.menu_fragment, container, false);
	}

	@Override
	public void initView() {
		// Casts the host activity, so this fragment only works inside MainAc; the item handlers
		// below depend on mainAc.
		mainAc = (MainAc) mActivity;
		// Panel width is three quarters of the screen, multiplied before dividing in int math
		// (1080 → 3240 / 4 = 810), and its height is the full screen. The store image is a square
		// 164/750 of the screen width (1080 → 236).
		ViewGroup.LayoutParams params = v.ll_menu.getLayoutParams();
		// 设置宽度
		params.width = MyApplication.screenWidth * 3 / 4;
		// 设置高度
		params.height = MyApplication.screenHeight;
		// ViewGroup.LayoutParams头像
		params = v.iv_menu_store.getLayoutParams();
		// 设置宽度
		params.width = (int) (MyApplication.screenWidth * 164d / 750d);
		// 设置高度
		params.height = params.width;
		// Needs MyApplication.userInfo to be set before the menu is built.
		v.tv_store_name.setText(MyApplication.userInfo.store_name);
		context = getActivity();
		// Five ids give five list rows, matching positions 0–4 handled by the click switch below;
		// adding a row needs a new case there.
		int[] id=new int[]{1,2,3,4,5};
		adapter = new MenuAdapter(context,id);
		v.mlistView.setAdapter(adapter);
		v.mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position 0 and position 2 open web pages of different types through two
					// different goToPage overloads (a boolean versus an int last argument).
					// Positions 1, 3 and 4 open their own activities.
					switch (position) {
					case 0:
						WebViewAc.goToPage(mActivity, WebViewAc.getUrlFromType(WebViewAc.TYPE_STORE, ""), WebViewAc.getTitleFromType(WebViewAc.TYPE_STORE), true);
						mainAc.showLeft();
						break;
					case 1:
						MyOrderAc.goToPage(context);
						mainAc.showLeft();
						break;
					case 2:
						WebViewAc.goToPage(mActivity, WebViewAc.getUrlFromType(WebViewAc.PAY_TYPE, ""), WebViewAc.getTitleFromType(WebViewAc.PAY_TYPE), 1);
						mainAc.showLeft();
						break;
					case 3:
						ManagerAyiAc.goToPage(context);
						mainAc.showLeft();
						break;
					case 4:
						SettingAc.goToPage(mActivity);
						mainAc.showLeft();
						break;

					// Any position outside 0–4 does nothing and leaves the menu as it is.
					default:
						break;
					}

			}
		});
		v.ll_menu_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contactServier();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Constants.open) {
			MobclickAgent.onPageStart("首页侧滑菜单"); // 统计页面
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (Constants.open) {
			MobclickAgent.onPageEnd("首页侧滑菜单");
		}
	}

	/**
	 * The call dialog needs both a SIM card and the current time inside service hours. The SIM
	 * check is made first, so without a SIM card the SIM message shows even outside service hours.
	 */
	public void contactServier() {
		boolean isHaveSim = Tools.isHaveSIMCard(mActivity);
		boolean isInTime = isInServiceTime(mActivity);
		if (isHaveSim && isInTime) {
			showAlertDialogDoubleCall(1);
		} else {
			if (!isHaveSim) {// 无sim卡
				showAlertDialog("", mResources.getString(R.string.fg_menu_call_no_card));
			} else if (!isInTime) {// 非工作时间
				// Reads the same keys with the same defaults as isInServiceTime, so the range
				// shown matches the range checked.
				int begin_hour = AppConfig.getInstance(mActivity).getIntValue("begin_hour", 8);
				int begin_minute = AppConfig.getInstance(mActivity).getIntValue("begin_minute", 0);
				int end_hour = AppConfig.getInstance(mActivity).getIntValue("end_hour", 20);
				int end_minute = AppConfig.getInstance(mActivity).getIntValue("end_minute", 0);
				String beginHourText = String.format("%02d", begin_hour);
				String beginMinuteText = String.format("%02d", begin_minute);
				String endHourText = String.format("%02d", end_hour);
				String endMinuteText = String.format("%02d", end_minute);
				// Each part is zero-padded to two digits, so hours 9:05 to 18:30 read
				// "09:05-18:30" in the message.
				showAlertDialog("", String.format(mResources.getString(R.string.fg_menu_not_service_time), beginHourText + ":" + beginMinuteText + "-" + endHourText + ":" + endMinuteText));
			}
		}
	}

	/**
	 * 判断当前时间是否是上班时间
	 * 
	 * @return true：上班时间，false非上班时间
	 */
	private boolean isInServiceTime(Context context) {
		// Both ends are inclusive to the minute. With 08:00–20:00, 08:00 and 20:00 pass, while
		// 07:59 and 20:01 fail. If begin_hour is later than end_hour, no hour passes the range
		// test and the result is false.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int begin_hour = AppConfig.getInstance(context).getIntValue("begin_hour", 8);
		int begin_minute = AppConfig.getInstance(context).getIntValue("begin_minute", 0);
		int end_hour = AppConfig.getInstance(context).getIntValue("end_hour", 20);
		int end_minute = AppConfig.getInstance(context).getIntValue("end_minute", 0);
		if (hour <= end_hour && hour >= begin_hour) {
			if (hour == begin_hour) {
				if (minute < begin_minute) {
					return false;
				}
			}
			if (hour == end_hour) {
				if (minute > end_minute) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 拨打电话弹窗弹窗
	 */
	@SuppressLint("InflateParams")
	public void showAlertDialogDoubleCall(int type) {
		// The dialog cannot be dismissed with back; only the cancel or call buttons close it. It
		// shows the two-button row and hides the single button and the content text.
		final Dialog dialog = new Dialog(mActivity, R.style.dialog);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(false);
		View contentView = null;
		contentView = mInflater.inflate(R.layout.dg_gray, null);
		final TextView tv_title = (TextView) contentView.findViewById(R.id.tv_dg_double_title);
		View v_dg_blue_divider_20 = contentView.findViewById(R.id.v_dg_blue_divider_20);
		TextView tv_content = (TextView) contentView.findViewById(R.id.tv_dg_double_content);

		v_dg_blue_divider_20.setVisibility(View.VISIBLE);
		tv_title.setText(getResources().getString(R.string.fg_menu_service_phone));
		tv_content.setVisibility(View.GONE);

		LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.ll_dg_blue_double);
		layout.setVisibility(View.VISIBLE);
		TextView tv_dg_blue_singel = (TextView) contentView.findViewById(R.id.tv_dg_blue_singel);
		tv_dg_blue_singel.setVisibility(View.GONE);
		TextView tv_dg_blue_cancel = (TextView) contentView.findViewById(R.id.tv_dg_blue_cancel);
		TextView tv_dg_blue_confirm = (TextView) contentView.findViewById(R.id.tv_dg_blue_confirm);

		tv_dg_blue_confirm.setText(getResources().getString(R.string.fg_menu_call));

		tv_dg_blue_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		tv_dg_blue_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// requires the CALL_PHONE permission. The number comes from the same string
				// resource shown as the title.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActivity.getString(R.string.fg_menu_service_phone)));
				startActivity(intent);
				dialog.cancel();
			}
		});

		dialog.setContentView(contentView);
		dialog.show();
	}

	/**
	 * 显示弹出框
	 */
	@SuppressLint("InflateParams")
	public void showAlertDialog(String title, String content) {
		// Unlike the call dialog, this one can be dismissed with back.
		final Dialog dialog = new Dialog(mActivity, R.style.dialog);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(true);
		View contentView = null;
		contentView = mInflater.inflate(R.layout.dg_gray, null);

		TextView tv_title = (TextView) contentView.findViewById(R.id.tv_dg_double_title);
		TextView tv_content = (TextView) contentView.findViewById(R.id.tv_dg_double_content);

		View v_dg_blue_divider_20 = contentView.findViewById(R.id.v_dg_blue_divider_20);

		// If the title is non-empty or the content is empty, the title slot shows the title.
		// Otherwise the content moves into the title slot at 16sp and the content view is hidden,
		// giving a single-message dialog.
		if (!Tools.isNull(title) || Tools.isNull(content)) {
			tv_title.setText(title);
		} else {
			tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv_content.setVisibility(View.GONE);
			v_dg_blue_divider_20.setVisibility(View.VISIBLE);
			tv_title.setText(content);
		}

		if (Tools.isNull(content)) {
			tv_content.setVisibility(View.GONE);
			v_dg_blue_divider_20.setVisibility(View.VISIBLE);
		} else {// 正常提示
			// The content view gets text only when there is also a title, because a title-less
			// message was already placed in the title slot.
			if (!Tools.isNull(title)) {
				tv_content.setText(content);
			}
		}
		TextView tv_dg_blue_singel = (TextView) contentView.findViewById(R.id.tv_dg_blue_singel);

		tv_dg_blue_singel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(contentView);
		dialog.show();
	}

	class Views {
		LinearLayout ll_menu;
		FlexiListView mlistView;
		ImageView iv_menu_store;
		TextView tv_store_name;
		LinearLayout ll_menu_phone;
	}
}
