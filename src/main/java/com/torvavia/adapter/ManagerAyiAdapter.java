/*
 * Lists managed staff entries with avatar, name, up to three work-type tags, an age and birthplace
 * line and a call area, and forwards call taps to the owning screen. getView reuses the ViewHolder
 * stored in the view tag, rescales the avatar and call icons from the screen width, binds the
 * HashMap row at that position and loads the avatar through ImageLoader. Tapping the phone area
 * posts a Message with what 100 and the number under "phone" to the Handler given to the
 * constructor, so that handler must be set before any row with a mobile value is tapped.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class ManagerAyiAdapter extends BaseAdapter{

	Context context;
	private ArrayList<HashMap<String, Object>> data;
	
	/**
	 * Target of the call-request messages built in getView.
	 */
	private Handler mHandler;	//send message
	
	public ManagerAyiAdapter(ArrayList<HashMap<String, Object>> data,
			Context context, Handler hanldler){
		this.context = context;
		this.data = data;
		this.mHandler = hanldler;
	}
	
	/**
	 * Replaces the row list and redraws, so later getCount and getView calls read the new list.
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
			convertView=LayoutInflater.from(context).inflate(R.layout.item_manager_ayi, null);
			viewHolder.iv_manager_ayi = (ImageView) convertView.findViewById(R.id.iv_manager_ayi);
			viewHolder.iv_manager_ayi_call = (ImageView) convertView.findViewById(R.id.iv_manager_ayi_call);
			
			viewHolder.tv_manager_ayi_name = (TextView) convertView.findViewById(R.id.tv_manager_ayi_name);
			viewHolder.tv_manager_ayi_certificate1 = (TextView) convertView.findViewById(R.id.tv_manager_ayi_certificate1);
			viewHolder.tv_manager_ayi_certificate2 = (TextView) convertView.findViewById(R.id.tv_manager_ayi_certificate2);
			viewHolder.tv_manager_ayi_certificate3 = (TextView) convertView.findViewById(R.id.tv_manager_ayi_certificate3);
			viewHolder.tv_manager_ayi_tel = (TextView) convertView.findViewById(R.id.tv_manager_ayi_tel);
			viewHolder.tv_manager_ayi_info = (TextView) convertView.findViewById(R.id.tv_manager_ayi_info);
			
			viewHolder.ll_manager_ayi_line2 = (LinearLayout) convertView.findViewById(R.id.ll_manager_ayi_line2);
			viewHolder.rl_manager_ayi_tel = (RelativeLayout) convertView.findViewById(R.id.rl_manager_ayi_tel);
			viewHolder.rl_item_manager_ayi_line3 = (RelativeLayout) convertView.findViewById(R.id.rl_item_manager_ayi_line3);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Both sizes are recomputed on every bind from a 750-unit design width; on a 1080-pixel
		// screen the call icon is 1080*44/750 = 63 pixels square.
		ViewGroup.LayoutParams param = viewHolder.iv_manager_ayi_call.getLayoutParams();
		param.width = MyApplication.screenWidth*44/750;
		param.height = param.width;
		param = viewHolder.iv_manager_ayi.getLayoutParams();
		// The avatar keeps a 142:180 ratio: with screenWidth 1080 it is 1080*142/750 = 204 wide
		// and 204*180/142 = 258 high after integer division.
		param.width = MyApplication.screenWidth * 142 / 750;
		param.height = param.width * 180 / 142;
		
		final HashMap<String, Object> item = data.get(position);
		if(item != null){
			viewHolder.tv_manager_ayi_name.setText((String)item.get("name"));
			viewHolder.tv_manager_ayi_tel.setText((String)item.get("mobile"));
			
			ImageLoader.getInstance().displayImage(
	        		Tools.formatString(item.get("avatar")), 
	        		viewHolder.iv_manager_ayi, 
	        		new DisplayImageOptions.Builder().
		        		showImageOnLoading(R.drawable.icon_manager_photo).			//圖片加載期間顯示的圖片 
		        		showImageForEmptyUri(R.drawable.icon_manager_photo).		//圖片Uri為空或不正確時顯示的圖片
		        		showImageOnFail(R.drawable.icon_manager_photo).  			//圖片加載失敗時顯示的圖片
		        		cacheInMemory(true).  										//緩存到內存
		        		cacheOnDisc(true). 	 										//緩存到磁盤
		        		bitmapConfig(Bitmap.Config.RGB_565). 						// 設置位圖的解碼類型  
		    		    build());			
		}
		
		// The tag line shows only when can_do_worktype is present and non-empty; otherwise the
		// whole line is hidden.
		if(item.containsKey("can_do_worktype")){
			// The value must be an ArrayList of strings: the list type is checked at this cast and
			// each element is cast when read through get.
			@SuppressWarnings("unchecked")
			ArrayList<String> canDoWork = (ArrayList<String>) item.get("can_do_worktype");
			if(canDoWork.size() > 0){
				viewHolder.ll_manager_ayi_line2.setVisibility(View.VISIBLE);

				// With more than three types only the first three are shown and the rest are
				// dropped; the switch below then falls to default and leaves these settings as
				// they are.
				if(canDoWork.size() > 3){
					viewHolder.tv_manager_ayi_certificate1.setVisibility(View.VISIBLE);
					viewHolder.tv_manager_ayi_certificate2.setVisibility(View.VISIBLE);
					viewHolder.tv_manager_ayi_certificate3.setVisibility(View.VISIBLE);
					
					viewHolder.tv_manager_ayi_certificate1.setText(canDoWork.get(0));
					viewHolder.tv_manager_ayi_certificate2.setText(canDoWork.get(1));
					viewHolder.tv_manager_ayi_certificate3.setText(canDoWork.get(2));
				}
				// For one to three types, each used tag view is shown and filled and the unused
				// ones are set to GONE, so a recycled row never keeps tags from an earlier item.
				switch (canDoWork.size()) {
					case 1:
						viewHolder.tv_manager_ayi_certificate1.setVisibility(View.VISIBLE);
						viewHolder.tv_manager_ayi_certificate2.setVisibility(View.GONE);
						viewHolder.tv_manager_ayi_certificate3.setVisibility(View.GONE);
						
						viewHolder.tv_manager_ayi_certificate1.setText(canDoWork.get(0));
						break;
					case 2:
						viewHolder.tv_manager_ayi_certificate1.setVisibility(View.VISIBLE);
						viewHolder.tv_manager_ayi_certificate2.setVisibility(View.VISIBLE);
						viewHolder.tv_manager_ayi_certificate3.setVisibility(View.GONE);
						
						viewHolder.tv_manager_ayi_certificate1.setText(canDoWork.get(0));
						viewHolder.tv_manager_ayi_certificate2.setText(canDoWork.get(1));
						break;
					case 3:
						viewHolder.tv_manager_ayi_certificate1.setVisibility(View.VISIBLE);
						viewHolder.tv_manager_ayi_certificate2.setVisibility(View.VISIBLE);
						viewHolder.tv_manager_ayi_certificate3.setVisibility(View.VISIBLE);
						
						viewHolder.tv_manager_ayi_certificate1.setText(canDoWork.get(0));
						viewHolder.tv_manager_ayi_certificate2.setText(canDoWork.get(1));
						viewHolder.tv_manager_ayi_certificate3.setText(canDoWork.get(2));
						break;
					default:
						break;
				}
			}else{
				viewHolder.ll_manager_ayi_line2.setVisibility(View.GONE);
			}
		}else{
			viewHolder.ll_manager_ayi_line2.setVisibility(View.GONE);
		}
		
		// Values that Tools.isNull flags become empty strings before being passed to the
		// manager_ayi_info pattern, which takes age first and birthplace second.
		String age = (String)item.get("age"), birthplace = (String)item.get("birthplace");
		age = Tools.isNull(age) ? "" : age;
		birthplace = Tools.isNull(birthplace) ? "" : birthplace;
		viewHolder.tv_manager_ayi_info.setText(String.format(
				context.getResources().getString(R.string.manager_ayi_info), age, birthplace));
		
		// Without a mobile value the whole third line, call area included, is hidden, so a
		// listener left from a recycled row cannot be reached.
		if(Tools.isNull((String)item.get("mobile"))){
			viewHolder.rl_item_manager_ayi_line3.setVisibility(View.GONE);
		}else{
			viewHolder.rl_item_manager_ayi_line3.setVisibility(View.VISIBLE);
			// The listener closes over this row's map and reads mobile again at tap time; 100 is
			// the message code the handler sees for a call request.
			viewHolder.rl_manager_ayi_tel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String phone = (String)item.get("mobile");
					if(!Tools.isNull(phone)){
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("phone", phone);
						msg.what = 100;
						msg.setData(data);
						mHandler.sendMessage(msg);
					}
				}
			});
			
		 }
		return convertView;
	}
	
	/**
	 * Holds the child views looked up once per inflated row, so rebinding skips findViewById.
	 */
	class ViewHolder{
		ImageView iv_manager_ayi;
		ImageView iv_manager_ayi_call;
		
		TextView tv_manager_ayi_name;
		TextView tv_manager_ayi_certificate1;
		TextView tv_manager_ayi_certificate2;
		TextView tv_manager_ayi_certificate3;
		TextView tv_manager_ayi_tel;
		TextView tv_manager_ayi_info;
		
		LinearLayout ll_manager_ayi_line2;
		RelativeLayout rl_manager_ayi_tel;
		RelativeLayout rl_item_manager_ayi_line3;
	}

}
