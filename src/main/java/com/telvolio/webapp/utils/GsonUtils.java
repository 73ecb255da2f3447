/*
 * Thin wrapper that creates a fresh Gson for each call and maps JSON text onto the given class.
 */
package com.telvolio.webapp.utils;

import com.google.gson.Gson;

public class GsonUtils {

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
