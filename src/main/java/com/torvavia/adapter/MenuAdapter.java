/*
 * Supplies a fixed five-entry menu to a list or grid. getCount takes the length of the int array,
 * but getView never reads the array's values and picks each row's label, icon and right-hand badge
 * by position alone. Each call inflates item_menu and configures its MenuImageButton through a
 * switch on positions 0 to 4.
 */
package com.torvavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvavia.R;
import com.torvavia.view.MenuImageButton;

/**
 * <p>描述：用于主界面菜单栏的page适配器</p>
 */
public class MenuAdapter extends BaseAdapter{

	private Context mContext;

	/**
	 * Only its length sets the row count; getItem returns the element at a position, boxed as an
	 * Integer.
	 */
	private int[] list;
	
	public MenuAdapter(Context mContext, int[] list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id names a slot rather than a particular menu entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//拉取布局
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.item_menu, null);
		
		MenuImageButton ib_item_menu = (MenuImageButton)convertView.findViewById(R.id.ib_item_menu);
		
		// Positions 0 to 4 each set text, icon and image size. Position 5 or above falls to
		// default and returns the inflated row with none of these set.
		switch (position) {
		//我的店铺
		case 0:
			ib_item_menu.setText(mContext.getResources().getString(R.string.fg_menu_store));
			ib_item_menu.setImageResource(mContext.getResources().getDrawable(R.drawable.selector_menu_mystore));
			ib_item_menu.setImageViewParma(38, 38,750);
			ib_item_menu.setRightTextGone();
			break;
		//我的佣金
		case 1:
			ib_item_menu.setText(mContext.getResources().getString(R.string.fg_menu_order));
			ib_item_menu.setImageResource(mContext.getResources().getDrawable(R.drawable.selector_menu_comm));
			ib_item_menu.setImageViewParma(38, 38,750);
			ib_item_menu.setRightTextGone();
			break;
		//待支付
		case 2:
			ib_item_menu.setText(mContext.getResources().getString(R.string.fg_menu_wait_pay));
			ib_item_menu.setImageResource(mContext.getResources().getDrawable(R.drawable.selector_menu_pay));
			ib_item_menu.setImageViewParma(38, 38,750);
			// Position 2 is the only case that shows the right-hand text and sets its text and
			// background. Every other case hides it.
			ib_item_menu.setRightTextVisible();
			ib_item_menu.setRightText(mContext.getResources().getString(R.string.fg_menu_wait_pay_right));
			ib_item_menu.setRightTextImage(mContext.getResources().getDrawable(R.drawable.bg_menu_right_text));
			break;
		//待评阿姨
		case 3:
			ib_item_menu.setText(mContext.getResources().getString(R.string.fg_menu_wait_ayi));
			ib_item_menu.setImageResource(mContext.getResources().getDrawable(R.drawable.selector_menu_ayi));
			ib_item_menu.setImageViewParma(38, 38,750);
			ib_item_menu.setRightTextGone();
			break;
		//关于/设置
		case 4:
			ib_item_menu.setText(mContext.getResources().getString(R.string.fg_menu_about_setting));
			ib_item_menu.setImageResource(mContext.getResources().getDrawable(R.drawable.selector_menu_setting));
			ib_item_menu.setImageViewParma(38, 38,750);
			ib_item_menu.setRightTextGone();
			break;

		default:
			break;
		}
		return convertView;
	}

}
