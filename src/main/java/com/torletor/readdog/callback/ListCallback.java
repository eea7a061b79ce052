/*
 * Handles a list request's outcome: items on success, a JSON object on failure, nothing on error.
 */
package com.torletor.readdog.callback;

import org.json.JSONObject;

import java.util.List;

/**
 * 列表请求回调: onSuccess 带回整个返回的 json 文本
 */
public interface ListCallback<T> {
    void onSuccess(List<T> list, String response);

    void onFailure(JSONObject response);

    void onError();
}
