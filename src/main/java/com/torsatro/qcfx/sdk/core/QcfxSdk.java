/*
 * Holds the SDK's global state in one lazily created instance and drives startup, login, logout,
 * role reporting and dialog navigation. loadConfigs fills config from assets, loadChannel picks
 * the channel, and loadDomains chooses a server domain. init builds the floating view, then waits
 * for domainReady before showing the agreement dialogs, an optional splash and finally
 * requestInit. If init runs before the domain check ends, initPending makes the domain callback
 * call init again with the saved activity and listener. Shared fields such as config, initEntity,
 * loginEntity, activity and channelListener must be set before the calls that read them. Dialog
 * fragments are swapped through showFragment, popFragment and clearFragments, which share
 * currentFragment and fragmentStack.
 */
package com.torsatro.qcfx.sdk.core;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torsatro.qcfx.common.channel.Channel;
import com.torsatro.qcfx.common.channel.ChannelCallBackListener;
import com.torsatro.qcfx.common.channel.ChannelManager;
import com.torsatro.qcfx.common.model.RoleInfoBean;
import com.torsatro.qcfx.common.utils.FileUtil;
import com.torsatro.qcfx.common.utils.LogUtils;
import com.torsatro.qcfx.sdk.base.GameSdk;
import com.torsatro.qcfx.sdk.callback.SdkCallbackListener;
import com.torsatro.qcfx.sdk.config.DomainManager;
import com.torsatro.qcfx.sdk.config.SdkConfig;
import com.torsatro.qcfx.sdk.data.entity.InitEntity;
import com.torsatro.qcfx.sdk.data.entity.LoginEntity;
import com.torsatro.qcfx.sdk.http.HttpCallback;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;
import com.torsatro.qcfx.sdk.api.PaymentApi;
import com.torsatro.qcfx.sdk.ui.agreement.PrivacyServicesFragment;
import com.torsatro.qcfx.sdk.ui.login.AutoLoginFragment;
import com.torsatro.qcfx.sdk.ui.login.LoginFragment;
import com.torsatro.qcfx.sdk.util.PreferenceStore;
import com.torsatro.qcfx.sdk.util.SdkToast;
import com.torsatro.qcfx.sdk.widget.FloatingClickListener;
import com.torsatro.qcfx.sdk.widget.FloatingView;
import com.torsatro.qcfx.sdk.widget.LoadingDialog;
import com.torsatro.qcfx.sdk.widget.SplashDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HttpCallbacks created here are given this instance as their GameSdk. showLoading and
 * hideLoading are this class's GameSdk overrides.
 */
public class QcfxSdk implements GameSdk {
    /**
     * volatile pairs with the double-checked locking in getInstance, so a thread that sees a
     * non-null instance also sees it fully constructed.
     */
    public static volatile QcfxSdk instance;
    public SdkConfig config;
    public InitEntity initEntity;
    public Activity activity;
    public Context appContext;
    /**
     * login returns early until this is true. In the shown code it is set only when requestInit
     * finishes without handing off to the channel.
     */
    public boolean initialized;
    /**
     * Set once init gets past the domain gate. It stops the domain callback from starting init a
     * second time.
     */
    public boolean initStarted;
    public boolean loggedIn;
    /**
     * Default platform name. loadChannel replaces it with the channel's own value when a channel
     * exists.
     */
    public String platform = "qc";
    public LoginEntity loginEntity;
    public SdkCallbackListener callbackListener;
    public Channel channel;
    public ChannelCallBackListener channelListener;
    public DialogFragment currentFragment;
    /**
     * Holds fragments hidden by showFragment with saveLast true. popFragment shows them again in
     * last-in, first-out order.
     */
    public final Stack<DialogFragment> fragmentStack = new Stack<>();
    /**
     * Set by either domain-check callback, success or failure. init stops early while it is false.
     */
    public boolean domainReady;
    public Handler handler = new Handler(Looper.getMainLooper());
    public RoleInfoBean pendingRoleInfo;
    public RoleInfoBean lastRoleInfo;
    public long lastPayTime;
    public Long lastRoleReportTime;
    /**
     * Set on every init call and cleared by the domain callback once it restarts init.
     */
    public boolean initPending;

