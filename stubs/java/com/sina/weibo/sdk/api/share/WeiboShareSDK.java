// Stand-in for the Weibo SDK's WeiboShareSDK: creates an IWeiboShareAPI that keeps the last request.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            private SendMessageToWeiboRequest lastRequest;

            @Override
            public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
                lastRequest = request;
                return true;
            }

            @Override
            public SendMessageToWeiboRequest getLastRequest() {
                return lastRequest;
            }
        };
    }
}
