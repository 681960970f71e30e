/*
 * Collects a real name and an ID number, then submits them with the TOKEN and USER_ID held in
 * PreferenceStore. The request runs on the IO scheduler and reports on the main thread through an
 * HttpCallback bound to this fragment. That callback shows loading during the call and toasts any
 * failure. On success this page is replaced by a new AutoLoginFragment.
 */
package com.torsatro.qcfx.sdk.ui.certification;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torsatro.qcfx.sdk.api.PaymentApi;
import com.torsatro.qcfx.sdk.api.SdkService;
import com.torsatro.qcfx.sdk.base.BaseDialogFragment;
import com.torsatro.qcfx.sdk.base.GameSdk;
import com.torsatro.qcfx.sdk.core.QcfxSdk;
import com.torsatro.qcfx.sdk.data.entity.CertificationEntity;
import com.torsatro.qcfx.sdk.http.HttpCallback;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;
import com.torsatro.qcfx.sdk.ui.login.AutoLoginFragment;
import com.torsatro.qcfx.sdk.util.PreferenceStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 实名认证页：提交真实姓名和身份证号，成功后交回 AutoLoginFragment 完成登录
 */
public class CertificationFragment extends BaseDialogFragment<SdkService, GameSdk, BasePresenter<SdkService, GameSdk>> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText realName = findView("et_real_name");
        EditText idNumber = findView("et_id_number");
        // The input texts and the stored ids are read on each click, not when the view is built,
        // so whatever is typed when submit is pressed is sent. A key that was never saved comes
        // back as null.
        findView("btn_submit").setOnClickListener(v -> PaymentApi.getService()
                .submitRealName(PreferenceStore.instance.getString("TOKEN"),
                        PreferenceStore.instance.getString("USER_ID"),
                        text(realName), text(idNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpCallback<CertificationEntity>(this) {
                    @Override
                    public void onSuccess(BaseHttpResult<CertificationEntity> result) {
                        // Opens a new AutoLoginFragment, the same step LoginFragment takes after
                        // its own login; the certification result data is not read.
                        QcfxSdk.getInstance().showFragment(new AutoLoginFragment(), false, false);
                    }
                }));
    }

    @Override
    public String getLayoutName() {
        return "qcfx_certification";
    }
}
