/*
 * Tells whether the app already holds a runtime permission, by comparing the support library's
 * self-check with PERMISSION_GRANTED.
 */
package com.zalvano.album.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    /**
     * 是否已获得权限
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
