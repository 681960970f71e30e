/*
 * Base for the SDK's full-screen dialog pages: a subclass names its layout and may supply a
 * presenter and the view handed to it. When the view is created, the presenter is built, the
 * dialog is made non-cancelable with back presses routed to onBack, and the layout is inflated by
 * resource name; onStart then stretches the window to fill the screen. Views inside are found by
 * their id name through findView, and every page uses one shared loading dialog.
 */
package com.torsatro.qcfx.sdk.base;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torsatro.qcfx.sdk.api.PaymentApi;
import com.torsatro.qcfx.sdk.mvp.BasePresenter;
import com.torsatro.qcfx.sdk.widget.LoadingDialog;

/**
 * SDK 页面的基类：按名称加载布局，创建 presenter 并交给它视图，返回键交给 onBack()
 */
public abstract class BaseDialogFragment<M, V extends GameSdk, P extends BasePresenter<M, V>> extends DialogFragment
        implements GameSdk {
    /**
     * Created anew on each onCreateView; it stays null for pages that do not override
     * createPresenter.
     */
    public P presenter;

    public abstract String getLayoutName();

    /**
     * 没有 presenter 的页面不用覆写
     */
    public P createPresenter() {
        return null;
    }

    /**
     * Handed to the presenter as its view; a page whose presenter needs a view overrides this.
     */
    public V getLoginView() {
        return null;
    }

    /**
     * 默认不响应返回键
     */
    public void onBack() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is built and given its view before the layout is inflated.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.view = getLoginView();
        }
        setCancelable(false);
        // getDialog() is used here, so the fragment has to be shown as a dialog.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                // Only the key-up event calls onBack, so one press runs it once.
                onBack();
            }
            // Every back event, down and up, is consumed, so the dialog never handles back itself.
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        return inflater.inflate(PaymentApi.getLayoutId(getActivity(), getLayoutName()), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, when the dialog's window exists, and makes the page fill the
        // screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public <T extends View> T findView(String name) {
        // Valid only after onCreateView has returned a view; ExampleGame waits for getView()
        // before calling it.
        return getView().findViewById(PaymentApi.getViewId(getActivity(), name));
    }

    protected static String text(EditText editText) {
        // Surrounding whitespace is trimmed, so "  abc " reads as "abc".
        return editText.getText().toString().trim();
    }

    @Override
    public void showLoading() {
        // A single LoadingDialog instance is shared by all pages, so the hide from one page also
        // hides a show from another.
        LoadingDialog.Holder.INSTANCE.show(getFragmentManager());
    }

    @Override
    public void hideLoading() {
        LoadingDialog.Holder.INSTANCE.hide();
    }
}
