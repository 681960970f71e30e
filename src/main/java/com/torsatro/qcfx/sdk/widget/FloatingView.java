/*
 * Keeps the single floating button, a full icon and a half icon inside one root view added through
 * the window manager. show adds the view once and starts a 3 second timer that swaps the full icon
 * for the half icon. A touch brings the full icon back and cancels the timer, and lifting the
 * finger starts it again. TouchListener moves the window while dragging and, on release, animates
 * x to the nearer side edge. The activity, window manager, layout params, views and screen width
 * must all be filled in before show.
 */
package com.torsatro.qcfx.sdk.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录后显示的悬浮窗。QcfxSdk.init 创建它的视图；可拖动，松手后吸附到屏幕边缘，一段时间不操作后收起为半个图标。
 */
public class FloatingView {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    public static volatile FloatingView instance;
    public Activity activity;
    /**
     * screenWidth decides which edge the icon snaps to on release.
     */
    public int screenWidth;
    public int screenHeight;
    public WindowManager windowManager;
    /**
     * x and y are the window position in pixels; dragging and snapping both write them and then
     * call updateViewLayout.
     */
    public WindowManager.LayoutParams layoutParams;
    public View rootView;
    public ImageView iconView;
    public ImageView halfIconView;
    /**
     * Set by show, and nothing in this class sets it back to false, so any later show call does
     * nothing.
     */
    public boolean isShowing;
    public ValueAnimator animator;
    /**
     * The pending collapse task. It is kept so a newer schedule or a touch can cancel it.
     */
    public TimerTask hideTask;
    /**
     * A daemon timer, so it does not keep the process alive. Its tasks run on the timer's own
     * thread.
     */
    public final Timer timer = new Timer(true);

    /**
     * 悬浮窗的回调，目前没有需要实现的方法
     */
    public interface Callback {
    }

    /**
     * Double-checked locking: the lock is taken only while instance is still null.
     */
    public static FloatingView getInstance() {
        if (instance == null) {
            synchronized (FloatingView.class) {
                if (instance == null) {
                    instance = new FloatingView();
                }
            }
        }
        return instance;
    }

    /**
     * 显示悬浮窗，已显示时不再添加
     */
    public void show() {
        // Stops the same view from being added twice, which the window manager would reject with
        // an exception.
        if (isShowing) {
            return;
        }
        isShowing = true;
        expand();
        // Ties the window to the activity's decor view token, so the activity window must already
        // be attached when show runs.
        layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
        windowManager.addView(rootView, layoutParams);
        scheduleHide();
    }

    public void expand() {
        iconView.setVisibility(View.VISIBLE);
        halfIconView.setVisibility(View.GONE);
    }

    /**
     * 3 秒后收起为半个图标
     */
    public void scheduleHide() {
        // Cancelling the previous task restarts the 3 second countdown instead of queuing a second
        // collapse.
        if (hideTask != null) {
            hideTask.cancel();
        }
        hideTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread must not touch views, so the icon swap is posted to the root
                // view's thread.
                rootView.post(() -> {
                    iconView.setVisibility(View.GONE);
                    halfIconView.setVisibility(View.VISIBLE);
                });
            }
        };
        // For example, a release at 10 s collapses the icon at 13 s, unless a touch in between
        // cancels the task.
        timer.schedule(hideTask, 3000L);
    }

    /**
     * 拖动悬浮窗，松手后吸附到较近的左右边缘；没有拖动时交给点击处理
     */
    public class TouchListener implements View.OnTouchListener {
        /**
         * Finger position at ACTION_DOWN in screen coordinates; each move is measured from here.
         */
        public float downX;
        public float downY;
        /**
         * Window position at ACTION_DOWN, the base the drag offsets are added to.
         */
        public int startX;
        public int startY;
        /**
         * Turns true once a drag passes the threshold and stays true until the next ACTION_DOWN.
         */
        public boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = layoutParams.x;
                    startY = layoutParams.y;
                    moved = false;
                    if (hideTask != null) {
                        hideTask.cancel();
                    }
                    expand();
                    // Returning false lets the view keep handling the gesture, so a tap can still
                    // reach its click listener.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (event.getRawX() - downX);
                    int dy = (int) (event.getRawY() - downY);
                    // Sums the two distances. dx 6 and dy 5 give 11, which is over 10, so dragging
                    // starts; dx 4 and dy 4 give 8, which is not.
                    moved = moved || Math.abs(dx) + Math.abs(dy) > 10;
                    if (moved) {
                        layoutParams.x = startX + dx;
                        layoutParams.y = startY + dy;
                        windowManager.updateViewLayout(rootView, layoutParams);
                    }
                    // Moves are consumed only after dragging has started.
                    return moved;
                case MotionEvent.ACTION_UP:
                    if (moved) {
                        // Compares the icon's centre with the screen's centre. With screenWidth
                        // 1080 and width 100, x 400 gives a centre of 450, below 540, so the icon
                        // snaps to 0; x 500 gives 550, so it snaps to 980.
                        int edge = layoutParams.x + rootView.getWidth() / 2 < screenWidth / 2
                                ? 0 : screenWidth - rootView.getWidth();
                        // Animates from the current x to the edge and writes each frame's value
                        // back to the window.
                        animator = ValueAnimator.ofInt(layoutParams.x, edge);
                        animator.addUpdateListener(animation -> {
                            layoutParams.x = (Integer) animation.getAnimatedValue();
                            windowManager.updateViewLayout(rootView, layoutParams);
                        });
                        animator.start();
                    }
                    // Runs on every release, drag or tap, so the icon collapses again 3 seconds
                    // after the finger lifts.
                    scheduleHide();
                    // Returning true after a drag consumes the up event, so a drop is not also
                    // counted as a click.
                    return moved;
                default:
                    return false;
            }
        }
    }
}
