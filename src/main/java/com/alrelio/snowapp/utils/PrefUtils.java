/*
 * Reads and writes boolean flags in the private "config" SharedPreferences, opening them on each
 * call.
 */
package com.alrelio.snowapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置的读写, 保存在 SharedPreferences "config" 中, 重启应用后仍然有效
 */
public class PrefUtils {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit writes synchronously, so the value is stored before the method returns.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
