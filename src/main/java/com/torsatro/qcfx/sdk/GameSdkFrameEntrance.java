/*
 * Acts as the public entry point a game calls: a lazily created singleton that forwards Activity
 * lifecycle events, login, logout, exit and role reports to the shared QcfxSdk object and its
 * optional channel. initApplication is meant to run first; it stores the application context,
 * loads channel and configs, prepares PreferenceStore and loads domains. Payment and role
 * reporting check QcfxSdk's initialized flag and show a toast instead of acting when it is false.
 * Payment allows one request per 5 seconds and runs the order request on an IO thread, handing the
 * result to PayCallback on the main thread. Upgrade role reports are limited to one upload per 60
 * seconds, and later ones are deferred to a single posted task.
 */
package com.torsatro.qcfx.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.torsatro.qcfx.common.model.PayOrderInfoBean;
import com.torsatro.qcfx.common.model.RoleInfoBean;
import com.torsatro.qcfx.common.result.PayResult;
import com.torsatro.qcfx.common.utils.LogUtils;
import com.torsatro.qcfx.sdk.api.PaymentApi;
import com.torsatro.qcfx.sdk.callback.SdkCallbackListener;
import com.torsatro.qcfx.sdk.config.SdkConfig;
import com.torsatro.qcfx.sdk.core.PayCallback;
import com.torsatro.qcfx.sdk.core.PendingRoleUploadTask;
import com.torsatro.qcfx.sdk.core.QcfxSdk;
import com.torsatro.qcfx.sdk.util.PreferenceStore;
import com.torsatro.qcfx.sdk.util.SdkToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * SDK对外接口入口
 */
public class GameSdkFrameEntrance {

    // region 实例管理

    private static volatile GameSdkFrameEntrance gameSdkFrameEntrance;

    /**
     * Assigned only inside getInstance. Every instance method is reached through that call, so the
     * methods below can use it without a null check.
     */
    private static QcfxSdk sdkLogic;

    private GameSdkFrameEntrance() {
    }

    /**
     * Double-checked locking, using QcfxSdk.class as the lock. sdkLogic is written before the
     * volatile instance field, so a thread that sees a non-null instance also sees sdkLogic.
     */
    public static GameSdkFrameEntrance getInstance() {
        if (gameSdkFrameEntrance == null) {
            synchronized (QcfxSdk.class) {
                if (gameSdkFrameEntrance == null) {
                    sdkLogic = QcfxSdk.getInstance();
                    gameSdkFrameEntrance = new GameSdkFrameEntrance();
                }
            }
        }
        return gameSdkFrameEntrance;
    }

    // endregion

    // region 生命周期管理

    /**
     * 初始化接口
     *
     * @param context Application上下文
     */
    public void initApplication(Context context) {
        // appContext is stored before loadChannel, loadConfigs and PreferenceStore.init run.
        // PreferenceStore must be ready before payment reads USER_ID from it.
        QcfxSdk.getInstance().appContext = context;
        Log.d("QCFX_LOG", "------------------------------------------------------------------------------");
        Log.d("QCFX_LOG", "\u5f53\u524dSDK\u7248\u672c\uff1a1.0.3_20231212");
        Log.d("QCFX_LOG", "------------------------------------------------------------------------------");
        // The channel is loaded before the configs. Payment and exit later read sdkLogic.channel
        // and sdkLogic.config, which must be set by then.
        QcfxSdk.getInstance().loadChannel(context);
        QcfxSdk.getInstance().loadConfigs();
        PreferenceStore.init(context);
        sdkLogic.loadDomains();
    }

    /**
     * 启动SDK加载
     *
     * @param activity Activity上下文
     * @param listener 回调
     */
    public void sdkInit(Activity activity, SdkCallbackListener listener) {
        Log.d("QCFX_LOG", "sdkInit: ");
        sdkLogic.init(activity, listener);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.d("QCFX_LOG", "onCreate: ");
        // When no channel was loaded, each lifecycle method below does nothing beyond logging.
        // With a channel, each passes its arguments straight through.
        if (sdkLogic.channel != null) {
            sdkLogic.channel.onCreate(activity, savedInstanceState);
        }
    }

