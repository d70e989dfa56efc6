// Stand-in for the Weibo SDK: a piece of a shared message; writes itself into the request for the client.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public abstract class BaseMediaObject {

    public abstract void toBundle(Bundle bundle);
}
