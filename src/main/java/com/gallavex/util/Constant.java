/*
 * An app-wide constant holder whose only member is one static, shared LatLng instance.
 */
package com.gallavex.util;

import com.amap.api.maps.model.LatLng;

public class Constant {

    /** The maps start on Shanghai (People's Square) until a position is known. */
    public static final LatLng SHANGHAI = new LatLng(31.230416, 121.473701);
}
