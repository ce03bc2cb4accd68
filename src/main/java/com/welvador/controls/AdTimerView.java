/*
 * A layout that inflates a countdown control and shows the remaining time as minutes and seconds.
 * start creates a CountDown that ticks once per second and calls setTimebySecond on each tick.
 * When the time runs out, onFinish calls done, which hides the counter and notifies the TimerDone
 * listener registered through setTimerDone. The countdown holds this view only weakly, so once the
 * view is collected the timer stops updating it.
 */
package com.welvador.controls;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class AdTimerView extends RelativeLayout {
    private ViewGroup adCounter;
    private TextView prefix;
    private TextView adTime;
    private TimerDone timerDone;

    public AdTimerView(Context context) {
        super(context);
        init(context);
    }

    public AdTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.control_ad_time_counter, this);
        adCounter = view.findViewById(R.id.control_ad_counter);
        prefix = view.findViewById(R.id.control_ad_time_prefix);
        adTime = view.findViewById(R.id.control_ad_time_text);
    }

    /**
     * No reference to the timer is kept. Each call starts another independent countdown, and every
     * running countdown keeps writing into the same text.
     */
    public void start(int time) {
        new CountDown(time, this).start();
    }

    /**
     * For example, 125 gives min 2 and s 5, so "2分5秒". 45 gives "45秒", and 60 gives "1分0秒".
     */
    public void setTimebySecond(int second) {
        int min = second / 60;
        int s = second % 60;
        String timeStr;
        if (min > 0) {
            timeStr = min + "分" + s + "秒";
        } else {
            timeStr = s + "秒";
        }
        adTime.setText(timeStr);
    }

    public void done() {
        this.hide();
    }

    public void show() {
        this.adCounter.setVisibility(VISIBLE);
    }

    /**
     * The listener fires whenever the counter is hidden, so calling hide directly also reports the
     * timer as done.
     */
    public void hide() {
        this.adCounter.setVisibility(GONE);
        if (timerDone != null) {
            timerDone.isDone();
        }
    }

    public void setTimerDone(TimerDone timerDone) {
        this.timerDone = timerDone;
    }

    public void setPrefix(String text) {
        prefix.setText(text);
    }


    static class CountDown extends CountDownTimer {
        WeakReference<AdTimerView> mRef;

        private CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public CountDown(int secondsInFuture, AdTimerView ref) {
            // Converts seconds to milliseconds and sets a fixed 1000 ms tick interval.
            this(secondsInFuture * 1000, 1000);
            mRef = new WeakReference<>(ref);
        }

        @Override
        public void onTick(long l) {
            if (mRef.get() != null) {
                // The cast applies to l before the division, and the remaining milliseconds are
                // truncated. For example, 4999 ms displays as 4.
                int second = (int) l / 1000;
                mRef.get().setTimebySecond(second);
            }
        }

        @Override
        public void onFinish() {
            if (mRef.get() != null) {
                mRef.get().done();
            }
        }
    }

    public interface TimerDone {
        void isDone();
    }
}
