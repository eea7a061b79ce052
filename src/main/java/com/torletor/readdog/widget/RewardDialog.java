/*
 * Bottom-anchored, screen-wide dialog that lets the signed-in user pick one of six fixed coin
 * amounts, add an optional message and post a reward for a novel. The constructor wires every
 * button and shows the current balance and avatar. Taps on price tiles update rewardCoin and the
 * highlight. The reward button sends rewardCoin, the message and novelId through NetworkHelper.
 * setNovelId must be called before submitting, because novelId otherwise stays 0 and submitReward
 * then only shows a toast. Toasts go through ToastBuilder near the bottom of the screen.
 */
package com.torletor.readdog.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.activity.RechargeWapActivity;
import com.torletor.readdog.callback.StringCallback;
import com.torletor.readdog.net.NetworkHelper;
import com.torletor.readdog.utils.DensityUtils;
import com.torletor.readdog.utils.ImageLoader;
import com.torletor.readdog.utils.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 打赏
 */
public class RewardDialog extends Dialog implements View.OnClickListener {
    /**
     * Bottom dialog for rewarding a novel's author with coins. It reads BaseApplication.user
     * when built, so that must be non-null before the dialog is created.
     */
    private Context context;
    /**
     * Zero means no novel was set, and submitReward refuses to post in that case.
     */
    private int novelId;
    private View price100View, price500View, price1000View, price1500View, price2000View, price5000View;
    private EditText messageEdit;
    /**
     * Coins of the currently highlighted tile. It starts at 100 to match the tile highlighted in
     * the constructor, and only taps on the price tiles change it.
     */
    private int rewardCoin;
    private TextView coinText;


    /**
     * Callers chain setNovelId on the result and then call show themselves, since the constructor
     * does not show the dialog.
     */
    public static RewardDialog create(Context context) {
        return new RewardDialog(context);
    }

    public RewardDialog(Context context) {
        super(context, R.style.custom_dialog);
        // The layout must be set before the findViewById calls below, or every lookup comes back
        // null.
        setContentView(R.layout.dialog_reward_layout);
        this.context = context;

        // Runs after context is assigned because setupWindow reads that field to get the screen
        // width.
        setupWindow();

        coinText = (TextView) findViewById(R.id.priceName);
        // The balance shown is read once, here, when the dialog is built.
        coinText.setText(BaseApplication.user.getCoin() + "");
        findViewById(R.id.Recharge).setOnClickListener(this);
        findViewById(R.id.reward).setOnClickListener(this);
        price100View = findViewById(R.id.rewardPrice100);
        price100View.setOnClickListener(this);
        price500View = findViewById(R.id.rewardPrice500);
        price500View.setOnClickListener(this);
        price1000View = findViewById(R.id.rewardPrice1000);
        price1000View.setOnClickListener(this);
        price1500View = findViewById(R.id.rewardPrice1500);
        price1500View.setOnClickListener(this);
        price2000View = findViewById(R.id.rewardPrice2000);
        price2000View.setOnClickListener(this);
        price5000View = findViewById(R.id.rewardPrice5000);
        price5000View.setOnClickListener(this);
        messageEdit = (EditText) findViewById(R.id.rewardEdit);

        RoundedImageView userHead = (RoundedImageView) findViewById(R.id.userHead);
        ImageLoader.load(BaseApplication.user.getImgurl(), userHead);

        // Default selection is 100 coins with its tile highlighted, so submitting without tapping
        // a tile sends 100.
        rewardCoin = 100;
        price100View.setBackgroundColor(Color.parseColor("#e9f6ff"));
    }

    public RewardDialog setNovelId(int novelId) {
        this.novelId = novelId;
        return this;
    }

