/*
 * Holds app-wide static state. init() builds the shared image display options: cache in memory and
 * on disk, honour EXIF orientation, and show a colour placeholder while loading.
 */
package com.zalvano.album;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AlbumConfig {
    public static DisplayImageOptions displayOptions;
    public static String cameraPhotoPath;
    public static void init(){
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.color.app_color)
                .build();
    }
}
