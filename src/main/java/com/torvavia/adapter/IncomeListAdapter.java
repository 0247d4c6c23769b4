/*
 * Shows an income summary followed by one row per income record, from a list whose first map holds
 * the totals. Position 0 always inflates item_my_income_top and fills it from balance, incoming
 * and good_review_reward; every other position reuses or inflates a content row and fills order,
 * price and earnings text through ViewHolder. The header view is tagged with the string "top" so
 * getView never casts it to a ViewHolder when it comes back for recycling.
 */
package com.torvavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvavia.MyApplication;
import com.torvavia.R;
import com.torvavia.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class IncomeListAdapter extends BaseAdapter{

	Context context;
	/**
	 * Index 0 is the summary entry and the rest are records, so the list must hold at least that
	 * one entry for getView and showTopTitle.
	 */
	private ArrayList<HashMap<String, Object>> data;
	
	public IncomeListAdapter(ArrayList<HashMap<String, Object>> data, Context context){
		this.context = context;
		this.data = data;
	}
	
	/**
	 * Replaces the list and redraws; the new list must keep the same shape, with the summary
	 * first.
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
		// The header ignores convertView and is inflated afresh on each bind, since a recycled
		// view may be a content row with a different layout.
		if(position == 0){
			convertView=LayoutInflater.from(context).inflate(R.layout.item_my_income_top, null);
			showTopTitle(convertView);
		}else{
			// A recycled view tagged "top" is a header, whose tag is not a ViewHolder, so it is
			// replaced by a freshly inflated content row instead of being cast.
			if(convertView==null || "top".equals(convertView.getTag())){
				viewHolder = new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_my_income_content, null);
				initContent(convertView,viewHolder);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> item = data.get(position);
			showContentView(item, viewHolder);
		}
		return convertView;
	}
	
	private void initContent(View convertView, ViewHolder viewHolder){
		viewHolder.tv_income_work_name = (TextView) convertView.findViewById(R.id.tv_income_work_name);
		viewHolder.tv_income_order_no = (TextView) convertView.findViewById(R.id.tv_income_order_no);
		viewHolder.tv_income_order_price = (TextView) convertView.findViewById(R.id.tv_income_order_price);
		viewHolder.tv_income_store_earn = (TextView) convertView.findViewById(R.id.tv_income_store_earn);
		viewHolder.tv_income_ayi_earn = (TextView) convertView.findViewById(R.id.tv_income_ayi_earn);
		viewHolder.tv_income_total_price = (TextView) convertView.findViewById(R.id.tv_income_total_price);
		viewHolder.tv_my_income_msg = (TextView) convertView.findViewById(R.id.tv_my_income_msg);
	}
	
	private void showTopTitle(View convertView){
		TextView tv_income_balance = (TextView) convertView.findViewById(R.id.tv_income_balance);
		TextView tv_income_incoming = (TextView) convertView.findViewById(R.id.tv_income_incoming);
		TextView tv_income_good_review_reward = (TextView) convertView.findViewById(R.id.tv_income_good_review_reward);
		ImageView iv_income_none = (ImageView) convertView.findViewById(R.id.iv_income_none);
		RelativeLayout rl_income_none = (RelativeLayout) convertView.findViewById(R.id.rl_income_none);
		
		ViewGroup.LayoutParams params = iv_income_none.getLayoutParams();
		// The empty-state icon is square and scaled from a 750-unit design width: on a 1080-pixel
		// screen it is 1080*130/750 = 187 after integer division.
		params.width = MyApplication.screenWidth*130/750;
		params.height = params.width;
		// Size 1 means the list holds only the summary entry, so the no-records placeholder is
		// shown.
		if(data.size() == 1){	//无我的记录
			rl_income_none.setVisibility(View.VISIBLE);
		}else{
			rl_income_none.setVisibility(View.GONE);
		}
		HashMap<String, Object> topItem = data.get(0);
		tv_income_balance.setText(Tools.formatString(topItem.get("balance")));
		tv_income_incoming.setText(Tools.formatString(topItem.get("incoming")));
		tv_income_good_review_reward.setText(Tools.formatString(topItem.get("good_review_reward")));
		convertView.setTag("top");
	}
	
	private void showContentView(HashMap<String, Object> item, ViewHolder viewHolder){
		viewHolder.tv_income_work_name.setText(Tools.formatString(item.get("worktype_name")));
		viewHolder.tv_income_order_no.setText(Tools.formatString(item.get("order_no")));
		
		String price = Tools.formatString(item.get("price"));
		String store_earn = Tools.formatString(item.get("reward_store"));
		String ayi_earn = Tools.formatString(item.get("reward_ayi"));
		String total = Tools.formatString(item.get("total"));
		
		// Each resource string is used as a format pattern that takes the one value given after
		// it.
		viewHolder.tv_income_order_price.setText(String.format(
				context.getResources().getString(R.string.my_income_price_pre), price));
		viewHolder.tv_income_store_earn.setText(String.format(
				context.getResources().getString(R.string.my_income_store_earn), store_earn));
		viewHolder.tv_income_ayi_earn.setText(String.format(
				context.getResources().getString(R.string.my_income_ayi_earn), ayi_earn));
		viewHolder.tv_income_total_price.setText(String.format(
				context.getResources().getString(R.string.my_income_price_big), total));
		
		viewHolder.tv_my_income_msg.setText(Tools.formatString(item.get("msg")));
		
	}
	
	class ViewHolder{
		TextView tv_income_work_name;
		TextView tv_income_order_no;
		TextView tv_income_order_price;
		TextView tv_income_store_earn;
		TextView tv_income_ayi_earn;
		TextView tv_income_total_price;
		
		TextView tv_my_income_msg;
	}

}
