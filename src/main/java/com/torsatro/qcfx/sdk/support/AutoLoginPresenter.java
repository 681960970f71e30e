/*
 * Builds the presenter for the auto-login view and takes its model from PaymentApi.getService() at
 * construction; the view field is not set here.
 */
package com.torsatro.qcfx.sdk.support;

import com.torsatro.qcfx.sdk.api.PaymentApi;
import com.torsatro.qcfx.sdk.api.SdkService;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;

public class AutoLoginPresenter extends BasePresenter<SdkService, AutoLoginView> {
    public AutoLoginPresenter() {
        model = PaymentApi.getService();
    }
}
