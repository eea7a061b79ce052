// Stand-in for the WeChat SDK's SendMessageToWX: the share request sent through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {
        /** A chat session. */
        public static final int WXSceneSession = 0;
        /** The timeline (moments). */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
