package com.torletor.readdog.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.adapter.RechargeAdapter;
import com.torletor.readdog.callback.ListCallback;
import com.torletor.readdog.entity.RechargeEntity;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.SignUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeWapActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private RechargeAdapter rechargeAdapter;

    @Override
    public boolean useTransparentStatusBar() {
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

    /**
     * Sent straight to the server, not through NetworkHelper.postForMessage: a payment shows only the result the
     * server gives now.
     */
    private void recharge(RechargeEntity entity) {
        OkHttpUtils.post().url("https://api.bookapp.example/android/app/Recharge")
                .addParams("userid", BaseApplication.user.getUserId() + "")
                .addParams("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""))
                .addParams("rechargeId", entity.getId() + "")
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    // Unpaid orders and visitors answer another code: the server's message says which.
                    JSONObject object = new JSONObject(response);
                    showToast(object.getString("message"));
                    if (object.getString("code").equals("0")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showToast("支付失败，请检查网络");
            }
        });
    }
}
