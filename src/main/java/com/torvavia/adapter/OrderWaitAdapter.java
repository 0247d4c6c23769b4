/*
 * Shows waiting orders from a list of maps in item_order_wait rows, with no action attached to any
 * row. getView inflates a row only when none is recycled and keeps its child views in a ViewHolder
 * tagged on the row. Each bind then writes the type, number, name, distance, address and avatar,
 * and branches on worktype_id compared as text with Constants.WORK_TYPE_FAST. The to-home branch
 * shows price, clean hours and service time, and the other branch shows only the mobile number.
 * The list is the caller's own reference, replaced through notifyDataSetChanged(ArrayList).
 */
package com.torvavia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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

import java.util.ArrayList;
import java.util.HashMap;

public class OrderWaitAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Rows come straight from this list by index, so getCount, getItem and getView all read the
	 * same reference.
	 */
	private ArrayList<HashMap<String, Object>> data;

	public OrderWaitAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.data = data;
		this.context = context;
	}

	/**
	 * The field is updated before the base notify call; the other order would redraw from the old
	 * list.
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
		// The id is the position, so it does not follow an order if the list is reordered.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Only a new row pays for inflation and the lookups. A recycled row's holder is read back
		// from its tag.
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
			viewHolder.tv_item_order_wait_phone = ((TextView) convertView
					.findViewById(R.id.tv_item_order_wait_phone));
			viewHolder.tv_item_order_wait_location2 = ((TextView) convertView
					.findViewById(R.id.tv_item_order_wait_location2));
			viewHolder.tv_item_order_wait_money = ((TextView) convertView
					.findViewById(R.id.tv_item_order_wait_money));
			viewHolder.tv_item_order_wait_hour = ((TextView) convertView
					.findViewById(R.id.tv_item_order_wait_hour));
			viewHolder.tv_item_order_wait_address = ((TextView) convertView
					.findViewById(R.id.tv_item_order_wait_address));
			viewHolder.tv_item_order_wait_get = ((TextView) convertView
					.findViewById(R.id.tv_item_order_wait_get));
			viewHolder.iv_item_order_wait_user = ((ImageView) convertView
					.findViewById(R.id.iv_item_order_wait_user));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> tmpMap = data.get(position);
		// A null map skips every setter below, so the row keeps the contents of its previous
		// binding.
		if (tmpMap != null) {
			viewHolder.tv_model_order_top_type.setText(Tools
					.formatString(tmpMap.get("worktype_name")));
			viewHolder.tv_model_order_top_num.setText(Tools
					.formatString(tmpMap.get("order_no")));
			viewHolder.tv_item_order_wait_name1.setText(Tools
					.formatString(tmpMap.get("name")));
			viewHolder.tv_item_order_wait_location2.setText(Tools
					.formatString(tmpMap.get("distance")));
			// "8" marks the to-home type. Because rows are recycled, each branch resets the
			// visibility of the money, hour, time and phone views.
			if (String.valueOf(Constants.WORK_TYPE_FAST).equals(
					Tools.formatString(tmpMap.get("worktype_id")))) {
				// 到家
				viewHolder.tv_item_order_wait_money.setText(String.format(
						context.getResources().getString(
								R.string.order_wait_money),
						Tools.formatString(tmpMap.get("price"))));
				viewHolder.tv_item_order_wait_hour.setText(Tools
						.formatString(tmpMap.get("clean_hours")));
				viewHolder.tv_item_order_wait_money.setVisibility(View.VISIBLE);
				viewHolder.tv_item_order_wait_hour.setVisibility(View.VISIBLE);
				viewHolder.tv_item_order_wait_time.setVisibility(View.VISIBLE);
				viewHolder.tv_item_order_wait_time.setText(Tools
						.formatString(tmpMap.get("service_time")));
				// The phone view is hidden for to-home orders but keeps its space, so rows of both
				// types line up.
				viewHolder.tv_item_order_wait_phone.setVisibility(View.INVISIBLE);
			} else {
				// 线下
				viewHolder.tv_item_order_wait_money.setVisibility(View.INVISIBLE);
				viewHolder.tv_item_order_wait_hour.setVisibility(View.INVISIBLE);
				viewHolder.tv_item_order_wait_time.setText(Tools
						.formatString(tmpMap.get("price")));
				viewHolder.tv_item_order_wait_time.setVisibility(View.INVISIBLE);
				// Other types show the mobile number as their one visible detail, while money,
				// hour and time stay invisible.
				viewHolder.tv_item_order_wait_phone.setText(Tools
						.formatString(tmpMap.get("mobile")));
				viewHolder.tv_item_order_wait_phone.setVisibility(View.VISIBLE);
			}
			viewHolder.tv_item_order_wait_address.setText(Tools
					.formatString(tmpMap.get("service_addr")));
			// The action button is collapsed on every row with GONE, taking no space.
			viewHolder.tv_item_order_wait_get.setVisibility(View.GONE);
			ViewGroup.LayoutParams layoutParams = viewHolder.iv_item_order_wait_user
					.getLayoutParams();
			// The avatar is square at 90 of 750 units. With 1440 pixels, 1440 * 90.0 / 750.0 =
			// 172.8, cast down to 172.
			layoutParams.width = (int) (MyApplication.screenWidth * 90.0 / 750.0);
			layoutParams.height = layoutParams.width;
			// The same icon is used while loading, when the URI is empty and when loading fails.
			// RGB_565 bitmaps take two bytes per pixel without alpha, and both caches are enabled.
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
		return convertView;
	}

	/**
	 * Keeps the looked-up child views so that a recycled row binds without calling findViewById
	 * again.
	 */
	class ViewHolder {
		TextView tv_model_order_top_type, tv_model_order_top_num,
				tv_item_order_wait_name1, tv_item_order_wait_time,
				tv_item_order_wait_phone, tv_item_order_wait_location2,
				tv_item_order_wait_money, tv_item_order_wait_hour,
				tv_item_order_wait_address, tv_item_order_wait_get;
		ImageView iv_item_order_wait_user;
	}
}
