/*
 * Bottom sheet offering five share targets (Weibo, QQ, Qzone, WeChat chat and WeChat timeline) for
 * the title, text and image held in a ShareEntity. The constructor binds the five tiles, sizes the
 * window to full width by 75 dp and shows itself at once, so create() already displays it.
 * setShareEntity and setUiListener are chained afterwards and must run before any tile is tapped,
 * because every share method reads shareEntity. Each tap builds a request for the matching SDK
 * object held on BaseApplication and hands it over. The dialog is not dismissed after sharing.
 */
package com.torletor.readdog.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.torletor.readdog.BaseApplication;
import com.torletor.readdog.R;
import com.torletor.readdog.entity.ShareEntity;
import com.torletor.readdog.utils.DensityUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;

public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Must be an Activity, because the QQ, Qzone and Weibo paths cast it to one.
     */
    private Context context;
    private ShareEntity shareEntity;
    /**
     * Passed to the QQ and Qzone calls; the WeChat and Weibo paths do not use it.
     */
    private IUiListener uiListener;

    public static ShareDialog create(Context context) {
        return new ShareDialog(context);
    }

    public ShareDialog setShareEntity(ShareEntity shareEntity) {
        this.shareEntity = shareEntity;
        return this;
    }

    public ShareDialog setUiListener(IUiListener uiListener) {
        this.uiListener = uiListener;
        return this;
    }

    public ShareDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_share);
        this.context = context;

        bindClick(R.id.ll_sina, true);
        bindClick(R.id.ll_qq, true);
        bindClick(R.id.ll_weixin, true);
        bindClick(R.id.ll_qzone, true);
        bindClick(R.id.ll_weixincircle, true);

        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = DensityUtils.getScreenWidth(context);
        layoutParams.height = DensityUtils.dp2px(75);
        getWindow().setAttributes(layoutParams);

        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sina:
                shareToSina();
                break;
            case R.id.ll_qq:
                shareToQq();
                break;
            case R.id.ll_qzone:
                shareToQzone();
                break;
            case R.id.ll_weixin:
                // true selects the WeChat chat scene and false the timeline; see shareToWeixin.
                shareToWeixin(true);
                break;
            case R.id.ll_weixincircle:
                shareToWeixin(false);
                break;
        }
    }

    private void shareToQq() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareEntity.getTitle());
        params.putString("summary", shareEntity.getContent());
        params.putString("targetUrl", "http://bookapp.example/");
        // Uses the same entity fields as Qzone, but here the image goes in as a single string
        // rather than a list.
        params.putString("imageUrl", shareEntity.getImgUrl());

        params.putString("appName", "啃书星球");
        // The same image URL is also passed as the local image path.
        params.putString("imageLocalUrl", shareEntity.getImgUrl());

        BaseApplication.tencent.shareToQQ((Activity) context, params, uiListener);
    }

    private void shareToQzone() {
        Bundle params = new Bundle();
        // Qzone takes imageUrl as a list, and only the entity's one image is added to it.
        params.putInt("req_type", 6);
        params.putString("title", shareEntity.getTitle());
        params.putString("summary", shareEntity.getContent());
        params.putString("targetUrl", "http://bookapp.example/");
        ArrayList<String> imgList = new ArrayList<>();
        imgList.add(shareEntity.getImgUrl());
        params.putStringArrayList("imageUrl", imgList);

        params.putString("appName", "啃书星球");
        params.putString("imageLocalUrl", shareEntity.getImgUrl());

        BaseApplication.tencent.shareToQzone((Activity) context, params, uiListener);
    }

    /**
     * Finds the view by id and, when click is true, routes its taps to onClick. The result is cast
     * unchecked to whatever type the caller assigns, so a wrong type fails with ClassCastException
     * at the call site.
     */
    protected <T extends View> T bindClick(int resId, boolean click) {
        View v = findViewById(resId);
        if (click)
            v.setOnClickListener(this);
        return (T) v;
    }


    /**
     * 分享到微信
     */
    private void shareToWeixin(boolean scene) {
        //初始化一个WXWebpageObject对象，填写分享的网页地址
        WXWebpageObject webpage = new WXWebpageObject();
        // Every WeChat share links to this same fixed page, and the entity's image is not
        // attached.
        webpage.webpageUrl = "http://bookapp.example/";

        //用WXMediaMessage包装分享信息
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareEntity.getTitle();
        msg.description = shareEntity.getContent();

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //transaction字段用于唯一标识一个请求
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Example: the ll_weixin tile passes true and shares to a chat, while ll_weixincircle
        // passes false and posts to the timeline.
        req.scene = scene ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req
                .WXSceneTimeline;

        //调用api接口发送数据到微信
        BaseApplication.wxApi.sendReq(req);
    }

    /**
     * 微博
     */
    private void shareToSina() {
        TextObject textObject = new TextObject();
        // Weibo gets only the entity's content text plus its bitmap as a thumbnail; the title is
        // not sent.
        textObject.text = shareEntity.getContent();
        textObject.setThumbImage(shareEntity.getBitmap());

        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = textObject;

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // A millisecond timestamp serves as the request id, as on the WeChat path.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        BaseApplication.weiboShareApi.sendRequest((Activity) context, request);
    }
}
