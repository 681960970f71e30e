/*
 * View contract shared by the SDK pages; BaseDialogFragment implements both methods with one
 * shared loading dialog.
 */
package com.torsatro.qcfx.sdk.base;

/**
 * MVP 的视图：请求期间显示和隐藏加载框
 */
public interface GameSdk {
    void showLoading();

    void hideLoading();
}
