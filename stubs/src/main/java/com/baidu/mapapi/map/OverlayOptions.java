/* Stand-in for the Baidu map SDK: the description of an Overlay that BaiduMap.addOverlay draws. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
