// Replacement for the okhttputils HTTP helper's RequestCall: runs the built request on okhttp3's own threads and
// hands the answer (or the failure) to the callback on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.ServerSetting;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestCall {
    private final String url;
    private final RequestBody body;

    /** body null = GET. */
    public RequestCall(String url, RequestBody body) {
        this.url = url;
        this.body = body;
    }

    public void execute(final StringCallback callback) {
        final Call call;
        try {
            Request.Builder request = new Request.Builder().url(ServerSetting.apply(url));
            call = OkHttpUtils.getOkHttpClient().newCall(body == null ? request.get().build() : request.post(body).build());
        } catch (RuntimeException e) {
            deliverError(null, e, callback);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(c, e, callback);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverError(c, new IOException("request failed, response code: " + response.code()), callback);
                        return;
                    }
                    final String body = response.body().string();
                    OkHttpUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResponse(body, 0);
                            }
                        }
                    });
                } catch (IOException e) {
                    deliverError(c, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliverError(final Call call, final Exception e, final StringCallback callback) {
        OkHttpUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(call, e, 0);
                }
            }
        });
    }
}
