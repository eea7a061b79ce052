// Stand-in for the QQ share SDK's Tencent entry point: no QQ client is reached; each share
// request is kept (lastRequest, lastListener) so a caller or test can see it arrived.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    public static final String TARGET_QQ = "qq";
    public static final String TARGET_QZONE = "qzone";

    public String lastTarget;
    public Bundle lastRequest;
    public IUiListener lastListener;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        keep(TARGET_QQ, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        keep(TARGET_QZONE, params, listener);
    }

    private void keep(String target, Bundle params, IUiListener listener) {
        lastTarget = target;
        lastRequest = params;
        lastListener = listener;
    }
}
