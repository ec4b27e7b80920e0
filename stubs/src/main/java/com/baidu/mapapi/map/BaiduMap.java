/* Stand-in for the Baidu map SDK (a renderer): the map of a MapView. It keeps its overlays, info window,
 * status (centre and zoom level; at level z a pixel spans 2^(18 - z) metres) and listeners, and tells
 * each status change to its OnMapStatusChangeListener. Nothing is drawn: the host taps a marker or the
 * info window with performMarkerClick / performInfoWindowClick, as a finger would. */
package com.baidu.mapapi.map;

import android.util.DisplayMetrics;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 21;
    private static final double METRES_PER_DEGREE = 111320;

    private final MapView mView;
    private final List<Overlay> mOverlays = new ArrayList<>();
    private InfoWindow mInfoWindow;
    private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapStatusChangeListener mStatusChangeListener;
    private boolean mMyLocationEnabled;
    private MyLocationData mMyLocationData;

    BaiduMap(MapView view) {
        mView = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        mView.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
        overlay.mMap = null;
        mView.invalidate();
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay overlay : new ArrayList<>(mOverlays)) {
            removeOverlay(overlay);
        }
        mInfoWindow = null;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        mInfoWindow = infoWindow;
        mView.invalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    /** The stand-in shows no animation: the change is applied and told as setMapStatus does. */
    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    private void apply(MapStatusUpdate update) {
        LatLng target = mStatus.target;
        float zoom = mStatus.zoom;
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            zoom = zoomToFit(update.bounds);
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        OnMapStatusChangeListener listener = mStatusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeStart(mStatus);
            listener.onMapStatusChangeStart(mStatus, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
        }
        mStatus = new MapStatus(target, zoom);
        mView.invalidate();
        if (listener != null) {
            // Told once per change here; the Baidu SDK tells it repeatedly while a change is
            // animated.
            listener.onMapStatusChange(mStatus);
            listener.onMapStatusChangeFinish(mStatus);
        }
    }

    /** The highest zoom level at which the box fits in the view (the screen before the view is laid out). */
    private float zoomToFit(LatLngBounds bounds) {
        DisplayMetrics metrics = mView.getResources().getDisplayMetrics();
        int width = mView.getWidth() > 0 ? mView.getWidth() : metrics.widthPixels;
        int height = mView.getHeight() > 0 ? mView.getHeight() : metrics.heightPixels;
        double cosLat = Math.cos(Math.toRadians(bounds.getCenter().latitude));
        double dx = (bounds.northeast.longitude - bounds.southwest.longitude) * METRES_PER_DEGREE * cosLat;
        double dy = (bounds.northeast.latitude - bounds.southwest.latitude) * METRES_PER_DEGREE;
        double metresPerPixel = Math.max(dx / Math.max(1, width), dy / Math.max(1, height));
        if (metresPerPixel <= 0) {
            return MAX_ZOOM;
        }
        return (float) (18 - Math.log(metresPerPixel) / Math.log(2));
    }

    // The host's part.

    public List<Overlay> getOverlays() {
        return new ArrayList<>(mOverlays);
    }

    public InfoWindow getInfoWindow() {
        return mInfoWindow;
    }

    public MyLocationData getMyLocationData() {
        return mMyLocationEnabled ? mMyLocationData : null;
    }

    /** A tap on a marker of this map: its click listener is told. */
    public boolean performMarkerClick(Marker marker) {
        return mOverlays.contains(marker) && mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
    }

    /** A tap on the info window: its click listener is told. */
    public boolean performInfoWindowClick() {
        if (mInfoWindow == null || mInfoWindow.mListener == null) {
            return false;
        }
        mInfoWindow.mListener.onInfoWindowClick();
        return true;
    }
}
