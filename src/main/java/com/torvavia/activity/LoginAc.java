package com.torvavia.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.ixtato.internet.ResponseEntity;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.bean.UserInfo;
import com.torvavia.data.LoginController;
import com.torvavia.data.OnDataGetListener;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.Constants;
import com.torvavia.utils.JsonUtil;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;

import java.util.HashMap;

/**
 * 门店登录
 */
@InjectLayer(parent = R.id.rl_ba_main, value = R.layout.ac_login)
public class LoginAc extends BaseAc {

	@InjectAll
	Views v;

	private LoginController controller;

	class Views {
		EditText et_login_username, et_login_password;
		TextView tv_login_username_del, tv_login_password_del, tv_login_about;
		Button btn_login;
	}

	@Override
	public void initView() {
		setTitle(mResources.getString(R.string.login_title));
		setLeftTvInvisible();
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				v.btn_login.setEnabled(!Tools.isNull(v.et_login_username) && !Tools.isNull(v.et_login_password));
			}
		};
		v.et_login_username.addTextChangedListener(watcher);
		v.et_login_password.addTextChangedListener(watcher);
		v.et_login_username.setText(AppConfig.getInstance(mContext).getStringValue(Constants.USER_ACCOUNT_LAST_LOGIN, ""));
		if (AppConfig.getInstance(mContext).getBoolleanValue(Constants.REMENBER_PASS)) {
			v.et_login_password.setText(AppConfig.getInstance(mContext).getStringValue(Constants.USER_PASS_LAST_LOGIN, ""));
		}
		v.btn_login.setEnabled(!Tools.isNull(v.et_login_username) && !Tools.isNull(v.et_login_password));
	}

	@InjectMethod(@InjectListener(ids = { R.id.tv_login_username_del, R.id.tv_login_password_del, R.id.btn_login,
			R.id.tv_login_about }, listeners = OnClick.class))
	private void clicks(View view) {
		switch (view.getId()) {
		case R.id.tv_login_username_del:
			v.et_login_username.setText("");
			break;
		case R.id.tv_login_password_del:
			v.et_login_password.setText("");
			break;
		case R.id.btn_login:
			if (Tools.isNull(v.et_login_username) || Tools.isNull(v.et_login_password)) {
				break;
			}
			setViewNotClickable(view);
			login();
			break;
		case R.id.tv_login_about:
			WebViewAc.goToPage(mContext, WebViewAc.getUrlFromType(WebViewAc.TYPE_JOIN, ""),
					WebViewAc.getTitleFromType(WebViewAc.TYPE_JOIN));
			break;
		}
	}

	private void login() {
		if (controller == null) {
			controller = new LoginController(mContext, buildLoginListener());
		}
		handler.sendEmptyMessage(FLAG_SHOWLOADING);
		String username = v.et_login_username.getText().toString().trim();
		String password = v.et_login_password.getText().toString();
		if (Tools.isNull(MyApplication.registration_id)) {
			controller.getData(username, password);
		} else {
			controller.getData(username, password, MyApplication.registration_id);
		}
	}

	private OnDataGetListener buildLoginListener() {
		return new OnDataGetListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onGetDataSuccesed(ResponseEntity entity) {
				handler.sendEmptyMessage(FLAG_ENDLOADING);
				String returnString = entity.getContentAsString();
				MyLogger.e(getLocalClassName(), " returnString=" + returnString);
				HashMap<String, Object> hashMap = JsonUtil.parseJsonFinal(returnString);
				if (hashMap == null || !hashMap.containsKey("status")) {
					onWrongData();
					return;
				}
				String status = Tools.formatString(hashMap.get("status"));
				if ("0".equals(status) && hashMap.get("data") instanceof HashMap) {
					HashMap<String, Object> data = (HashMap<String, Object>) hashMap.get("data");
					UserInfo info = new UserInfo();
					info.uid = Tools.formatInt(data.get(UserInfo.UID));
					info.username = Tools.formatString(data.get(UserInfo.USERNAME));
					info.nickname = Tools.formatString(data.get(UserInfo.NICKNAME));
					info.uin = Tools.formatString(data.get(UserInfo.UIN));
					info.city_id = Tools.formatInt(data.get(UserInfo.CITY_ID));
					info.city_name = Tools.formatString(data.get(UserInfo.CITY_NAME));
					info.store_name = Tools.formatString(data.get(UserInfo.STORE_NAME));
					info.store_x = toFloat(data.get(UserInfo.STORE_X));
					info.store_y = toFloat(data.get(UserInfo.STORE_Y));
					info.balance = toFloat(data.get(UserInfo.BALANCE));
					info.incoming = toFloat(data.get(UserInfo.INCOMING));
					info.praise = Tools.formatInt(data.get(UserInfo.PRAISE));
					info.stroe_id = Tools.formatInt(data.get("store_id"));
					info.saveToXml(mContext);

					AppConfig config = AppConfig.getInstance(mContext);
					config.putStringValue(Constants.USER_ACCOUNT_LAST_LOGIN, v.et_login_username.getText().toString().trim());
					config.putStringValue(Constants.USER_PASS_LAST_LOGIN, v.et_login_password.getText().toString());
					config.putBoolleanValue(Constants.REMENBER_PASS, true);
					config.putStringValue("cookies", info.uin);
					MyApplication.cookies = info.uin;
					MyApplication.userInfo = info;
					MyApplication.logined = true;
					MainAc.goToPage(mContext);
					finish();
				} else if ("3".equals(status)) {
					showAlertDialog(null, mResources.getString(R.string.login_worng_3));
				} else if ("4".equals(status)) {
					showAlertDialog(null, mResources.getString(R.string.login_worng_4));
				} else if ("5".equals(status)) {
					showAlertDialog(null, mResources.getString(R.string.login_worng_5));
				} else {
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

	private static float toFloat(Object value) {
		try {
			return Float.parseFloat(Tools.formatString(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onKeyDownBack() {
	}

	/**
	 * 登录失败的提示框只关闭提示，不关闭登录页
	 */
	@Override
	public void onAlertDialogSingleConfirm() {
	}

	public static void goToPage(Context context) {
		Intent intent = new Intent(context, LoginAc.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
