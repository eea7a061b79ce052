// Stand-in for the QQ share SDK's IUiListener: the callback a QQ/Qzone share reports to.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
