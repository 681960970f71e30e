/*
 * Handles the minor notice's single button by dismissing the dialog and then logging out through
 * the view.
 */
package com.torsatro.qcfx.sdk.support;

import android.view.View;

import com.torsatro.qcfx.sdk.dialog.ConfirmDialog;

/**
 * 未成年提示的按钮：关闭提示并退出登录，回到登录页
 */
public class ConfirmDialogListener implements View.OnClickListener {
    public final AutoLoginView fragment;
    public final ConfirmDialog dialog;

    public ConfirmDialogListener(AutoLoginView fragment, ConfirmDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes before logout, so the dialog is already gone when logout changes the
        // page.
        dialog.dismiss();
        fragment.logout();
    }
}
