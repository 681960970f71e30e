/*
 * Handles the reply to an order request. A failure becomes a FAILED PayResult sent to the game's
 * listener. On success, the order data is turned back into JSON and routed by its recharge_type,
 * either to the SDK's own PaymentFragment or to the channel's pay method.
 */
package com.torsatro.qcfx.sdk.core;

import android.app.DialogFragment;
import android.os.Bundle;

import com.google.gson.Gson;
import com.torsatro.qcfx.common.result.PayResult;
import com.torsatro.qcfx.common.utils.GsonUtils;
import com.torsatro.qcfx.sdk.base.GameSdk;
import com.torsatro.qcfx.sdk.http.HttpCallback;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;
import com.torsatro.qcfx.sdk.ui.payment.PaymentFragment;

public class PayCallback extends HttpCallback<Object> {
    public final QcfxSdk sdk;

    public PayCallback(QcfxSdk sdk, GameSdk gameSdk) {
        super(gameSdk);
        this.sdk = sdk;
    }

    @Override
    public void onFailure(String toastMsg, boolean connectFailed) {
        sdk.callbackListener.onPayResult(new PayResult(PayResult.Type.FAILED, toastMsg));
    }

    @Override
    public void onSuccess(BaseHttpResult<Object> baseHttpResult) {
        if (baseHttpResult != null) {
            String params = new Gson().toJson(baseHttpResult.getData());
            // recharge_type 2 opens the in-SDK payment screen with the full JSON under
            // "paramsJson". Any other number hands the same JSON to the channel. A non-numeric
            // value makes Integer.parseInt throw NumberFormatException.
            if (Integer.parseInt(GsonUtils.getValue(params, "recharge_type")) == 2) {
                DialogFragment fragment = new PaymentFragment();
                Bundle bundle = new Bundle();
                bundle.putString("paramsJson", params);
                fragment.setArguments(bundle);
                // With both flags false, the payment screen shows at once and the previous
                // fragment is dismissed rather than kept on the stack.
                sdk.showFragment(fragment, false, false);
            } else {
                if (sdk.channel != null) {
                    sdk.channel.pay(sdk.activity, params, sdk.channelListener);
                }
            }
        }
    }
}
