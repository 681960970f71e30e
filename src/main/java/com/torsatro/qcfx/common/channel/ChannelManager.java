/*
 * Creates the store channel adapter named in the application's manifest meta-data and keeps it in
 * a process-wide singleton. Callers take the singleton through getInstance or init, call
 * loadChannel with a Context to read the class name and instantiate it, and then read getChannel.
 * A null channel means that no class was named or that loading failed.
 */
package com.torsatro.qcfx.common.channel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.torsatro.qcfx.common.utils.LogUtils;

/**
 * 创建应用指定的渠道适配器：AndroidManifest 中 application 的 meta-data "qcfx_channel" 写实现类的类名。
 * 没有指定时没有渠道，SDK 走自己的流程。
 */
public class ChannelManager {
    public static volatile ChannelManager instance;
    public Channel channel;

    /**
     * Double-checked creation; instance is volatile, so a thread that sees it non-null also sees a
     * fully built object.
     */
    public static ChannelManager getInstance() {
        if (instance == null) {
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = new ChannelManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the shared instance only; the channel itself is created by a separate loadChannel
     * call.
     */
    public static ChannelManager init(Context context) {
        return getInstance();
    }

    public void loadChannel(Context context) {
        // Cleared first, so a failed or empty load leaves no channel behind instead of one from an
        // earlier load.
        channel = null;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = metaData != null ? metaData.getString("qcfx_channel") : null;
            if (name != null) {
                // The class needs a public no-argument constructor and must implement Channel;
                // otherwise the exception is caught below.
                channel = (Channel) Class.forName(name).newInstance();
            }
        } catch (Exception e) {
            // Any failure, such as an unknown class name, the wrong type or a constructor that
            // throws, is logged and leaves channel null.
            LogUtils.e("渠道加载失败：" + e);
        }
    }

    public Channel getChannel() {
        return channel;
    }
}
