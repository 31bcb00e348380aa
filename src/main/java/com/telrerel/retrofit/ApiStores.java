/*
 * Declares the HTTP endpoints the app calls for device and box setup, heartbeats, cleaning reports
 * and rules, alarm records, ad playback and downloads, APK update checks and order status.
 * Retrofit builds the implementation, and each method returns an RxJava Observable that emits the
 * parsed response when subscribed. Paths starting with "/" resolve from the host root, while the
 * others are relative to the base URL. With a base URL that has no path, like API_SERVER_URL, both
 * forms reach the same address.
 */
package com.telrerel.retrofit;

import com.telrerel.model.EmailResult;
import com.telrerel.model.HttpResult;
import com.telrerel.model.HttpResult2;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiStores {
    //线上地址
    String API_SERVER_URL = "http://server.example/";
    //初始化设备
    @FormUrlEncoded
    @POST("/api/app_equipment/index/init.htm")
    Observable<HttpResult<String>> init(@FieldMap Map<String, String> params);
    //初始化箱子
    @POST("/api/app_equipment/index/createBox.htm")
    Observable<HttpResult<String>> createBox(@QueryMap Map<String, String> params);
    //更新箱子
    @POST("/api/app_equipment/index/updateBox.htm")
    Observable<HttpResult<String>> sendStatusOfToiletUse(@QueryMap Map<String, String> params);
    //更新密码
    @FormUrlEncoded
    @POST("api/app_equipment/index/updatePwd.htm")
    Observable<HttpResult<String>> updatePaw(@FieldMap Map<String, String> params);
    //更新参数
    @POST
    Observable<HttpResult<String>> updateParamApi(@Url String url, @Body RequestBody requestBody);

    //发送心跳包
    @POST("api/app_equipment/index/heart.htm")
    Observable<HttpResult<String>> heart(@Body RequestBody requestBody);

    //清洁时间和消耗
    @GET("api/app_alarmRecord/clean/getCleanTimeAndRemaining.htm")
    Observable<HttpResult2<String>> getCleanTimeAndRemaining(@QueryMap Map<String,String> stringStringHashMap);

    //上传位置长度
    @GET("api/app_alarmRecord/clean/sendPositionNum.htm")
    Observable<HttpResult<String>> sendPositionNum(@QueryMap Map<String,String> stringStringHashMap);
    //上报广告播放
    @FormUrlEncoded
    @POST("/api/app_ADIndex/ADIndex/pushTimeUpdate.htm")
    Observable<HttpResult<String>> pushTimeUpdate(@FieldMap Map<String, String> stringStringHashMap);
    //上报清洁站运行状态
    @GET("api/app_alarmRecord/clean/cleanReport.htm")
    Observable<HttpResult<String>> getCleanReport(@QueryMap Map<String,String> stringStringHashMap);
    //查找清洁站时间
    @GET("api/app_alarmRecord/clean/getTime.htm")
    Observable<HttpResult<String>> getBackgroundTime();

   //清洁规则
    @GET("api/app_synchro/synchroIndex/cleanRule.htm")
    Observable<HttpResult<String>> cleanRule(@QueryMap Map<String,String> stringStringHashMap);
   //上传报警记录
    @POST("api/app_alarmRecord/alarmRecodeIndex/addAlarmRecord.htm")
    Observable<HttpResult<String>> addAlarmRecord(@Body RequestBody requestBody);
    //同步时间记录
    @GET("api/app_synchro/synchroIndex/synTimeRule.htm")
    Observable<HttpResult<String>> synTimeRule(@QueryMap Map<String,String> stringStringHashMap);

    //检测软件更新
    @GET("api/appApkInfo/apkinfo.htm")
    Observable<HttpResult<String>> updataAPK(@QueryMap Map<String, String> params);
    //上报广告id
    @GET("/api/app_ADIndex/ADIndex/getAdNew.htm")
    Observable<HttpResult<String>> uploadID(@QueryMap Map<String, String> params);
    //根据监测时间下载广告
    @GET("api/app_ADIndex/ADIndex/getTimeRule.htm")
    Observable<HttpResult<String>> getTimeRule(@QueryMap Map<String,Long> stringLongHashMap);
    /**
     * 测试邮箱验证码
     */
    @POST("api/coinOrder/email.htm")
    Observable<EmailResult> testEmail(@QueryMap Map<String, String> params);

    /**
     * The argument goes out as the "sn" query parameter, and the reply comes back as an untyped
     * HashMap, so callers read fields by key.
     */
    @GET("api/order/getOrderStatus.htm")
    Observable<HashMap> getOrderStatus(@Query("sn") String phoneNumber);
}
