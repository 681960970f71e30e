// Stand-in for a store channel's SDK (a sign-in and billing service, which can't be had here): it
// records each call and reports back through the listener as a store's SDK would. Pay answers
// unpaid unless a test's own call sets paid.
package com.torsatro.qcfx.stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torsatro.qcfx.common.channel.Channel;
import com.torsatro.qcfx.common.channel.ChannelCallBackListener;
import com.torsatro.qcfx.common.result.PayResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubChannel implements Channel {
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    public static volatile boolean paid;
    /** the store account that login reports */
    public static volatile String uid = "player1";

    public void onCreate(Activity activity, Bundle savedInstanceState) { calls.add("onCreate"); }
    public void onStart(Activity activity) { calls.add("onStart"); }
    public void onRestart(Activity activity) { calls.add("onRestart"); }
    public void onResume(Activity activity) { calls.add("onResume"); }
    public void onPause(Activity activity) { calls.add("onPause"); }
    public void onStop(Activity activity) { calls.add("onStop"); }
    public void onDestroy(Activity activity) { calls.add("onDestroy"); }
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) { calls.add("onRequestPermissionsResult"); }
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { calls.add("onActivityResult"); }
    public void onNewIntent(Activity activity, Intent intent) { calls.add("onNewIntent"); }

    public void init(Activity activity, Map<String, Object> params, ChannelCallBackListener listener) {
        calls.add("init cert_mode=" + params.get("cert_mode"));
        listener.onInitResult(true, "");
    }

    public void login(Activity activity, Map<String, Object> params, ChannelCallBackListener listener) {
        calls.add("login");
        // In this stub, sign-in succeeds at once and shows no sign-in screen. It always reports
        // uid, and the real-name data that follows always marks the player as an adult.
        listener.onLoginResult(true, "{\"uid\":\"" + uid + "\"}");
        Map<String, String> realName = new HashMap<>();
        realName.put("platform_uid", uid);
        realName.put("is_adult", "1");
        listener.onRealNameInfo(realName);
    }

    public void logout(Activity activity, ChannelCallBackListener listener) {
        calls.add("logout");
        listener.onLogout();
    }

    public void pay(Activity activity, String params, ChannelCallBackListener listener) {
        calls.add("pay " + params);
        // No payment screen is shown. The result comes back immediately and depends only on paid.
        listener.onPayResult(paid ? new PayResult(PayResult.Type.SUCCESS, "支付成功")
                : new PayResult(PayResult.Type.FAILED, "未支付"));
    }

    public void reportRoleInfo(Activity activity, String params, ChannelCallBackListener listener) {
        calls.add("reportRoleInfo " + params);
        listener.onReportRoleInfoResult(true, "");
    }

    public void exit(Activity activity, int keyCode, KeyEvent event, ChannelCallBackListener listener) {
        calls.add("exit");
        listener.onExit();
    }

    public String getSdkPlatform(Context context) { return "stub"; }
    public String getSplashDrawable() { return "qcfx_splash"; }
    public String getPaymentAdditionalParameters() { return "{\"channel\":\"stub\"}"; }
    public String getRoleAdditionalParameters() { return "{\"channel\":\"stub\"}"; }
}
