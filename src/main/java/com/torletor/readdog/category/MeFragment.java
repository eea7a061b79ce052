/*
 * Shows the signed-in user's profile page and routes its entries to other screens. initContent
 * finds the views, registers the click targets, moves the name below the status bar and calls
 * loadUserInfo. That method requests the profile with the user id and signature, then fills the
 * name, sex icon, title, coin balance and avatar. The received profile replaces the global
 * BaseApplication.user, keeping the previous user id and visitor id, and is saved encrypted to
 * preferences. onClick sends each entry to its activity, reading profile fields from that global
 * user.
 */
package com.torletor.readdog.category;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.MeDataActivity;
import com.torletor.readdog.activity.RechargeRecordActivity;
import com.torletor.readdog.activity.RechargeWapActivity;
import com.torletor.readdog.activity.SettingActivity;
import com.torletor.readdog.activity.SignActivity;
import com.torletor.readdog.activity.WebViewActivity;
import com.torletor.readdog.callback.ObjectCallback;
import com.torletor.readdog.base.BaseFragment;
import com.torletor.readdog.entity.UserEntity;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.CryptoUtils;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.DeviceUtils;
import com.torletor.readdog.utils.ImageLoader;
import com.torletor.readdog.utils.JsonUtils;
import com.torletor.readdog.utils.PrefsUtils;
import com.torletor.readdog.utils.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeFragment extends BaseFragment {

    private RelativeLayout rootLayout;
    private TextView userNameView, levelView, moneyView;

    private RoundedImageView userHeadView;

    @Override
    protected void initContent() {
        rootLayout = findChild(R.id.relativeLayout);
        userHeadView = findChild(R.id.userHead);
        userNameView = findChild(R.id.userName);
        levelView = findChild(R.id.level);
        moneyView = findChild(R.id.money);

        findView(R.id.recharge, true);
        findView(R.id.vipLevel, true);
        findView(R.id.signToMoney, true);
        findView(R.id.rechargeRecord, true);
        findView(R.id.setting, true);
        findView(R.id.editMeData, true);
        findView(R.id.relativeLayout, true);

        ((RelativeLayout.LayoutParams) userNameView.getLayoutParams()).setMargins(0, DeviceUtils.getStatusBarHeight(getActivity()) + DensityUtils.dp2px(8), 0, DensityUtils.dp2px(30));
        loadUserInfo();
    }

    /**
     * 初始化个人信息
     */
    private void loadUserInfo() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("userid", BaseApplication.user.getUserId() + "");
        params.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY, ""));
        NetworkHelper.getObject(getActivity(), "https://api.bookapp.example/android/app/Mine", params, new ObjectCallback<UserEntity>() {
            @Override
            public void onSuccess(UserEntity userBean, JSONObject response) {
                hideLoading();
                // A fragment left before the answer came has no activity to show or save it with.
                if (getActivity() == null) {
                    return;
                }
                // The trailing tab separates the name from the sex icon drawn at its right. Sex 0
                // picks the woman icon, and any other value the man icon.
                userNameView.setText(userBean.getUsername() + "\t");
                Drawable drawable = getResources().getDrawable(userBean.getSex() == 0 ? R.mipmap.woman : R.mipmap.man);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                userNameView.setCompoundDrawables(null, null, drawable, null);
                levelView.setText(userBean.getTitle());
                // The coin count is followed by a tab and the currency's unit text.
                moneyView.setText(userBean.getCoin() + "\t\u9605\u5E01");
                ImageLoader.load(TextUtils.isEmpty(userBean.getImgurl()) ? "drawable://" + R.drawable.default_head : userBean.getImgurl(), userHeadView);
                // The user id and visitor id are copied from the current global user onto the new
                // entity before it replaces the global, so both survive the swap.
                userBean.setUserId(BaseApplication.user.getUserId());
                int visitorId = BaseApplication.user.getVisitorid();
                BaseApplication.user = userBean;
                BaseApplication.user.setVisitorid(visitorId);
                // Saved as JSON of a one-element array, encrypted, under the preference key
                // "other".
                PrefsUtils.put(getActivity(), "other", CryptoUtils.encrypt(JsonUtils.toJson(new UserEntity[]{BaseApplication.user})));
            }

            @Override
            public void onFailure(JSONObject response) {
                hideLoading();

            }

            @Override
            public void onError() {
                hideLoading();
            }
        }, UserEntity.class);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the whole header and the edit entry open MeDataActivity, passing the avatar,
            // name, birthday and sex from the global user.
            case R.id.relativeLayout:
            case R.id.editMeData:
                Intent intent = new Intent(getActivity(), MeDataActivity.class);
                intent.putExtra("userHead", BaseApplication.user.getImgurl());
                intent.putExtra("userName", BaseApplication.user.getUsername());
                intent.putExtra("userBirthday", BaseApplication.user.getBirthday());
                intent.putExtra("userSex", BaseApplication.user.getSex());
                startActivity(intent);
                break;
            case R.id.recharge:
                startActivity(new Intent(getActivity(), RechargeWapActivity.class));
                break;
            case R.id.vipLevel:
                Intent vipLevelIntent = new Intent(getActivity(), WebViewActivity.class);
                vipLevelIntent.putExtra("webTitle", "会员等级");
                // The user's title is URL-encoded as the vip query value. If encoding throws, the
                // activity still starts, but without a webUrl extra.
                try {
                    vipLevelIntent.putExtra("webUrl", "https://api.bookapp.example/android/Home/Grade?vip=" + URLEncoder.encode(BaseApplication.user.getTitle(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                startActivity(vipLevelIntent);
                break;
            case R.id.signToMoney:
                startActivity(new Intent(getActivity(), SignActivity.class));
                break;
            case R.id.rechargeRecord:
                startActivity(new Intent(getActivity(), RechargeRecordActivity.class));
                break;
            case R.id.setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

}
