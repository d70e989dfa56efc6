// Stand-in for the Weibo SDK: a share request with a one-piece message.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {

    public WeiboMessage message;

    @Override
    void toBundle(Bundle bundle) {
        if (message != null && message.mediaObject != null) {
            message.mediaObject.toBundle(bundle);
        }
    }
}
