package com.torsatro.qcfx.sdk.data.entity;

/**
 * 实名认证结果。SDK 只看请求是否成功，认证后的状态由再次自动登录取得
 */
public class CertificationEntity {
}
