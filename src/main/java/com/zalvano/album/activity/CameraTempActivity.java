/*
 * Opens the camera once WRITE_EXTERNAL_STORAGE is held, then returns the captured photo's path to
 * the caller. The path goes in the extra "photoPath" with result code 10082. The path comes from
 * the static AlbumConfig.cameraPhotoPath, not from the camera's result Intent. If the system
 * recreates the activity while the camera is open, onSaveInstanceState has stored that path, and
 * onCreate finishes with it right away instead of opening the camera again.
 */
package com.zalvano.album.activity;

import android.Manifest;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zalvano.album.AlbumConfig;
import com.zalvano.album.activity.base.BaseActivity;
import com.zalvano.album.util.CameraUtils;
import com.zalvano.album.util.PermissionUtils;

import java.io.File;

public class CameraTempActivity extends BaseActivity {
    private String imageFilePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {// 异常回收后重启
            imageFilePath = savedInstanceState.getString("ImageFilePath");
            assert imageFilePath != null;
            // Only an existing file sets a result. Either way the activity finishes at once,
            // because the camera has already returned.
            if (new File(imageFilePath).exists()) {
                Intent intent = new Intent();
                intent.putExtra("photoPath", imageFilePath);
                this.setResult(10082, intent);
            } else {
                showMessage("图片拍摄失败，请检查SD卡空间是否已满");
            }
            finish();
        } else {
            if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                CameraUtils.openCamera(CameraTempActivity.this, "DCIM/Camera/", 1);
            } else {
                showMessage("拍照需要一些权限，请允许！");
            }
            // This runs in both branches. The granted callback opens the camera only for request
            // 10086 and this permission, and a denial does nothing here.
            requestPermission(10086, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                @Override
                public void onPermissionGranted(String permission, int requestCode) {
                    if (requestCode == 10086 && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        CameraUtils.openCamera(CameraTempActivity.this, "DCIM/Camera/", 1);
                    }
                }

                @Override
                public void onPermissionDenied(String permission, int requestCode) {

                }
            });
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera is still open, so the path is the one openCamera kept. Concatenation stores
        // "null" when no path is set, so the restored string is never null.
        outState.putString("ImageFilePath", AlbumConfig.cameraPhotoPath + "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The data Intent is not read, so the static path must already be set before the
            // camera returns.
            imageFilePath = AlbumConfig.cameraPhotoPath;
            Log.d("other", "----------------    " + imageFilePath);
            if (new File(imageFilePath).exists()) {
                Intent intent = new Intent();
                intent.putExtra("photoPath", imageFilePath);
                this.setResult(10082, intent);
                finish();
                // finish() only schedules the close, so the scan still runs. It lets the media
                // store index the new photo, and the MIME type comes from the file extension
                // because the type array is null.
                MediaScannerConnection.scanFile(CameraTempActivity.this, new String[]{imageFilePath}, null, null);
            } else {
                showMessage("请重新选择照片！");
            }
        }
        // This runs on every path, so a cancelled capture or a missing file also closes the
        // activity, and the caller then gets no photoPath.
        finish();
    }


}
