/*
 * Reads device and package facts and adjusts status-bar appearance. Each getter falls back instead
 * of throwing: an empty string for a missing channel or version name, and a chain of sources for
 * the device id. The two status-bar setters do nothing below their API levels.
 */
package com.torletor.readdog.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 24dp when the platform dimension resource is not found (id 0).
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : DensityUtils.dp2px(24);
    }

    /**
     * 清单中 meta-data CHANNEL 的值, 没有时为 ""
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing meta-data bundle or key both give "". toString lets a numeric value, which
            // the bundle stores as a number, come back as text such as "123".
            Object channel = metaData == null ? null : metaData.get("CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null in the package info, so it is normalised to "".
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 设备号; 系统拒绝时 (无权限/新系统) 用 ANDROID_ID, 再没有就用本机保存的随机 id
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm == null ? null : tm.getDeviceId();
        } catch (RuntimeException e) {
            // SecurityException: READ_PHONE_STATE 未授予或系统不再提供
        }
        // Each fallback runs only when the previous source gave null or "".
        if (TextUtils.isEmpty(id)) {
            // ANDROID_ID itself may be null or empty, which sends control on to the stored id.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            // PrefsUtils.getString gives null only when nothing was ever saved, so the random id
            // is made once and reused on later calls.
            id = PrefsUtils.getString(context, "deviceId");
            if (id == null) {
                // Removing the dashes leaves a 32-character hex string.
                id = UUID.randomUUID().toString().replace("-", "");
                PrefsUtils.putString(context, "deviceId", id);
            }
        }
        return id;
    }

    /**
     * 状态栏图标深色/浅色 (6.0 以上)
     */
    public static void setDarkStatusBarIcons(Window window, boolean dark) {
        // Below API 23 the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is what makes the icons dark. Only that bit is set
            // or cleared, and the other visibility flags are kept.
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 状态栏文字深色/浅色 (11 以上由 WindowInsetsController 控制)
     */
    public static void setDarkStatusBarText(Window window, boolean dark) {
        // Below API 30 nothing is changed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                // The mask limits the change to the light-status-bar bit, so passing 0 clears it
                // without touching other appearance flags.
                controller.setSystemBarsAppearance(dark ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        }
    }
}
