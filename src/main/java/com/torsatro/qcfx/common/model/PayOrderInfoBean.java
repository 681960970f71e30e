/*
 * Plain holder for one purchase order that the game fills before asking for payment. There is no
 * validation: unset strings stay null and orderMoney stays 0.0. ExampleGame fills every field and
 * copies the role id and request time from the role it has just reported.
 */
package com.torsatro.qcfx.common.model;

/**
 * 游戏的订单信息，由游戏填写后交给 GameSdkFrameEntrance.payment
 */
public class PayOrderInfoBean {
    private String appId;
    private String cpGoodsDesc;
    private String cpServerId;
    private String cpServerName;
    private String cpRoleId;
    private String cpRoleName;
    private String cpGoodsId;
    /**
     * ExampleGame builds it as "game-" followed by System.currentTimeMillis().
     */
    private String cpOrderNumber;
    private String cpGoodsName;
    /**
     * The only numeric field; ExampleGame passes the int 6, which is widened to 6.0.
     */
    private double orderMoney;
    private String extInfo;
    private String cpSign;
    /**
     * Kept as a string; ExampleGame reuses the role report's value, which is whole seconds.
     */
    private String requestTime;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getCpGoodsDesc() { return cpGoodsDesc; }
    public void setCpGoodsDesc(String cpGoodsDesc) { this.cpGoodsDesc = cpGoodsDesc; }
    public String getCpServerId() { return cpServerId; }
    public void setCpServerId(String cpServerId) { this.cpServerId = cpServerId; }
    public String getCpServerName() { return cpServerName; }
    public void setCpServerName(String cpServerName) { this.cpServerName = cpServerName; }
    public String getCpRoleId() { return cpRoleId; }
    public void setCpRoleId(String cpRoleId) { this.cpRoleId = cpRoleId; }
    public String getCpRoleName() { return cpRoleName; }
    public void setCpRoleName(String cpRoleName) { this.cpRoleName = cpRoleName; }
    public String getCpGoodsId() { return cpGoodsId; }
    public void setCpGoodsId(String cpGoodsId) { this.cpGoodsId = cpGoodsId; }
    public String getCpOrderNumber() { return cpOrderNumber; }
    public void setCpOrderNumber(String cpOrderNumber) { this.cpOrderNumber = cpOrderNumber; }
    public String getCpGoodsName() { return cpGoodsName; }
    public void setCpGoodsName(String cpGoodsName) { this.cpGoodsName = cpGoodsName; }
    public double getOrderMoney() { return orderMoney; }
    public void setOrderMoney(double orderMoney) { this.orderMoney = orderMoney; }
    public String getExtInfo() { return extInfo; }
    public void setExtInfo(String extInfo) { this.extInfo = extInfo; }
    public String getCpSign() { return cpSign; }
    public void setCpSign(String cpSign) { this.cpSign = cpSign; }
    public String getRequestTime() { return requestTime; }
    public void setRequestTime(String requestTime) { this.requestTime = requestTime; }
}
