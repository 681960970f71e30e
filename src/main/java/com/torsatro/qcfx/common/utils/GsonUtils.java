/*
 * Reads one top-level value from a JSON object string. The whole text is parsed on each call; a
 * number comes back as its text, so {"code":2} gives "2". Malformed JSON, or JSON whose top level
 * is not an object, makes the Gson parser throw.
 */
package com.torsatro.qcfx.common.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class GsonUtils {
    /**
     * JSON 对象顶层 key 的字符串值，没有时为 null
     */
    public static String getValue(String json, String key) {
        JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
