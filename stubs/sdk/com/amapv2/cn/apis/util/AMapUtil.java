// Stand-in for the AMap demo helper: whether the map is there to be used.
package com.amapv2.cn.apis.util;

import android.content.Context;

import com.amap.api.maps.AMap;

public class AMapUtil {

    public static boolean checkReady(Context context, AMap aMap) {
        return aMap != null;
    }
}
