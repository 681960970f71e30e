/*
 * Callbacks for the auto-login screen. As a GameSdk, it also shows and hides the request loading
 * dialog.
 */
package com.torsatro.qcfx.sdk.support;

import com.torsatro.qcfx.sdk.base.GameSdk;
import com.torsatro.qcfx.sdk.data.entity.LoginEntity;

public interface AutoLoginView extends GameSdk {
    void onAccountReady();

    void onLoginSuccess(LoginEntity loginEntity);

    void logout();
}
