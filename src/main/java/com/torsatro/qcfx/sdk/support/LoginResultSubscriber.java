/*
 * Sends a successful login reply's LoginEntity to the auto-login view. The view also serves as the
 * GameSdk that shows loading, and failures keep HttpCallback's default toast.
 */
package com.torsatro.qcfx.sdk.support;

import com.torsatro.qcfx.sdk.data.entity.LoginEntity;
import com.torsatro.qcfx.sdk.http.HttpCallback;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;

/**
 * 登录请求的结果：成功交给视图，失败提示服务端的消息
 */
public class LoginResultSubscriber extends HttpCallback<LoginEntity> {
    public final AutoLoginView view;

    public LoginResultSubscriber(AutoLoginPresenter presenter, AutoLoginView view, boolean showLoading) {
        super(view, showLoading);
        this.view = view;
    }

    @Override
    public void onSuccess(BaseHttpResult<LoginEntity> result) {
        view.onLoginSuccess(result.getData());
    }
}
