/*
 * Adds a centered text with the current time in short form. The text is rendered at construction
 * and again on each attach. While the view is attached, an ACTION_TIME_TICK receiver re-renders it
 * every minute. The receiver is registered on attach and removed on detach, and any exception from
 * either step is ignored.
 */
package com.welvador.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvador.tools.DateTimeUtils;

/**
 * 当前类主要作用，是为指定界面，添加一个时间显示控件，在该控件内部会动态更新时间
 * 
 */
public class TimeIndicator extends RelativeLayout {
	private Context mContext;
	private TextView mText;
	private StateChangeReceiver stateChangeReceiver = new StateChangeReceiver();

	public TimeIndicator(Context context) {
		this(context, null);
	}

	public TimeIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;

		// A plain TextView with default text style, unlike DateIndicator, which sets a size and a
		// shadow.
		mText = new TextView(context);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(mText, params);
		refreshTime(context);
	}

	private void refreshTime(Context context) {
		mText.setText(DateTimeUtils.getCurTimeShort());
	}

	@Override
	protected void onAttachedToWindow() {
		try {
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(Intent.ACTION_TIME_TICK);
			// Registers on the construction context, which onDetachedFromWindow must also use.
			mContext.registerReceiver(stateChangeReceiver, mFilter);
		} catch (Exception e) {

		}
		// Refreshing on attach corrects any time that passed while detached, since the next tick
		// may be up to a minute away.
		refreshTime(mContext);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(Intent.ACTION_TIME_TICK);
			// Throws IllegalArgumentException when nothing is registered; the catch absorbs it.
			mContext.unregisterReceiver(stateChangeReceiver);
		} catch (Exception e) {

		}
		super.onDetachedFromWindow();
	}

	class StateChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case Intent.ACTION_TIME_TICK:
				case Intent.ACTION_DATE_CHANGED:
					// Uses the stored view context, not the one passed with the broadcast.
					refreshTime(mContext);
					break;
			}
		}
	}
}
