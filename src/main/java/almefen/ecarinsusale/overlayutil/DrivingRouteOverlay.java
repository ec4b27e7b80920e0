package almefen.ecarinsusale.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one driving route on a map: a line from the start to the end, with a start and a terminal
 * marker when the subclass gives their icons. Set as the map's marker click listener, it takes the
 * clicks on its own markers.
 */
public abstract class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap mBaiduMap;
    private DrivingRouteLine mRouteLine;
    private final List<Overlay> mOverlayList = new ArrayList<>(); // 已画到地图上的覆盖物

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    // 起点图标，null 时不画起点标记
    public abstract BitmapDescriptor getStartMarker();

    // 终点图标，null 时不画终点标记
    public abstract BitmapDescriptor getTerminalMarker();

    public void setData(DrivingRouteLine routeLine) {
        mRouteLine = routeLine;
    }

    // 将路线添加到地图上
    public void addToMap() {
        removeFromMap();
        if (mRouteLine == null) {
            return;
        }
        List<LatLng> points = routePoints();
        mOverlayList.add(mBaiduMap.addOverlay(new PolylineOptions().points(points)));
        if (getStartMarker() != null) {
            mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions().position(points.get(0))
                    .icon(getStartMarker()).zIndex(10)));
        }
        if (getTerminalMarker() != null) {
            mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions().position(points.get(points.size() - 1))
                    .icon(getTerminalMarker()).zIndex(10)));
        }
    }

    // 从地图上移除路线
    public void removeFromMap() {
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
    }

    // 缩放地图，使整条路线显示在视野内
    public void zoomToSpan() {
        if (mRouteLine == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : routePoints()) {
            builder.include(point);
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    // 点击本路线的起终点标记时消费该事件
    @Override
    public boolean onMarkerClick(Marker marker) {
        return mOverlayList.contains(marker);
    }

    private List<LatLng> routePoints() {
        List<LatLng> points = new ArrayList<>();
        points.add(mRouteLine.getStarting().getLocation());
        points.add(mRouteLine.getTerminal().getLocation());
        return points;
    }
}
