/*
 * Wraps one private preferences file named webapp. get reads through getAll, so it returns
 * whatever type is stored, or the default when the key is absent. put always stores the String
 * form of its value, so later reads return strings.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("webapp", Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        Object value = sp(context).getAll().get(key);
        return value == null ? defaultObject : value;
    }

    public static void put(Context context, String key, Object object) {
        // apply writes to disk in the background, but the in-memory value is visible to the next
        // get at once.
        sp(context).edit().putString(key, String.valueOf(object)).apply();
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
