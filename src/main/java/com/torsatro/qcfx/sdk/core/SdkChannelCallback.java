/*
 * Turns channel results into SDK state and game callbacks. Init, pay, role-report and exit results
 * are passed to the game's SdkCallbackListener unchanged, after init also records whether the SDK
 * is initialized. A successful channel login is exchanged with the server for an SDK account, on
 * an IO thread with the result delivered on the main thread, and only then is the game told.
 * Real-name info is uploaded without telling the game, and logout clears the stored token and the
 * logged-in flag before notifying the game.
 */
package com.torsatro.qcfx.sdk.core;

import android.widget.Toast;

import com.torsatro.qcfx.common.channel.ChannelCallBackListener;
import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.common.result.PayResult;
import com.torsatro.qcfx.common.utils.LogUtils;
import com.torsatro.qcfx.sdk.api.PaymentApi;
import com.torsatro.qcfx.sdk.data.entity.ChannelLoginEntity;
import com.torsatro.qcfx.sdk.data.entity.UploadChannelRealNameEntity;
import com.torsatro.qcfx.sdk.http.HttpCallback;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;
import com.torsatro.qcfx.sdk.util.PreferenceStore;
import com.torsatro.qcfx.sdk.util.SdkToast;
import com.torsatro.qcfx.sdk.widget.FloatingView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * 把渠道的回报转成 SDK 的状态和游戏的回调
 */
public class SdkChannelCallback implements ChannelCallBackListener {
    public final QcfxSdk sdk;

    public SdkChannelCallback(QcfxSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onInitResult(boolean success, String msg) {
        // Recorded before the game is told, so a game that logs in from its callback, as
        // ExampleGame does, already sees the SDK as initialized.
        sdk.initialized = success;
        sdk.callbackListener.onInitResult(success, msg);
    }

    /**
     * 渠道登录成功后用渠道数据换取 SDK 账号
     */
    @Override
    public void onLoginResult(boolean success, String platformData) {
        if (!success) {
            // A failed channel login goes straight to the game with no server call and no token or
            // uid.
            sdk.callbackListener.onLoginResult(new LoginResult(LoginResult.Type.FAILED));
            return;
        }
        PaymentApi.getService()
                .channelLogin(platformData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpCallback<ChannelLoginEntity>(sdk) {
                    @Override
                    public void onSuccess(BaseHttpResult<ChannelLoginEntity> result) {
                        ChannelLoginEntity entity = result.getData();
                        // Token, user id, loginEntity and loggedIn are all set before the game
                        // hears of the login, so calls the game makes from onLoginResult see the
                        // logged-in state.
                        PreferenceStore.instance.putString("TOKEN", entity.getToken());
                        PreferenceStore.instance.putString("USER_ID", entity.getUser_id());
                        sdk.loginEntity = entity;
                        sdk.loggedIn = true;
                        FloatingView.getInstance().show();
                        LoginResult loginResult = new LoginResult(LoginResult.Type.SUCCESS);
                        loginResult.setToken(entity.getToken());
                        loginResult.setUid(entity.getUser_id());
                        sdk.callbackListener.onLoginResult(loginResult);
                    }

                    @Override
                    public void onFailure(String msg, boolean connectFailed) {
                        SdkToast.show(msg, Toast.LENGTH_SHORT);
                        // A failed exchange is shown to the player as a toast and reported to the
                        // game as FAILED.
                        sdk.callbackListener.onLoginResult(new LoginResult(LoginResult.Type.FAILED));
                    }
                });
    }

    @Override
    public void onLogout() {
        // Only TOKEN is removed; USER_ID stays in the PreferenceStore.
        PreferenceStore.instance.remove("TOKEN");
        sdk.loggedIn = false;
        sdk.callbackListener.onLogout();
    }

    @Override
    public void onPayResult(PayResult result) {
        sdk.callbackListener.onPayResult(result);
    }

    @Override
    public void onReportRoleInfoResult(boolean success, String msg) {
        sdk.callbackListener.onReportRoleInfoResult(success, msg);
    }

    @Override
    public void onExit() {
        sdk.callbackListener.onExit();
    }

    @Override
    public void onRealNameInfo(Map<String, String> realNameInfo) {
        // Uploaded on an IO thread; the outcome is only logged, and no game callback follows
        // either way.
        PaymentApi.getService()
                .uploadRealName(realNameInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpCallback<UploadChannelRealNameEntity>(sdk, false) {
                    @Override
                    public void onSuccess(BaseHttpResult<UploadChannelRealNameEntity> result) {
                        LogUtils.d("渠道实名信息上报成功");
                    }

                    @Override
                    public void onFailure(String msg, boolean connectFailed) {
                        LogUtils.e("渠道实名信息上报失败：" + msg);
                    }
                });
    }
}
