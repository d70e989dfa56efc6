// Stand-in for the Weibo SDK: a share request with text and picture.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {

    public WeiboMultiMessage multiMessage;

    @Override
    void toBundle(Bundle bundle) {
        if (multiMessage != null && multiMessage.textObject != null) {
            multiMessage.textObject.toBundle(bundle);
        }
        if (multiMessage != null && multiMessage.imageObject != null) {
            multiMessage.imageObject.toBundle(bundle);
        }
    }
}
