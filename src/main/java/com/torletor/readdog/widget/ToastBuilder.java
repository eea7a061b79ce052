/*
 * Builds a short toast with a custom inflated layout, centred by default. Callers chain create,
 * setText and optionally setGravity, then call show.
 */
package com.torletor.readdog.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torletor.readdog.R;

public class ToastBuilder {
    private Toast toast;
    private View view;

    public static ToastBuilder create(Context context) {
        return new ToastBuilder(context);
    }

    public ToastBuilder setText(CharSequence text) {
        // Looks up the text view in the inflated layout on each call, so repeated calls replace
        // the text.
        TextView textView = (TextView) view.findViewById(R.id.tvToastContent);
        textView.setText(text);
        return this;
    }

    public void show() {
        toast.show();
    }

    @SuppressLint("InflateParams")
    private ToastBuilder(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because a toast view has none; the annotation silences the
        // lint warning about it.
        view = inflater.inflate(R.layout.view_toast_layout, null);
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    /**
     * Replaces the centred default set in the constructor.
     */
    public ToastBuilder setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }


}
