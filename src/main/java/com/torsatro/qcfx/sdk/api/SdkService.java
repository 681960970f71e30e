/*
 * Declares the SDK's server calls as a Retrofit interface, each a POST that returns an RxJava
 * Observable of BaseHttpResult wrapping a typed payload. Most calls send form-encoded fields,
 * either named one by one or as a whole map built by the caller. getApiList sends no body and uses
 * an absolute URL. Each method carries a "url_name" header whose value is one of issue_game_url,
 * sdk_user_url or api_list_url, which tags the request. QcfxSdk reaches these through
 * PaymentApi.getService(), subscribes on the io scheduler and observes results on the Android main
 * thread.
 */
package com.torsatro.qcfx.sdk.api;

import com.torsatro.qcfx.sdk.data.entity.CertificationEntity;
import com.torsatro.qcfx.sdk.data.entity.ChannelLoginEntity;
import com.torsatro.qcfx.sdk.data.entity.InitEntity;
import com.torsatro.qcfx.sdk.data.entity.LoginEntity;
import com.torsatro.qcfx.sdk.data.entity.UploadChannelRealNameEntity;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * SDK相关的网络接口
 */
public interface SdkService {
    /**
     * Posts the app id to the relative path v1/issue/init. QcfxSdk.requestInit passes config.appId
     * here and reads login_mode and cert_mode from the returned InitEntity. Those values decide
     * whether init finishes at once or is handed to the channel.
     */
    @FormUrlEncoded
    @Headers("url_name:issue_game_url")
    @POST("v1/issue/init")
    Observable<BaseHttpResult<InitEntity>> initGame(@Field("app_id") String app_id);

    /**
     * 获取可用的接口域名列表
     */
    @Headers("url_name:api_list_url")
    @POST("https://api-list.example")
    Observable<BaseHttpResult<List<String>>> getApiList();

    /**
     * 账号密码登录
     */
    @Headers("url_name:sdk_user_url")
    @FormUrlEncoded
    @POST("v1/sdk/sdkAccountLogin")
    Observable<BaseHttpResult<LoginEntity>> accountLogin
    (
            @Field("account") String userName,
            @Field("password") String password
    );

    /**
     * 快速登录
     */
    @Headers("url_name:sdk_user_url")
    @FormUrlEncoded
    @POST("v1/sdk/sdkQuickLogin")
    Observable<BaseHttpResult<LoginEntity>> quickLogin
    (
            @Field("phone") String phone,
            @Field("phone_code") String smsCode,
            @Field("platform_user_id") String platform_user_id
    );

    /**
     * 自动登录
     * <p>
     * 使用本地token自动登录
     */
    @Headers("url_name:sdk_user_url")
    @FormUrlEncoded
    @POST("v1/sdk/autoLogin")
    Observable<BaseHttpResult<LoginEntity>> autoLogin
    (
            @Field("token") String token,
            @Field("user_id") String user_id
    );

    /**
     * 获取验证码
     */
    @Headers("url_name:sdk_user_url")
    @FormUrlEncoded
    @POST("v1/sdk/sendSms")
    Observable<BaseHttpResult<Object>> sendSms
    (
            @Field("phone") String phone,
            @Field("type") String type
    );

    /**
     * 实名认证
     * <p>
     * 提交用户真实姓名和身份证号
     */
    @Headers("url_name:sdk_user_url")
    @FormUrlEncoded
    @POST("v1/sdk/userRealName")
    Observable<BaseHttpResult<CertificationEntity>> submitRealName
    (
            @Field("token") String token,
            @Field("user_id") String user_id,
            @Field("real_name") String real_name,
            @Field("identify") String identify
    );

    /**
     * 上报渠道实名信息
     */
    @FormUrlEncoded
    @Headers("url_name:issue_game_url")
    @POST("v1/issue/userUploadRealName")
    Observable<BaseHttpResult<UploadChannelRealNameEntity>> uploadRealName
    (
            @FieldMap Map<String, String> params
    );

    /**
     * 创建订单
     */
    @Headers("url_name:issue_game_url")
    @FormUrlEncoded
    @POST("v2/issue/createOrder")
    Observable<BaseHttpResult<Object>> createOrder
    (
            @FieldMap Map<String, String> params
    );

    /**
     * 角色信息上报
     */
    @Headers("url_name:issue_game_url")
    @FormUrlEncoded
    @POST("v1/issue/uploadRole")
    Observable<BaseHttpResult<Object>> uploadRole
    (
            @FieldMap Map<String, String> params
    );

    /**
     * 【渠道接口api】 渠道登录
     */
    @FormUrlEncoded
    @Headers("url_name:issue_game_url")
    @POST("v1/issue/platformSdkLogin")
    Observable<BaseHttpResult<ChannelLoginEntity>> channelLogin
    (
            @Field("platform_data") String platformData
    );
}
