/*
 * The form is filled from the intent extras userHead, userName, userBirthday and userSex. Tapping
 * the head opens CameraTempActivity, and the returned path is kept in photoPath and shown as a
 * preview. On save, a pending photo is uploaded first and its success callback calls saveData;
 * with no pending photo, saveData runs directly. A successful save sets saved and finishes the
 * screen, and onDestroy then posts a TabEvent so the "me" tab reloads.
 */
package com.torletor.readdog.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.callback.StringCallback;
import com.torletor.readdog.event.TabEvent;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.ImageLoader;
import com.torletor.readdog.utils.SignUtils;
import com.zalvano.album.activity.CameraTempActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Edits the user's head picture, name, sex and birthday. A new photo is uploaded first, then the
 * data is posted with the returned path.
 */
public class MeDataActivity extends BaseActivity {

    private ImageView userHeadView;
    private EditText userNameInput, birthdayInput;
    private RadioButton manButton, womanButton;
    /**
     * Starts as the URL from the intent and is replaced by the path the upload returns. It is sent
     * as imgurl, as an empty string when null.
     */
    private String headUrl;
    private String photoPath;//新拍的头像，保存时上传
    /**
     * Set only when the update request succeeds, and read in onDestroy.
     */
    private boolean saved;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_me_data);
    }

    @Override
    public boolean useDarkStatusBarText() {
        return true;
    }

    @Override
    public void initViews() {
        findView(R.id.backHome, true);
        findView(R.id.saveData, true);
        userHeadView = findView(R.id.userHead, true);
        userNameInput = findView(R.id.userName, false);
        birthdayInput = findView(R.id.userBirthday, false);
        manButton = findView(R.id.sexMan, false);
        womanButton = findView(R.id.sexWoman, false);
    }

    @Override
    public void initData() {
        // When the extra is missing or empty, no image is loaded and headUrl keeps that value.
        headUrl = getIntent().getStringExtra("userHead");
        if (!TextUtils.isEmpty(headUrl)) {
            ImageLoader.load(headUrl, userHeadView);
        }
        userNameInput.setText(getIntent().getStringExtra("userName"));
        birthdayInput.setText(getIntent().getStringExtra("userBirthday"));
        // 0为女，其他为男
        if (getIntent().getIntExtra("userSex", 1) == 0) {
            womanButton.setChecked(true);
        } else {
            manButton.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome:
                finish();
                break;
            case R.id.userHead:
                // onActivityResult ignores this request code and only checks the result code.
                startActivityForResult(new Intent(this, CameraTempActivity.class), 1);
                break;
            case R.id.saveData:
                // Only an empty field is refused; a name of spaces passes.
                if (userNameInput.getText().length() == 0) {
                    showToast("请输入昵称");
                    return;
                }
                // The upload goes first so that the new server path, not the local file, is what
                // saveData sends as imgurl.
                if (photoPath != null) {
                    uploadHead();
                } else {
                    saveData();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CameraTempActivity answers 10082 with the photo's path
        if (resultCode == 10082 && data != null) {
            photoPath = data.getStringExtra("photoPath");
            ImageLoader.load("file://" + photoPath, userHeadView);
        }
    }

    private void uploadHead() {
        NetworkHelper.uploadFile(new File(photoPath), new StringCallback() {
            @Override
            public void onSuccess(String path) {
                headUrl = path;
                // Clearing photoPath means that if saveData then fails, the next save skips the
                // upload and reuses the path already returned.
                photoPath = null;
                saveData();
            }

            @Override
            public void onFailure(JSONObject response) {
                // saveData is not called here, and photoPath is kept, so the next save tries the
                // upload again.
                showToast("头像上传失败");
            }

            @Override
            public void onError() {
                showToast("头像上传失败，请检查网络");
            }
        });
    }

    private void saveData() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", BaseApplication.user.getUserId() + "");
        // The signature is taken over the user id joined with SignUtils.SIGN_KEY. Every signed
        // request in these screens builds it this way.
        map.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""));
        map.put("username", userNameInput.getText().toString());
        // Written with the same encoding initData reads: "0" when woman is checked, "1" otherwise.
        map.put("sex", womanButton.isChecked() ? "0" : "1");
        map.put("birthday", birthdayInput.getText().toString());
        map.put("imgurl", headUrl == null ? "" : headUrl);
        NetworkHelper.postForMessage(this, "https://api.bookapp.example/android/app/UpdateUser", map, new StringCallback() {
            @Override
            public void onSuccess(String message) {
                showToast(message);
                // Set before finish, so onDestroy, which runs after finish, sees it and posts the
                // tab event.
                saved = true;
                finish();
            }

            @Override
            public void onFailure(JSONObject response) {
                showToast(response.optString("message", "保存失败"));
            }

            @Override
            public void onError() {
                showToast("保存失败，请检查网络");
            }
        });
    }

    /**
     * "我的"页重新加载个人信息: 此时下面的页面已经恢复, 才能切换 fragment
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving by back, or after a failed save, posts nothing.
        if (saved) {
            EventBus.getDefault().post(new TabEvent(TabEvent.Tab.me));
        }
    }
}
