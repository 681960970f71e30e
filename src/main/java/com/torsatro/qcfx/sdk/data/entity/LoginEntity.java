/*
 * Carries the login response. LoginFragment saves token and user_id for later requests, and the
 * two flags give real-name and adult status.
 */
package com.torsatro.qcfx.sdk.data.entity;

/**
 * 登录结果：is_real 是否已实名，is_age 是否成年
 */
public class LoginEntity {
    public String token;
    public String user_id;
    public boolean is_real;
    public boolean is_age;

    public String getToken() {
        return token;
    }

    public String getUser_id() {
        return user_id;
    }

    public boolean isIs_real() {
        return is_real;
    }

    public boolean isIs_age() {
        return is_age;
    }
}
