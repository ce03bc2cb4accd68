/*
 * Adds a centered text that shows the current date and time in short Chinese or English form. Text
 * is rendered at construction and whenever setLanguage is called. While the view is attached, a
 * receiver for ACTION_TIME_TICK, which the system broadcasts each minute, re-renders it. The
 * receiver is registered in onAttachedToWindow and removed in onDetachedFromWindow, and any
 * exception from either step is ignored.
 */
package com.welvador.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvador.tools.DateTimeUtils;

/**
 * 当前类主要作用，是为指定界面，添加一个时间显示控件，在该控件内部会动态更新时间
 *
 */
public class DateIndicator extends RelativeLayout {
	private final static String TAG = "DateIndicator";
	private Context mContext;
	private TextView mText;
	private StateChangeReceiver stateChangeReceiver = new StateChangeReceiver();
	/**
	 * Chinese is used until setLanguage chooses otherwise.
	 */
	private Language curLan = Language.CHINESE;
	
	public DateIndicator(Context context) {
		this(context, null);
	}

	public DateIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;

		mText = new TextView(context);
		// Black shadow with radius 5 offset by (1,1); setTextSize(float) is in sp, so 20sp.
		mText.setShadowLayer(5, 1, 1, Color.BLACK);
		mText.setTextSize(20);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(mText, params);
		refreshDate(context);
	}
	
	/**
	 * Re-renders immediately instead of waiting up to a minute for the next tick.
	 */
	public void setLanguage(Language lang){
		curLan = lang;
		refreshDate(mContext);
	}

	private void refreshDate(Context context) {
		if (curLan == Language.CHINESE) {
			mText.setText(DateTimeUtils.getCurDateTimeCNShort());
		} else {
			mText.setText(DateTimeUtils.getCurDateTimeENShort());
		}
	}

	@Override
	protected void onAttachedToWindow() {
		try {
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(Intent.ACTION_TIME_TICK);
			// Registers on the context given at construction, and onDetachedFromWindow must
			// unregister on that same context.
			mContext.registerReceiver(stateChangeReceiver, mFilter);
		} catch (Exception e) {
			
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(Intent.ACTION_TIME_TICK);
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which the catch absorbs, for example after a failed registration.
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
					// Uses the stored view context rather than the one delivered with the
					// broadcast; the language chosen by setLanguage decides the format.
					refreshDate(mContext);
					break;
			}
		}

	}

	/**
	 * 语言版本
	 *
	 */
	public enum Language {
		ENGLISH, CHINESE
	};
}
