/*
 * Thin wrappers over android.util.Log that put every SDK message under the single tag QCFX_LOG, at
 * debug or error level.
 */
package com.torsatro.qcfx.common.utils;

import android.util.Log;

public class LogUtils {
    public static void d(String msg) {
        Log.d("QCFX_LOG", msg);
    }

    public static void e(String msg) {
        Log.e("QCFX_LOG", msg);
    }
}
