package com.torsatro.qcfx.sdk.data.entity;

/**
 * 渠道登录换取的 SDK 账号，登录后作为 QcfxSdk.loginEntity 使用
 */
public class ChannelLoginEntity extends LoginEntity {
}
