/*
 * Feeds a list of store reviews from an ArrayList of string-keyed maps, where the map at index 0
 * is a summary header and every later map is one review. getView sends position 0 to showTopTitle,
 * which inflates a fresh header view on each call and tags it "top". Every other position reuses a
 * content view whose child views are cached in a ViewHolder by initContent and filled by
 * showContentView. Icon sizes are set as a fraction n/750 of MyApplication.screenWidth, so that
 * static width must hold the real screen width before rows are built, or the icons get zero size.
 * The notifyDataSetChanged overload swaps in a new list before asking the list to redraw.
 */
package com.torvavia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

public class StoreReviewListAdapter extends BaseAdapter {
	/**
	 * Used to get the LayoutInflater for both row layouts and to read the review-count format
	 * string for the header.
	 */
	Context context;
	/**
	 * Shared by every method: index 0 must hold a "toptitle" entry for the header, and indexes
	 * from 1 up hold one review map each; getView reads it directly, so it must not be null.
	 */
	private ArrayList<HashMap<String, Object>> data;

	public StoreReviewListAdapter(ArrayList<HashMap<String, Object>> data,
			Context context) {
		this.context = context;
		this.data = data;
	}

	/**
	 * Replaces the backing list rather than changing it in place, then lets BaseAdapter tell the
	 * attached list to rebuild its rows from the new data.
	 */
	public void notifyDataSetChanged(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
		// Must come after the assignment, or the redraw would still read the old list.
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count includes the header row, so a list holding only the header map gives 1 and
		// shows the header alone.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw map; callers must cast it themselves, and position 0 gives back the
		// header map, not a review.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The header is never taken from convertView; it is inflated anew each time, so none of
		// its bars or stars can carry over from an earlier bind.
		if(position == 0){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_store_review_top, null);
			showTopTitle(convertView,position);
		}else{
			// Holder for a content row, either newly built or pulled from the tag of a recycled
			// view.
			ViewHolder viewHolder;
			// the header row is tagged "top" and cannot be reused for a review row
			if (convertView == null || "top".equals(convertView.getTag())) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_store_review_content, null);
				initContent(convertView, viewHolder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Each content row maps directly to the same index in data, since the header also
			// takes an index (0) in that list.
			HashMap<String, Object> item = data.get(position);		
			showContentView(item,viewHolder);


		}
		// For position 0 this is the newly inflated header, not the convertView passed in.
		return convertView;
	}

	/**
	 * Looks up each child view once per inflated content row and stores it in the holder, so later
	 * binds of a recycled row skip findViewById. It also resizes the avatar and small icons to
	 * square sizes scaled to the screen width.
	 */
	private void initContent(View convertView,ViewHolder viewHolder) {
		viewHolder.tv_review_describe = (TextView) convertView
				.findViewById(R.id.tv_review_describe);
		viewHolder.tv_review_ayi_name = (TextView) convertView
				.findViewById(R.id.tv_review_ayi_name);
		viewHolder.tv_review_work_name = (TextView) convertView
				.findViewById(R.id.tv_review_work_name);
		viewHolder.tv_store_review_time = (TextView) convertView
				.findViewById(R.id.tv_store_review_time);
		viewHolder.tv_review_content = (TextView) convertView
				.findViewById(R.id.tv_review_content);

		viewHolder.iv_review_ayi_photo = (ImageView) convertView
				.findViewById(R.id.iv_review_ayi_photo);
		viewHolder.iv_review_content_star_one = (ImageView) convertView
				.findViewById(R.id.iv_review_content_star_one);
		viewHolder.iv_review_content_star_two = (ImageView) convertView
				.findViewById(R.id.iv_review_content_star_two);
		viewHolder.iv_review_content_star_three = (ImageView) convertView
				.findViewById(R.id.iv_review_content_star_three);
		viewHolder.iv_review_content_star_four = (ImageView) convertView
				.findViewById(R.id.iv_review_content_star_four);
		viewHolder.iv_review_content_star_five = (ImageView) convertView
				.findViewById(R.id.iv_review_content_star_five);
		viewHolder.iv_review_work_name = (ImageView) convertView
				.findViewById(R.id.iv_review_work_name);
		viewHolder.iv_store_review_time = (ImageView) convertView
				.findViewById(R.id.iv_store_review_time);
		viewHolder.ll_review_content_star = (LinearLayout) convertView
				.findViewById(R.id.ll_review_content_star);

		// One params variable is reused for each view; each assignment changes that view's own
		// LayoutParams object in place.
		ViewGroup.LayoutParams params;
		params = viewHolder.iv_review_ayi_photo.getLayoutParams();
		// With a 1080-pixel screen width the avatar gets 1080 * 90 / 750 = 129 pixels on each
		// side, since integer division drops the .6.
		params.width = MyApplication.screenWidth * 90 / 750;
		params.height = params.width;

		params = viewHolder.iv_review_content_star_one.getLayoutParams();
		// Each of the five review stars gets 1080 * 22 / 750 = 31 pixels on a 1080-pixel screen.
		params.width = MyApplication.screenWidth * 22 / 750;
		params.height = params.width;

		params = viewHolder.iv_review_content_star_two.getLayoutParams();
		params.width = MyApplication.screenWidth * 22 / 750;
		params.height = params.width;

		params = viewHolder.iv_review_content_star_three.getLayoutParams();
		params.width = MyApplication.screenWidth * 22 / 750;
		params.height = params.width;

		params = viewHolder.iv_review_content_star_four.getLayoutParams();
		params.width = MyApplication.screenWidth * 22 / 750;
		params.height = params.width;

		params = viewHolder.iv_review_content_star_five.getLayoutParams();
		params.width = MyApplication.screenWidth * 22 / 750;
		params.height = params.width;

		params = viewHolder.iv_review_work_name.getLayoutParams();
		// The work-type and time icons use 24/750 of the width, which is 34 pixels on a 1080-pixel
		// screen.
		params.width = MyApplication.screenWidth * 24 / 750;
		params.height = params.width;

		params = viewHolder.iv_store_review_time.getLayoutParams();
		params.width = MyApplication.screenWidth * 24 / 750;
		params.height = params.width;
	}

	/**
	 * Fills the header: the overall score as text and as five stars, the total review count, and a
	 * five-row breakdown in which each row has a proportional bar and a count. It also shows an
	 * empty-state block when there are no reviews. It runs only for position 0 and ends by tagging
	 * the view "top", which getView checks before reusing a view.
	 */
	private void showTopTitle(View convertView, int position) {
		TextView tv_review_score_total = (TextView) convertView
				.findViewById(R.id.tv_review_score_total);
		ImageView iv_review_star_total_one = (ImageView) convertView
				.findViewById(R.id.iv_review_star_total_one);
		ImageView iv_review_star_total_two = (ImageView) convertView
				.findViewById(R.id.iv_review_star_total_two);
		ImageView iv_review_star_total_three = (ImageView) convertView
				.findViewById(R.id.iv_review_star_total_three);
		ImageView iv_review_star_total_four = (ImageView) convertView
				.findViewById(R.id.iv_review_star_total_four);
		ImageView iv_review_star_total_five = (ImageView) convertView
				.findViewById(R.id.iv_review_star_total_five);
		TextView tv_review_num = (TextView) convertView
				.findViewById(R.id.tv_review_num);
		ImageView iv_review_percent_five = (ImageView) convertView
				.findViewById(R.id.iv_review_percent_five);
		ImageView iv_review_percent_four = (ImageView) convertView
				.findViewById(R.id.iv_review_percent_four);
		ImageView iv_review_percent_three = (ImageView) convertView
				.findViewById(R.id.iv_review_percent_three);
		ImageView iv_review_percent_two = (ImageView) convertView
				.findViewById(R.id.iv_review_percent_two);
		ImageView iv_review_percent_one = (ImageView) convertView
				.findViewById(R.id.iv_review_percent_one);

		TextView tv_review_percent_five = (TextView) convertView
				.findViewById(R.id.tv_review_percent_five);
		View view_review_percent_five = (View) convertView
				.findViewById(R.id.view_review_percent_five);
		TextView tv_review_percent_five_num = (TextView) convertView
				.findViewById(R.id.tv_review_percent_five_num);

		TextView tv_review_percent_four = (TextView) convertView
				.findViewById(R.id.tv_review_percent_four);
		View view_review_percent_four = (View) convertView
				.findViewById(R.id.view_review_percent_four);
		TextView tv_review_percent_four_num = (TextView) convertView
				.findViewById(R.id.tv_review_percent_four_num);

		TextView tv_review_percent_three = (TextView) convertView
				.findViewById(R.id.tv_review_percent_three);
		View view_review_percent_three = (View) convertView
				.findViewById(R.id.view_review_percent_three);
		TextView tv_review_percent_three_num = (TextView) convertView
				.findViewById(R.id.tv_review_percent_three_num);

		TextView tv_review_percent_two = (TextView) convertView
				.findViewById(R.id.tv_review_percent_two);
		View view_review_percent_two = (View) convertView
				.findViewById(R.id.view_review_percent_two);
		TextView tv_review_percent_two_num = (TextView) convertView
				.findViewById(R.id.tv_review_percent_two_num);

		TextView tv_review_percent_one = (TextView) convertView
				.findViewById(R.id.tv_review_percent_one);
		View view_review_percent_one = (View) convertView
				.findViewById(R.id.view_review_percent_one);
		TextView tv_review_percent_one_num = (TextView) convertView
				.findViewById(R.id.tv_review_percent_one_num);
		
		RelativeLayout rl_review_none = (RelativeLayout)convertView.findViewById(R.id.rl_review_none);
		ImageView iv_review_none = (ImageView)convertView.findViewById(R.id.iv_review_none);
		// 更改大小
		ViewGroup.LayoutParams params;
		// The overall-score stars use 30/750 of the screen width, which is 43 pixels on a
		// 1080-pixel screen.
		params = iv_review_star_total_one.getLayoutParams();
		params.width = MyApplication.screenWidth * 30 / 750;
		params.height = params.width;

		params = iv_review_star_total_two.getLayoutParams();
		params.width = MyApplication.screenWidth * 30 / 750;
		params.height = params.width;

		params = iv_review_star_total_three.getLayoutParams();
		params.width = MyApplication.screenWidth * 30 / 750;
		params.height = params.width;

		params = iv_review_star_total_four.getLayoutParams();
		params.width = MyApplication.screenWidth * 30 / 750;
		params.height = params.width;

		params = iv_review_star_total_five.getLayoutParams();
		params.width = MyApplication.screenWidth * 30 / 750;
		params.height = params.width;

		params = iv_review_percent_five.getLayoutParams();
		params.width = MyApplication.screenWidth * 22 / 750;
		params.height = params.width;

		params = iv_review_percent_four.getLayoutParams();
		params.width = MyApplication.screenWidth * 22 / 750;
		params.height = params.width;

		params = iv_review_percent_three.getLayoutParams();
		params.width = MyApplication.screenWidth * 22 / 750;
		params.height = params.width;

		params = iv_review_percent_two.getLayoutParams();
		params.width = MyApplication.screenWidth * 22 / 750;
		params.height = params.width;

		params = iv_review_percent_one.getLayoutParams();
		params.width = MyApplication.screenWidth * 22 / 750;
		params.height = params.width;
		
		params = iv_review_none.getLayoutParams();
		// The empty-state image uses 130/750 of the width, which is 187 pixels on a 1080-pixel
		// screen.
		params.width = MyApplication.screenWidth * 130 / 750;
		params.height = params.width;
		
		// A size of 1 means data holds only the header map, so there are no reviews and the
		// empty-state block is shown.
		if(data.size() == 1){
			rl_review_none.setVisibility(View.VISIBLE);
		}else{
			rl_review_none.setVisibility(View.GONE);
		}
		// 设置数据
		HashMap<String, Object> item = data.get(position);
		// Unchecked cast: the header map is expected to carry this nested list under "toptitle".
		ArrayList<HashMap<String, Object>> arrayList = (ArrayList<HashMap<String, Object>>) item
				.get("toptitle");
		// The list must hold exactly six maps, one for the overall summary and five for the
		// breakdown; with any other size none of the header's values are set, and the layout keeps
		// its inflated defaults.
		if(arrayList.size() == 6){
			// Index 0 holds the overall "score" and total "num".
			HashMap<String, Object> itemLeft = arrayList.get(0);
			tv_review_score_total.setText(Tools.formatString(itemLeft.get("score")));

			// The count is substituted into the store_review_num format string from resources.
			tv_review_num.setText(String.format(context.getResources().getString(R.string.store_review_num), itemLeft.get("num")));
			
						
			// The score must parse as a float, or Float.parseFloat throws NumberFormatException
			// and the header is not built.
			float score = Float.parseFloat(Tools.formatString(itemLeft.get("score")));
			// Half-point bands decide the stars: each full point fills one star, and a remainder
			// of at least 0.5 adds a half star. For example, 3.7 fails every test up to score < 4,
			// so it shows three full stars, a half fourth star and a gray fifth. Scores of 5 or
			// more give five full stars, and scores under 0.5 (including negatives) give five gray
			// ones.
			if(score < 0.5){
				iv_review_star_total_one.setBackgroundResource(R.drawable.icon_item_star_store_gray);
				iv_review_star_total_two.setBackgroundResource(R.drawable.icon_item_star_store_gray);
				iv_review_star_total_three.setBackgroundResource(R.drawable.icon_item_star_store_gray);
				iv_review_star_total_four.setBackgroundResource(R.drawable.icon_item_star_store_gray);
				iv_review_star_total_five.setBackgroundResource(R.drawable.icon_item_star_store_gray);
			}else if(score < 1){
				iv_review_star_total_one.setBackgroundResource(R.drawable.icon_item_star_store_half);
				iv_review_star_total_two.setBackgroundResource(R.drawable.icon_item_star_store_gray);
				iv_review_star_total_three.setBackgroundResource(R.drawable.icon_item_star_store_gray);
				iv_review_star_total_four.setBackgroundResource(R.drawable.icon_item_star_store_gray);
				iv_review_star_total_five.setBackgroundResource(R.drawable.icon_item_star_store_gray);
			} else if (score < 1.5) {
				iv_review_star_total_one
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_two
						.setBackgroundResource(R.drawable.icon_item_star_store_gray);
				iv_review_star_total_three
						.setBackgroundResource(R.drawable.icon_item_star_store_gray);
				iv_review_star_total_four
						.setBackgroundResource(R.drawable.icon_item_star_store_gray);
				iv_review_star_total_five
						.setBackgroundResource(R.drawable.icon_item_star_store_gray);
			} else if (score < 2) {
				iv_review_star_total_one
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_two
						.setBackgroundResource(R.drawable.icon_item_star_store_half);
				iv_review_star_total_three
						.setBackgroundResource(R.drawable.icon_item_star_store_gray);
				iv_review_star_total_four
						.setBackgroundResource(R.drawable.icon_item_star_store_gray);
				iv_review_star_total_five
						.setBackgroundResource(R.drawable.icon_item_star_store_gray);
			} else if (score < 2.5) {
				iv_review_star_total_one
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_two
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_three
						.setBackgroundResource(R.drawable.icon_item_star_store_gray);
				iv_review_star_total_four
						.setBackgroundResource(R.drawable.icon_item_star_store_gray);
				iv_review_star_total_five
						.setBackgroundResource(R.drawable.icon_item_star_store_gray);
			} else if (score < 3) {
				iv_review_star_total_one
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_two
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_three
						.setBackgroundResource(R.drawable.icon_item_star_store_half);
				iv_review_star_total_four
						.setBackgroundResource(R.drawable.icon_item_star_store_gray);
				iv_review_star_total_five
						.setBackgroundResource(R.drawable.icon_item_star_store_gray);
			} else if (score < 3.5) {
				iv_review_star_total_one
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_two
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_three
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_four
						.setBackgroundResource(R.drawable.icon_item_star_store_gray);
				iv_review_star_total_five
						.setBackgroundResource(R.drawable.icon_item_star_store_gray);
			} else if (score < 4) {
				iv_review_star_total_one
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_two
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_three
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_four
						.setBackgroundResource(R.drawable.icon_item_star_store_half);
				iv_review_star_total_five
						.setBackgroundResource(R.drawable.icon_item_star_store_gray);
			} else if (score < 4.5) {
				iv_review_star_total_one
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_two
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_three
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_four
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_five
						.setBackgroundResource(R.drawable.icon_item_star_store_gray);
			} else if (score < 5) {
				iv_review_star_total_one
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_two
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_three
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_four
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_five
						.setBackgroundResource(R.drawable.icon_item_star_store_half);
			} else {
				iv_review_star_total_one
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_two
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_three
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_four
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
				iv_review_star_total_five
						.setBackgroundResource(R.drawable.icon_item_star_store_full);
			}
			
			// len is always 6 here, because of the size check above.
			int len = arrayList.size();
			// Starts at 1 to skip the overall summary at index 0; the order of the five breakdown
			// maps does not matter, since each is routed by its own score.
			for(int i =1;i<len;i++){
				HashMap<String, Object> itemRight = arrayList.get(i);
				// The breakdown score must be an integer string; it picks the row, with 10, 8, 6,
				// 4 and 2 mapping to the five-star down to one-star rows. Any other value matches
				// no case, and that row's bar and count stay as inflated.
				int scoreRight = Integer.parseInt(Tools.formatString(itemRight.get("score")));
				float per ;
				switch(scoreRight){
				// The per value is read as a percentage from 0 to 100.
				case 10:
					per = Float.parseFloat(Tools.formatString(itemRight.get("per")));
					// The bar and its spacer share the row by LinearLayout weight with zero width.
					// For example, per 40 gives the bar weight 0.4 and the spacer 0.6, so the bar
					// fills 40% of the row.
					tv_review_percent_five.setLayoutParams(new LinearLayout.LayoutParams( 0,  ViewGroup.LayoutParams.MATCH_PARENT, per/100));
					// The spacer takes the rest of the row, so the two weights always add up to 1.
					view_review_percent_five.setLayoutParams(new LinearLayout.LayoutParams( 0,  ViewGroup.LayoutParams.MATCH_PARENT, 1-per/100));
					// The count for this star level appears as text beside its bar.
					tv_review_percent_five_num.setText(Tools.formatString(itemRight.get("num")));
					break;
				case 8:
					per = Float.parseFloat(Tools.formatString(itemRight.get("per")));
					tv_review_percent_four.setLayoutParams(new LinearLayout.LayoutParams( 0,  ViewGroup.LayoutParams.MATCH_PARENT, per/100));
					view_review_percent_four.setLayoutParams(new LinearLayout.LayoutParams( 0,  ViewGroup.LayoutParams.MATCH_PARENT, 1-per/100));
					tv_review_percent_four_num.setText(Tools.formatString(itemRight.get("num")));
					break;
				case 6:
					per = Float.parseFloat(Tools.formatString(itemRight.get("per")));
					tv_review_percent_three.setLayoutParams(new LinearLayout.LayoutParams( 0,  ViewGroup.LayoutParams.MATCH_PARENT, per/100));
					view_review_percent_three.setLayoutParams(new LinearLayout.LayoutParams( 0,  ViewGroup.LayoutParams.MATCH_PARENT, 1-per/100));
					tv_review_percent_three_num.setText(Tools.formatString(itemRight.get("num")));
					break;
				case 4:
					per = Float.parseFloat(Tools.formatString(itemRight.get("per")));
					tv_review_percent_two.setLayoutParams(new LinearLayout.LayoutParams( 0,  ViewGroup.LayoutParams.MATCH_PARENT, per/100));
					view_review_percent_two.setLayoutParams(new LinearLayout.LayoutParams( 0,  ViewGroup.LayoutParams.MATCH_PARENT, 1-per/100));
					tv_review_percent_two_num.setText(Tools.formatString(itemRight.get("num")));
					break;
				case 2:
					per = Float.parseFloat(Tools.formatString(itemRight.get("per")));
					tv_review_percent_one.setLayoutParams(new LinearLayout.LayoutParams( 0,  ViewGroup.LayoutParams.MATCH_PARENT, per/100));
					view_review_percent_one.setLayoutParams(new LinearLayout.LayoutParams( 0,  ViewGroup.LayoutParams.MATCH_PARENT, 1-per/100));
					tv_review_percent_one_num.setText(Tools.formatString(itemRight.get("num")));
					break;
				}
			}
			
		}

		// This tag marks the view as a header, so getView never treats it as a content row with a
		// ViewHolder tag.
		convertView.setTag("top");
	}

	/**
	 * Binds one review map to a cached content row: the avatar is loaded by the image loader, and
	 * the text fields, the optional content and the 1 to 5 star row are filled. Every field is
	 * written on each call, because the row may have been recycled from another review.
	 */
	private void showContentView(HashMap<String, Object> item,ViewHolder viewHolder) {
		// The same placeholder drawable shows while the avatar loads, when the URI is empty and
		// when the load fails. RGB_565 uses 2 bytes per pixel and has no alpha, so decoded avatars
		// use half the memory of ARGB_8888. Images are cached both in memory and on disc.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_order_wait_user)
		.showImageForEmptyUri(R.drawable.icon_order_wait_user)
		.showImageOnFail(
				R.drawable.icon_order_wait_user)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// The image loader loads the avatar into the ImageView and handles any change of target
		// when the row is recycled.
		ImageLoader.getInstance()
		.displayImage(
				Tools.formatString(item.get("ayi_avatar")),
				viewHolder.iv_review_ayi_photo,
				options);
		viewHolder.tv_review_describe.setText(Tools.formatString(item
				.get("describe")));
		viewHolder.tv_review_ayi_name.setText(Tools.formatString(item
				.get("ayi_name")));
		viewHolder.tv_review_work_name.setText(Tools.formatString(item
				.get("worktype_name")));
		// Review text is optional, so it is checked before it is shown.
		String content = Tools.formatString(item.get("content"));
		// When Tools.isNull(content) is true, the text view is removed from the layout rather than
		// left blank, so it takes up no space.
		if(Tools.isNull(content)){
			viewHolder.tv_review_content.setVisibility(View.GONE);
		}else{
			// Visibility is set back to VISIBLE because a recycled row may have been hidden by an
			// earlier review that had no content.
			viewHolder.tv_review_content.setVisibility(View.VISIBLE);
			viewHolder.tv_review_content.setText(content);
		}
		
		viewHolder.tv_store_review_time.setText(Tools.formatString(item
				.get("date")));
		// The star rating must be an integer string, or Integer.parseInt throws
		// NumberFormatException while the row is being bound.
		int star = Integer.parseInt(Tools.formatString(item.get("star")));
		// Every case sets all five stars, so a recycled row never keeps stars from the review it
		// showed before.
		switch (star) {
		case 1:
			viewHolder.iv_review_content_star_one
					.setBackgroundResource(R.drawable.icon_item_review_content_full);
			viewHolder.iv_review_content_star_two
					.setBackgroundResource(R.drawable.icon_item_review_content_gray);
			viewHolder.iv_review_content_star_three
					.setBackgroundResource(R.drawable.icon_item_review_content_gray);
			viewHolder.iv_review_content_star_four
					.setBackgroundResource(R.drawable.icon_item_review_content_gray);
			viewHolder.iv_review_content_star_five
					.setBackgroundResource(R.drawable.icon_item_review_content_gray);
			break;
		case 2:
			viewHolder.iv_review_content_star_one
					.setBackgroundResource(R.drawable.icon_item_review_content_full);
			viewHolder.iv_review_content_star_two
					.setBackgroundResource(R.drawable.icon_item_review_content_full);
			viewHolder.iv_review_content_star_three
					.setBackgroundResource(R.drawable.icon_item_review_content_gray);
			viewHolder.iv_review_content_star_four
					.setBackgroundResource(R.drawable.icon_item_review_content_gray);
			viewHolder.iv_review_content_star_five
					.setBackgroundResource(R.drawable.icon_item_review_content_gray);
			break;
		case 3:
			viewHolder.iv_review_content_star_one
					.setBackgroundResource(R.drawable.icon_item_review_content_full);
			viewHolder.iv_review_content_star_two
					.setBackgroundResource(R.drawable.icon_item_review_content_full);
			viewHolder.iv_review_content_star_three
					.setBackgroundResource(R.drawable.icon_item_review_content_full);
			viewHolder.iv_review_content_star_four
					.setBackgroundResource(R.drawable.icon_item_review_content_gray);
			viewHolder.iv_review_content_star_five
					.setBackgroundResource(R.drawable.icon_item_review_content_gray);
			break;
		case 4:
			viewHolder.iv_review_content_star_one
					.setBackgroundResource(R.drawable.icon_item_review_content_full);
			viewHolder.iv_review_content_star_two
					.setBackgroundResource(R.drawable.icon_item_review_content_full);
			viewHolder.iv_review_content_star_three
					.setBackgroundResource(R.drawable.icon_item_review_content_full);
			viewHolder.iv_review_content_star_four
					.setBackgroundResource(R.drawable.icon_item_review_content_full);
			viewHolder.iv_review_content_star_five
					.setBackgroundResource(R.drawable.icon_item_review_content_gray);
			break;
		case 5:
			viewHolder.iv_review_content_star_one
					.setBackgroundResource(R.drawable.icon_item_review_content_full);
			viewHolder.iv_review_content_star_two
					.setBackgroundResource(R.drawable.icon_item_review_content_full);
			viewHolder.iv_review_content_star_three
					.setBackgroundResource(R.drawable.icon_item_review_content_full);
			viewHolder.iv_review_content_star_four
					.setBackgroundResource(R.drawable.icon_item_review_content_full);
			viewHolder.iv_review_content_star_five
					.setBackgroundResource(R.drawable.icon_item_review_content_full);
			break;
		// Ratings outside 1 to 5, such as 0, show five gray stars.
		default:
			viewHolder.iv_review_content_star_one
					.setBackgroundResource(R.drawable.icon_item_review_content_gray);
			viewHolder.iv_review_content_star_two
					.setBackgroundResource(R.drawable.icon_item_review_content_gray);
			viewHolder.iv_review_content_star_three
					.setBackgroundResource(R.drawable.icon_item_review_content_gray);
			viewHolder.iv_review_content_star_four
					.setBackgroundResource(R.drawable.icon_item_review_content_gray);
			viewHolder.iv_review_content_star_five
					.setBackgroundResource(R.drawable.icon_item_review_content_gray);
			break;
		}
	}

	/**
	 * Holds the child views of one content row; it is stored as the row's tag by getView and read
	 * back when the row is reused.
	 */
	class ViewHolder {
		TextView tv_review_describe, tv_review_ayi_name, tv_review_work_name,
				tv_store_review_time, tv_review_content;
		ImageView iv_review_ayi_photo, iv_review_content_star_one,
				iv_review_content_star_two, iv_review_content_star_three,
				iv_review_content_star_four, iv_review_content_star_five,
				iv_review_work_name, iv_store_review_time;
		LinearLayout ll_review_content_star;
	}

}
