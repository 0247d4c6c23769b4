/*
 * A text view that counts down one second per handler message and then turns into an enabled
 * "立即抢单" button with a red background. startTearDown resets any running count, disables clicks,
 * sets a grey background for a positive time and posts the first tick; each tick reposts the next
 * one a second later until the count passes zero.
 */
package com.torvavia.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torvavia.R;

public class TearDownTextView extends TextView {
	public int leftTime = 0;
	public int startTime = 0;
	public TearDownTextView(Context context) {
		super(context);
	}

	public TearDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TearDownTextView(Context context, AttributeSet attrs,
                            int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * new Handler() binds to the Looper of the thread that builds the view, so ticks and text
	 * updates run on that thread.
	 */
	public final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				// 倒计时
				case 0:
					// Above 30 seconds nothing is shown; the count still goes down each second.
					if (leftTime >30) {
						leftTime--;
						Message tick = Message.obtain();
						tick.what = 0;
						mHandler.sendMessageDelayed(tick, 1000);
					}else if(leftTime > 0){
						setText(leftTime+"秒后开抢");
						leftTime--;
						Message tick = Message.obtain();
						tick.what = 0;
						mHandler.sendMessageDelayed(tick, 1000);
					}else{
						// Clears any pending tick so no further countdown messages arrive after
						// the final state is set.
						mHandler.removeCallbacksAndMessages(null);
						setText("立即抢单");
						setClickable(true);
						setBackgroundResource(R.drawable.btn_get_order_red);
					}
					break;
				default:
					break;
			}
		}
	};


	public void startTearDown(int leftTime){
		setClickable(false);
		Message tick = Message.obtain();
		tick.what = 0;
		this.leftTime = leftTime;
		// Dropping pending ticks before posting a new one keeps a restart from running two
		// countdowns at once.
		mHandler.removeCallbacksAndMessages(null);
		if(leftTime <= 0){
			// With zero or less the first tick goes straight to the final clickable state, so the
			// grey background is never set.
			mHandler.sendMessage(tick);
		}else{
			mHandler.sendMessage(tick);
			setBackgroundResource(R.drawable.btn_get_order_grey);
		}

	}
}