    public static QcfxSdk getInstance() {
        // The first null check skips locking once the instance exists. The second check, inside
        // the lock, stops two threads from both creating one.
        if (null == instance) {
            synchronized (QcfxSdk.class) {
                if (null == instance) {
                    instance = new QcfxSdk();
                }
            }
        }
        return instance;
    }

    /**
     * 读取域名配置并且发送请求判断域名是否可以连接
     */
    public void loadDomains() {
        //读取配置文件
        String json = FileUtil.readAssetsFile(appContext, "qcfx_domain.json");
        // A parse failure leaves domains empty. The fallback in the callbacks below then sets no
        // domain, and init goes on to report its request's failure.
        JSONArray dom;
        ArrayList<String> domains = new ArrayList<>();
        try {
            JSONObject o = new JSONObject(json);
            // The "domain" value is read as a string and then parsed again as a JSON array of
            // domain strings.
            String array = o.getString("domain");
            dom = new JSONArray(array);
            for(int i = 0; i < dom.length(); i++) {
                domains.add(dom.getString(i));
            }
        } catch (JSONException e) {
            LogUtils.e("无法解析 assets/qcfx_domain.json文件");
        }

        //检测域名是否可用
        PaymentApi.getService()
                .getApiList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpCallback<List<String>>(this, false) {
                    @Override
                    public void onFailure(String msg, boolean connectFailed) {
                        //此时请求接口失败，手动使用域名
                        if (!domains.isEmpty()) {
                            DomainManager.getInstance().setDomain(domains.get(0));
                        }
                        // Marked ready even on failure, so a waiting init is never blocked for
                        // good.
                        domainReady = true;
                        // Restarts init only if it was called and then stopped at the domain gate.
                        // The activity and callbackListener saved by that call are reused.
                        if (initPending && !initStarted) {
                            initPending = false;
                            init(activity, callbackListener);
                        }
                    }

                    @Override
                    public void onSuccess(BaseHttpResult<List<String>> baseHttpResult) {
                        //此时请求接口成功，第一个地址可连接
                        if (baseHttpResult != null) {
                            List<String> param = baseHttpResult.getData();
                            // Takes the first domain from the server's list.
                            DomainManager.getInstance().setDomain(param.get(0));
                        } else {
                            // A null result falls back to the first domain read from the asset
                            // file.
                            DomainManager.getInstance().setDomain(domains.get(0));
                        }
                        domainReady = true;
                        if (initPending && !initStarted) {
                            initPending = false;
                            init(activity, callbackListener);
                        }
                    }
                });
    }

    /**
     * 初始化包配置
     */
    public void loadConfigs() {
        // appContext must already be set, because both asset files are read through it.
        config = new SdkConfig();
        JSONObject o;
        String json = FileUtil.readAssetsFile(appContext, "qcfx_config.json");
        try {
            o = new JSONObject(json);
            config.gameId = o.getString("gameId");
            config.appId = o.getString("appId");
        } catch (JSONException e) {
            // A null config is the signal requestInit uses to report "qcfx_config.json读取失败！"
            // without sending any request.
            config = null;
            LogUtils.e("无法解析 assets/qcfx_config.json文件");
            return;
        }

        //init sdk version
        json = FileUtil.readAssetsFile(appContext, "qcfx_internal_config.json");
        // Fields are set in order, so if one key fails, the fields before it keep their values and
        // the rest stay unset.
        try {
            o = new JSONObject(json);
            config.showAgreement = o.getBoolean("show_agreement");
            config.sdkVersion = o.getString("sdkVersion");
            config.handleExitEvent = o.getBoolean("handleExitEvent");
        } catch (JSONException e) {
            LogUtils.e("无法解析 assets/qcfx_internal_config.json文件");
        }

        // Parsed in its own try block so that a missing isShowExitDialog key does not affect the
        // fields above. The flag falls back to true.
        try {
            o = new JSONObject(json);
            config.showExitDialog = o.getBoolean("isShowExitDialog");
        } catch (JSONException e) {
            config.showExitDialog = true;
            LogUtils.e("无法解析 assets/qcfx_internal_config.json文件");
        }
    }

    /**
     * 登录接口
     */
    public void login() {
        Log.d("GameSdkLogic", "sdkLogin: ");
        // Does nothing before initialization finishes, so initEntity is never read while still
        // null.
        if (!initialized) return;

        // login_mode 2 uses the SDK's own screens: a saved TOKEN leads to AutoLoginFragment, and
        // no token leads to LoginFragment. Other modes hand login to the channel, and do nothing
        // if there is no channel.
        if (initEntity.getLogin_mode() == 2) {
            String token = PreferenceStore.instance.getString("TOKEN");
            if (token != null) {
                showFragment(new AutoLoginFragment(), false, false);
            } else {
                showFragment(new LoginFragment(), false, false);
            }
        } else {
            if (channel != null) {
                channel.login(activity, null, channelListener);
            }
        }
    }

    @Override
    public void hideLoading() {
        LoadingDialog.Holder.INSTANCE.hide();
    }

    @Override
    public void showLoading() {
        // Needs activity, which init sets, for its fragment manager.
        LoadingDialog.Holder.INSTANCE.show(activity.getFragmentManager());
    }

    /**
     * 创建sdk初始化请求
     */
    public final void requestInit() {
        // config is null when qcfx_config.json failed to parse in loadConfigs.
        if (config == null) {
            callbackListener.onInitResult(false, "qcfx_config.json读取失败！");
            return;
        }

        PaymentApi.getService()
                .initGame(config.appId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpCallback<InitEntity>(this) {
                    @Override
                    public void onFailure(String msg, boolean connectFailed) {
                        SdkToast.show(msg, Toast.LENGTH_LONG);
                        callbackListener.onInitResult(false, msg);
                    }

                    @Override
                    public void onSuccess(BaseHttpResult<InitEntity> baseHttpResult) {
                        if (baseHttpResult != null) {
                            initEntity = baseHttpResult.getData();
                            // With a channel and login_mode 1, cert_mode is passed to
                            // channel.init. On this path neither initialized nor onInitResult is
                            // touched here; the outcome is left to the channel and
                            // channelListener.
                            if (channel != null && initEntity.getLogin_mode() == 1) {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("cert_mode", initEntity.getCert_mode());
                                channel.init(activity, params, channelListener);
                            } else {
                                initialized = true;
                                callbackListener.onInitResult(true, "");
                            }
                        } else {
                            // An empty reply counts as a failed init. It is shown as a toast and
                            // reported to the game.
                            SdkToast.show("初始化结果为空！", Toast.LENGTH_LONG);
                            callbackListener.onInitResult(false, "初始化结果为空！");
                        }
                    }
                });
    }

    public void loadChannel(Context context) {
        // ChannelManager is set up with the application context, while loading uses the context
        // passed in. The chosen channel is then read back from the same manager.
        ChannelManager.init(appContext).loadChannel(context);
        this.channel = ChannelManager.getInstance().getChannel();
        if (channel != null) {
            platform = channel.getSdkPlatform(appContext);
        }
    }

    /**
     * Acts only while loggedIn. isNotify decides whether the game's onLogout is called on the
     * no-channel path.
     */
    public void logout(boolean isNotify) {
        Log.d("GameSdkLogic", "logout: ");
        if (loggedIn) {
            if (channel != null) {
                // With a channel, logout is handed off entirely; TOKEN and loggedIn are left
                // unchanged here.
                channel.logout(activity, channelListener);
            } else {
                // Removing TOKEN makes the next login show LoginFragment instead of
                // AutoLoginFragment, since login checks for a stored token.
                PreferenceStore.instance.remove("TOKEN");
                loggedIn = false;
                // Posting to the decor view runs the floating-view teardown on the UI thread that
                // owns those views.
                activity.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        // 隐藏悬浮窗并停止其动画和计时任务
                        FloatingView floating = FloatingView.getInstance();
                        if (floating.isShowing) {
                            // Resets the horizontal position and hides both icons before the view
                            // is removed.
                            floating.rootView.setX(0.0F);
                            floating.iconView.setVisibility(View.GONE);
                            floating.halfIconView.setVisibility(View.GONE);
                            // WindowManager.removeView throws IllegalArgumentException for a view
                            // that is not attached, so removal is guarded.
                            if (floating.rootView.isAttachedToWindow()) {
                                floating.windowManager.removeView(floating.rootView);
                            }
                        }
                        // The flag, animator and hide task are cleared whether or not the view was
                        // showing, so no pending animation or timer can bring it back.
                        floating.isShowing = false;
                        ValueAnimator animator = floating.animator;
                        if (animator != null) {
                            animator.cancel();
                        }
                        TimerTask hideTask = floating.hideTask;
                        if (hideTask != null) {
                            hideTask.cancel();
                        }
                    }
                });

                if (isNotify) {
                    Log.d("GameSdkLogic", "onChannelLogout: 通知上游退出登录");
                    callbackListener.onLogout();
                }
            }
        }
    }

    /**
     * 上报角色信息
     */
    public final void reportRoleInfo(RoleInfoBean roleInfo) {
        // LinkedHashMap keeps the form fields in the order they are put. loginEntity must be set
        // before this call, because its token is read below.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", roleInfo.getAppId());
        params.put("cp_role_balance", roleInfo.getCpRoleBalance());
        params.put("cp_role_id", roleInfo.getCpRoleId());
        params.put("cp_role_level", roleInfo.getCpRoleLevel());
        params.put("cp_role_name", roleInfo.getCpRoleName());
        params.put("cp_role_party", roleInfo.getCpRoleParty());
        params.put("cp_role_vip", roleInfo.getCpRoleVip());
        params.put("cp_server_id", roleInfo.getCpServerId());
        params.put("cp_server_name", roleInfo.getCpServerName());
        params.put("cp_fighting_capacity", roleInfo.getCpFightingCapacity());
        params.put("cp_profession", roleInfo.getCpProfession());
        params.put("cp_reincarnation", roleInfo.getCpReincarnation());
        params.put("cp_sex", roleInfo.getCpSex());
        params.put("token", loginEntity.getToken());
        params.put("upload_type", roleInfo.getUploadType().toString());
        // user_id comes from stored preferences rather than from loginEntity.
        params.put("user_id", PreferenceStore.instance.getString("USER_ID"));
        params.put("request_time", roleInfo.getRequestTime());
        params.put("qcfx_sign", roleInfo.getCpSign());
        // Without a channel, other_params is sent as an empty string.
        params.put("other_params", channel != null ? channel.getRoleAdditionalParameters() : "");

        PaymentApi.getService()
                .uploadRole(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpCallback<Object>(this, false) {
                    @Override
                    public void onFailure(String msg, boolean connectFailed) {
                        callbackListener.onReportRoleInfoResult(false, msg);
                    }

                    @Override
                    public void onSuccess(BaseHttpResult<Object> baseHttpResult) {
                        // initEntity must already be set here. With a channel in login_mode 1, the
                        // server's data is passed on as JSON to the channel, whose listener
                        // reports the result. Otherwise success goes straight to the game.
                        if (channel != null && initEntity.getLogin_mode() == 1) {
                            String otherParams = new Gson().toJson(baseHttpResult.getData());
                            channel.reportRoleInfo(activity, otherParams, channelListener);
                        } else {
                            callbackListener.onReportRoleInfoResult(true, "");
                        }
                    }
                });
    }

    /**
     * Records the activity and listener, and marks init as pending, before anything that can stop
     * early. The domain callback depends on these to restart init.
     */
    public void init(Activity act, SdkCallbackListener callbackListener) {
        Log.d("GameSdkLogic", "sdkInit: ");
        activity = act;
        this.callbackListener = callbackListener;
        initPending = true;
        // 初始化悬浮窗
        FloatingView floating = FloatingView.getInstance();
        FloatingView.Callback floatingCallback = new FloatingView.Callback() {
        };
        floating.activity = activity;
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics covers the full display including system bars. For a 1080x2400 screen,
        // screenHeight is 2400 and params.y below becomes 1200, the vertical middle.
        floating.activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        floating.screenWidth = metrics.widthPixels;
        floating.screenHeight = metrics.heightPixels;
        floating.windowManager = (WindowManager) floating.activity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        floating.layoutParams = params;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.START | Gravity.TOP;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the floating view reach the game.
        // FLAG_NOT_FOCUSABLE keeps key input with the activity.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.y = floating.screenHeight / 2;
        floating.rootView = LayoutInflater.from(floating.activity)
                .inflate(PaymentApi.getLayoutId(floating.activity, "qcfx_floating_view"), null);
        floating.halfIconView = floating.rootView
                .findViewById(PaymentApi.getViewId(floating.activity, "iv_half_icon"));
        floating.iconView = floating.rootView
                .findViewById(PaymentApi.getViewId(floating.activity, "iv_icon"));
        floating.rootView.setOnTouchListener(floating.new TouchListener());
        floating.rootView.setOnClickListener(new FloatingClickListener(floating, floatingCallback));
        // Stops here until loadDomains has finished. initPending then lets its callback call init
        // again.
        if (!domainReady) return;
        // Set before any dialog is shown, so a later domain callback cannot start a second init
        // flow.
        initStarted = true;

        // channelListener is created here, before login, logout, requestInit and reportRoleInfo
        // pass it to the channel.
        channelListener = new SdkChannelCallback(this);

        // The privacy dialog (type 0) is shown first, then the services dialog (type 1), only one
        // per call. Accepting goes straight to showSplash. Declining finishes the activity and
        // ends the process.
        if (config != null && config.showAgreement) {
            if (!PreferenceStore.preferences.getBoolean("IS_AGREED_PRIVACY", false)) {
                PrivacyServicesFragment fragment = PrivacyServicesFragment.newInstance(0);
                fragment.listener = result -> {
                    if (result) {
                        showSplash();
                    } else {
                        act.finish();
                        System.exit(0);
                    }
                };
                showFragment(fragment, false, false);
                return;
            }
            if (!PreferenceStore.preferences.getBoolean("IS_AGREED_SERVICES", false)) {
                PrivacyServicesFragment fragment = PrivacyServicesFragment.newInstance(1);
                fragment.listener = result -> {
                    if (result) {
                        showSplash();
                    } else {
                        act.finish();
                        System.exit(0);
                    }
                };
                showFragment(fragment, false, false);
                return;
            }
        }
        showSplash();
    }

    /**
     * Dismisses the current fragment and every stacked one, leaving the stack empty and no current
     * fragment.
     */
    public void clearFragments() {
        if (currentFragment != null) {
            currentFragment.dismissAllowingStateLoss();
        }
        while (!fragmentStack.empty()) {
            fragmentStack.pop().dismissAllowingStateLoss();
        }
        currentFragment = null;
    }

    public void showExitDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示").setMessage("确定要退出游戏吗？").setCancelable(false)
                .setPositiveButton("是的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
                dialog.dismiss();
            }
        }).setNegativeButton("不是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * The new fragment is shown at once. The old one is then hidden and pushed on the stack when
     * saveLast is true, or dismissed otherwise. That follow-up step runs after 500 ms when delay
     * is true, or 0 ms otherwise.
     */
    public void showFragment(DialogFragment frag, boolean delay, boolean saveLast) {
        int delayMillis = 0;
        if (delay) {
            delayMillis = 500;
        }
        final DialogFragment previous = currentFragment;
        currentFragment = frag;
        currentFragment.show(activity.getFragmentManager(), null);

        if (previous != null) {
            if (saveLast) {
                fragmentStack.add(previous);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If popFragment made the previous fragment current again during the
                        // delay, hiding it would blank the visible screen, so that case is
                        // skipped.
                        if (previous != currentFragment) {
                            activity.getFragmentManager().beginTransaction().hide(previous).commitAllowingStateLoss();
                        }
                    }
                }, delayMillis);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        previous.dismissAllowingStateLoss();
                    }
                }, delayMillis);
            }
        }
    }

    public final void showSplash() {
        String splashDrawable = null;
        // A splash is used only before initialization and only when a channel supplies a drawable.
        if (!initialized && channel != null) {
            splashDrawable = channel.getSplashDrawable();
        }
        if (splashDrawable != null) {
            SplashDialog dialog = new SplashDialog(activity, 1, splashDrawable);
            // The init request starts only once the splash is dismissed, so the two never overlap.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    requestInit();
                }
            });
            dialog.show();
        } else {
            requestInit();
        }
    }

    public void popFragment() {
        if (currentFragment != null) {
            currentFragment.dismissAllowingStateLoss();
        }

        // An empty stack leaves no current fragment. Otherwise the fragment hidden by showFragment
        // is shown again.
        currentFragment = fragmentStack.empty() ? null : fragmentStack.pop();
        if (currentFragment != null) {
            activity.getFragmentManager().beginTransaction().show(currentFragment).commitAllowingStateLoss();
        }
    }
}
