/*
 * Lists selectable staff entries, each a HashMap row with name, mobile and avatar keys, and
 * forwards call taps to the owning screen. getView reuses the ViewHolder kept in the view tag,
 * rescales the icons from the screen width, ticks only the row whose index equals select, and
 * loads the avatar through ImageLoader. A tap on a row's call area posts a Message with what 100
 * and the number under "phone" to the Handler given to the constructor.
 */
package com.torvavia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseAyiAdapter extends BaseAdapter{

	Context context;
	private ArrayList<HashMap<String, Object>> data;
	
	private Handler mHandler;	//send message
	
	/**
	 * Index of the ticked row; -1 means no row is ticked.
	 */
	public int select = -1;	//select item
	public ChooseAyiAdapter(ArrayList<HashMap<String, Object>> data,
			Context context, Handler hanldler){
		this.context = context;
		this.data = data;
		this.mHandler = hanldler;
		select = -1;
	}
	
	/**
	 * Only stores the index; the tick moves when the list next redraws its rows, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelect(int select){
		this.select = select;
	}
	/**
	 * Swaps in a new row list and then redraws, so getCount and getView read the new list from
	 * then on.
	 */
	public void notifyDataSetChanged(ArrayList<HashMap<String, Object>> data){
		this.data = data;
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_choose_ayi, null);
			viewHolder.iv_item_choo_ayi_crook = (ImageView) convertView.findViewById(R.id.iv_item_choo_ayi_crook);
			viewHolder.iv_choose_ayi_call = (ImageView) convertView.findViewById(R.id.iv_choose_ayi_call);
			viewHolder.iv_item_choose_ayi = (ImageView) convertView.findViewById(R.id.iv_item_choose_ayi);
			viewHolder.tv_item_choo_ayi_name = (TextView) convertView.findViewById(R.id.tv_item_choo_ayi_name);
			viewHolder.tv_item_choo_ayi_phone = (TextView) convertView.findViewById(R.id.tv_item_choo_ayi_phone);
			viewHolder.ll_choose_ayi_call = (LinearLayout) convertView.findViewById(R.id.ll_choose_ayi_call);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		// Sizes follow a 750-unit design width and are recomputed on every bind: with screenWidth
		// 1080 the tick is 1080*50/750 = 72 wide and 72*40/50 = 57 high after integer division.
		ViewGroup.LayoutParams param = viewHolder.iv_item_choo_ayi_crook.getLayoutParams();
		param.width = MyApplication.screenWidth*50/750;
		param.height = param.width*40/50;
		param = viewHolder.iv_choose_ayi_call.getLayoutParams();
		param.width = MyApplication.screenWidth*44/750;
		param.height = param.width;
		param = viewHolder.iv_item_choose_ayi.getLayoutParams();
		param.width = MyApplication.screenWidth*90/750;
		param.height = param.width;
		
		// Every bind sets the tick one way or the other, so a recycled row never keeps a tick from
		// another position.
		if(select != -1 && position == select){
			viewHolder.iv_item_choo_ayi_crook.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_item_choo_ayi_crook.setVisibility(View.GONE);
		}
		final HashMap<String, Object> item = data.get(position);
		if(item != null){
			viewHolder.tv_item_choo_ayi_name.setText((String)item.get("name"));
			viewHolder.tv_item_choo_ayi_phone.setText((String)item.get("mobile"));
			ImageLoader.getInstance().displayImage(
            		Tools.formatString(item.get("avatar")), 
            		viewHolder.iv_item_choose_ayi, 
            		new DisplayImageOptions.Builder().
	            		showImageOnLoading(R.drawable.icon_order_wait_user).						//圖片加載期間顯示的圖片 
	            		showImageForEmptyUri(R.drawable.icon_order_wait_user).					//圖片Uri為空或不正確時顯示的圖片
	            		showImageOnFail(R.drawable.icon_order_wait_user).  						//圖片加載失敗時顯示的圖片
	            		cacheInMemory(true).  													//緩存到內存
	            		cacheOnDisc(true). 	 													//緩存到磁盤
	            		bitmapConfig(Bitmap.Config.RGB_565). 									// 設置位圖的解碼類型  
	        		    build());
		}
		// Rows whose mobile value Tools.isNull flags hide the call area, so a listener left on a
		// recycled row cannot be reached.
		if(Tools.isNull((String)item.get("mobile"))){
			viewHolder.ll_choose_ayi_call.setVisibility(View.GONE);
		}else{
			viewHolder.ll_choose_ayi_call.setVisibility(View.VISIBLE);
			// The listener closes over this row's map and reads mobile again at tap time; mHandler
			// must be non-null by then.
			viewHolder.ll_choose_ayi_call.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					String phone = (String)item.get("mobile");
					if(!Tools.isNull(phone)){
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("phone", phone);
						// 100 is the code the handler sees for a call request.
						msg.what = 100;
						msg.setData(data);
						mHandler.sendMessage(msg);
					}
				}
			});
		 }
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView iv_item_choo_ayi_crook;
		ImageView iv_choose_ayi_call;
		ImageView iv_item_choose_ayi;
		
		TextView tv_item_choo_ayi_name;
		TextView tv_item_choo_ayi_phone;
		
		LinearLayout ll_choose_ayi_call;
	}

}
