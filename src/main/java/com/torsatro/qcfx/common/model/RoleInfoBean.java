/*
 * Role data the game reports, with every value held as a string except the upload type. set copies
 * another bean field by field, and equality and hashing both go through the bean's Gson JSON form,
 * so two beans match only when every serialized field matches. The nested enum says which event
 * the report is for.
 */
package com.torsatro.qcfx.common.model;

import com.google.gson.Gson;

/**
 * 游戏上报的角色信息
 */
public class RoleInfoBean {
    /**
     * 上报类型：创建角色、进入游戏、角色升级
     */
    public enum UploadType { CREATE, ENTER, UPGRADE }

    private String appId;
    private String cpRoleBalance;
    private String cpRoleId;
    private String cpRoleLevel;
    private String cpRoleName;
    private String cpRoleParty;
    private String cpRoleVip;
    private String cpServerId;
    private String cpServerName;
    private String cpFightingCapacity;
    private String cpProfession;
    private String cpReincarnation;
    private String cpSex;
    /**
     * Gson writes this as the constant's name, for example ENTER, so it takes part in equals like
     * the string fields.
     */
    private UploadType uploadType;
    private String requestTime;
    private String cpSign;

    /**
     * 复制另一份角色信息的全部字段
     */
    public void set(RoleInfoBean other) {
        // A shallow copy: every field is a String or an enum constant, so both beans can share the
        // values. A field added to the class must also be added here, or set will leave it
        // untouched.
        appId = other.appId;
        cpRoleBalance = other.cpRoleBalance;
        cpRoleId = other.cpRoleId;
        cpRoleLevel = other.cpRoleLevel;
        cpRoleName = other.cpRoleName;
        cpRoleParty = other.cpRoleParty;
        cpRoleVip = other.cpRoleVip;
        cpServerId = other.cpServerId;
        cpServerName = other.cpServerName;
        cpFightingCapacity = other.cpFightingCapacity;
        cpProfession = other.cpProfession;
        cpReincarnation = other.cpReincarnation;
        cpSex = other.cpSex;
        uploadType = other.uploadType;
        requestTime = other.requestTime;
        cpSign = other.cpSign;
    }

    /**
     * 全部字段相同才相等（按 JSON 比较）
     */
    @Override
    public boolean equals(Object o) {
        // Gson writes fields in declaration order and leaves out nulls by default, so two beans
        // whose only set field is cpRoleId "r1" both become {"cpRoleId":"r1"} and compare equal. A
        // null field and an unset field therefore count as the same.
        return o instanceof RoleInfoBean && new Gson().toJson(this).equals(new Gson().toJson(o));
    }

    @Override
    public int hashCode() {
        // Hashes the same JSON string that equals compares, so equal beans always get equal hash
        // codes.
        return new Gson().toJson(this).hashCode();
    }

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getCpRoleBalance() { return cpRoleBalance; }
    public void setCpRoleBalance(String cpRoleBalance) { this.cpRoleBalance = cpRoleBalance; }
    public String getCpRoleId() { return cpRoleId; }
    public void setCpRoleId(String cpRoleId) { this.cpRoleId = cpRoleId; }
    public String getCpRoleLevel() { return cpRoleLevel; }
    public void setCpRoleLevel(String cpRoleLevel) { this.cpRoleLevel = cpRoleLevel; }
    public String getCpRoleName() { return cpRoleName; }
    public void setCpRoleName(String cpRoleName) { this.cpRoleName = cpRoleName; }
    public String getCpRoleParty() { return cpRoleParty; }
    public void setCpRoleParty(String cpRoleParty) { this.cpRoleParty = cpRoleParty; }
    public String getCpRoleVip() { return cpRoleVip; }
    public void setCpRoleVip(String cpRoleVip) { this.cpRoleVip = cpRoleVip; }
    public String getCpServerId() { return cpServerId; }
    public void setCpServerId(String cpServerId) { this.cpServerId = cpServerId; }
    public String getCpServerName() { return cpServerName; }
    public void setCpServerName(String cpServerName) { this.cpServerName = cpServerName; }
    public String getCpFightingCapacity() { return cpFightingCapacity; }
    public void setCpFightingCapacity(String cpFightingCapacity) { this.cpFightingCapacity = cpFightingCapacity; }
    public String getCpProfession() { return cpProfession; }
    public void setCpProfession(String cpProfession) { this.cpProfession = cpProfession; }
    public String getCpReincarnation() { return cpReincarnation; }
    public void setCpReincarnation(String cpReincarnation) { this.cpReincarnation = cpReincarnation; }
    public String getCpSex() { return cpSex; }
    public void setCpSex(String cpSex) { this.cpSex = cpSex; }
    public UploadType getUploadType() { return uploadType; }
    public void setUploadType(UploadType uploadType) { this.uploadType = uploadType; }
    public String getRequestTime() { return requestTime; }
    public void setRequestTime(String requestTime) { this.requestTime = requestTime; }
    public String getCpSign() { return cpSign; }
    public void setCpSign(String cpSign) { this.cpSign = cpSign; }
}
