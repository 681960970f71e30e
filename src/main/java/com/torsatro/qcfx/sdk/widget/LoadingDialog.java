/*
 * Shows a non-cancelable spinner dialog while a request runs. show creates a new LoadingDialog
 * only when current is empty, and hide dismisses that dialog and clears the field.
 */
package com.torsatro.qcfx.sdk.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * 请求期间的加载框，同一时间只显示一个
 */
public class LoadingDialog extends DialogFragment {
    /**
     * Belongs to each instance, so the one-at-a-time rule holds only if every caller uses one
     * shared instance such as Holder.INSTANCE.
     */
    public DialogFragment current;

    public static class Holder {
        public static final LoadingDialog INSTANCE = new LoadingDialog();
    }

    public void show(FragmentManager fm) {
        // A second show while a dialog is open does nothing, so overlapping requests share one
        // spinner, and the first hide closes it for all of them.
        if (current == null) {
            current = new LoadingDialog();
            current.setCancelable(false);
            current.show(fm, "qcfx_loading");
        }
    }

    public void hide() {
        if (current != null) {
            // dismissAllowingStateLoss avoids the exception dismiss would throw after the activity
            // has saved its state.
            current.dismissAllowingStateLoss();
            current = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content is a bare ProgressBar built in code, with no layout resource.
        return new ProgressBar(getActivity());
    }
}
