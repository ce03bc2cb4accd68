/*
 * Shows a countdown of seconds as minutes-and-seconds text in an inflated layout, then hides the
 * counter and notifies an optional listener when time runs out. start makes the counter visible,
 * writes the first value, cancels any running CountDown and starts a new one that ticks once a
 * second. Each tick rewrites the text through setTimebySecond. The finish calls done, which calls
 * hide, and hide fires TimerDone if one was set. CountDown holds the view only through a weak
 * reference, so a tick or finish that finds the view gone does nothing.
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

public class TimerView extends RelativeLayout {
    private ViewGroup adCounter;
    private TextView prefix;
    private TextView adTime;
    private TextView append;

    private TimerDone timerDone;
    private CountDown countDown;

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimerView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout to this view, so the lookups below
        // search its new children.
        View rootView = layoutInflater.inflate(R.layout.control_ad_time_counter, this);
        adCounter = rootView.findViewById(R.id.control_ad_counter);
        prefix = rootView.findViewById(R.id.control_ad_time_prefix);
        adTime = rootView.findViewById(R.id.control_ad_time_text);
        append = rootView.findViewById(R.id.control_ad_time_append);
    }

    /**
     * The timer value is in seconds. Each call cancels any earlier CountDown and starts a new one.
     */
    public void start(int timer) {
        show();
        setTimebySecond(timer);
        if (countDown != null) {
            countDown.cancel();
        }
        countDown = new CountDown(timer, this);
        countDown.start();
    }

    public void setTimebySecond(int seconds) {
        int minute = seconds / 60;
        int second = seconds % 60;
        // For 125 seconds, minute is 2 and second is 5, giving "2m5s"; for 45 seconds, minute is
        // 0, so only "45s" is shown.
        adTime.setText(minute > 0 ? (minute + "m" + second + "s") : (second + "s"));
    }

    public void done() {
        hide();
    }

    static class CountDown extends CountDownTimer {

        WeakReference<TimerView> mRef;

        private CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public CountDown(int secondsInFuture, TimerView view) {
            // The seconds are turned into milliseconds, with one tick every 1000 ms.
            this(secondsInFuture * 1000, 1000);
            mRef = new WeakReference<TimerView>(view);
        }

        @Override
        public void onTick(long l) {
            if (mRef.get() != null) {
                // The cast applies before the division, and integer division truncates, so 4999 ms
                // remaining shows as 4 seconds.
                int sec = (int) l / 1000;
                mRef.get().setTimebySecond(sec);
            }
        }

        @Override
        public void onFinish() {
            if (mRef.get() != null) {
                mRef.get().done();
            }
        }
    }

    public void show() {
        adCounter.setVisibility(View.VISIBLE);
        // The prefix and append views are hidden here, so text set through setPrefix stays
        // invisible while counting.
        prefix.setVisibility(View.GONE);
        append.setVisibility(View.GONE);
    }

    public void hide() {
        adCounter.setVisibility(View.GONE);
        // Both done and a direct hide call notify the listener; with no listener set, hide only
        // hides the counter.
        if (timerDone != null)
            timerDone.isDone();
    }

    public void setTimerDone(TimerDone timerDone) {
        this.timerDone = timerDone;
    }

    public void setPrefix(String prefix) {
        this.prefix.setText(prefix);
    }

    public interface TimerDone {
        void isDone();
    }
}
