/*
 * Results a channel reports back. SdkChannelCallback implements this interface: it updates SDK
 * state and forwards most results to the game's SdkCallbackListener, while channel login data and
 * real-name info are first sent to the server.
 */
package com.torsatro.qcfx.common.channel;

import com.torsatro.qcfx.common.result.PayResult;

import java.util.Map;

/**
 * 渠道回报给 SDK 的结果
 */
public interface ChannelCallBackListener {
    void onInitResult(boolean success, String msg);

    /**
     * @param platformData 渠道登录数据，交给服务端的 platformSdkLogin 换取 SDK 账号
     */
    void onLoginResult(boolean success, String platformData);

    void onLogout();

    void onPayResult(PayResult result);

    void onReportRoleInfoResult(boolean success, String msg);

    void onExit();

    /**
     * 渠道提供的玩家实名信息，上报给服务端
     */
    void onRealNameInfo(Map<String, String> realNameInfo);
}
