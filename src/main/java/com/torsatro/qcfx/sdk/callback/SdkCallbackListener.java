/*
 * Callbacks the game implements. SdkChannelCallback forwards channel results to them, and
 * ExampleGame chains them so that init leads to login, and login to a role report and a payment.
 */
package com.torsatro.qcfx.sdk.callback;

import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.common.result.PayResult;

/**
 * 游戏实现的回调，在 sdkInit 时交给 SDK
 */
public interface SdkCallbackListener {
    void onInitResult(boolean success, String msg);

    void onLoginResult(LoginResult result);

    void onLogout();

    void onPayResult(PayResult result);

    void onReportRoleInfoResult(boolean success, String msg);

    void onExit();
}
