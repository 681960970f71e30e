/*
 * Runs the SDK checkout page in a web view and turns its close into a PayResult for the game. The
 * order JSON from the arguments is URL-encoded into the page address. The page calls
 * closePaymentWindow through the "android" object, and the back key counts as a cancel. Both paths
 * end in close, which pops the fragment before reporting the result.
 */
package com.torsatro.qcfx.sdk.ui.payment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torsatro.qcfx.common.result.PayResult;
import com.torsatro.qcfx.sdk.api.SdkService;
import com.torsatro.qcfx.sdk.base.BaseDialogFragment;
import com.torsatro.qcfx.sdk.base.GameSdk;
import com.torsatro.qcfx.sdk.config.DomainManager;
import com.torsatro.qcfx.sdk.core.QcfxSdk;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;

/**
 * SDK 自己的收银台（recharge_type 2）：H5 页面带上订单（paramsJson），页面关闭时把结果交给游戏
 */
public class PaymentFragment extends BaseDialogFragment<SdkService, GameSdk, BasePresenter<SdkService, GameSdk>> {
    /**
     * Kept as a field so closePaymentWindow can post its work to the view.
     */
    public WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = findView("web_view");
        webView.getSettings().setJavaScriptEnabled(true);
        // Registers this fragment itself, so closePaymentWindow is the method the page can reach.
        webView.addJavascriptInterface(this, "android");
        // Uri.encode keeps the JSON's quotes and braces from breaking the query string; the
        // arguments must hold paramsJson.
        webView.loadUrl(DomainManager.getInstance().h5BaseUrl + "/pages/standard/qc_sdk/qc_pay?params="
                + Uri.encode(getArguments().getString("paramsJson")));
    }

    /**
     * 页面关闭：paid 为 true 表示已支付，否则为取消
     */
    @JavascriptInterface
    public void closePaymentWindow(boolean paid) {
        // JavaScript bridge calls arrive on a WebView background thread, so the close is posted to
        // the view's thread before fragments are touched. For example, paid false gives CANCEL.
        webView.post(() -> close(paid ? new PayResult(PayResult.Type.SUCCESS, "支付成功")
                : new PayResult(PayResult.Type.CANCEL, "支付已取消")));
    }

    /**
     * Pops first, then notifies callbackListener, so the game's handler runs after the page is
     * removed.
     */
    public void close(PayResult result) {
        QcfxSdk.getInstance().popFragment();
        QcfxSdk.getInstance().callbackListener.onPayResult(result);
    }

    @Override
    public void onBack() {
        // Back gives the same CANCEL result as closePaymentWindow(false).
        close(new PayResult(PayResult.Type.CANCEL, "支付已取消"));
    }

    @Override
    public String getLayoutName() {
        return "qcfx_payment";
    }
}
