/*
 * Shows a brief auto-login screen with the saved user name and a looping frame animation, and
 * sends the stored TOKEN and USER_ID to the presenter's model, taking the result through
 * LoginResultSubscriber. On success it waits 3 seconds before finishing the login, so a tap on the
 * switch-account button can still stop it. That button sets switchingAccount, drops TOKEN and
 * opens LoginFragment, and the delayed task checks the flag before going on. login stores the
 * credentials on QcfxSdk and then, from the real-name and age flags, reports success, undoes the
 * login behind a confirm dialog, or opens CertificationFragment.
 */
package com.torsatro.qcfx.sdk.ui.login;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.sdk.util.PreferenceStore;
import com.torsatro.qcfx.sdk.dialog.ConfirmDialog;
import com.torsatro.qcfx.sdk.base.BaseDialogFragment;
import com.torsatro.qcfx.sdk.core.QcfxSdk;
import com.torsatro.qcfx.sdk.data.entity.LoginEntity;
import com.torsatro.qcfx.sdk.api.PaymentApi;
import com.torsatro.qcfx.sdk.widget.FloatingView;
import com.torsatro.qcfx.sdk.support.AutoLoginAnimationListener;
import com.torsatro.qcfx.sdk.support.AutoLoginPresenter;
import com.torsatro.qcfx.sdk.support.AutoLoginView;
import com.torsatro.qcfx.sdk.support.ConfirmDialogListener;
import com.torsatro.qcfx.sdk.support.LoginResultSubscriber;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;
import com.torsatro.qcfx.sdk.base.GameSdk;
import com.torsatro.qcfx.sdk.ui.certification.CertificationFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AutoLoginFragment extends BaseDialogFragment implements AutoLoginView {

    public ImageView progressView;

    public ImageView switchAccountView;

    public TextView userNameView;

    /**
     * Set only by the switch-account click and never cleared in this class; the delayed task in
     * onLoginSuccess reads it to drop a pending login.
     */
    public boolean switchingAccount;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 获取加载的图标、切换账号的按钮和用户名
        progressView = getView().findViewById(PaymentApi.getViewId(getView().getContext(), "iv_progress"));
        switchAccountView = getView().findViewById(PaymentApi.getViewId(getView().getContext(), "iv_switch_account"));
        userNameView = getView().findViewById(PaymentApi.getViewId(getView().getContext(), "tv_user_name"));
        userNameView.setText(PreferenceStore.instance.getString("USER_NAME"));
        switchAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the token is removed, so a login already queued by onLoginSuccess is
                // skipped when its 3 s delay ends.
                switchingAccount = true;
                PreferenceStore.instance.remove("TOKEN");
                QcfxSdk.getInstance().showFragment(new LoginFragment(), false, false);
            }
        });

        // Posted to the view's queue, so the animation starts after the view is attached rather
        // than during onViewCreated.
        progressView.post(new Runnable() {
            @Override
            public void run() {
                showLoadingView(progressView, 8);
            }
        });

        // The cast holds because createPresenter always returns an AutoLoginPresenter.
        AutoLoginPresenter autoLoginPresenter = (AutoLoginPresenter) presenter;
        String token = PreferenceStore.instance.getString("TOKEN");
        String userId = PreferenceStore.instance.getString("USER_ID");
        // The request runs on the io scheduler and its result is observed on the main thread,
        // because the subscriber ends in view callbacks such as onLoginSuccess.
        autoLoginPresenter.model.autoLogin(token, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginResultSubscriber(autoLoginPresenter, autoLoginPresenter.view, false));

    }

    // 循环播放逐帧加载动画
    private void showLoadingView(ImageView imageView, int frameCount) {
        // Emits 0 to 8 once per second with a linear interpolator (null selects linear), so each
        // of the 8 steps lasts about 125 ms, restarting forever.
        ValueAnimator animator = ValueAnimator.ofInt(0, frameCount);
        animator.setDuration(1000);
        animator.setInterpolator(null);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new AutoLoginAnimationListener(this, frameCount, imageView));
        animator.start();
    }

    @Override
    public BasePresenter createPresenter() {
        return new AutoLoginPresenter();
    }


    @Override
    public String getLayoutName() {
        return "qcfx_auto_login";
    }


    @Override
    public void onAccountReady() {
    }

    @Override
    public void onLoginSuccess(final LoginEntity loginEntity) {
        // getActivity is null once the fragment is detached, for example after a switch to
        // LoginFragment.
        Activity activity = getActivity();
        // 页面已关闭（如已切换账号）时不再登录
        if (activity == null) {
            return;
        }

        // 延迟3秒后登录，期间可切换账号
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again when the delay ends, because the user may have switched accounts
                // or the fragment may have been removed during those 3 seconds.
                if (!switchingAccount && isAdded()) {
                    login(loginEntity);
                }
            }
        }, 3000L);

    }

    private void login(LoginEntity loginEntity) {
        // The new token and user id are stored so the next auto-login sends the current session.
        PreferenceStore.instance.putString("TOKEN", loginEntity.getToken());
        PreferenceStore.instance.putString("USER_ID", loginEntity.getUser_id());
        QcfxSdk.getInstance().loginEntity = loginEntity;
        QcfxSdk.getInstance().loggedIn = true;
        FloatingView.getInstance().show();
        // Three outcomes: real-name and of age reports SUCCESS; real-name but not of age clears
        // the session; not real-name opens certification.
        if (loginEntity.isIs_real()) {
            if (loginEntity.isIs_age()) {
                QcfxSdk.getInstance().clearFragments();
                LoginResult result = new LoginResult(LoginResult.Type.SUCCESS);
                result.setToken(loginEntity.getToken());
                result.setUid(loginEntity.getUser_id());
                QcfxSdk.getInstance().callbackListener.onLoginResult(result);
            } else {
                // 清除登录状态并弹出提示
                QcfxSdk.getInstance().clearFragments();
                PreferenceStore.instance.remove("TOKEN");
                // Undoes loggedIn, which was set to true a few lines above, after the floating
                // view has already been shown.
                QcfxSdk.getInstance().loggedIn = false;
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setCancelable(false);
                dialog.listener = new ConfirmDialogListener(this, dialog);
                dialog.show();
            }
        } else {
            // 未实名则进入实名认证页
            QcfxSdk.getInstance().showFragment(new CertificationFragment(), false, false);
        }
    }

    @Override
    public GameSdk getLoginView() {
        return this;
    }

    @Override
    public void logout() {
        // Clears the shown fragments and the token, then starts the SDK login flow again.
        QcfxSdk.getInstance().clearFragments();
        PreferenceStore.instance.remove("TOKEN");
        QcfxSdk.getInstance().login();
    }


}
