/*
 * Sends the account, password and current visitor id to the login or register endpoint chosen by
 * loginMode. On success the returned ids are stored in the shared user, and loadUserInfo fetches
 * the profile. finishLogin then saves the user encrypted under "other", where
 * BaseApplication.loadUser reads it back, and closes the screen. onDestroy then posts a TabEvent
 * so the "me" tab reloads. A failed profile fetch still completes the login, keeping the new ids.
 */
package com.torletor.readdog.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.callback.LoginCallback;
import com.torletor.readdog.callback.ObjectCallback;
import com.torletor.readdog.entity.UserEntity;
import com.torletor.readdog.event.TabEvent;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.CryptoUtils;
import com.torletor.readdog.utils.JsonUtils;
import com.torletor.readdog.utils.PrefsUtils;
import com.torletor.readdog.utils.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Login or register with account and password; callers set loginMode before starting it.
 */
public class RegisterAndLoginActivity extends BaseActivity {

    /**
     * Static, so the mode outlives this activity. Toggling it here also changes what the next
     * opening shows, unless the caller sets it again.
     */
    public static LoginMode loginMode = LoginMode.login;

    public enum LoginMode {
        login, register
    }

    private EditText accountInput, passwordInput;
    private TextView titleText, submitButton, switchMode;
    /**
     * Set only by finishLogin, and read in onDestroy.
     */
    private boolean loggedIn;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_register_and_login);
    }

    @Override
    public boolean useDarkStatusBarText() {
        return true;
    }

    @Override
    public void initViews() {
        findView(R.id.backHome, true);
        titleText = findView(R.id.titleView, false);
        accountInput = findView(R.id.accountInput, false);
        passwordInput = findView(R.id.passwordInput, false);
        submitButton = findView(R.id.submitButton, true);
        switchMode = findView(R.id.switchMode, true);
        // Runs in initViews so that the title, button and switch texts match the mode before the
        // first draw.
        showMode();
    }

    @Override
    public void initData() {

    }

    private void showMode() {
        boolean login = loginMode == LoginMode.login;
        titleText.setText(login ? "登录" : "注册");
        submitButton.setText(login ? "登录" : "注册");
        switchMode.setText(login ? "没有账号？立即注册" : "已有账号？去登录");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome:
                finish();
                break;
            case R.id.switchMode:
                // Flips the mode and refreshes the three texts.
                loginMode = loginMode == LoginMode.login ? LoginMode.register : LoginMode.login;
                showMode();
                break;
            case R.id.submitButton:
                // Only empty fields are refused; length and format are left to the server.
                if (TextUtils.isEmpty(accountInput.getText()) || TextUtils.isEmpty(passwordInput.getText())) {
                    showToast("请输入账号和密码");
                    return;
                }
                submit();
                break;
        }
    }

    private void submit() {
        // Captured when submitted, so the callback's texts and the gift flag follow the request
        // that was actually sent, even if the mode is toggled while it runs.
        final boolean login = loginMode == LoginMode.login;
        Map<String, String> map = new HashMap<>();
        map.put("UserName", accountInput.getText().toString());
        map.put("PassWord", passwordInput.getText().toString());
        map.put("visitorid", BaseApplication.user.getVisitorid() + "");
        // The endpoint path is UserLogin or UserRegister, depending on the captured mode.
        NetworkHelper.postForLogin(this, "https://api.bookapp.example/android/app/" + (login ? "UserLogin" : "UserRegister"), map, new LoginCallback() {
            @Override
            public void onSuccess(String message, int visitorid, int userid) {
                showToast(message);
                if (!login) {
                    PrefsUtils.putBoolean(RegisterAndLoginActivity.this, "loginGiftMoney", true);    // 注册送阅币, 回到"我的"时领取
                }
                // Stored before loadUserInfo, because that method reads the user id to sign its
                // request.
                BaseApplication.user.setUserId(userid);
                BaseApplication.user.setVisitorid(visitorid);
                loadUserInfo();
            }

            @Override
            public void onError() {
                showToast(login ? "登录失败，账号或密码错误" : "注册失败，账号可能已存在");
            }
        });
    }

    /**
     * 登录后加载个人信息，保存后回到"我的"
     */
    private void loadUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", BaseApplication.user.getUserId() + "");
        params.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""));
        NetworkHelper.getObject(this, "https://api.bookapp.example/android/app/Mine", params, new ObjectCallback<UserEntity>() {
            @Override
            public void onSuccess(UserEntity userBean, JSONObject response) {
                // The ids from the login reply are copied onto the fetched profile before it
                // replaces the shared user, so they survive the swap.
                userBean.setUserId(BaseApplication.user.getUserId());
                userBean.setVisitorid(BaseApplication.user.getVisitorid());
                BaseApplication.user = userBean;
                finishLogin();
            }

            @Override
            public void onFailure(JSONObject response) {
                // Failure and error still finish the login: the shared user keeps its new ids but
                // its earlier profile fields.
                finishLogin();
            }

            @Override
            public void onError() {
                finishLogin();
            }
        }, UserEntity.class);
    }

    private void finishLogin() {
        // Written as a one-element array, the shape BaseApplication.loadUser expects.
        PrefsUtils.putString(this, "other", CryptoUtils.encrypt(JsonUtils.toJson(new UserEntity[]{BaseApplication.user})));
        loggedIn = true;
        finish();
    }

    /**
     * 回到"我的": 此时下面的页面已经恢复, 才能切换 fragment
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loggedIn) {
            EventBus.getDefault().post(new TabEvent(TabEvent.Tab.me));
        }
    }
}
