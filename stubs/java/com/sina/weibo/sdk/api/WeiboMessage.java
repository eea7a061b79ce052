// Stand-in for the Weibo SDK's WeiboMessage: wraps what is posted.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public TextObject mediaObject;
}
