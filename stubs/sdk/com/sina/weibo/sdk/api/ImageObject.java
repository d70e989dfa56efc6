// Stand-in for the Weibo SDK: the picture of a shared message (extra "_weibo_message_image").
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

public class ImageObject extends BaseMediaObject {

    private Bitmap image;

    public void setImageObject(Bitmap bitmap) {
        image = bitmap;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putParcelable("_weibo_message_image", image);
    }
}
