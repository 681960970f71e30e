/*
 * Builds a JSON string describing the SDK and device: SDK version, fixed and configured platform
 * labels, game id, a device id and a manufacturer_model label. The device fields are filled only
 * once QcfxSdk reports initialized; before that, device_id and both halves of phone_model stay
 * "_". The device id is the uppercase hex SHA-1 of the Android ID, serial and a UUID derived from
 * Build fields, joined with "|". A random UUID is used when nothing is available or hashing fails.
 * Nothing is cached, so each call recomputes the id, and a random fallback differs between calls.
 */
package com.torsatro.qcfx.sdk.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.torsatro.qcfx.sdk.core.QcfxSdk;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {

    /**
     * Holds no state; the double-checked getInstance only avoids creating extra objects.
     */
    public static volatile DeviceInfo instance;

    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public String buildDeviceInfoJson() {
        String factory = "_";
        String model = "_";
        String deviceId = "_";
        if (QcfxSdk.getInstance().initialized) {
            factory = Build.MANUFACTURER;
            model = Build.MODEL;
            if (model == null) {
                model = "";
            } else {
                // Removes all whitespace, e.g. "Pixel 7 Pro" becomes "Pixel7Pro".
                model = model.trim().replaceAll("\\s*", "");
            }
            Context context = QcfxSdk.getInstance().appContext;
            StringBuilder idParts = new StringBuilder();
            String androidId = "";
            try {
                // Any failure leaves androidId empty, so it is left out of the joined id.
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String serial = "";
            try {
                serial = Build.SERIAL;
            } catch (Exception e) {
                e.printStackTrace();
            }
            String pseudoId = "";
            try {
                // After the literal prefix, each Build field adds one digit, its length modulo 10;
                // e.g. a BOARD of length 12 adds "2". A null field throws here and leaves pseudoId
                // empty.
                String buildCode = "3883756" + (Build.BOARD).length() % 10 + (Build.BRAND).length() % 10 + (Build.DEVICE).length() % 10 + (Build.HARDWARE).length() % 10 + (Build.ID).length() % 10 + (Build.MODEL).length() % 10 + (Build.PRODUCT).length() % 10 + (Build.SERIAL).length() % 10;
                // The UUID's high half is the hash of that string and its low half is the serial's
                // hash, so the same hardware gives the same value.
                pseudoId = new UUID(buildCode.hashCode(), Build.SERIAL.hashCode()).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Removing the dashes leaves 32 hex characters.
            pseudoId = pseudoId.replace("-", "");
            // Only non-empty parts are joined, each of the first two followed by "|", e.g.
            // "abc123|SER9|<32 hex>".
            if (androidId != null && androidId.length() > 0) {
                idParts.append(androidId).append("|");
            }
            if (serial != null && serial.length() > 0) {
                idParts.append(serial).append("|");
            }
            if (pseudoId != null && pseudoId.length() > 0) {
                idParts.append(pseudoId);
            }
            if (idParts.length() > 0) {
                try {
                    String joinedId = idParts.toString();
                    byte[] hash;
                    try {
                        // SHA-1 gives 20 bytes, i.e. 40 hex characters. On failure the empty hash
                        // yields an empty string, which leads to the random fallback below.
                        MessageDigest digest = MessageDigest.getInstance("SHA1");
                        digest.reset();
                        digest.update(joinedId.getBytes("UTF-8"));
                        hash = digest.digest();
                    } catch (Exception e) {
                        hash = "".getBytes();
                    }
                    StringBuilder hex = new StringBuilder(hash.length * 2);
                    for (byte b : hash) {
                        // b & 255 maps the signed byte to 0..255 (-1 becomes 255, "ff"). Values
                        // below 16 get a leading zero, so 0x0A becomes "0a".
                        if ((b & 255) < 16) {
                            hex.append("0");
                        }
                        hex.append(Integer.toHexString(b & 255));
                    }
                    deviceId = hex.toString().toUpperCase(Locale.CHINA);
                    if (deviceId == null || deviceId.length() <= 0) {
                        deviceId = UUID.randomUUID().toString().replace("-", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    deviceId = UUID.randomUUID().toString().replace("-", "");
                }
            } else {
                // No identifier could be read, so a random 32-character id is used.
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        JsonObject deviceInfo = new JsonObject();
        // Before configs load, sdk_version and game_id are empty strings.
        deviceInfo.addProperty("sdk_version",
                QcfxSdk.getInstance().config != null ? QcfxSdk.getInstance().config.sdkVersion : "");
        deviceInfo.addProperty("rom_platform", "android");
        deviceInfo.addProperty("sdk_platform",
                QcfxSdk.getInstance().platform);
        deviceInfo.addProperty("device_id", deviceId);
        deviceInfo.addProperty("game_id",
                QcfxSdk.getInstance().config != null ? QcfxSdk.getInstance().config.gameId : "");
        deviceInfo.addProperty("phone_model", factory + "_" + model);
        return deviceInfo.toString();
    }

}
