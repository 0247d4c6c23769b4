/*
 * Static helpers that build Volley requests and hand them to RequestManager, using each request's
 * URL as its tag. Order calls turn a parameter map into a JSON string with the app version through
 * JsonConvertUtils, parse it back into a JSONObject and send it through execCookieRequest with the
 * session cookie. Other helpers send plain GET, JSON POST, form POST or multipart uploads, and
 * load images into a NetworkImageView via the shared image loader.
 */
package com.torvavia.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.torvavia.MyApplication;
import com.torvavia.constants.RequestUrl;
import com.torvavia.request.CookieRequest;
import com.torvavia.request.MultipartRequest;
import com.torvavia.request.MultipartRequestParams;
import com.torvavia.request.ObjectPostRequest;
import com.torvavia.utils.JsonConvertUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyHelper {
	/**
	 * Value sent as the "platform" field on file uploads.
	 */
	private static final String ANDROID_PLATFORM = "0";

	private VolleyHelper(){
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 取消订单
	 *
	 * @param context
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void cancelOrder(Context context,String cookie ,int order_id,
								   Response.Listener<JSONObject> onSucListener,
								   Response.ErrorListener onErrListener) {
		// The map carries only order_id; the version is added during conversion.
		HashMap<String, Object> map = new HashMap<>();
		map.put("order_id", order_id);

		String jsonString = JsonConvertUtils.convertMapsToJson(map, MyApplication.instance.getVersion());
		try {
			execCookieRequest(context,RequestUrl.CANCEL_ORDER,cookie,new JSONObject(jsonString), onSucListener, onErrListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前服务器时间
	 *
	 * @param context
	 * @param onSucListener
	 * @param onErrListener
	 */
	public static void getServerTime(Context context,String cookie ,int order_id,
								   Response.Listener<JSONObject> onSucListener,
								   Response.ErrorListener onErrListener) {
		// An empty map, so the body holds only what the conversion adds.
		HashMap<String, Object> map = new HashMap<>();

		String jsonString = JsonConvertUtils.convertMapsToJson(map, MyApplication.instance.getVersion());
		try {
			execCookieRequest(context,RequestUrl.GET_SERVER_INFO,cookie,new JSONObject(jsonString), onSucListener, onErrListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static <T> void execRequest(Request<T> request, Context context,String tag)
	{
		// The URL passed as tag means all requests to one endpoint share a tag in RequestManager.
		RequestManager.addRequest(request, tag);
	}


	private static void execPostRequest(Context context,String url, Map<String, String> params,
										Response.Listener<JSONObject> onSucListener,
										Response.ErrorListener onErrListener)
	{
		execRequest(new ObjectPostRequest(url, onSucListener, onErrListener, params),context,url);
	}

	public static void execGetRequest(Context context, String url,
									  Response.Listener<JSONObject> onSucListener,
									  Response.ErrorListener eListener) {
		// Volley's JsonObjectRequest picks GET when the body is null.
		execRequest(new JsonObjectRequest(url, null, onSucListener, eListener), context,url);
	}


	public static void execPostJsonRequest(Context context, String url, JSONObject jsonString,
										   Response.Listener<JSONObject> onSucListener,
										   Response.ErrorListener eListener) {
		// A non-null body makes Volley send this as POST; a null one would fall back to GET.
		execRequest(new JsonObjectRequest(url, jsonString, onSucListener, eListener), context, url);
	}

	public static void execCookieRequest(Context context,String url,String cookie, JSONObject jsonString,
										 Response.Listener<JSONObject> onSucListener,
										 Response.ErrorListener eListener) {
		CookieRequest request = new CookieRequest(url, jsonString, onSucListener, eListener);
		// Callers pass only the session id value; the PHPSESSID= name is added here.
		request.setCookie("PHPSESSID=" + cookie);
		execRequest(request, context, url);
	}


	/**
	 * 文件上传请求
	 *
	 * @param url
	 * @param multipartParams
	 * @param onSucListener
	 * @param onErrListener
	 */
	private static void uploadFileToServer(Context context, String url, MultipartRequestParams multipartParams,
										   Response.Listener<JSONObject> onSucListener,
										   Response.ErrorListener onErrListener)
	{
		// Writes into the caller's params object, so the platform field stays on it after this
		// call.
		multipartParams.put("platform", ANDROID_PLATFORM);
		execRequest(new MultipartRequest(url, onSucListener, onErrListener, multipartParams), context, url);
	}

	/**
	 *  通过NetworkImageView加载网络图片
	 * @param url	网络图片地址
	 * @param networkImageView 加载图片的 NetworkImageView
	 * @param defaultImageResId 指定加载图片过程中显示的图片
	 * @param errorImageResId 指定加载失败时显示的图片
     */
	public static void loadImageByNetworkImageView(String url,NetworkImageView networkImageView,int defaultImageResId,int errorImageResId){
		// Default and error images are set before setImageUrl so they apply to this load.
		networkImageView.setDefaultImageResId(defaultImageResId);
		networkImageView.setErrorImageResId(errorImageResId);
		networkImageView.setTag(url);
		// Image fetching and caching go through the loader held by RequestManager.
		networkImageView.setImageUrl(url, RequestManager.getImageLoader());
	}

	/**
	 * 通过NetworkImageView加载网络图片
	 * @param url 网络图片地址
	 * @param networkImageView 加载图片的 NetworkImageView
	 * @param defaultImageResId 指定加载图片过程中显示的图片
     */
	public static void loadImageByNetworkImageView(String url,NetworkImageView networkImageView,int defaultImageResId){
		// Uses the same resource for loading and error states.
		loadImageByNetworkImageView(url, networkImageView, defaultImageResId, defaultImageResId);
	}
	/**
	 * 文件上传监听接口
	 *
	 */
	public static interface OnFileUploadListener
	{
		/**
		 * 文件上传成功回调
		 */
		public void onFileUploadSuccess(boolean isSuccess, String imgUrl);
	}
}
