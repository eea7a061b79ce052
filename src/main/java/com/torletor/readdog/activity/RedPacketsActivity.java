/*
 * Sends the claim as soon as the screen opens: initData posts one signed request carrying a fixed
 * coin amount. The outcome is written into messageView: the server's success message, the server's
 * failure message with a default, or a network-error text. There is no retry button; opening the
 * screen again sends a new claim.
 */
package com.torletor.readdog.activity;

import android.view.View;
import android.widget.TextView;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.callback.StringCallback;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Opened from the red packet dialog: claims the packet (the same reward as the login gift) and
 * shows what the server says.
 */
public class RedPacketsActivity extends BaseActivity {

    private TextView messageView;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_red_packets);
    }

    @Override
    public boolean useDarkStatusBarText() {
        return true;
    }

    @Override
    public void initViews() {
        findView(R.id.backHome, true);
        messageView = findView(R.id.redPacketMessage, false);
    }

    @Override
    public void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", "" + BaseApplication.user.getUserId());
        map.put("ByKey", SignUtils.sign((BaseApplication.user.getUserId() + SignUtils.SIGN_KEY), ""));
        // The coin amount is fixed on the client at 10.
        map.put("rewarCoin", "10");
        // The server reply alone decides whether this claim is granted.
        NetworkHelper.postForMessage(this, "https://api.bookapp.example/android/app/Activity", map, new StringCallback() {
            @Override
            public void onSuccess(String message) {
                messageView.setText(message);
            }

            @Override
            public void onFailure(JSONObject response) {
                messageView.setText(response.optString("message", "领取失败"));
            }

            @Override
            public void onError() {
                messageView.setText("领取失败，请检查网络");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome:
                finish();
                break;
        }
    }
}
