/*
 * Shows an image URI in an ImageView through the Universal Image Loader singleton, using the
 * shared options that AlbumConfig.init builds.
 */
package com.zalvano.album.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalvano.album.AlbumConfig;

public class ImageLoadHelper {
    public static void loadImage(String url, final ImageView imageView) {
        // A null or empty url skips loading entirely, so the view keeps whatever it already shows.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, imageView, AlbumConfig.displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Sets the decoded bitmap on the captured view explicitly. The start, failure
                    // and cancel callbacks do nothing here.
                    imageView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }
}
