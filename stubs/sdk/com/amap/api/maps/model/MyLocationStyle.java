// Stand-in for the AMap map SDK: how the my-location dot looks.
package com.amap.api.maps.model;

public class MyLocationStyle {

    BitmapDescriptor myLocationIcon;
    int strokeColor;
    float strokeWidth;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
