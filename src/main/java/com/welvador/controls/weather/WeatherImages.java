/*
 * Builds two lookup tables from weather-description text to drawable resource ids, one for each
 * skin. WeatherIndicator chooses between them by its style value and queries them with the image
 * title from the weather response. A new instance, and so both maps, is built on each lookup. A
 * title that matches no key makes get return null.
 */
package com.welvador.controls.weather;

import com.welvador.controls.R;

import java.util.HashMap;

public class WeatherImages {
    /**
     * Both maps are public mutable fields that callers read directly.
     */
    public HashMap<String, Integer> lightWeatherImage;//亮色皮肤天气图片
    public HashMap<String, Integer> darkWeatherImage;//深色皮肤天气图片

    public WeatherImages() {
        lightWeatherImage = new HashMap<String, Integer>();
        // Keys are matched through HashMap.get, so they must equal the response text exactly. The
        // night variants use full-width parentheses, which an ASCII parenthesis would not match.
        lightWeatherImage.put("晴", R.drawable.weather21);
        lightWeatherImage.put("晴（夜晚）", R.drawable.weather27);
        lightWeatherImage.put("多云", R.drawable.weather20);
        lightWeatherImage.put("阴", R.drawable.weather15);
        lightWeatherImage.put("雷阵雨", R.drawable.weather10);
        lightWeatherImage.put("雷雨伴有冰雹", R.drawable.weather06);
        lightWeatherImage.put("阵雨", R.drawable.weather17);
        lightWeatherImage.put("阵雨（夜晚）", R.drawable.weather04);
        lightWeatherImage.put("雨夹雪", R.drawable.weather07);
        lightWeatherImage.put("小雨", R.drawable.weather11);
        // Each range key shares the icon of its upper intensity. Light-to-moderate and moderate
        // rain both map to weather13, moderate-to-heavy and heavy rain both map to weather19, and
        // every key from heavy-to-torrential upward maps to weather18.
        lightWeatherImage.put("小到中雨", R.drawable.weather13);
        lightWeatherImage.put("中雨", R.drawable.weather13);
        lightWeatherImage.put("中到大雨", R.drawable.weather19);
        lightWeatherImage.put("大雨", R.drawable.weather19);
        lightWeatherImage.put("大到暴雨", R.drawable.weather18);
        lightWeatherImage.put("暴雨", R.drawable.weather18);
        lightWeatherImage.put("大暴雨", R.drawable.weather18);
        lightWeatherImage.put("特大暴雨", R.drawable.weather18);
        lightWeatherImage.put("暴雨到大暴雨", R.drawable.weather18);
        lightWeatherImage.put("大暴雨到特大暴雨", R.drawable.weather18);
        lightWeatherImage.put("阵雪", R.drawable.weather16);
        lightWeatherImage.put("阵雪（夜晚）", R.drawable.weather03);
        lightWeatherImage.put("小雪", R.drawable.weather02);
        // The snow keys follow the same rule: ranges share weather01, weather14 or weather09 with
        // their upper intensity.
        lightWeatherImage.put("小到中雪", R.drawable.weather01);
        lightWeatherImage.put("中雪", R.drawable.weather01);
        lightWeatherImage.put("中到大雪", R.drawable.weather14);
        lightWeatherImage.put("大雪", R.drawable.weather14);
        lightWeatherImage.put("大到暴雪", R.drawable.weather09);
        lightWeatherImage.put("暴雪", R.drawable.weather09);
        lightWeatherImage.put("雾", R.drawable.weather25);
        lightWeatherImage.put("冻雨", R.drawable.weather12);
        // Sandstorm and floating dust share weather24, while blowing sand and severe sandstorm
        // share weather23.
        lightWeatherImage.put("沙尘暴", R.drawable.weather24);
        lightWeatherImage.put("浮尘", R.drawable.weather24);
        lightWeatherImage.put("扬沙", R.drawable.weather23);
        lightWeatherImage.put("强沙尘暴", R.drawable.weather23);
        lightWeatherImage.put("霾", R.drawable.weather26);

        // The dark map holds the same 36 keys and drawables as the light map, so switching style
        // does not change the icon unless their entries differ.
        darkWeatherImage = new HashMap<String, Integer>();
        darkWeatherImage.put("晴", R.drawable.weather21);
        darkWeatherImage.put("晴（夜晚）", R.drawable.weather27);
        darkWeatherImage.put("多云", R.drawable.weather20);
        darkWeatherImage.put("阴", R.drawable.weather15);
        darkWeatherImage.put("雷阵雨", R.drawable.weather10);
        darkWeatherImage.put("雷雨伴有冰雹", R.drawable.weather06);
        darkWeatherImage.put("阵雨", R.drawable.weather17);
        darkWeatherImage.put("阵雨（夜晚）", R.drawable.weather04);
        darkWeatherImage.put("雨夹雪", R.drawable.weather07);
        darkWeatherImage.put("小雨", R.drawable.weather11);
        darkWeatherImage.put("小到中雨", R.drawable.weather13);
        darkWeatherImage.put("中雨", R.drawable.weather13);
        darkWeatherImage.put("中到大雨", R.drawable.weather19);
        darkWeatherImage.put("大雨", R.drawable.weather19);
        darkWeatherImage.put("大到暴雨", R.drawable.weather18);
        darkWeatherImage.put("暴雨", R.drawable.weather18);
        darkWeatherImage.put("大暴雨", R.drawable.weather18);
        darkWeatherImage.put("特大暴雨", R.drawable.weather18);
        darkWeatherImage.put("暴雨到大暴雨", R.drawable.weather18);
        darkWeatherImage.put("大暴雨到特大暴雨", R.drawable.weather18);
        darkWeatherImage.put("阵雪", R.drawable.weather16);
        darkWeatherImage.put("阵雪（夜晚）", R.drawable.weather03);
        darkWeatherImage.put("小雪", R.drawable.weather02);
        darkWeatherImage.put("小到中雪", R.drawable.weather01);
        darkWeatherImage.put("中雪", R.drawable.weather01);
        darkWeatherImage.put("中到大雪", R.drawable.weather14);
        darkWeatherImage.put("大雪", R.drawable.weather14);
        darkWeatherImage.put("大到暴雪", R.drawable.weather09);
        darkWeatherImage.put("暴雪", R.drawable.weather09);
        darkWeatherImage.put("雾", R.drawable.weather25);
        darkWeatherImage.put("冻雨", R.drawable.weather12);
        darkWeatherImage.put("沙尘暴", R.drawable.weather24);
        darkWeatherImage.put("浮尘", R.drawable.weather24);
        darkWeatherImage.put("扬沙", R.drawable.weather23);
        darkWeatherImage.put("强沙尘暴", R.drawable.weather23);
        darkWeatherImage.put("霾", R.drawable.weather26);
    }
}
