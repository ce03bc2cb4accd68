/*
 * Read-only weather reply bean: current temperature as text, plus a nested object holding one
 * image title string.
 */
package com.welvador.controls.weather;

/**
 * 天气接口返回的数据：当前温度与当天天气
 */
public class WeatherBean {
    private String wendu;
    private Week week;

    public String getWendu() {
        return wendu;
    }

    public Week getWeek() {
        return week;
    }

    public static class Week {
        private String img_title_single;

        public String getImg_title_single() {
            return img_title_single;
        }
    }
}
