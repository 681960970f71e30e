/*
 * Offers two login paths on one screen: account and password, or a phone number with an SMS code
 * requested for the purpose "login". Both logins share loginCallback, which saves the token, the
 * user id and the name typed in, then hands over to AutoLoginFragment. Each request runs on the IO
 * scheduler and reports on the main thread. The HttpCallback bound to this fragment shows loading
 * and toasts server or network errors.
 */
package com.torsatro.qcfx.sdk.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torsatro.qcfx.sdk.api.PaymentApi;
import com.torsatro.qcfx.sdk.api.SdkService;
import com.torsatro.qcfx.sdk.base.BaseDialogFragment;
import com.torsatro.qcfx.sdk.base.GameSdk;
import com.torsatro.qcfx.sdk.core.QcfxSdk;
import com.torsatro.qcfx.sdk.data.entity.LoginEntity;
import com.torsatro.qcfx.sdk.http.HttpCallback;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;
import com.torsatro.qcfx.sdk.util.PreferenceStore;
import com.torsatro.qcfx.sdk.util.SdkToast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 登录页：账号密码登录，或手机号加短信验证码登录。成功后保存账号，交给 AutoLoginFragment 完成登录。
 */
public class LoginFragment extends BaseDialogFragment<SdkService, GameSdk, BasePresenter<SdkService, GameSdk>> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText account = findView("et_account");
        EditText password = findView("et_password");
        EditText phone = findView("et_phone");
        EditText smsCode = findView("et_sms_code");
        // text(account) is read twice on each click, once for the request and once for the name to
        // save, and both reads happen at click time.
        findView("btn_login").setOnClickListener(v -> PaymentApi.getService()
                .accountLogin(text(account), text(password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginCallback(text(account))));
        // A sent code only produces a toast. The phone field is read again when quick login is
        // pressed, so changing it between the two steps sends a different number.
        findView("btn_send_sms").setOnClickListener(v -> PaymentApi.getService()
                .sendSms(text(phone), "login")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpCallback<Object>(this) {
                    @Override
                    public void onSuccess(BaseHttpResult<Object> result) {
                        SdkToast.show("验证码已发送", Toast.LENGTH_SHORT);
                    }
                }));
        // The third argument is always the empty string here.
        findView("btn_quick_login").setOnClickListener(v -> PaymentApi.getService()
                .quickLogin(text(phone), text(smsCode), "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginCallback(text(phone))));
    }

    /**
     * userName is captured when the click builds the callback. It holds the account or phone
     * exactly as typed then, not any name returned by the server.
     */
    private HttpCallback<LoginEntity> loginCallback(final String userName) {
        return new HttpCallback<LoginEntity>(this) {
            @Override
            public void onSuccess(BaseHttpResult<LoginEntity> result) {
                // These TOKEN and USER_ID values are the ones CertificationFragment later reads
                // back and submits.
                PreferenceStore.instance.putString("TOKEN", result.getData().getToken());
                PreferenceStore.instance.putString("USER_ID", result.getData().getUser_id());
                // USER_NAME stores the raw input, so a phone login stores the phone number.
                PreferenceStore.instance.putString("USER_NAME", userName);
                // 实名、年龄检查和登录回调都由 AutoLoginFragment 完成
                QcfxSdk.getInstance().showFragment(new AutoLoginFragment(), false, false);
            }
        };
    }

    @Override
    public String getLayoutName() {
        return "qcfx_login";
    }
}
