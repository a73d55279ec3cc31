// STAND-IN: the Facebook SDK's LoginManager (Facebook SDK, a sign-in service, not rebuilt). The
// login answers as a user who accepts: it grants a new token with the permissions asked for, makes
// it the current one and delivers RESULT_OK to the fragment's onActivityResult, as the SDK's login
// screen would; the registered callback then gets onSuccess.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {

    static final int REQUEST_CODE = 0xFB0;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final AccessToken granted = new AccessToken(UUID.randomUUID().toString(), new HashSet<String>(permissions));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken.setCurrentAccessToken(granted);
                fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, new Intent());
            }
        });
    }
}
