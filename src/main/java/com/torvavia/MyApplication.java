/*
 * Sets up process-wide state when the app starts and exposes it through static fields shared by
 * other classes. onCreate restores the saved city id and cookies, treats a non-empty cookie as a
 * logged-in session and loads the user info, then starts JPush, the image loader, screen metrics,
 * the Baidu map SDK and the request manager. Static fields such as context and roate hold usable
 * values only after onCreate has run. Helpers report network availability and build a JSON device
 * description.
 */
package com.torvavia;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.android.pc.ioc.app.Ioc;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.torvavia.bean.UserInfo;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;
import com.torvavia.volley.RequestManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 初始化资源操作
 */
public class MyApplication extends Application {
	public static int screenWidth;
	public static int screenHeight;
	public static int appHeigit = 0;
	public static int appWidth = 0;
	/**
	 * 应用实例
	 */
	public static MyApplication instance;
	public static boolean isCookiedSetted = false;
	/**
	 * 用户登录后   存储cookies
	 */
	public static String cookies = "";
	/**
	 * version 版本号
	 */
	public static String version = "";
	/**
	 * 版本升级参数
	 */
	public static int flag = -1;

	public static String versionInfo = "";

	/**
	 * Returns true when there is an active network that reports itself available, of any type
	 * despite the local variable name; no active network or any exception gives false.
	 */
	public boolean CheckNetwork() {

		boolean haveConnectedWifi = false;
		try {
			ConnectivityManager cwjManager = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cwjManager.getActiveNetworkInfo() != null) {
				haveConnectedWifi = cwjManager.getActiveNetworkInfo()
						.isAvailable();
			}
		} catch (Exception e) {
		}
		return haveConnectedWifi;

	}

	public static void setVersion(String version) {
		MyApplication.version = version;
	}

	public String getVersion() {
		return version;
	}

	public static synchronized MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	/**
	 * Ratio of screen width to a 480-pixel base, set in onCreate; a 1080-pixel-wide screen gives
	 * 2.25, and it stays 0 before onCreate.
	 */
	private static float roate;

	public static float getRoate() {
		return roate;
	}

	@Override
	public void onCreate() {
		Ioc.getIoc().init(this);
		super.onCreate();
		MyLogger.e("MyApplication onCreate");
		context = getApplicationContext();
		// Restores the saved city id, with -1 meaning none stored, and the cookie string saved
		// after login.
		city_id = AppConfig.getInstance(getApplicationContext()).getIntValue("city_id", -1);
		cookies  = AppConfig.getInstance(getApplicationContext()).getStringValue("cookies", "");
		// Login state comes only from the stored cookie: empty means logged out, otherwise the
		// user info saved to XML is loaded.
		if(Tools.isNull(cookies)){//没有登录
			logined = false;
		}else{
			logined = true;
			userInfo = UserInfo.getUserInfoFromXml(getApplicationContext());
		}

		MobclickAgent.openActivityDurationTrack(false);//控制是否收集页面信息
		// 控制JPUSH是否使用DEBUG模式
		JPushInterface.setDebugMode(MyLogger.isDebug());
		// A stopped push service is resumed rather than initialised again.
		if (JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context);
        } else {
            JPushInterface.init(context);
        }

		// Keeps an already set registration id and only asks JPush when it is null or empty.
		if(Tools.isNull(registration_id)){
			registration_id = JPushInterface.getRegistrationID(context);
		}
		MyLogger.e("myapplication state="+ JPushInterface.getConnectionState(context)+" ID="+JPushInterface.getRegistrationID(context));
		initImageLoader(context);
		getScreenHW();
		// Must follow getScreenHW, since screenWidth is still 0 before it and roate would be 0; a
		// 720-pixel width gives 1.5.
		roate = (float) (screenWidth / 480.0);
		instance = this;
		SDKInitializer.initialize(getApplicationContext());//百度地图
		RequestManager.init(context);//网络请求

	}

	private void getScreenHW() {
		DisplayMetrics dm = getResources().getDisplayMetrics();// 获取屏幕信息
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
	/**
	 * Application context set in onCreate; getAppResources dereferences it, so calling that
	 * earlier throws a NullPointerException.
	 */
	public static Context context;
	/**
	 * 是否已经登录  true 是
	 */
	public static boolean logined = false;
	public static boolean getMainAc = false;
	public static boolean isFromPush = false;
	public static String user_photo = "";
	public static String softwareSize;
	public static ArrayList<String> updateContent;
	public static  boolean isLocationRight = false;
	public static int city_id  = -1;
	public static String city_name = "上海市";
	public static UserInfo userInfo;
	public static String registration_id;

	public static Resources getAppResources(){
		return context.getResources();
	}

	/**
	 * Uses lowered thread priority, newest-first (LIFO) loading, a 2 MB LRU memory cache holding
	 * one size per image, and MD5-hashed disk cache file names.
	 */
	public static void initImageLoader(Context context) { 
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(  
				context)  
		.threadPriority(Thread.NORM_PRIORITY - 2)  
		.denyCacheImageMultipleSizesInMemory()  
		.discCacheFileNameGenerator(new Md5FileNameGenerator())  
		.tasksProcessingOrder(QueueProcessingType.LIFO)  
		.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
		.memoryCacheSize(2 * 1024 * 1024)        
		.writeDebugLogs()
		.build();  
		ImageLoader.getInstance().init(config);  
     	}

    /**
     * Builds a JSON string with the keys mac and device_id, or returns null if any step throws.
     */
    public static String getDeviceInfo(Context context) {
        try{
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
           //获取wifi管理器
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            //获取wifi连接信息
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();

            String wifiMac = wifiInfo.getMacAddress(); //获取本机的MAC地址
            json.put("mac", wifiMac);
            // device_id falls back from the telephony id to the Wi-Fi MAC, then to ANDROID_ID,
            // each used only when the previous one is empty.
            if(TextUtils.isEmpty(device_id)){
                device_id = wifiMac;
            }
            if(TextUtils.isEmpty(device_id)){
                device_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        }catch(Exception e){
           e.printStackTrace();
        }
        return null;
    }
}
