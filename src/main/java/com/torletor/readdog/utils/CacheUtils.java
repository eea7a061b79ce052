/*
 * Caches strings in the app cache directory, one file per key. put overwrites the whole file, and
 * get reads it back in full as UTF-8.
 */
package com.torletor.readdog.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 网络数据缓存, 以请求网址为 key, 每个 key 一个文件
 */
public class CacheUtils {
    /**
     * The file name is the lowercase MD5 hex of the key (32 characters), so any key length or
     * character set gives a valid name.
     */
    private static File file(Context context, String key) {
        return new File(context.getCacheDir(), SignUtils.sign(key, ""));
    }

    /**
     * 没有缓存时返回 null
     */
    public static <T> T get(Context context, Class<T> clazz, String key) {
        // A missing file raises FileNotFoundException, an IOException, which ends in the null
        // return.
        try (InputStream in = new FileInputStream(file(context, key))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            // The cast only succeeds when clazz is String or a supertype of it. For any other
            // class a ClassCastException escapes, because only IOException is caught.
            return clazz.cast(out.toString("UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    public static void put(Context context, String key, String value) {
        try (OutputStream out = new FileOutputStream(file(context, key))) {
            // Write failures are only printed, so the caller cannot tell that nothing was stored.
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
