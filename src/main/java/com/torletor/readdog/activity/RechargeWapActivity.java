/*
 * Lets the user pick a recharge option and pay for it. initData loads the options into
 * rechargeAdapter. The pay button looks up the option marked isdefault, and recharge posts the
 * signed user id with that option's id. A successful reply toasts the server's message and closes
 * the screen; a failure reply shows the server's message.
 */
package com.torletor.readdog.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.adapter.RechargeAdapter;
import com.torletor.readdog.callback.ListCallback;
import com.torletor.readdog.callback.StringCallback;
import com.torletor.readdog.entity.RechargeEntity;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.SignUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RechargeWapActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Stays null until the option list loads, and the pay button does nothing while it is null.
     */
    private RechargeAdapter rechargeAdapter;

    @Override
    public boolean useDarkStatusBarText() {
        return true;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_recharge_wap);
    }

    @Override
    public void initViews() {
        findView(R.id.backHome, true);
        findView(R.id.payButton, true);
        recyclerView = findView(R.id.recyclerView, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        // Sends no params: the option list does not depend on the user.
        NetworkHelper.getListByKey(this, "https://api.bookapp.example/android/app/RechargeList", new HashMap<String, String>(), "list", new ListCallback<RechargeEntity>() {
            @Override
            public void onSuccess(List<RechargeEntity> list, String response) {
                rechargeAdapter = new RechargeAdapter();
                rechargeAdapter.setData(list);
                recyclerView.setAdapter(rechargeAdapter);
            }

            @Override
            public void onFailure(JSONObject response) {
                showToast(response.optString("message"));
            }

            @Override
            public void onError() {
                showToast("加载失败，请检查网络");
            }
        }, RechargeEntity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome:
                finish();
                break;
            case R.id.payButton:
                // The adapter keeps the selection in isdefault: the server's default first, then the tapped one.
                if (rechargeAdapter != null) {
                    // The first entry with isdefault set is paid, and the break keeps it to one
                    // request per tap. If no entry is marked, nothing is sent.
                    for (RechargeEntity entity : rechargeAdapter.getData()) {
                        if (entity.isdefault()) {
                            recharge(entity);
                            break;
                        }
                    }
                }
                break;
        }
    }

    private void recharge(RechargeEntity entity) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", BaseApplication.user.getUserId() + "");
        map.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""));
        // The option is identified only by its id; the amount itself is not sent from here.
        map.put("rechargeId", entity.getId() + "");
        NetworkHelper.postForMessage(this, "https://api.bookapp.example/android/app/Recharge", map, new StringCallback() {
            @Override
            public void onSuccess(String message) {
                showToast(message);
                // The screen closes only on success, so after a failure or an error the user can
                // tap pay again.
                finish();
            }

            @Override
            public void onFailure(JSONObject response) {
                // Unpaid orders and visitors end here: the server's message says which.
                showToast(response.optString("message"));
            }

            @Override
            public void onError() {
                showToast("支付失败，请检查网络");
            }
        });
    }
}
