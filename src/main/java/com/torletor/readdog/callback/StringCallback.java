/*
 * Three-way result handler for requests whose success carries only a text message.
 */
package com.torletor.readdog.callback;

import org.json.JSONObject;

/**
 * 提示信息回调: onSuccess 带回服务器的 message
 */
public interface StringCallback {
    void onSuccess(String message);

    void onFailure(JSONObject response);

    void onError();
}
