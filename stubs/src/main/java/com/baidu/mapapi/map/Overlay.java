/* Stand-in for the Baidu map SDK: something drawn on a BaiduMap, until removed. */
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap mMap;
    int mZIndex;

    public int getZIndex() {
        return mZIndex;
    }

    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
        }
    }
}
