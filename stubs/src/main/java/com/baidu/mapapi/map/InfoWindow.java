/* Stand-in for the Baidu map SDK: a picture shown above a position (yOffset pixels higher); tapping it calls
 * its listener. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    private final LatLng mPosition;
    final OnInfoWindowClickListener mListener;

    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
                      OnInfoWindowClickListener listener) {
        // The picture and yOffset are dropped here; the Baidu SDK draws the picture.
        mPosition = position;
        mListener = listener;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
