// Stand-in for the WeChat SDK's WXAPIFactory: creates an IWXAPI that keeps the last request.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private SendMessageToWX.Req lastRequest;

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                lastRequest = req;
                return true;
            }

            @Override
            public SendMessageToWX.Req getLastRequest() {
                return lastRequest;
            }
        };
    }
}
