/*
 * Opens a new CustomerServiceFragment on every tap of the floating view; the constructor does not
 * store either of its arguments.
 */
package com.torsatro.qcfx.sdk.widget;

import android.view.View;

import com.torsatro.qcfx.sdk.core.QcfxSdk;
import com.torsatro.qcfx.sdk.ui.login.CustomerServiceFragment;

/**
 * 点击悬浮窗打开客服页面
 */
public class FloatingClickListener implements View.OnClickListener {
    public FloatingClickListener(FloatingView floatingView, FloatingView.Callback callback) {
    }

    @Override
    public void onClick(View v) {
        QcfxSdk.getInstance().showFragment(new CustomerServiceFragment(), false, true);
    }
}
