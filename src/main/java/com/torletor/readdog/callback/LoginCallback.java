/*
 * Receives a login result: the message plus visitor and user ids, or an error.
 */
package com.torletor.readdog.callback;

/**
 * 登录回调
 */
public interface LoginCallback {
    void onSuccess(String message, int visitorid, int userid);

    void onError();
}
