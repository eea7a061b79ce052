/*
 * Full-screen loading dialog. An ImageView plays the progress_loading drawable in the middle, and
 * show and dismiss start and stop it when it is an AnimationDrawable.
 */
package com.torletor.readdog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torletor.readdog.R;

/**
 * 全屏加载框：居中播放progress_loading动画，背景默认透明
 */
public class LoadingDialog extends Dialog {

    private FrameLayout contentView;
    private ImageView loadingView;

    public LoadingDialog(Context context) {
        super(context, R.style.transceiver_dialog);
        contentView = new FrameLayout(context);
        loadingView = new ImageView(context);
        loadingView.setImageResource(R.drawable.progress_loading);
        loadingView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The image fills the container and CENTER_INSIDE keeps the drawable centred without
        // enlarging it.
        contentView.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(contentView);
        // Touching outside does not close it. Cancelability by other means is left at the Dialog
        // default.
        setCanceledOnTouchOutside(false);
        // The window is widened and heightened to match the parent so the backdrop covers the
        // screen.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * setBackgroundResource accepts a colour or a drawable resource id.
     */
    public void setBackgroundColorRes(int colorRes) {
        contentView.setBackgroundResource(colorRes);
    }

    @Override
    public void show() {
        // The animation starts after the window is shown.
        super.show();
        Drawable drawable = loadingView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    public void dismiss() {
        // Stopped before the window goes away so the frames do not keep running.
        Drawable drawable = loadingView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        super.dismiss();
    }
}
