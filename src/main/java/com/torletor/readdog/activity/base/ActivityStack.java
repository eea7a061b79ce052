/*
 * Keeps a process-wide singleton list of live activities. BaseActivity pushes each one in onCreate
 * and removes it in onDestroy. The list is created lazily on the first push, and pop ignores null.
 */
package com.torletor.readdog.activity.base;

import android.app.Activity;

import java.util.Stack;

public final class ActivityStack {

    private ActivityStack() {
    }

    private static final ActivityStack instance = new ActivityStack();

    public static ActivityStack getInstance() {
        return instance;
    }

    private static Stack<Activity> stack = null;

    public void push(Activity activity) {
        if (stack == null) {
            stack = new Stack<>();
        }
        stack.add(activity);
    }

    public void pop(Activity activity) {
        if (activity != null) {
            stack.remove(activity);
        }
    }
}
