// STAND-IN: the Facebook SDK's result callback (Facebook SDK, a sign-in and share service, not
// rebuilt).
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
