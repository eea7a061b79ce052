/*
 * Settings menu with three buttons: back closes the screen, and the other two open AboutActivity
 * and FeedBackActivity. It loads no data.
 */
package com.torletor.readdog.activity;

import android.content.Intent;
import android.view.View;

import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;

public class SettingActivity extends BaseActivity {

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public boolean useDarkStatusBarText() {
        return true;
    }

    @Override
    public void initViews() {
        findView(R.id.backHome, true);
        findView(R.id.aboutUs, true);
        findView(R.id.feedBack, true);
    }

    @Override
    public void initData() {

    }

    /**
     * The opened screens are stacked on top, so back from them returns here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backHome:
                finish();
                break;
            case R.id.aboutUs:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.feedBack:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
        }
    }
}
