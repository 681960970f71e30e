/*
 * Shows a toast using the SDK's stored application context, so callers do not need a Context of
 * their own.
 */
package com.torsatro.qcfx.sdk.util;

import android.widget.Toast;

import com.torsatro.qcfx.sdk.core.QcfxSdk;

public class SdkToast {
    public static void show(String msg, int duration) {
        Toast.makeText(QcfxSdk.getInstance().appContext, msg, duration).show();
    }
}
