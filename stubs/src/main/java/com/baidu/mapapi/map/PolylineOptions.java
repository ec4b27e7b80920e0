/* Stand-in for the Baidu map SDK: the description of a Polyline. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> mPoints;

    /**
     * Stores any list; the Baidu SDK throws here on null or under two points.
     */
    public PolylineOptions points(List<LatLng> points) {
        mPoints = points;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (mPoints == null || mPoints.size() < 2) {
            throw new IllegalArgumentException("a polyline needs two points or more");
        }
        return new Polyline(new ArrayList<>(mPoints));
    }
}
