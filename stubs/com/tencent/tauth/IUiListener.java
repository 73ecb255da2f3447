/* Stand-in for the QQ open SDK (a sign-in and share service, not served here and not rebuilt): the members this app calls. */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
