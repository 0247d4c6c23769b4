/*
 * Shows a Baidu map with one marker for an address passed in the launching intent and another for
 * the logged-in user's store. initView sets up the map and a GeoCoder, then asks the GeoCoder to
 * geocode the address within the current city. The answer arrives later in onGetGeoCodeResult,
 * which places both markers and pans to the midpoint between them. A missing or empty address
 * skips the search and shows the wrong-data state instead.
 */
package com.torvavia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.umeng.analytics.MobclickAgent;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.utils.Constants;
import com.torvavia.utils.MyLogger;
import com.torvavia.utils.Tools;

@InjectLayer(parent = R.id.rl_ba_main, value = R.layout.ac_map)
public class MapAc extends BaseAc implements OnGetGeoCoderResultListener {

	@InjectView
	MapView mv_map;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	/**
	 * Created in setBaiMap and destroyed in onDestroy; this activity is its result listener.
	 */
	private GeoCoder mSearch = null;

	private String address;

	@Override
	public void initView() {
		// The map and the geocoder must exist before search runs, because search uses mSearch and
		// the result handler uses mBaiduMap.
		setBaiMap();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("ADDRESS")) {
			address = bundle.getString("ADDRESS");
			if (!Tools.isNull(address)) {
				setTitle(mResources.getString(R.string.order_details_look));
				search(address);
			} else {
				MyLogger.e("There is something wrong at initView() order_id - else");
				onWrongData();
				setDateWrong(true, false);
			}
		} else {
			MyLogger.e("There is something wrong at initView() bundle- else");
			onWrongData();
			setDateWrong(true, false);
		}
	}

	@Override
	protected void onResume() {
		// The map view needs its own resume and pause calls, and analytics page tracking runs only
		// when Constants.open is set.
		mv_map.onResume();
		super.onResume();
		if (Constants.open) {
			MobclickAgent.onPageStart("查看地图");
			MobclickAgent.onResume(mContext);
		}
	}

	@Override
	protected void onPause() {
		mv_map.onPause();
		super.onPause();
		if (Constants.open) {
			MobclickAgent.onPageEnd("查看地图");
			MobclickAgent.onPause(mContext);
		}
	}

	@Override
	protected void onDestroy() {
		mv_map.onDestroy();
		mv_map = null;
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onKeyDownBack() {
	}

	private void setBaiMap() {
		mv_map.showZoomControls(false);
		mBaiduMap = mv_map.getMap();
		mUiSettings = mBaiduMap.getUiSettings();

		// Zoom level 15 is set once here and animated over 1000 ms; later moves change only the
		// centre, so this zoom stays.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.animateMapStatus(msu, 1000);
		// Panning and pinch zoom stay on, while rotation, tilt and the compass are off.
		mUiSettings.setZoomGesturesEnabled(true);
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setOverlookingGesturesEnabled(false);
		mUiSettings.setCompassEnabled(false);

		// Normal location mode, with the direction arrow off and the default location icon.
		MyLocationConfiguration configuration = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, false, null);
		mBaiduMap.setMyLocationConfigeration(configuration);

		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setTrafficEnabled(false);

		// 初始化地理编码模块，注册地理编码事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	private void search(String address) {
		// The address is looked up within MyApplication.city_name.
		mSearch.geocode(new GeoCodeOption().city(
				MyApplication.city_name).address(address));
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null result or any error code is only logged, and the map gets no markers.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			MyLogger.e("MapAc onGetGeoCodeResult 1");
		} else {
			MyLogger.e("MapAc onGetGeoCodeResult 2");
			mv_map.setVisibility(View.VISIBLE);
			// Clearing first removes the markers from any earlier result before the two new ones
			// are added.
			mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_en)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));

			// The store position uses store_y as latitude and store_x as longitude.
			mBaiduMap.addOverlay(new MarkerOptions().position(new LatLng(MyApplication.userInfo.store_y,MyApplication.userInfo.store_x))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_st)));
			
			// The bounds hold both points, but only their centre is used: the map pans to the
			// midpoint at the zoom already set, so both markers show only if they fit at that
			// zoom.
			LatLngBounds bounds = new LatLngBounds.Builder()  
            .include(new LatLng(MyApplication.userInfo.store_y,MyApplication.userInfo.store_x))
            .include(result.getLocation()).build(); 
			
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds.getCenter());
			mBaiduMap.animateMapStatus(u, 1000);
			MyLogger.e("onGetGeoCodeResult" + result.getLocation().latitude + "  "
					+ result.getLocation().longitude+" store_x="+MyApplication.userInfo.store_x+" store_y"+MyApplication.userInfo.store_y);
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(
			ReverseGeoCodeResult result) {
	}
	
	/**
	 * The extra key matches the one initView reads.
	 */
	public static void goToPage(Context context, String address) {
		Intent intent = new Intent(context, MapAc.class);
		intent.putExtra("ADDRESS", address);
		context.startActivity(intent);
	}
}
