/*
 * Turns an RxJava observer of BaseHttpResult into success and failure callbacks for SDK requests.
 * The loading dialog appears in onSubscribe and goes away only in onNext or onError, so it stays
 * up until one of those runs. Subclasses implement onSuccess and may override onFailure to replace
 * the default toast.
 */
package com.torsatro.qcfx.sdk.http;

import android.widget.Toast;

import com.torsatro.qcfx.sdk.base.GameSdk;
import com.torsatro.qcfx.sdk.net.BaseHttpResult;
import com.torsatro.qcfx.sdk.util.SdkToast;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 接口回调：code 为成功时 onSuccess，否则 onFailure(服务端消息, false)，网络错误 onFailure(错误信息, true)。
 * showLoading 时在请求期间显示加载框。
 */
public abstract class HttpCallback<T> implements Observer<BaseHttpResult<T>> {
    /**
     * The GameSdk also supplies showLoading and hideLoading, which hide calls.
     */
    public final GameSdk gameSdk;
    public final boolean showLoading;

    public HttpCallback(GameSdk gameSdk) {
        this(gameSdk, true);
    }

    public HttpCallback(GameSdk gameSdk, boolean showLoading) {
        this.gameSdk = gameSdk;
        this.showLoading = showLoading;
    }

    public abstract void onSuccess(BaseHttpResult<T> result);

    /**
     * 默认提示服务端或网络的消息
     */
    public void onFailure(String msg, boolean connectFailed) {
        SdkToast.show(msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (showLoading) {
            gameSdk.showLoading();
        }
    }

    @Override
    public void onNext(BaseHttpResult<T> result) {
        // Hiding comes before the branch, so the dialog closes whether the reply's code means
        // success or failure.
        hide();
        // Only code 200 (SUCCESS) counts. Any other code, such as 401, goes to onFailure with the
        // server's msg and connectFailed false.
        if (result.code == BaseHttpResult.SUCCESS) {
            onSuccess(result);
        } else {
            onFailure(result.msg, false);
        }
    }

    @Override
    public void onError(Throwable e) {
        hide();
        // connectFailed true marks errors from the transport itself; the message comes from the
        // throwable and may be null.
        onFailure(e.getMessage(), true);
    }

    @Override
    public void onComplete() {
        // 加载框已在 onNext 或 onError 中隐藏
    }

    private void hide() {
        if (showLoading) {
            gameSdk.hideLoading();
        }
    }
}
