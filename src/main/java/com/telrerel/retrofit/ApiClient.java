/*
 * Builds a Retrofit instance that parses JSON with Gson and lets API methods return RxJava 2
 * types.
 */
package com.telrerel.retrofit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * 服务器地址取系统属性 api.server.url，没有设置时用 ApiStores.API_SERVER_URL。
     */
    public static Retrofit retrofit() {
        // Each call makes a new builder and a new instance and reads the system property at that
        // moment, so changing the property affects only later calls.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.server.url", ApiStores.API_SERVER_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