    /**
     * Pins the dialog to the bottom edge and stretches it to the full screen width; the height
     * stays as the layout decides.
     */
    private void setupWindow() {
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = DensityUtils.getScreenWidth(context);
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Each price case sets rewardCoin, highlights the tapped tile and paints the other five
        // white, so exactly one tile is highlighted at a time. Example: tapping the 1500 tile sets
        // rewardCoin to 1500 and turns the 100, 500, 1000, 2000 and 5000 tiles white.
        switch (v.getId()) {
            case R.id.Recharge:
                // Opens the recharge screen without dismissing this dialog.
                context.startActivity(new Intent(context, RechargeWapActivity.class));
                break;
            case R.id.rewardPrice100:
                rewardCoin = 100;
                v.setBackgroundColor(Color.parseColor("#e9f6ff"));
                price500View.setBackgroundColor(Color.WHITE);
                price1000View.setBackgroundColor(Color.WHITE);
                price1500View.setBackgroundColor(Color.WHITE);
                price2000View.setBackgroundColor(Color.WHITE);
                price5000View.setBackgroundColor(Color.WHITE);
                break;
            case R.id.rewardPrice500:
                rewardCoin = 500;
                v.setBackgroundColor(Color.parseColor("#e9f6ff"));
                price100View.setBackgroundColor(Color.WHITE);
                price1000View.setBackgroundColor(Color.WHITE);
                price1500View.setBackgroundColor(Color.WHITE);
                price2000View.setBackgroundColor(Color.WHITE);
                price5000View.setBackgroundColor(Color.WHITE);
                break;
            case R.id.rewardPrice1000:
                rewardCoin = 1000;
                v.setBackgroundColor(Color.parseColor("#e9f6ff"));
                price100View.setBackgroundColor(Color.WHITE);
                price500View.setBackgroundColor(Color.WHITE);
                price1500View.setBackgroundColor(Color.WHITE);
                price2000View.setBackgroundColor(Color.WHITE);
                price5000View.setBackgroundColor(Color.WHITE);
                break;
            case R.id.rewardPrice1500:
                rewardCoin = 1500;
                v.setBackgroundColor(Color.parseColor("#e9f6ff"));
                price100View.setBackgroundColor(Color.WHITE);
                price500View.setBackgroundColor(Color.WHITE);
                price1000View.setBackgroundColor(Color.WHITE);
                price2000View.setBackgroundColor(Color.WHITE);
                price5000View.setBackgroundColor(Color.WHITE);
                break;
            case R.id.rewardPrice2000:
                rewardCoin = 2000;
                v.setBackgroundColor(Color.parseColor("#e9f6ff"));
                price100View.setBackgroundColor(Color.WHITE);
                price500View.setBackgroundColor(Color.WHITE);
                price1000View.setBackgroundColor(Color.WHITE);
                price1500View.setBackgroundColor(Color.WHITE);
                price5000View.setBackgroundColor(Color.WHITE);
                break;
            case R.id.rewardPrice5000:
                rewardCoin = 5000;
                v.setBackgroundColor(Color.parseColor("#e9f6ff"));
                price100View.setBackgroundColor(Color.WHITE);
                price500View.setBackgroundColor(Color.WHITE);
                price1000View.setBackgroundColor(Color.WHITE);
                price2000View.setBackgroundColor(Color.WHITE);
                price1500View.setBackgroundColor(Color.WHITE);
                break;
            case R.id.reward:
                submitReward();
                break;
        }
    }

    private void submitReward() {
        // novelId is 0 unless setNovelId was called with another value, and then no request is
        // made.
        if (novelId == 0) {
            showToast("无法打赏，找不到可以打赏的作者");
        } else {

            Map<String, String> rewardParams = new HashMap<>();
            // Key names are sent exactly as written here.
            rewardParams.put("userid", BaseApplication.user.getUserId() + "");
            // The signature covers the user id joined with SignUtils.SIGN_KEY.
            rewardParams.put("ByKey", SignUtils.sign(BaseApplication.user.getUserId() + SignUtils.SIGN_KEY
                    , ""));
            rewardParams.put("rewarCoin", rewardCoin + "");
            // An empty message box sends an empty string rather than leaving the key out.
            rewardParams.put("rewarContent", messageEdit.getText().toString());
            rewardParams.put("novelId", novelId + "");
            NetworkHelper.postForMessage(getContext(), "https://api.bookapp.example/android/app/RewarAuthor",
                    rewardParams,
                    new StringCallback() {
                        @Override
                        public void onSuccess(String message) {
                            // On success the server's message is shown and the dialog closes. The
                            // failure and error paths leave it open, so the user can change the
                            // amount or try again.
                            showToast(message);
                            dismiss();
                        }

                        @Override
                        public void onFailure(JSONObject error) {
                            // Every failure response shows the same coin-shortage text, whatever
                            // the error object holds.
                            showToast("很抱歉，您的阅币不足，请先充值");
                        }

                        @Override
                        public void onError() {
                            showToast("打赏失败，请检查网络");
                        }
                    });


        }
    }

    /**
     * Shows a custom toast anchored to the bottom and lifted 100 dp from the bottom edge.
     */
    private void showToast(String message) {
        ToastBuilder.create(context).setText(message).setGravity(Gravity.BOTTOM,
                0, DensityUtils.dp2px(100))
                .show();
    }

}
