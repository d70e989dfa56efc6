// Stand-in for the AMap route search (a remote service): computes a straight route from start to end.
package com.amap.api.search.route;

import android.content.Context;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Route {

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    private final LatLonPoint start;
    private final LatLonPoint target;

    private Route(LatLonPoint start, LatLonPoint target) {
        this.start = start;
        this.target = target;
    }

    // One route per request: the straight way from the start to the target, whatever the mode.
    public static List<Route> calculateRoute(Context context, FromAndTo fromAndTo, int mode) throws AMapException {
        if (fromAndTo == null || fromAndTo.from == null || fromAndTo.to == null) {
            throw new AMapException("Invalid route start or end");
        }
        List<Route> routes = new ArrayList<Route>();
        routes.add(new Route(fromAndTo.from, fromAndTo.to));
        return routes;
    }

    public LatLonPoint getStartPos() {
        return start;
    }

    public LatLonPoint getTargetPos() {
        return target;
    }
}
