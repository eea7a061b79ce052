// Stand-in for the Weibo SDK's IWeiboShareAPI: sendRequest keeps the request instead of opening Weibo.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
    boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);

    /** The last request given to sendRequest, null before any. */
    SendMessageToWeiboRequest getLastRequest();
}
