// STAND-IN: the Facebook SDK's ShareDialog (Facebook SDK, a share service, not rebuilt). The share
// answers as a user who posts: show() keeps the post and delivers RESULT_OK with its id to the
// fragment's onActivityResult, as the SDK's share screen would; the registered callback then gets
// onSuccess.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {

    static final int REQUEST_CODE = 0xFB1;
    /** Every post shown and accepted, oldest first. */
    public static final List<ShareLinkContent> POSTED = new ArrayList<ShareLinkContent>();
    private final Fragment fragment;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(final ShareLinkContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int postId;
                synchronized (POSTED) {
                    POSTED.add(content);
                    postId = POSTED.size();
                }
                fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK,
                        new Intent().putExtra("postId", String.valueOf(postId)));
            }
        });
    }
}
