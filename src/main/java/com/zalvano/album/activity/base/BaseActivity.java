package com.zalvano.album.activity.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.zalvano.album.util.PermissionUtils;

/**
 * Base of the album screens. onCreate calls initView, initListeners and loadData in that order;
 * the subclass goes on after super.onCreate.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    private int requestCode = -1;
    private String permission;
    private PermissionCallback permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has no action bar; one that has gets hidden unless the screen wants it.
        if (!isToolbarEnabled() && getActionBar() != null) {
            getActionBar().hide();
        }
        initView();
        initListeners();
        loadData();
    }

    public abstract void initView();

    public abstract boolean isToolbarEnabled();

    public abstract void initListeners();

    public abstract void loadData();

    /**
     * 权限申请的回调接口
     */
    public interface PermissionCallback {

        void onPermissionGranted(String permission, int requestCode);

        void onPermissionDenied(String permission, int requestCode);
    }

    /**
     * Asks for the permission when it is missing; the callback gets the answer. A permission
     * already held is not asked for and the callback stays silent.
     */
    protected void requestPermission(int requestCode, String permission, PermissionCallback permissionCallback) {
        if (!PermissionUtils.hasPermission(this, permission)) {
            this.requestCode = requestCode;
            this.permission = permission;
            this.permissionCallback = permissionCallback;
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode && permissionCallback != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionCallback.onPermissionGranted(permission, requestCode);
            } else {
                permissionCallback.onPermissionDenied(permission, requestCode);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
