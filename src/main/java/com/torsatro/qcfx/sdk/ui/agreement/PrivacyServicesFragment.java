/*
 * Shows one agreement page in a web view and reports the player's choice. newInstance stores the
 * type in the arguments, and onViewCreated reads it to pick both the page path and the preference
 * key. Agreeing saves that key as true, pops the fragment and calls the listener with true.
 * Disagreeing only calls the listener with false and leaves the page open.
 */
package com.torsatro.qcfx.sdk.ui.agreement;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.torsatro.qcfx.sdk.api.SdkService;
import com.torsatro.qcfx.sdk.base.BaseDialogFragment;
import com.torsatro.qcfx.sdk.base.GameSdk;
import com.torsatro.qcfx.sdk.config.DomainManager;
import com.torsatro.qcfx.sdk.core.QcfxSdk;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;
import com.torsatro.qcfx.sdk.util.PreferenceStore;

/**
 * 首次启动的协议页：0 隐私政策，1 用户协议。同意后记住并回调 true，不同意回调 false。
 */
public class PrivacyServicesFragment extends BaseDialogFragment<SdkService, GameSdk, BasePresenter<SdkService, GameSdk>> {
    public interface Listener {
        void onResult(boolean agreed);
    }

    /**
     * Set this before either button can be pressed, because both handlers call it directly.
     */
    public Listener listener;

    public static PrivacyServicesFragment newInstance(int type) {
        PrivacyServicesFragment fragment = new PrivacyServicesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any type other than 0 is treated as the user agreement, for both the page and the saved
        // key.
        final boolean privacy = getArguments().getInt("type") == 0;
        WebView webView = findView("web_view");
        webView.loadUrl(DomainManager.getInstance().h5BaseUrl
                + (privacy ? "/pages/standard/qc_sdk/qc_privacy" : "/pages/standard/qc_sdk/qc_services"));
        findView("btn_agree").setOnClickListener(v -> {
            // Uses the static preferences directly, so PreferenceStore.init must have run first.
            PreferenceStore.preferences.edit()
                    .putBoolean(privacy ? "IS_AGREED_PRIVACY" : "IS_AGREED_SERVICES", true).apply();
            // The fragment is popped before the listener runs, so the listener sees this page
            // already removed.
            QcfxSdk.getInstance().popFragment();
            listener.onResult(true);
        });
        findView("btn_disagree").setOnClickListener(v -> listener.onResult(false));
    }

    @Override
    public String getLayoutName() {
        return "qcfx_agreement";
    }
}
