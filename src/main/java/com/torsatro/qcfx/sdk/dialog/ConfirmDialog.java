/*
 * Shows the one-button minor notice, finding its layout and button by resource name when the
 * dialog is created.
 */
package com.torsatro.qcfx.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.torsatro.qcfx.sdk.api.PaymentApi;

/**
 * 未成年提示，只有一个按钮
 */
public class ConfirmDialog extends Dialog {
    /**
     * Set this before the dialog is first shown, because onCreate attaches it to the button only
     * once; ConfirmDialogListener is one such handler.
     */
    public View.OnClickListener listener;

    public ConfirmDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PaymentApi.getLayoutId(getContext(), "qcfx_confirm_dialog"));
        findViewById(PaymentApi.getViewId(getContext(), "btn_confirm")).setOnClickListener(listener);
    }
}
