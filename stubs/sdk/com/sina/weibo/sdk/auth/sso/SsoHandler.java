// Stand-in for the Weibo SDK: sign-in through the Weibo client app.
// The client is started for a result with action ACTION_SSO and the extras "appKey", "redirectUri",
// "scope", "packageName". It answers RESULT_OK with "uid", "access_token", "expires_in" (seconds),
// RESULT_CANCELED for a cancel, or an "error" extra (message) for a failure.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public static final String ACTION_SSO = "com.sina.weibo.sdk.action.sso";
    public static final int REQUEST_CODE_SSO = 32973;

    private final Activity activity;
    private final WeiboAuth weiboAuth;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        this.activity = activity;
        this.weiboAuth = weiboAuth;
    }

    /**
     * No fallback here: without the client app, startActivityForResult throws
     * ActivityNotFoundException, whereas Weibo's SsoHandler then signs in through a web page.
     */
    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        WeiboAuth.AuthInfo info = weiboAuth.getAuthInfo();
        Intent intent = new Intent(ACTION_SSO);
        intent.putExtra("appKey", info.getAppKey());
        intent.putExtra("redirectUri", info.getRedirectUrl());
        intent.putExtra("scope", info.getScope());
        intent.putExtra("packageName", activity.getPackageName());
        activity.startActivityForResult(intent, REQUEST_CODE_SSO);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO || listener == null) {
            return;
        }
        String error = data == null ? null : data.getStringExtra("error");
        if (error != null) {
            listener.onWeiboException(new WeiboException(error));
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            listener.onComplete(data.getExtras());
        } else {
            listener.onCancel();
        }
    }
}
