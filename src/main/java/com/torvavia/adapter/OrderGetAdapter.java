/*
 * Binds a list of order maps to item_order_wait rows that carry a tap target and a countdown-style
 * TearDownTextView, and reports taps back through a Handler. getView inflates a row once and
 * caches its child views in a ViewHolder stored as the view tag. On each bind it fills the texts
 * from the map's string keys and picks the money, hour and time layout by matching worktype_id
 * against Constants.WORK_TYPE_FAST. A tap posts a Message whose arg1 is the row position, so the
 * Handler's owner can find the order in the same list through getItem.
 */
package com.torvavia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.utils.Constants;
import com.torvavia.utils.Tools;
import com.torvavia.view.TearDownTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderGetAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each map is keyed by strings such as "order_no", "worktype_id" and
	 * "last_can_operation_time", and every value goes through a Tools helper before display.
	 */
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Receives one Message for each tap on a row's button.
	 */
	private Handler handler;

	public OrderGetAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, Handler handler) {
		this.data = data;
		this.context = context;
		this.handler = handler;
	}

	/**
	 * The list is swapped before notifying, so the redraw that follows reads getCount and getView
	 * from the new data.
	 */
	public void notifyDataSetChanged(ArrayList<HashMap<String, Object>> data) {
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
		// Ids are positions, not order ids, so they shift whenever the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// The lookups and the badge sizing run only when a row is first inflated. Recycled rows
		// take their holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order_wait, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_model_order_top_type = ((TextView) convertView
					.findViewById(R.id.tv_model_order_top_type));
			viewHolder.tv_model_order_top_num = ((TextView) convertView
					.findViewById(R.id.tv_model_order_top_num));
			viewHolder.tv_item_order_wait_name1 = ((TextView) convertView
					.findViewById(R.id.tv_item_order_wait_name1));
			viewHolder.tv_item_order_wait_time = ((TextView) convertView
					.findViewById(R.id.tv_item_order_wait_time));
			viewHolder.tv_item_order_wait_location2 = ((TextView) convertView
					.findViewById(R.id.tv_item_order_wait_location2));
			viewHolder.tv_item_order_wait_money = ((TextView) convertView
					.findViewById(R.id.tv_item_order_wait_money));
			viewHolder.tv_item_order_wait_hour = ((TextView) convertView
					.findViewById(R.id.tv_item_order_wait_hour));
			viewHolder.tv_item_order_wait_address = ((TextView) convertView
					.findViewById(R.id.tv_item_order_wait_address));
			viewHolder.tv_item_order_wait_get = ((TearDownTextView) convertView
					.findViewById(R.id.tv_item_order_wait_get));
			viewHolder.iv_item_order_wait_user = ((ImageView) convertView
					.findViewById(R.id.iv_item_order_wait_user));
			viewHolder.tv_order_details_target = (TextView) convertView
					.findViewById(R.id.tv_order_details_target);
			ViewGroup.LayoutParams layoutParams = viewHolder.tv_order_details_target
					.getLayoutParams();
			// Makes the badge square, 145 units out of a 750-unit width. On a 1080-pixel screen,
			// 1080 * 145 / 750 = 208 after integer division. The layout params stay on the view,
			// so recycled rows keep this size.
			layoutParams.width = MyApplication.screenWidth * 145 / 750;
			layoutParams.height = layoutParams.width;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> tmpMap = data.get(position);
		if (tmpMap != null) {
			viewHolder.tv_model_order_top_type.setText(Tools
					.formatString(tmpMap.get("worktype_name")));
			viewHolder.tv_model_order_top_num.setText(Tools
					.formatString(tmpMap.get("order_no")));
			viewHolder.tv_item_order_wait_name1.setText(Tools
					.formatString(tmpMap.get("name")));
			viewHolder.tv_item_order_wait_location2.setText(Tools
					.formatString(tmpMap.get("distance")));
			// Only the exact string "1" shows the badge. Any other value hides it, which also
			// clears a badge left behind by a recycled row.
			if ("1".equals(Tools.formatString(tmpMap.get("is_assign_store")))) {
				viewHolder.tv_order_details_target.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_order_details_target.setVisibility(View.GONE);
			}

			// The match is done on strings, so WORK_TYPE_FAST is turned into text before it is
			// compared with the formatted worktype_id.
			if (String.valueOf(Constants.WORK_TYPE_FAST).equals(
					Tools.formatString(tmpMap.get("worktype_id")))) {
				// 到家
				viewHolder.tv_item_order_wait_money.setText(String.format(
						context.getResources().getString(
								R.string.order_wait_money),
						Tools.formatString(tmpMap.get("price"))));
				viewHolder.tv_item_order_wait_hour.setText(Tools
						.formatString(tmpMap.get("clean_hours")));
				viewHolder.tv_item_order_wait_time.setText(Tools
						.formatString(tmpMap.get("service_time")));
				viewHolder.tv_item_order_wait_money
						.setVisibility(View.VISIBLE);
				viewHolder.tv_item_order_wait_hour
						.setVisibility(View.VISIBLE);
			} else {
				// 线下
				viewHolder.tv_item_order_wait_money.setVisibility(View.INVISIBLE);
				// INVISIBLE, unlike GONE, keeps the space of the money and hour views, so the row
				// layout does not shift from one type to another.
				viewHolder.tv_item_order_wait_hour.setVisibility(View.INVISIBLE);
				// For these types the time view carries the price instead of a service time.
				viewHolder.tv_item_order_wait_time.setText(Tools
						.formatString(tmpMap.get("price")));
			}
			viewHolder.tv_item_order_wait_address.setText(Tools
					.hideString(Tools.formatString(tmpMap.get("service_addr"))));// 掩藏具体地址
			viewHolder.tv_item_order_wait_get.setVisibility(View.VISIBLE);
			// A new listener replaces the old one on every bind, so a recycled row reports its
			// current position, not the one it was first bound to.
			viewHolder.tv_item_order_wait_get.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Message.obtain takes a message from the shared pool. Its what stays 0, so
					// the handler tells rows apart only by arg1.
					Message msg = Message.obtain();
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			});

			ViewGroup.LayoutParams layoutParams = viewHolder.iv_item_order_wait_user.getLayoutParams();
			// The avatar is square, 90 units out of 750. For 1080 pixels, 1080 * 90.0 / 750.0 =
			// 129.6, which the cast truncates to 129.
			layoutParams.width = (int) (MyApplication.screenWidth * 90.0 / 750.0);
			layoutParams.height = layoutParams.width;
			// One icon is shown while loading, for an empty URI and on failure. RGB_565 uses two
			// bytes per pixel and has no alpha channel.
			ImageLoader.getInstance().displayImage(
					Tools.formatString(tmpMap.get("user_avatar")),
					viewHolder.iv_item_order_wait_user,
					new DisplayImageOptions.Builder()
							.showImageOnLoading(
									R.drawable.icon_order_wait_user)
							.showImageForEmptyUri(
									R.drawable.icon_order_wait_user)
							.showImageOnFail(R.drawable.icon_order_wait_user)
							.cacheInMemory(true).cacheOnDisc(true)
							.bitmapConfig(Bitmap.Config.RGB_565).build());
		}
		// Integer.parseInt throws NumberFormatException unless the formatted worktype_id is a
		// plain decimal integer.
		int workTypeId = Integer.parseInt(Tools.formatString(tmpMap.get("worktype_id")));
		// The countdown restarts on every bind, so a recycled row takes the new order's value.
		// Fast-type orders pass last_can_operation_time and all others pass 0.
		if (workTypeId == Constants.WORK_TYPE_FAST) {
			// 到家(倒计时)
			viewHolder.tv_item_order_wait_get.startTearDown(Tools.formatInt(tmpMap.get("last_can_operation_time")));
		} else {
			//线下
			viewHolder.tv_item_order_wait_get.startTearDown(0);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so that findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		TextView tv_model_order_top_type, tv_model_order_top_num,
				tv_item_order_wait_name1, tv_item_order_wait_time,
				tv_item_order_wait_location2, tv_item_order_wait_money,
				tv_item_order_wait_hour, tv_item_order_wait_address;
		TextView tv_order_details_target;
		TearDownTextView tv_item_order_wait_get;
		ImageView iv_item_order_wait_user;
	}
}
