/*
 * Bottom comment dialog that fills the screen width. Its text field is reachable through getText,
 * setText, setHint and getEditText, and the send view's click is handed to whatever listener
 * setClickListener installs.
 */
package com.torletor.readdog.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.torletor.readdog.R;

/**
 * 底部评论输入框，发表按钮的点击交给setClickListener设置的监听
 */
public class CommentDialog extends Dialog {

    private EditText editText;
    /**
     * Arbitrary object carried for the caller; nothing inside the dialog reads it.
     */
    private Object tag;

    public CommentDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_comment);
        editText = (EditText) findViewById(R.id.commentEdit);
        // Pins the window to the bottom edge and widens it to match the parent.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        // Opens the keyboard together with the dialog and resizes the window so the input stays
        // above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void setClickListener(View.OnClickListener listener) {
        // Each call replaces the previous listener on the send view.
        findViewById(R.id.commentUpload).setOnClickListener(listener);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
