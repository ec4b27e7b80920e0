/* Stand-in for the Baidu map SDK: the description of a Marker. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private int mZIndex;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        // Ignored here; the Baidu SDK lets such a marker be dragged.
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (mPosition == null || mIcon == null) {
            throw new IllegalArgumentException("a marker needs a position and an icon");
        }
        return new Marker(mPosition, mIcon, mZIndex);
    }
}
