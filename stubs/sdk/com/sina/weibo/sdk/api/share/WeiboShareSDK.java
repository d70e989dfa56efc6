// Stand-in for the Weibo SDK: sharing through the Weibo client app.
// A request starts the client (an activity for action ACTION_SHARE) with the extras "_weibo_appKey",
// "_weibo_appPackage", "_weibo_transaction", "_weibo_message_text", "_weibo_message_image" (Bitmap).
// The client answers by starting the app again with "_weibo_resp_errcode" (int: 0 ok, 1 cancel,
// 2 failed) and "_weibo_resp_errstr". The client's supported API level is its
// package's versionCode.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

public class WeiboShareSDK {

    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.share";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareAPI(context, appKey);
    }

    private static class ShareAPI implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;
        private boolean registered;

        ShareAPI(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        private ResolveInfo client() {
            return context.getPackageManager().resolveActivity(new Intent(ACTION_SHARE), 0);
        }

        @Override
        public boolean registerApp() {
            // Only sets a flag, which sendRequest checks; the SDK's registerApp also broadcasts
            // the app key to the Weibo client.
            registered = true;
            return true;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return client() != null;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            ResolveInfo client = client();
            if (client == null) {
                return -1;
            }
            try {
                return context.getPackageManager().getPackageInfo(client.activityInfo.packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return -1;
            }
        }

        @Override
        public boolean sendRequest(BaseRequest request) {
            if (!registered || client() == null) {
                return false;
            }
            Bundle extras = new Bundle();
            request.toBundle(extras);
            Intent intent = new Intent(ACTION_SHARE);
            intent.putExtras(extras);
            intent.putExtra("_weibo_appKey", appKey);
            intent.putExtra("_weibo_appPackage", context.getPackageName());
            intent.putExtra("_weibo_transaction", request.transaction);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra("_weibo_resp_errcode")) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
            response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
            handler.onResponse(response);
            return true;
        }
    }
}
