/*
 * Shows the app's version name and fills the about, submission and contact text views from one
 * network request started in initViews. The three response strings have their "/r " markers turned
 * into line breaks before display. On failure or error nothing is changed, so the views keep
 * whatever text the layout gives them.
 */
package com.torletor.readdog.activity;

import android.view.View;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.callback.ObjectCallback;
import com.torletor.readdog.entity.AboutEntity;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.DeviceUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

    @Override
    public boolean useDarkStatusBarText() {
        return true;
    }

    @Override
    public void initViews() {
        findView(R.id.backHome, true);
        ((TextView) findViewById(R.id.versionName)).setText("版本：" + DeviceUtils.getVersionName(this));
        loadAboutInfo();
    }

    private void loadAboutInfo() {
        NetworkHelper.getObject(this, "https://api.bookservice.example/android/app/About", new HashMap<>(), new ObjectCallback<AboutEntity>() {
            @Override
            public void onSuccess(AboutEntity aboutEntity, JSONObject response) {
                aboutEntity.setContent("　　" + aboutEntity.getContent().replace("/r ", "\r\n　　").trim());
                // Submission and contact text get plain line breaks with no indent.
                aboutEntity.setSubmission(aboutEntity.getSubmission().replace("/r ", "\r\n").trim());
                aboutEntity.setContactus(aboutEntity.getContactus().replace("/r ", "\r\n").trim());
                ((TextView) findViewById(R.id.content)).setText(aboutEntity.getContent());
                ((TextView) findViewById(R.id.submission)).setText(aboutEntity.getSubmission());
                ((TextView) findViewById(R.id.contactMe)).setText(aboutEntity.getContactus());
            }

            @Override
            public void onFailure(JSONObject response) {

            }

            @Override
            public void onError() {

            }
        }, AboutEntity.class);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_about);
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
