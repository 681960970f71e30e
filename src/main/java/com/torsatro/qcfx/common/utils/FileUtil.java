/*
 * Reads a whole assets file as text. It copies the stream in 4096-byte chunks and decodes once at
 * the end as UTF-8, so a multi-byte character split across two reads stays intact. The stream is
 * closed by try-with-resources, and a missing or unreadable file is logged.
 */
package com.torsatro.qcfx.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /**
     * 读取 assets 下的整个文件，读不到时返回 ""
     */
    public static String readAssetsFile(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.e("读取 assets/" + name + " 失败：" + e);
            return "";
        }
    }
}
