/*
 * Thin wrapper over universal-image-loader's singleton, which must be initialised before either
 * load is called. The callback form forwards only the final success or failure.
 */
package com.torletor.readdog.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载 (universal-image-loader, 配置在 BaseApplication)
 */
public class ImageLoader {

    /**
     * Callers get only the bitmap or the fail reason, not the URI or the view.
     */
    public interface ImageLoadCallback {
        void onLoadComplete(Bitmap bitmap);

        void onLoadFailed(FailReason failReason);
    }

    public static void load(String url, ImageView view) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view);
    }

    public static void load(String url, ImageView view, final ImageLoadCallback callback) {
        // SimpleImageLoadingListener supplies empty methods, so started and cancelled loads reach
        // no callback.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                // A null callback is allowed, and the image is still displayed.
                if (callback != null) {
                    callback.onLoadComplete(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                if (callback != null) {
                    callback.onLoadFailed(failReason);
                }
            }
        });
    }
}
