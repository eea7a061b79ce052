// Stand-in for the Weibo SDK's TextObject: the text of a post and its thumbnail.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class TextObject {
    public String text;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        this.thumbImage = bitmap;
    }
}
