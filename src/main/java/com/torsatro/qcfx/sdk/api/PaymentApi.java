/*
 * Holds the shared Retrofit service for all SDK requests, plus helpers that look up resources by
 * name and read file paths from a content provider. getService builds the service once, under the
 * class lock, with an OkHttp interceptor that attaches device info to every request and sends each
 * request to the current DomainManager domain unless it is marked api_list_url. createPayOrder
 * goes through the same service, so the domain has to be set before any request not marked
 * api_list_url runs.
 */
package com.torsatro.qcfx.sdk.api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.torsatro.qcfx.sdk.config.DomainManager;
import com.torsatro.qcfx.sdk.device.DeviceInfo;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络服务与资源查找
 */
public class PaymentApi {
    public static volatile PaymentApi instance;
    /**
     * Built lazily by getService and shared by every caller, including SdkChannelCallback.
     */
    public static SdkService service;

    public static PaymentApi getInstance() {
        if (instance == null) {
            synchronized (PaymentApi.class) {
                if (instance == null) {
                    instance = new PaymentApi();
                }
            }
        }
        return instance;
    }

    /**
     * 每个请求的 url_name 头决定它的域名：api_list_url 保留自己的完整地址，其余发往 DomainManager 的域名。
     * 每个请求都带上设备信息（device_info 头）。
     */
    public static synchronized SdkService getService() {
        if (service == null) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                // The url_name header only steers the interceptor and is removed before sending;
                // device_info is rebuilt for every request.
                Request.Builder builder = request.newBuilder().removeHeader("url_name")
                        .header("device_info", DeviceInfo.getInstance().buildDeviceInfoJson());
                // A request without a url_name header also compares unequal here, so it is
                // redirected too.
                if (!"api_list_url".equals(request.header("url_name"))) {
                    // The leading slash is dropped so the path resolves relative to the domain and
                    // keeps the domain's own path. With domain ".../sdk/" and path "/user/login"
                    // the result is ".../sdk/user/login"; with the slash kept, "/sdk" would be
                    // replaced.
                    builder.url(HttpUrl.get(DomainManager.getInstance().domain)
                            .resolve(request.url().encodedPath().substring(1)));
                }
                return chain.proceed(builder.build());
            }).build();
            // 数字按原样保留，服务端的 2 再转成 JSON 仍是 2 而不是 2.0
            service = new Retrofit.Builder().baseUrl("http://localhost/").client(client)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build().create(SdkService.class);
        }
        return service;
    }

    /**
     * Order creation; the Object payload keeps numbers as the server sent them because of the
     * converter settings above.
     */
    public Observable<BaseHttpResult<Object>> createPayOrder(Map<String, String> params) {
        return getService().createOrder(params);
    }

    public static int getLayoutId(Context context, String name) {
        // getIdentifier returns 0 when the package has no layout by that name.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        // Returns 0 when no id by that name exists, in which case findView gets no view.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * 内容提供者中 uri 对应行的 _data 列（文件路径）
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // A null cursor is allowed by try-with-resources, and the method then returns null; a
        // cursor without the _data column makes getColumnIndexOrThrow throw.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        }
        return null;
    }
}
