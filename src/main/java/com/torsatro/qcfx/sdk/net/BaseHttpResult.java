/*
 * Wraps every server reply; HttpCallback checks code against SUCCESS before any code reads data.
 */
package com.torsatro.qcfx.sdk.net;

/**
 * 服务端统一的返回格式，code 为 200 表示成功
 */
public class BaseHttpResult<T> {
    public static final int SUCCESS = 200;
    public int code;
    public String msg;
    public T data;

    public T getData() {
        return data;
    }
}
