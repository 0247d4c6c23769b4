/*
 * A compound button that inflates R.layout.image_button_view into itself and forwards image, text,
 * visibility and touch settings to three child views looked up once at construction: an image, a
 * main label and a right-hand label. The image can be sized relative to MyApplication.screenWidth
 * while keeping a given aspect ratio.
 */
package com.torvavia.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvavia.MyApplication;
import com.torvavia.R;

public class MenuImageButton extends LinearLayout {
	private ImageView mImgView = null;
	private TextView mTextView = null;
	private TextView mTextViewRight = null;
	
	public MenuImageButton(Context context) {
		super(context);
		// Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
		// so findViewById below can find them; both constructors repeat these steps.
		LayoutInflater.from(context).inflate(R.layout.image_button_view, this,true);
		mImgView = (ImageView)findViewById(R.id.iv_image_button_view);
		mTextView = (TextView)findViewById(R.id.tv_image_button_view);
		mTextViewRight = (TextView)findViewById(R.id.tv_image_button_right);
	}
	
    public MenuImageButton(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	LayoutInflater.from(context).inflate(R.layout.image_button_view, this,true);
		mImgView = (ImageView)findViewById(R.id.iv_image_button_view);
		mTextView = (TextView)findViewById(R.id.tv_image_button_view);
		mTextViewRight = (TextView)findViewById(R.id.tv_image_button_right);
    }
    
    public void setImageResource(Drawable d){
		// Sets the background rather than the image source, so the drawable is stretched to the
		// view's bounds.
		mImgView.setBackgroundDrawable(d);
	}
	
	public void setText(String str){
		mTextView.setText(str);
	}
	
	public void setTextSize(float size){
		mTextView.setTextSize(size);
	}
	
	public void setTextColor(int color){
		mTextView.setTextColor(color);
	}
	
	public void setRightTextImage(Drawable d){
		mTextViewRight.setBackgroundDrawable(d);
	}
	
	public void setRightText(String str){
		mTextViewRight.setText(str);
	}
	
	public void setRightTextGone(){
		mTextViewRight.setVisibility(View.GONE);
	}
	
	public void setRightTextVisible(){
		mTextViewRight.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置宽高比
	 * @param width
	 * @param height
	 * @param inScreenWidth 在 inScreenWidth中所占用的宽度
	 */
	public void setImageViewParma(int width,int height,int inScreenWidth){
		ViewGroup.LayoutParams layoutParams  = mImgView.getLayoutParams();
		// Doubles avoid integer truncation: screenWidth 1080, width 2, inScreenWidth 4 gives 540
		// pixels wide.
		layoutParams.width = (int)(MyApplication.screenWidth * width*1.0 / inScreenWidth);
		// Height keeps the width:height ratio, so with width 2 and height 1 the 540-pixel width
		// gives 270.
		layoutParams.height =(int)(layoutParams.width * height*1.0 /width) ;
	}
	
	public void setOnTouch(OnTouchListener onTouchListener){
		// Only the image and the main label get the listener; the right-hand label does not.
		mImgView.setOnTouchListener(onTouchListener);
		mTextView.setOnTouchListener(onTouchListener);
	}
}
