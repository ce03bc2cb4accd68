/*
 * Builds a Retrofit implementation of any service interface. Each call gets a new OkHttpClient, an
 * RxJava2 call adapter so methods can return Observables, and Gson conversion of JSON response
 * bodies.
 */
package com.welvador.controls.weather;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 向外提供创建便利方法的工厂类
 */

public class WeatherServiceFactory {


    private static final String TAG = "WeatherServiceFactory";


    /**
     * 创建对应的RxJava + Retrofit + 返回数据由Gson转换
     */
    public static <T> T createServiceFrom(Class<T> weatherService,String urlBase) {

        OkHttpClient okHttpClient = new OkHttpClient();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(urlBase)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // create returns a proxy that turns each annotated interface method into an HTTP request.
        return retrofit.create(weatherService);
    }
}
