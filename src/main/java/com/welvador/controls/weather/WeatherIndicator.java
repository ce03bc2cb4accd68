/*
 * Shows a temperature text and a weather icon fetched over HTTP. It fetches when created, on each
 * skin change, and every thirtieth system time tick while attached. refreshWeather runs the
 * request on the io scheduler and delivers on the main thread. showWeather then writes the
 * temperature to both text views and picks an icon from WeatherImages by the style field. The
 * time-tick receiver is registered on attach and unregistered on detach. Failed requests are
 * dropped in onError, so the last values stay on screen. No Disposable is stored, so a response
 * that arrives after detach is still shown.
 */
package com.welvador.controls.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvador.controls.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 显示天气的控件
 */

public class WeatherIndicator extends RelativeLayout {


    private static final String TAG = "WeatherIndicator";

    private ImageView imgWeather;
    private TextView txtBottom;
    private TextView txtRight;
    private static final String GET_WEATHER_URL = "http://weather-api.example/HOTEL_APP/Weather/api/response_type/json/";
    private IWeatherService weatherService;
    private Context mContext;


    /**
     * One receiver instance is reused for every register and unregister pair across attaches.
     */
    private StateChangeReceiver stateChangeReceiver = new StateChangeReceiver();

    /**
     * showWeather treats any value other than 0 as dark.
     */
    private int style = 0;//当前皮肤0亮色 1深色


    public WeatherIndicator(Context context) {
        this(context, null);
    }

    public WeatherIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls(context);
    }

    /**
     * 注册系统时间变化广播，来进行定时刷新
     */
    @Override
    protected void onAttachedToWindow() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            // Any exception from registration is swallowed, so attach still completes, but the
            // view then gets no periodic refresh.
            mContext.registerReceiver(stateChangeReceiver, filter);
        } catch (Exception e) {
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            // Unregistering a receiver that was never registered throws; the catch lets detach
            // continue in that case.
            mContext.unregisterReceiver(stateChangeReceiver);
        } catch (Exception e) {
        }

        super.onDetachedFromWindow();
    }

    /**
     * 设置成水平显示
     */
    public void setHorizontal() {
        // Both text views always hold the same text, so horizontal or vertical layout only chooses
        // which one is visible.
        txtBottom.setVisibility(GONE);
        txtRight.setVisibility(VISIBLE);

    }

    /**
     * 设置成上下显示
     */
    public void setVertival() {
        txtRight.setVisibility(GONE);
        txtBottom.setVisibility(VISIBLE);

    }

    /**
     * 切换到深色
     */
    public void setDark() {
        // A style change starts a new fetch instead of reusing earlier data, so the icon changes
        // only when that response arrives.
        style = 1;
        refreshWeather();

    }

    /**
     * 切换到浅色
     */
    public void setLight() {
        style = 0;
        refreshWeather();

    }

    private void initControls(Context context) {
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(R.layout.control_weather, this);

        imgWeather = rootView.findViewById(R.id.img_ctrl_weather);
        txtBottom = rootView.findViewById(R.id.txt_ctrl_weather_bottom);
        txtRight = rootView.findViewById(R.id.txt_ctrl_weather_right);

        txtBottom.setTextColor(Color.WHITE);
        txtBottom.setShadowLayer(5.0f, 1, 1, Color.BLACK);//文字加黑影
        txtBottom.setTextSize(20f);

        txtRight.setTextColor(Color.WHITE);
        txtRight.setShadowLayer(5.0f, 1, 1, Color.BLACK);//文字加黑影
        txtRight.setTextSize(20f);
        // The horizontal layout is the default until a caller switches it.
        setHorizontal();

        // Each view builds its own service in the constructor; this must run before the first
        // refreshWeather call, which uses it.
        weatherService = WeatherServiceFactory.createServiceFrom(IWeatherService.class, GET_WEATHER_URL);

        // The first fetch starts during construction, before the view is attached, so data can
        // arrive before it is on screen.
        refreshWeather();

    }

    /**
     * 初始化获取天气数据，并且显示在界面上
     */
    private void refreshWeather() {


        // Views are touched only in showWeather, which runs on the main thread because of
        // observeOn.
        weatherService.getWeatherData(GET_WEATHER_URL)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WeatherBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(WeatherBean value) {
                        showWeather(value);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    /**
     * 将返回的天气数据处理完，并设置给控件
     */
    private void showWeather(WeatherBean bean) {
        // The temperature string is shown exactly as returned, with no unit added.
        String temp = bean.getWendu();
        txtBottom.setText(temp);
        txtRight.setText(temp);
        //根据类型获取天气图片
        String imgName = bean.getWeek().getImg_title_single();
        // style is read when the response arrives, not when the request was made. A title with
        // no icon clears the image.
        Integer img;
        if (style == 0) {
            img = new WeatherImages().lightWeatherImage.get(imgName);
        } else {
            img = new WeatherImages().darkWeatherImage.get(imgName);
        }
        imgWeather.setImageResource(img != null ? img : 0);
    }


    //系统时间变化广播接收器
    class StateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_TIME_TICK:
                    // count stops rising at 30. On the 30th tick it reaches 30, is reset to 0 and
                    // triggers a refresh, so refreshes come on ticks 30, 60 and so on. count is
                    // not reset on detach, so ticks before a detach count toward the next refresh.
                    if (count <= 30) {
                        ++count;
                    }
                    if (count >= 30) {
                        count = 0;
                        refreshWeather();
                    }
                    break;
            }
        }
    }

    /**
     * Read and written only in onReceive, which runs on the main thread for a receiver registered
     * without a handler.
     */
    private int count = 0;
}
