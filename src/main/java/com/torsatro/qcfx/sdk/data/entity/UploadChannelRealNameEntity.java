package com.torsatro.qcfx.sdk.data.entity;

/**
 * 渠道实名信息上报的结果。SDK 只看请求是否成功
 */
public class UploadChannelRealNameEntity {
}
