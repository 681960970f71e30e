/*
 * Contract a store channel adapter fulfils for the SDK: forwarding of the host Activity's
 * lifecycle and results, the init, login, logout, pay, role-report and exit operations, and
 * strings the SDK reads about the channel. Each operation answers later through the
 * ChannelCallBackListener it is given rather than by a return value. One implementation, named in
 * the manifest, is created by ChannelManager.
 */
package com.torsatro.qcfx.common.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Map;

/**
 * 渠道（应用商店 SDK）的适配器。应用在 AndroidManifest 的 meta-data "qcfx_channel" 中写明实现类，
 * 由 ChannelManager 创建；渠道的结果都通过 ChannelCallBackListener 回报。
 */
public interface Channel {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);

    /**
     * 渠道初始化，params 含服务端下发的 cert_mode
     */
    void init(Activity activity, Map<String, Object> params, ChannelCallBackListener listener);

    void login(Activity activity, Map<String, Object> params, ChannelCallBackListener listener);

    void logout(Activity activity, ChannelCallBackListener listener);

    /**
     * 渠道支付，params 是创建订单接口返回的数据（JSON）
     */
    void pay(Activity activity, String params, ChannelCallBackListener listener);

    /**
     * 渠道角色上报，params 是角色上报接口返回的数据（JSON）
     */
    void reportRoleInfo(Activity activity, String params, ChannelCallBackListener listener);

    /**
     * The channel's answer comes back through listener.onExit.
     */
    void exit(Activity activity, int keyCode, KeyEvent event, ChannelCallBackListener listener);

    /**
     * 渠道标识，随设备信息发给服务端
     */
    String getSdkPlatform(Context context);

    /**
     * 闪屏图片的 drawable 名称，没有闪屏时为 null
     */
    String getSplashDrawable();

    String getPaymentAdditionalParameters();

    String getRoleAdditionalParameters();
}
