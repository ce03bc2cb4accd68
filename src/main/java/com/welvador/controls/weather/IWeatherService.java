/*
 * Retrofit endpoint that fetches one WeatherBean, as an Observable, from a URL given on each call.
 */
package com.welvador.controls.weather;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface IWeatherService {
    @GET
    Observable<WeatherBean> getWeatherData(@Url String url);
}
