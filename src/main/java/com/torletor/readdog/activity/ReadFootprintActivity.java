/*
 * Shows the user's reading history. initData builds identity params from the shared user and
 * requests the list once. A successful load goes into a new adapter on a vertical RecyclerView. A
 * server failure puts the server's message (or a default) into the empty view and shows it, while
 * a network error only shows a toast.
 */
package com.torletor.readdog.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.adapter.ReadFootprintAdapter;
import com.torletor.readdog.callback.ListCallback;
import com.torletor.readdog.entity.ReadFootprintEntity;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.DeviceUtils;
import com.torletor.readdog.utils.SignUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReadFootprintActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView noneView;

    @Override
    public boolean useDarkStatusBarText() {
        return true;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_read_footprint);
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
        // Same identity as the bookshelf: a signed user id, else the visitor id, else the IMEI.
        if (BaseApplication.user.getUserId() != 0) {
            // Worked cases: userId 25 sends userid=25 plus ByKey; userId 0 with visitorid 7 sends
            // only visitorid=7; when both are 0, only Imei is sent.
            map.put("userid", BaseApplication.user.getUserId() + "");
            map.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""));
        } else if (BaseApplication.user.getVisitorid() != 0) {
            map.put("visitorid", BaseApplication.user.getVisitorid() + "");
        } else {
            map.put("Imei", DeviceUtils.getImei(this));
        }
        NetworkHelper.getListByKey(this, "https://api.bookapp.example/android/app/ReadFootprint", map, "list", new ListCallback<ReadFootprintEntity>() {
            @Override
            public void onSuccess(List<ReadFootprintEntity> list, String response) {
                // Each row opens the reader at its chapter (ReadFootprintAdapter).
                ReadFootprintAdapter footprintAdapter = new ReadFootprintAdapter();
                // A new adapter is built for each successful load. The empty view is not touched
                // here, so it stays in its layout state.
                footprintAdapter.setData(list);
                recyclerView.setAdapter(footprintAdapter);
            }

            @Override
            public void onFailure(JSONObject response) {
                // Only the failure branch shows the empty view; after a network error the list
                // simply stays empty.
                noneView.setText(response.optString("message", "暂无阅读记录"));
                noneView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                showToast("加载失败，请检查网络");
            }
        }, ReadFootprintEntity.class);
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
