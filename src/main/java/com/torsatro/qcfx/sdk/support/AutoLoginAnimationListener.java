/*
 * Turns an integer animator's value into a rotation of the loading icon, and cancels the animator
 * once its fragment is gone.
 */
package com.torsatro.qcfx.sdk.support;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.widget.ImageView;

/**
 * 加载图标每一帧转过一格；页面关闭后停止动画
 */
public class AutoLoginAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final Fragment fragment;
    public final int frameCount;
    public final ImageView imageView;

    public AutoLoginAnimationListener(Fragment fragment, int frameCount, ImageView imageView) {
        this.fragment = fragment;
        this.frameCount = frameCount;
        this.imageView = imageView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Cancelling here stops further updates after the fragment is detached, so the animator no
        // longer touches the old view.
        if (!fragment.isAdded()) {
            animation.cancel();
            return;
        }
        // Expects Integer values counting frames. For example, with frameCount 12 a value of 3
        // gives 3 × 360 / 12 = 90 degrees.
        imageView.setRotation((Integer) animation.getAnimatedValue() * 360f / frameCount);
    }
}
