/*
 * Plain holder for the SDK's settings with no logic; unset strings are null and unset flags false.
 */
package com.torsatro.qcfx.sdk.config;

/**
 * assets/qcfx_config.json 与 assets/qcfx_internal_config.json 的内容
 */
public class SdkConfig {
    public String gameId;
    public String appId;
    public boolean showAgreement;
    public String sdkVersion;
    public boolean handleExitEvent;
    public boolean showExitDialog;
}
