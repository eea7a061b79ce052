package com.torletor.readdog.callback;

import org.json.JSONObject;

/**
 * 对象请求回调: onFailure 是服务器返回的错误(读 code), onError 是网络失败
 */
public interface ObjectCallback<T> {
    void onSuccess(T data, JSONObject response);

    void onFailure(JSONObject response);

    void onError();
}
