/*
 * Shows a full-screen, non-cancelable image dialog that closes itself after a delay; the caller
 * still has to show it.
 */
package com.torsatro.qcfx.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

/**
 * 渠道闪屏：显示渠道给出的 drawable，seconds 秒后自行关闭
 */
public class SplashDialog extends Dialog {
    public SplashDialog(Activity activity, int seconds, String drawableName) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        // Finds the drawable by name in the app's own package. An unknown name gives id 0.
        imageView.setImageResource(activity.getResources()
                .getIdentifier(drawableName, "drawable", activity.getPackageName()));
        setContentView(imageView);
        setCancelable(false);
        // The delay is in milliseconds: 3 seconds gives 3000. The long literal makes the
        // multiplication run in long.
        imageView.postDelayed(this::dismiss, seconds * 1000L);
    }
}