    public void onStart(Activity activity) {
        Log.d("QCFX_LOG", "onStart: ");
        if (sdkLogic.channel != null) {
            sdkLogic.channel.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        Log.d("QCFX_LOG", "onRestart: ");
        if (sdkLogic.channel != null) {
            sdkLogic.channel.onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        Log.d("QCFX_LOG", "onResume: ");
        if (sdkLogic.channel != null) {
            sdkLogic.channel.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        Log.d("QCFX_LOG", "onPause: ");
        if (sdkLogic.channel != null) {
            sdkLogic.channel.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        Log.d("QCFX_LOG", "onStop: ");
        if (sdkLogic.channel != null) {
            sdkLogic.channel.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        Log.d("QCFX_LOG", "onDestroy: ");
        if (sdkLogic.channel != null) {
            sdkLogic.channel.onDestroy(activity);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d("QCFX_LOG", "onRequestPermissionsResult: ");
        if (sdkLogic.channel != null) {
            sdkLogic.channel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("QCFX_LOG", "onActivityResult: ");
        if (sdkLogic.channel != null) {
            sdkLogic.channel.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.d("QCFX_LOG", "onNewIntent: ");
        if (sdkLogic.channel != null) {
            sdkLogic.channel.onNewIntent(activity, intent);
        }
    }
    // endregion

    /**
     * cp触发登录流程
     */
    public void sdkLogin(Activity activity) {
        Log.d("QCFX_LOG", "sdkLogin: ");
        // The login arguments are not passed on; QcfxSdk.login takes no activity.
        sdkLogic.login();
    }

    /**
     * cp调用登出接口
     */
    public void logout() {
        Log.d("QCFX_LOG", "logout: ");
        // Passes false to QcfxSdk.logout for every call made by the game.
        sdkLogic.logout(false);
    }

    /**
     * cp调用支付
     */
    public void payment(Activity activity, PayOrderInfoBean payOrderInfoBean) {
        Log.d("QCFX_LOG", "payment: ");
        Log.d("GameSdkLogic", "sdkPayment: ");
        // Before initialization, the call only shows a toast. No pay result reaches the listener.
        if (!sdkLogic.initialized) {
            SdkToast.show("\u8bf7\u5148\u521d\u59cb\u5316\uff01", Toast.LENGTH_SHORT);
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            // Example: if the last accepted request was at t=10000 and this call comes at t=13000,
            // 3000 < 5000, so the listener gets FAILED. lastPayTime is left unchanged, so the
            // window still counts from the last accepted request.
            if (currentTimeMillis - sdkLogic.lastPayTime < 5000L) {
                sdkLogic.callbackListener.onPayResult(new PayResult(PayResult.Type.FAILED,
                        "\u8bf7\u6c42\u8fc7\u5feb\uff0c5\u79d2\u949f\u540e\u91cd\u8bd5\uff01"));
            } else {
                // The time is stored before the order is sent. An order that fails on the server
                // still blocks the next attempt for 5 seconds.
                sdkLogic.lastPayTime = currentTimeMillis;
                HashMap<String, String> map = new HashMap<>();
                map.put("app_id", payOrderInfoBean.getAppId());
                // Reads the value from the PreferenceStore prepared in initApplication.
                map.put("user_id", PreferenceStore.instance.getString("USER_ID"));
                map.put("cp_goods_desc", payOrderInfoBean.getCpGoodsDesc());
                map.put("cp_server_id", payOrderInfoBean.getCpServerId());
                map.put("cp_server_name", payOrderInfoBean.getCpServerName());
                map.put("cp_role_id", payOrderInfoBean.getCpRoleId());
                map.put("cp_role_name", payOrderInfoBean.getCpRoleName());
                map.put("cp_goods_id", payOrderInfoBean.getCpGoodsId());
                map.put("cp_order_number", payOrderInfoBean.getCpOrderNumber());
                map.put("cp_goods_name", payOrderInfoBean.getCpGoodsName());
                map.put("order_money", String.valueOf(payOrderInfoBean.getOrderMoney()));
                map.put("cp_ext_info", payOrderInfoBean.getExtInfo());
                map.put("qcfx_sign", payOrderInfoBean.getCpSign());
                // Needs loginEntity to have been set by an earlier login.
                map.put("token", sdkLogic.loginEntity.getToken());
                map.put("request_time", payOrderInfoBean.getRequestTime());
                // Without a channel, an empty string is sent in place of the extra parameters.
                map.put("other_params", sdkLogic.channel != null ? sdkLogic.channel.getPaymentAdditionalParameters() : "");
                // The network call runs on an IO thread and the result is observed on the main
                // thread, so PayCallback can touch UI. sdkLogic is passed for both constructor
                // arguments.
                PaymentApi.getInstance().createPayOrder(map).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new PayCallback(sdkLogic, sdkLogic));
            }
        }
    }

    /**
     * cp主动调用退出游戏事件
     */
    public void exit(Activity activity, int keyCode, KeyEvent event) {
        Log.d("QCFX_LOG", "exit: ");
        Log.d("GameSdkLogic", "exit: cp\u8c03\u7528\u4e86\u9000\u51fa");
        // config is read without a null check, so initApplication must have loaded it.
        SdkConfig config = sdkLogic.config;
        // When handleExitEvent is false, the activity is finished and the whole process is terminated.
        // No callback is fired.
        if (config.handleExitEvent) {
            // Branches are tried in order: the SDK dialog, then the channel's exit flow, then the
            // listener's onExit. When none applies, nothing happens.
            if (config.showExitDialog) {
                sdkLogic.showExitDialog(activity);
            } else if (sdkLogic.channel != null) {
                sdkLogic.channel.exit(activity, keyCode, event, sdkLogic.channelListener);
            } else if (sdkLogic.callbackListener != null) {
                sdkLogic.callbackListener.onExit();
            }
        } else {
            activity.finish();
            System.exit(0);
        }
    }

    /**
     * cp主动弹出SDK退出框
     */
    public void showExitDialog(Activity activity) {
        Log.d("QCFX_LOG", "showExitDialog: ");
        sdkLogic.showExitDialog(activity);
    }

    /**
     * cp上报玩家信息
     *
     * @param roleInfoBean 玩家信息对象
     */
    public void reportRoleInfo(RoleInfoBean roleInfoBean) {
        Log.d("QCFX_LOG", "reportRoleInfo: ");
        Log.d("GameSdkLogic", "reportRoleInfo: ");
        // Before initialization, the report is dropped after a toast.
        if (!sdkLogic.initialized) {
            SdkToast.show("\u8bf7\u5148\u521d\u59cb\u5316\uff01", Toast.LENGTH_SHORT);
        } else if (roleInfoBean.equals(sdkLogic.lastRoleInfo)) {
            // A report equal to the last accepted one is skipped.
            LogUtils.d("reportRoleInfo: \u89d2\u8272\u4fe1\u606f\u65e0\u53d8\u5316");
        } else {
            LogUtils.d("reportRoleInfo: type=" + roleInfoBean.getUploadType());
            // lastRoleInfo is updated before any throttling. A report deferred below still becomes
            // the baseline for the next equality check.
            if (sdkLogic.lastRoleInfo == null) {
                sdkLogic.lastRoleInfo = new RoleInfoBean();
            }
            sdkLogic.lastRoleInfo.set(roleInfoBean);
            long currentTimeMillis = System.currentTimeMillis();
            // 升级上报60秒内只发送一次，期间的上报延迟后发送最新一条
            if (roleInfoBean.getUploadType() == RoleInfoBean.UploadType.UPGRADE) {
                // Example: last upload at t=100000 and an upgrade at t=130000. The gap of 30000 ≤
                // 60000, so delay = 30000, lastRoleReportTime becomes 160000 and one task is
                // posted. A second upgrade at t=140000 gives a negative gap, finds pendingRoleInfo
                // already set and only replaces it.
                Long lastReportTime = sdkLogic.lastRoleReportTime;
                if (lastReportTime != null && currentTimeMillis - lastReportTime <= 60000L) {
                    if (sdkLogic.pendingRoleInfo == null) {
                        long delay = 60000L - (currentTimeMillis - sdkLogic.lastRoleReportTime);
                        sdkLogic.lastRoleReportTime = sdkLogic.lastRoleReportTime + 60000L;
                        // Posting on the decor view runs the task on the main thread. It requires
                        // sdkLogic.activity to have a window.
                        sdkLogic.activity.getWindow().getDecorView()
                                .postDelayed(new PendingRoleUploadTask(sdkLogic), delay);
                        LogUtils.d("reportRoleInfo: \u5ef6\u8fdf" + (int) (delay / 1000L) + "\u79d2");
                    }
                    sdkLogic.pendingRoleInfo = roleInfoBean;
                    return;
                }
            }
            // Non-upgrade reports, and upgrades outside the window, are sent at once and restart
            // the 60-second window from now.
            sdkLogic.lastRoleReportTime = currentTimeMillis;
            sdkLogic.reportRoleInfo(roleInfoBean);
        }
    }


}
