/*
 * Converts JSON text to an object with one shared Gson instance. Any parse exception becomes null,
 * so callers cannot tell malformed JSON from a null result.
 */
package com.welvador.tools;

import com.google.gson.Gson;

/**
 * JSON转对象，解析失败时返回null
 */
public class GsonParser {
    private static final Gson gson = new Gson();

    public static <T> T parseJson2Object(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
