/*
 * Abstract base for the app's activities that fixes the creation order: swipe-back setup,
 * registration in ActivityStack, the subclass layout, status-bar styling, the subclass's initViews
 * and initData, then margin tweaks for the back button and title. It also offers a one-permission
 * request flow that keeps its code, permission and callback in fields until the system answers. It
 * logs each lifecycle step, reports resume and pause to a page tracker, and returns Resources
 * reset to a default configuration.
 */
package com.torletor.readdog.activity.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.torletor.readdog.R;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.DeviceUtils;
import com.torletor.readdog.utils.Logger;
import com.torletor.readdog.utils.PrefsUtils;
import com.torletor.readdog.widget.ToastBuilder;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Only the latest request is remembered: a second requestPermission call before the first
     * answer overwrites these three fields, and onRequestPermissionsResult matches answers against
     * this code. The value is -1 until the first request.
     */
    private int requestCode = -1;//权限请求码
    private String permission = "";//回调的权限
    private PermissionCallback permissionCallback;//回调

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every subclass gets swipe-back with half sensitivity and a related-page offset of 300;
        // SplashActivity turns it off again in its own initViews.
        SwipeBackHelper.onCreate(this);
        SwipeBackHelper.getCurrentPage(this)
                .setSwipeBackEnable(true)
                .setSwipeSensitivity(0.5f)
                .setSwipeRelateEnable(true)
                .setSwipeRelateOffset(300);

        Logger.log(this.getClass().getSimpleName() + "........onCreate");
        ActivityStack.getInstance().push(this);

        // The layout must be set before status-bar styling and initViews, since both work on the
        // window and on views found by id.
        setContentLayout();

        // The value from useDarkStatusBarText is passed as the dark flag to both status-bar
        // calls.
        applyStatusBarStyle(useDarkStatusBarText());

        setStatusBarDarkMode(useDarkStatusBarText());

        initViews();
        initData();


        // Runs after initData, using views from the subclass layout. The title is pushed down by
        // the status-bar height plus 10dp because content is laid out under the transparent bar,
        // but only when its parent is a RelativeLayout.
        if (findViewById(R.id.backHome) != null && Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            ((RelativeLayout.LayoutParams) findViewById(R.id.backHome).getLayoutParams()).setMargins(0, DensityUtils.dp2px(-7), 0, 0);
        }
        if (findViewById(R.id.titleView) != null) {
            if ((findViewById(R.id.titleView).getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
                ((RelativeLayout.LayoutParams) findViewById(R.id.titleView).getLayoutParams()).setMargins(0, DeviceUtils.getStatusBarHeight(this) + DensityUtils.dp2px(10), 0, 0);
            }
        }
    }

    /**
     * Lets a subclass restyle the bar after creation, running the same two steps as onCreate.
     */
    protected void updateStatusBar(boolean dark) {
        applyStatusBarStyle(dark);
        setStatusBarDarkMode(dark);
    }

    /**
     * 设置透明状态栏
     *
     * @param dark true为深色，false为浅色
     */
    private void applyStatusBarStyle(boolean dark) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //6.0以上使用原生方法
            Window window = getWindow();
            //取消设置Window半透明的Flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //全屏状态
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //需要设置这个flag contentView才能延伸到状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
            //android6.0后可以对状态栏文字颜色和图标进行修改
            if (dark) {//深色状态栏文字
                // This replaces the visibility flags set above: it keeps the fullscreen layout,
                // adds light-bar mode (dark text) and drops LAYOUT_STABLE.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //取消设置Window半透明的Flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //全屏状态
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //需要设置这个flag contentView才能延伸到状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4以上使用半透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置状态栏文字颜色
     *
     * @param dark true为深色，false为浅色
     */
    public void setStatusBarDarkMode(boolean dark) {
        DeviceUtils.setDarkStatusBarIcons(getWindow(), dark);
        DeviceUtils.setDarkStatusBarText(getWindow(), dark);
    }

    /**
     * 判断是否使用深色状态栏文字
     */
    public abstract boolean useDarkStatusBarText();

    /**
     * 加载自定义内容布局
     */
    public abstract void setContentLayout();

    public abstract void initViews();

    public abstract void initData();


    /**
     * 权限申请的回调接口
     */
    public interface PermissionCallback {

        void onGranted(String permission, int requestCode);

        void onDenied(String permission, int requestCode);
    }


    /**
     * 寻找View
     */
    protected <T extends View> T findView(int id, boolean click) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment. With click true, the id must exist in the layout.
        View view = findViewById(id);
        if (click)
            view.setOnClickListener(this);
        return (T) view;
    }


    /**
     * 显示Toast
     */
    protected void showToast(String text) {
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(text))
            ToastBuilder.create(this).setText(text).show();
    }


    /**
     * 监测权限
     */
    protected void requestPermission(int requestCode, String permission, PermissionCallback permissionCallback) {
        this.requestCode = requestCode;
        this.permissionCallback = permissionCallback;
        this.permission = permission;

        // Handles one permission per call. A missing permission goes to the system dialog, and its
        // answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            // When the permission is already held, onGranted fires at once, and a boolean
            // preference keyed by the permission name records that it is held.
            if (this.permissionCallback != null) {
                // The preference is written only when a callback is supplied.
                PrefsUtils.put(this, permission, true);
                this.permissionCallback.onGranted(permission, requestCode);
            }
        }
    }


    /**
     * 权限回调函数
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            // Only the first result is checked, matching the single permission requested; an empty
            // result array, as when the request is interrupted, counts as denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // This generic toast shows before the callback, so a subclass toast in onGranted
                // appears after it.
                showToast("权限获取完成！");//已经获取到权限
                if (permissionCallback != null)
                    permissionCallback.onGranted(permission, this.requestCode);
            } else {
                if (permissionCallback != null)
                    permissionCallback.onDenied(permission, this.requestCode);
            }
        } else {
            // Codes not issued by the latest requestPermission fall through to the framework's
            // handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        com.analytics.agent.PageTracker.onResume(this);

        Logger.log(this.getClass().getSimpleName() + "........onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        com.analytics.agent.PageTracker.onPause(this);

        Logger.log(this.getClass().getSimpleName() + "........onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.log(this.getClass().getSimpleName() + "........onDestroy");
        // Mirrors the push in onCreate.
        ActivityStack.getInstance().pop(this);

        SwipeBackHelper.onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Logger.log(this.getClass().getSimpleName() + "........onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.log(this.getClass().getSimpleName() + "........onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.log(this.getClass().getSimpleName() + "........onStop");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        SwipeBackHelper.onPostCreate(this);

        Logger.log(this.getClass().getSimpleName() + "........onPostCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.log(this.getClass().getSimpleName() + "........onNewIntent");
    }

    /**
     * 使字号大小不受手机设置字号大小影响
     */
    @Override
    public Resources getResources() {
        // Each call resets the shared Resources to a default Configuration, so text uses the
        // default font scale rather than the user's setting, whatever that setting is.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }
}
