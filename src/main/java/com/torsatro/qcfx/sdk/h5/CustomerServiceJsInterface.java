/*
 * Lets the customer service web page ask the app to close it.
 */
package com.torsatro.qcfx.sdk.h5;

/**
 * 客服页面通过 JS 对象 "android" 调用
 */
public interface CustomerServiceJsInterface {
    void closeCustomerServiceWindow();
}
