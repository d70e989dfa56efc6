// Stand-in for the Weibo SDK: a request to the Weibo client; writes its message into the client's intent.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public abstract class BaseRequest {

    public String transaction;

    abstract void toBundle(Bundle bundle);
}
