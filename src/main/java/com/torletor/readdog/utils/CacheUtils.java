package com.torletor.readdog.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 网络数据缓存, 以请求网址为 key
 */
public class CacheUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("readdog_cache", Context.MODE_PRIVATE);
    }

    /**
     * 没有缓存时返回 null
     */
    public static <T> T get(Context context, Class<T> clazz, String key) {
        String s = prefs(context).getString(key, null);
        if (s == null || clazz == String.class) {
            return clazz.cast(s);
        }
        return JsonUtils.parseObject(s, clazz);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
