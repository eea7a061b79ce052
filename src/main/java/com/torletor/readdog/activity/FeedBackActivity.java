/*
 * Collects a feedback title, an optional contact and a body, and checks minimum lengths. It then
 * posts them with the user's id and a signature. On success it shows the server's message and
 * closes the screen; on failure the form stays filled for another try.
 */
package com.torletor.readdog.activity;

import android.view.View;
import android.widget.EditText;

import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.base.BaseActivity;
import com.torletor.readdog.callback.StringCallback;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

    private EditText titleInput, contactInput, contentInput;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public boolean useDarkStatusBarText() {
        return true;
    }

    @Override
    public void initViews() {
        findView(R.id.postFeedback,true);
        titleInput= findView(R.id.feedBackName,false);
        contactInput= findView(R.id.feedBackContact,false);
        contentInput= findView(R.id.feedDetailsName,false);
        findView(R.id.backHome,true);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backHome:
                finish();
                break;
            case R.id.postFeedback:
                // The title needs at least 5 characters and the content at least 10. When both are
                // short the title message wins: title 3 and content 4 shows the title toast.
                if (titleInput.getText().length()<5 || contentInput.getText().length()<10){
                    showToast(titleInput.getText().length()<5 ? "问题少于5字" : "内容少于10字");
                    return;
                }
                submitFeedback();
                break;
        }
    }

    private void submitFeedback() {
        Map<String,String> map=new HashMap<>();
        map.put("userid",BaseApplication.user.getUserId()+"");
        // ByKey is the signature of the user id concatenated with SIGN_KEY as a string, so id 42
        // gives "42" followed by the key.
        map.put("ByKey", SignUtils.sign((BaseApplication.user.getUserId() + SignUtils.SIGN_KEY),""));
        // When the contact field is empty, Mobile is left out of the request instead of being sent
        // blank.
        if (contactInput.getText().length()>0){
            map.put("Mobile",contactInput.getText().toString());
        }
        map.put("Content",contentInput.getText().toString());
        map.put("Title",titleInput.getText().toString());
        NetworkHelper.postForMessage(this, "https://api.bookapp.example/android/app/Message", map, new StringCallback() {
            @Override
            public void onSuccess(String message) {
                showToast(message);
                finish();
            }

            @Override
            public void onFailure(JSONObject response) {
                showToast("提交失败");
            }

            @Override
            public void onError() {
                showToast("提交失败");
            }
        });
    }
}
