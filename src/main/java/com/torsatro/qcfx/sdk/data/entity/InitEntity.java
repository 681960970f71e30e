/*
 * Carries the init response: login_mode selects channel login or the SDK's own page, and cert_mode
 * is exposed through its getter.
 */
package com.torsatro.qcfx.sdk.data.entity;

/**
 * 初始化结果。login_mode 1：渠道登录，2：SDK 自己的登录页面
 */
public class InitEntity {
    public int login_mode;
    public int cert_mode;

    public int getLogin_mode() {
        return login_mode;
    }

    public int getCert_mode() {
        return cert_mode;
    }
}
