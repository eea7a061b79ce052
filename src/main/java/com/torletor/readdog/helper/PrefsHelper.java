/*
 * Singleton wrapper around a single SharedPreferences file. init must run before getInstance,
 * which otherwise returns null, and each call to init replaces the instance. Getters fall back to
 * false or 0. Each put commits immediately and returns this so calls can be chained.
 */
package com.torletor.readdog.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 快捷工具类
 */
public class PrefsHelper {

    private static PrefsHelper instance;

    public static synchronized PrefsHelper getInstance() {
        return instance;
    }

    public static void init(Context context, String name, int mode) {
        instance = new PrefsHelper();
        instance.context = context;
        instance.prefs = instance.context.getSharedPreferences(name, mode);
        // One shared editor is kept for every write, and each put commits it straight away.
        instance.editor = instance.prefs.edit();
    }

    private PrefsHelper() {
    }

    public Context context;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }


    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }


    public PrefsHelper putInt(String key, int value) {
        editor.putInt(key, value);
        // commit writes synchronously and reports success, but that result is dropped here.
        editor.commit();
        return this;
    }

    public PrefsHelper putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
        return this;
    }

}
