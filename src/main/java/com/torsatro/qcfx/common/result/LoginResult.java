/*
 * Login outcome handed to the game. The type is fixed at construction, while the token and uid are
 * set afterwards and only on success; SdkChannelCallback never sets them on a FAILED result, so
 * there they are null.
 */
package com.torsatro.qcfx.common.result;

/**
 * 登录结果，通过 SdkCallbackListener.onLoginResult 交给游戏
 */
public class LoginResult {
    public enum Type { SUCCESS, FAILED }

    private final Type type;
    private String token;
    private String uid;

    public LoginResult(Type type) {
        this.type = type;
    }

    public Type getType() { return type; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
}
