/*
 * Shows today's sign-in state and the recommended books, and lets the user sign in. loadSignInfo
 * fills the streak text, the button label and a three-column grid from one SignEntity reply. A
 * sign-in tap posts the same signed params, and on success loadSignInfo runs again to refresh the
 * state. A failed info load leaves the layout's defaults.
 */
package com.torletor.readdog.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.adapter.GuessYouLikeAdapter;
import com.torletor.readdog.callback.ObjectCallback;
import com.torletor.readdog.callback.StringCallback;
import com.torletor.readdog.entity.SignEntity;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Daily sign-in: today's state, the sign button (coins once a day) and the recommendations.
 */
public class SignActivity extends BaseActivity {

    private TextView signDaysView, signButton;
    private GuessYouLikeAdapter guessAdapter;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_sign);
    }

    @Override
    public boolean useDarkStatusBarText() {
        return true;
    }

    @Override
    public void initViews() {
        findView(R.id.backHome, true);
        signDaysView = findView(R.id.signDays, false);
        signButton = findView(R.id.signButton, true);
        RecyclerView recyclerView = findView(R.id.recyclerView, false);
        // Recommendations are laid out in a three-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        guessAdapter = new GuessYouLikeAdapter();
        recyclerView.setAdapter(guessAdapter);
    }

    @Override
    public void initData() {
        loadSignInfo();
    }

    /**
     * Builds a new signed map on each call, so the info and sign-in requests never share one map.
     */
    private Map<String, String> userParams() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", BaseApplication.user.getUserId() + "");
        map.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""));
        return map;
    }

    private void loadSignInfo() {
        NetworkHelper.getObject(this, "https://api.bookapp.example/android/app/SignInfo", userParams(), new ObjectCallback<SignEntity>() {
            @Override
            public void onSuccess(SignEntity signEntity, JSONObject response) {
                // Each part is guarded separately: a reply without signlist leaves the texts
                // unchanged but still fills the recommendations.
                if (signEntity.getSignlist() != null) {
                    signDaysView.setText("已连续签到" + signEntity.getSignlist().getSigndays() + "天");
                    // Only issign == 1 shows the signed-in label; any other value shows the
                    // prompt. The button stays clickable in both states.
                    signButton.setText(signEntity.getSignlist().getIssign() == 1 ? "今日已签到" : "签到领阅币");
                }
                if (signEntity.getRecommenlist() != null) {
                    guessAdapter.setData(signEntity.getRecommenlist());
                }
            }

            // Failure and error are both silent, so the layout's default texts remain.
            @Override
            public void onFailure(JSONObject response) {

            }

            @Override
            public void onError() {

            }
        }, SignEntity.class);
    }

    private void signIn() {
        NetworkHelper.postForMessage(this, "https://api.bookapp.example/android/app/SignIn", userParams(), new StringCallback() {
            @Override
            public void onSuccess(String message) {
                showToast(message);
                // Reloading refreshes the streak count and switches the button label after a
                // successful sign-in.
                loadSignInfo();
            }

            @Override
            public void onFailure(JSONObject response) {
                // 今天已经签到过了 / 请先登录
                showToast(response.optString("message", "签到失败"));
            }

            @Override
            public void onError() {
                showToast("签到失败，请检查网络");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome:
                finish();
                break;
            case R.id.signButton:
                // Each tap posts a request, and the server's reply decides whether the sign-in
                // counts.
                signIn();
                break;
        }
    }
}
