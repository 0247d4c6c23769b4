/*
 * Shows a four-page swipeable introduction of full-page images with a row of dot indicators, and a
 * button that appears only on the last page. initView builds the pages and dots in prepareData,
 * attaches the adapter, then highlights dot zero; onPageSelected shrinks and disables the previous
 * dot and enlarges and enables the new one, tracking it in previousSelectPosition. Clicking the
 * button records first use, calls AppManager's finishAllActivity and opens the login or main
 * screen depending on MyApplication.logined.
 */
package com.torvavia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.torvavia.activity.BaseAc;
import com.torvavia.activity.LoginAc;
import com.torvavia.activity.MainAc;
import com.torvavia.utils.AppConfig;
import com.torvavia.utils.AppManager;
import com.torvavia.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 *引导页
 */
public class SplashAc extends BaseAc implements ViewPager.OnPageChangeListener, View.OnClickListener{
	
	private ViewPager viewpager_splash;
	private LinearLayout ll_splash_points;
	private List<ImageView> imageViewList;
	private Button btn_splash;

	@Override
	public void onKeyDownBack() {
		
	}
	/**
	 * Index of the highlighted dot; initView and onPageSelected both read it, so it must match the
	 * current page.
	 */
	private int previousSelectPosition = 0;

	@Override
	public void initView() {
		setContentView(R.layout.ac_splash);
		viewpager_splash = (ViewPager) findViewById(R.id.viewpager_splash);
		btn_splash = (Button) findViewById(R.id.btn_splash);
		ll_splash_points = (LinearLayout) findViewById(R.id.ll_splash_points);
		
		// Must run before the adapter is set and before getChildAt below, which needs the dots
		// this call adds.
		prepareData();
		
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		viewpager_splash.setAdapter(adapter);
		viewpager_splash.setOnPageChangeListener(this);
		
		btn_splash.setText(mResources.getString(R.string.splash_btn_text));
		
		//模拟初始选中第一个点
	    ll_splash_points.getChildAt(previousSelectPosition).setEnabled(true);
		// The button stays hidden until onPageSelected reaches the last page.
		btn_splash.setVisibility(View.GONE);
		//通知适配器从头开始
		viewpager_splash.setCurrentItem((previousSelectPosition));
		// The selected dot is drawn 28 by 28 instead of 20 by 20; every dot after the first keeps
		// the 18-pixel left margin.
		LinearLayout.LayoutParams lpcurr = new LinearLayout.LayoutParams(28, 28);
		if(previousSelectPosition != 0){
			lpcurr.leftMargin=18;
		}
        ll_splash_points.getChildAt(previousSelectPosition).setLayoutParams(lpcurr);
		
		btn_splash.setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// With four images only index 3 shows the button and hides the dots.
		if(position == imageViewList.size()-1){
			btn_splash.setVisibility(View.VISIBLE);
			ll_splash_points.setVisibility(View.GONE);
		}else{
			btn_splash.setVisibility(View.GONE);
			ll_splash_points.setVisibility(View.VISIBLE);
		}
		// Resets the previous dot first, so if it equals position the enlarged settings below
		// still win.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
		if(previousSelectPosition != 0){
			lp.leftMargin=18;
		}
        ll_splash_points.getChildAt(previousSelectPosition).setLayoutParams(lp);
		ll_splash_points.getChildAt(previousSelectPosition).setEnabled(false);
		LinearLayout.LayoutParams lpcurr = new LinearLayout.LayoutParams(28, 28);
		if(position != 0){
			lpcurr.leftMargin=18;
		}
		ll_splash_points.getChildAt(position).setLayoutParams(lpcurr);
		ll_splash_points.getChildAt(position).setEnabled(true);
		previousSelectPosition = position;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(Constants.open){
			MobclickAgent.onPageStart("引导页"); //统计页面
			MobclickAgent.onResume(mContext);//统计时长 
		}
	}

	@Override
	protected void onPause() {
        super.onPause();
        if(Constants.open){
        	MobclickAgent.onPageEnd("引导页"); 
        	MobclickAgent.onPause(mContext);
        }
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Stores first_use_version as true before leaving, then routes to login when no session
		// exists.
		AppConfig.getInstance(mContext).putBoolleanValue("first_use_version", true);
		AppManager.getAppManager().finishAllActivity();
		if(!MyApplication.logined ){
			LoginAc.goToPage(mContext);
		}else{
			MainAc.goToPage(mContext);
		}
	}
	/**
	 * Pages are the prebuilt ImageViews: instantiateItem adds and returns the view itself, so
	 * isViewFromObject can compare by identity, and destroyItem only detaches it for reuse.
	 */
	class ViewPagerAdapter extends PagerAdapter {
		
		/**
		 * 返回要滑动的VIew的个数
		 */
		@Override
		public int getCount() {
			return imageViewList.size();
		}

		/**
		 * isViewFromObject(View view, Object object) 这个方法用来判断instantiateItem(ViewGroup container,
		 * int position)这个方法返回的对象是否和滑动的View是不是一个View
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * destroyItem(ViewGroup container, int position, Object object) 从父容器中移除对应位置的View
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViewList.get(position));
		}

		/**
		 * instantiateItem(ViewGroup container, int position)我们可以把初始化内容，包括加载数据写到这里
		 * 返回的对象需要和isViewFromObject(View view, Object object)中object对象为同一个对象
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imageViewList.get(position));
			return imageViewList.get(position);
		}
	}
	
	private void prepareData(){
		imageViewList = new ArrayList<ImageView>();
		int imageResIDs[] = getImageResIDs();
		for(int i = 0; i < imageResIDs.length; i++){
			ImageView iv = new ImageView(this);
			BitmapFactory.Options opt = new BitmapFactory.Options();  
            // RGB_565 uses two bytes per pixel instead of four, halving the memory of each decoded
            // page.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;   
            opt.inPurgeable = true;  
            opt.inInputShareable = true;
            InputStream in = getResources().openRawResource(imageResIDs[i]);
            Bitmap bm = BitmapFactory.decodeStream(in, null, opt);
            // The stream is closed once decoded; a failure to close is only logged.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            BitmapDrawable bd = new BitmapDrawable(getResources(),bm);
            iv.setBackgroundDrawable(bd);
			imageViewList.add(iv);
			View view = new View(this);
			// One dot per image, created 20 by 20 and disabled; the enabled state marks the
			// selected dot.
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_splash_point));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
			if(i != 0){
				lp.leftMargin = 18;
			}
			view.setLayoutParams(lp);
			view.setEnabled(false);
			ll_splash_points.addView(view);
		}
	}
	private int[] getImageResIDs(){
		// Array order sets page order, and its length sets the number of pages and dots.
		int[] imageResIDs = new int[]{R.drawable.bg_splash_one,R.drawable.bg_splash_two,R.drawable.bg_splash_three,R.drawable.bg_splash_four};
		return imageResIDs;
	}
	
	/**
	 * Starts this screen from any context without extra data.
	 */
	public static void goToPage(Context context){
		Intent intent = new Intent(context, SplashAc.class);
		context.startActivity(intent);
	}
	
}
