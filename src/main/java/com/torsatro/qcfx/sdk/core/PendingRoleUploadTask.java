/*
 * Delayed task for level-up role reports. When it runs it sends sdk.pendingRoleInfo, if any, and
 * then clears it; with nothing pending it does nothing.
 */
package com.torsatro.qcfx.sdk.core;

/**
 * 升级上报的延迟任务：窗口结束时发送最新一条待上报的角色信息并清空它
 */
public class PendingRoleUploadTask implements Runnable {
    public final QcfxSdk sdk;

    public PendingRoleUploadTask(QcfxSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        if (sdk.pendingRoleInfo != null) {
            // The report is sent before the field is cleared, so reportRoleInfo receives the
            // pending object itself.
            sdk.reportRoleInfo(sdk.pendingRoleInfo);
            sdk.pendingRoleInfo = null;
        }
    }
}
