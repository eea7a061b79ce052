/*
 * Wraps one shared Gson instance. parseList builds a List-of-clazz type at runtime so its elements
 * come back as clazz rather than generic maps.
 */
package com.torletor.readdog.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * json 解析 (Gson); 类型不符时抛出异常
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T parseObject(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
