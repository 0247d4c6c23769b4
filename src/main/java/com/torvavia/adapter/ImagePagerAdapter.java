/*
 * Feeds a banner pager with one full-size ImageView per image URL and opens a matching link page
 * on tap. The three lists passed in are read at the same index, so linkUrlArray and titleArray
 * need at least as many entries as imageUrlArray. With the infinite loop on, getCount reports
 * Integer.MAX_VALUE and getPosition folds each pager position back into the list.
 */
package com.torvavia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jakewharton.salvage.RecyclingPagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvavia.R;
import com.torvavia.activity.WebViewAc;
import com.torvavia.utils.Tools;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private List<String> imageUrlArray;

	private Context context;
	/**
	 * Taken from imageUrlArray once in the constructor; it stays 0 for a null list and does not
	 * follow later changes to that list.
	 */
	private int size = 0;
	private boolean isInfiniteLoop;

	// 跳转需要的参数
	private List<String> linkUrlArray;
	private List<String> titleArray;

	public ImagePagerAdapter(Context context, List<String> imageUrlArray, List<String> linkUrlArray, List<String> titleArray) {
		this.context = context;
		this.imageUrlArray = imageUrlArray;
		this.linkUrlArray = linkUrlArray;
		this.titleArray = titleArray;
		if(null!=imageUrlArray){
			this.size = imageUrlArray.size();
		}
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : size;
	}

	/**
	 * get position
	 */
	private int getPosition(int position) {
		// With looping on, a position is taken modulo size: for 3 images, pager position 7 maps to
		// 7 % 3 = 1, the second image.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		final ViewHolder holder;
		View actualView = view;
		if (view == null) {
			holder = new ViewHolder();
			// Pages are built in code rather than inflated; FIT_XY stretches each image to fill
			// the whole page.
			holder.imageView = new ImageView(context);
			actualView = holder.imageView;
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			holder.imageView.setLayoutParams(params);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			actualView.setTag(holder);
		} else {
			holder = (ViewHolder) actualView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(
			imageUrlArray.get(getPosition(position)),						//圖片Url（i.e. http:// or file:///） 
    		holder.imageView , 												//可以是ImageView 、ImageAware
    		new DisplayImageOptions.Builder().
        		showImageOnLoading(R.drawable.icon_main_banner_default).						//圖片加載期間顯示的圖片 
        		showImageForEmptyUri(R.drawable.icon_main_banner_default).					//圖片Uri為空或不正確時顯示的圖片
        		showImageOnFail(R.drawable.icon_main_banner_failed). 						//圖片加載失敗時顯示的圖片
        		cacheInMemory(true).  													//緩存到內存
        		cacheOnDisc(true). 	 													//緩存到磁盤
        		bitmapConfig(Bitmap.Config.RGB_565). 									// 設置位圖的解碼類型  
        		build());																// 創建DisplayImageOption對象   
		
		final ViewHolder clickHolder = holder;
		// A recycled page may have been disabled by a tap on a banner without a link.
		holder.imageView.setEnabled(true);
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The link is looked up at tap time, using the same folded index as the image.
				String link_url = linkUrlArray.get(getPosition(position));
				// A tap on a page whose link Tools.isNull flags disables that view, so later taps
				// on it do nothing until the next bind enables it again.
				if(Tools.isNull(link_url)){
					clickHolder.imageView.setEnabled(false);
				}else{
					clickHolder.imageView.setEnabled(true);
					WebViewAc.goToPage(context, link_url, titleArray.get(getPosition(position)));
				}
			}
		});
		
		return actualView;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this so the call can be chained straight after the constructor.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	private static class ViewHolder {

		ImageView imageView;
	}

}
