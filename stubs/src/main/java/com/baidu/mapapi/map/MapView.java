/* Stand-in for the Baidu map SDK: the map's view, a plain view that holds its BaiduMap (nothing is drawn). */
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap mMap;

    public MapView(Context context) {
        super(context);
        mMap = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    public void onDestroy() {
        mMap.clear();
    }
}
