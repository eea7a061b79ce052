// Stand-in for the WeChat SDK's IWXAPI: sendReq keeps the request instead of opening WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean sendReq(SendMessageToWX.Req req);

    /** The last request given to sendReq, null before any. */
    SendMessageToWX.Req getLastRequest();
}
