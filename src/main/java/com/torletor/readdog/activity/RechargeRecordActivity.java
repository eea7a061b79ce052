/*
 * Lists the signed-in user's recharge history. initData sends the signed user id once, and the
 * list comes back under the "list" key. Each success builds a new RechargeRecordAdapter. A server
 * failure shows the server's message, or a default, in the empty view, and a network error shows a
 * toast.
 */
package com.torletor.readdog.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.adapter.RechargeRecordAdapter;
import com.torletor.readdog.callback.ListCallback;
import com.torletor.readdog.entity.RecordEntity;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.SignUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RechargeRecordActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView noneView;

    @Override
    public boolean useDarkStatusBarText() {
        return true;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_recharge_record);
    }

    @Override
    public void initViews() {
        findView(R.id.backHome, true);
        noneView = findView(R.id.noneView, false);
        recyclerView = findView(R.id.recyclerView, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void initData() {
        Map<String, String> map = new HashMap<>();
        // Unlike ReadFootprintActivity, there is no visitor or IMEI fallback: the user id is
        // always sent, as "0" for a user without one.
        map.put("userid", BaseApplication.user.getUserId() + "");
        map.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""));
        NetworkHelper.getListByKey(this, "https://api.bookapp.example/android/app/RechargeRecord", map, "list", new ListCallback<RecordEntity>() {
            @Override
            public void onSuccess(List<RecordEntity> list, String response) {
                RechargeRecordAdapter recordAdapter = new RechargeRecordAdapter();
                recordAdapter.setData(list);
                // The adapter is created per load and set on the list only when data arrives.
                recyclerView.setAdapter(recordAdapter);
            }

            @Override
            public void onFailure(JSONObject response) {
                // The server's message is preferred, with a local default when the reply has none.
                noneView.setText(response.optString("message", "暂无记录"));
                noneView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                showToast("加载失败，请检查网络");
            }
        }, RecordEntity.class);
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
