/*
 * Base for request controllers. A subclass fills the shared params map, then calls getData or
 * getDataJson, which hand off to an ajax overload. That overload builds the URL through HttpsUtil,
 * attaches the session cookie, and posts two fields, meta (platform and version) and data (the
 * parameters), each serialized as a JSON string. Responses come back through the single callBack
 * field, which forwards SUCCESS and FAIL to the OnDataGetListener given at construction. params
 * lives on the instance and none of these methods clears it, so keys put by one call stay for the
 * next call on the same controller.
 */
package com.torvavia.data;

import android.content.Context;

import com.ixtato.internet.AjaxCallBack;
import com.ixtato.internet.FastHttp;
import com.ixtato.internet.InternetConfig;
import com.ixtato.internet.ResponseEntity;
import com.torvavia.MyApplication;
import com.torvavia.utils.Constants;
import com.torvavia.utils.HttpsUtil;
import com.torvavia.utils.JsonUtil;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public abstract class BaseDataController {

	/**
	 * url参数连接
	 */
	public final static int TYPE_JOIN = 1;
	/**
	 * json参数
	 */
	public final static int TYPE_JSON = 2;

	/**
	 * callBack calls this directly on SUCCESS or FAIL, so it must be non-null by the time a
	 * response arrives.
	 */
	public OnDataGetListener listener;
	public Context mContext;
	/**
	 * Shared by every request this instance sends. Subclasses overwrite keys by name, and keys
	 * they do not set again are sent as left over.
	 */
	public HashMap<String, Object> params = new HashMap<String, Object>();
	AjaxCallBack callBack = new AjaxCallBack() {

		@Override
		public void callBack(ResponseEntity entity) {
			// SUCCESS goes to success and FAIL to failure; any other status is dropped without
			// notifying the listener.
			switch (entity.getStatus()) {
			case ResponseEntity.SUCCESS:
				listener.onGetDataSuccesed(entity);
				break;

			case ResponseEntity.FAIL:
				listener.onGetDataFailed(entity);
				break;

			default:
				break;
			}
		}

		@Override
		public boolean stop() {
			return false;
		}
	};

	public BaseDataController(Context context, OnDataGetListener listener) {
		this.mContext = context;
		this.listener = listener;
	}

	/**
	 * 设置参数
	 */
	public void setParams() {

	}

	/**
	 * 获取key，value的参数
	 */
	public HashMap<String, Object> getParams() {
		return params;
	}

	/**
	 * 获取数据
	 * 
	 * @param mothed
	 *            请求接口
	 * @param params
	 *            请求参数
	 */
	public void getData(String mothed, HashMap<String, Object> params) {
		// Goes through the untyped ajax overload, which URL-encodes string values and adds uin to
		// meta.
		ajax(mothed, params);
	}

	/**
	 * 获取数据
	 * 
	 * @param mothed
	 *            请求接口
	 * @param params
	 *            请求参数
	 * @param type
	 *            请求类型
	 */
	public void getDataJson(String mothed, HashMap<String, Object> params, int type) {
		// Goes through the typed ajax overload, which sends params without encoding and sends
		// nothing when Tools.isNull(url) is true.
		ajax(mothed, params, type);
	}

	// 对字符串值做URL编码，编码失败时返回null
	private HashMap<String, Object> decoderHashMap(HashMap<String, Object> srcMap) {

		// Non-string values such as Integer are copied unchanged, and a null source map yields
		// null. Example: {"keywords":"a b","page":2} becomes {"keywords":"a+b","page":2}.
		HashMap<String, Object> destMap = null;
		if (srcMap != null) {
			destMap = new HashMap<String, Object>();
			Iterator<Map.Entry<String, Object>> iterator = srcMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				String key = entry.getKey();
				Object value = entry.getValue();
				if (value instanceof String) {
					try {
						destMap.put(key, URLEncoder.encode((String) value, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return null;
					}

				} else {
					destMap.put(key, value);
				}

			}
		}
		return destMap;

	}

	public void ajax(String mothed, HashMap<String, Object> params) {

		String url = HttpsUtil.getConnectionUrl(mothed);
		InternetConfig config = new InternetConfig();
		// FastHttp.cookies is static, so the PHPSESSID value set here is shared by all controllers
		// until another call overwrites it.
		if (!Tools.isNull(MyApplication.cookies)) {
			config.setCookies(true);
			FastHttp.cookies = "PHPSESSID=" + MyApplication.cookies;
		}
		HashMap<String, String> postparams = new HashMap<String, String>();
		HashMap<String, Object> mmap = new HashMap<String, Object>();
		// Unlike the typed overload, meta here also carries uin, and its version comes from
		// MyApplication instead of Tools.getVerName.
		mmap.put("uin", MyApplication.cookies);
		mmap.put("version", MyApplication.instance.getVersion());
		mmap.put(HttpsUtil.API_CALL_SOURCE, Constants.platform_id_android);
		HashMap<String, Object> decoderHashMap = decoderHashMap(params);

		try {
			// If a JSONException is thrown, postparams keeps only the fields added before it, and
			// the request is still sent below.
			postparams.put("meta", JsonUtil.getJSONObject(mmap).toString());
			if (postparams != null) {
				postparams.put("data", JsonUtil.getJSONObject(decoderHashMap).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		FastHttp.ajax(url, postparams, config, callBack);
		// Only the parameter names are logged, not their values, and logging happens after the
		// request has been handed to FastHttp.
		MyLogger.e("params->" + postparams.keySet());
		MyLogger.e("url->" + url);
	}

	/**
	 * 
	 * TYPE_JSON以json形式提交 TYPE_JOIN正常访问请求
	 * 
	 */
	public void ajax(String mothed, HashMap<String, Object> params, int type) {

		String url = HttpsUtil.getConnectionUrl(mothed);
		// An empty URL ends the call without sending, so the listener gets neither callback.
		if (Tools.isNull(url)) {
			return;
		}

		InternetConfig config = new InternetConfig();
		// 如果cookie不为空就加cookie到header里
		if (!Tools.isNull(MyApplication.cookies)) {
			config.setCookies(true);
			FastHttp.cookies = "PHPSESSID=" + MyApplication.cookies;
		}

		HashMap<String, String> postparams = new HashMap<String, String>();
		HashMap<String, Object> mmap = new HashMap<String, Object>();
		

		mmap.put(HttpsUtil.API_CALL_SOURCE, Constants.platform_id_android);
		// meta here carries no uin, so the session id travels only in the PHPSESSID cookie set
		// above, when one exists.
		mmap.put("version", Tools.getVerName(mContext));
		
		if (postparams != null) {
			try {
				// params go into data exactly as given, without the URL encoding the untyped
				// overload applies.
				postparams.put("data", JsonUtil.getJSONObject(params).toString());
				postparams.put("meta", JsonUtil.getJSONObject(mmap).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// type is passed through to FastHttp; subclasses always pass TYPE_JSON.
		FastHttp.ajaxJson(url, postparams, config, callBack, type);
		MyLogger.e("params->" + postparams.keySet());
		MyLogger.e("url->" + url);

	}

	/**
	 * @param mothed
	 * @param params
	 * @param files
	 */
	public void ajaxFrom(String mothed, HashMap<String, String> params, HashMap<String, File> files) {
		// Sends params and files as a form through FastHttp.ajaxForm, with no meta or data
		// wrapping. Both maps must be non-null, because each is logged with toString after the
		// send.
		String url = HttpsUtil.getConnectionUrl(mothed);
		InternetConfig config = new InternetConfig();
		// 如果cookie不为空就加cookie到header里
		if (!Tools.isNull(MyApplication.cookies)) {
			config.setCookies(true);
			FastHttp.cookies = "PHPSESSID=" + MyApplication.cookies;
		}
		FastHttp.ajaxForm(url, params, files, config, callBack);
		MyLogger.e("files->" + files.toString());
		MyLogger.e("params->" + params.toString());
		MyLogger.e("url->" + url);
	}

}
