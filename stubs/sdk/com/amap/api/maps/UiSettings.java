// Stand-in for the AMap map SDK: the map's control settings.
package com.amap.api.maps;

public class UiSettings {

    boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
