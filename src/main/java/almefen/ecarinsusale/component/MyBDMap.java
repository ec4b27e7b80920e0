/*
 * Wraps a Baidu MapView as a Weex component that shows the device position and merchant markers,
 * and plans driving routes to a chosen merchant. initView builds the map, starts a location client
 * that reports every 5 s, and attaches the marker, map-status and route listeners. The first fix
 * with a real latitude fires ready and sizeChange and unlocks the points property. setPoints
 * stores the merchant list and initOverlay draws it. Marker taps and the nearest-merchant info
 * window call SearchProcess, whose driving result reaches JS as markerClick. Zoom changes of at
 * least 0.5 fire sizeChange with a length derived from the zoom.
 */
package almefen.ecarinsusale.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import almefen.ecarinsusale.R;
import almefen.ecarinsusale.overlayutil.DrivingRouteOverlay;
import almefen.ecarinsusale.utils.Constants;
import almefen.ecarinsusale.utils.Utils;

public class MyBDMap extends WXComponent {
    public MyBDMap(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean lazy) {
        super(instance, dom, parent, lazy);
    }

    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private final LatLng GEO_SHANGHAI = new LatLng(31.227, 121.481);
    private LocationClient mLocClient;
    /**
     * Stays true until the first fix that carries a real latitude; fixes without one leave it
     * untouched.
     */
    boolean isFirstLoc = true;
    /**
     * Cleared on the first fix without a latitude, so the permission toast and the fallback redraw
     * happen only once.
     */
    boolean isRequestFailure = true;
    /**
     * Cleared on the first real fix. While it is still true, driving results are dropped rather
     * than sent as markerClick.
     */
    boolean isRequestSuccess = true;
    private Marker myLocationMarke;
    private BitmapDescriptor myLocationMarkb = BitmapDescriptorFactory.fromResource(R.mipmap.my_location_markb);
    private BitmapDescriptor merchantLocationMarkb = BitmapDescriptorFactory.fromResource(R.mipmap.merchant_location_markb);
    /**
     * Kept in the order received, and each merchant marker's zIndex is its index here, which the
     * marker click listener uses to look the merchant up again.
     */
    private ArrayList<JSONObject> buMultItemList;  // 显示多个商户数据
    /**
     * Set true only after the ready event, and read by setPoints to decide whether to accept data.
     */
    private boolean isOverlayReady = false;
    private RoutePlanSearch mSearch;
    /**
     * Smallest DISTANCE in the current points list; initOverlay opens the info window over the
     * entry whose DISTANCE equals it.
     */
    private double distance = 0;
    private float curzoom;  // 当前zoom级别
    private float zoom = 13; // zoom
    private float lastzoom = 13; // 上次处理时的zoom级别
    /**
     * Value sent as length in sizeChange, recomputed in onMapStatusChangeFinish from the zoom
     * difference.
     */
    private float length;
    /**
     * Shared payload for markerClick and sizeChange; the route listener and the first fix replace
     * it, and the zoom handler adds entries to it.
     */
    private Map<String, Object> map = new HashMap<>();
    private Map<String, Object> sonmap;

    /**
     * initView runs again on every resume until the map is built, so the write-settings check is
     * repeated when the user comes back from the settings screen.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (mMapView == null) {
            initView();
        }
    }

    /**
     * On API 23 and later the map is built only if the app may write system settings; otherwise
     * the settings screen opens and nothing is built, leaving mMapView null.
     */
    @Override
    protected void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(Constants.crtContext)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + Constants.crtContext.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Constants.crtContext.startActivity(intent);
            } else {
                init();
            }
        } else {
            init();
        }
    }

    /**
     * Must run once before any other member is used, since it creates mBaiduMap, mLocClient and
     * mSearch, which the listeners, setPoints and onActivityDestroy rely on.
     */
    protected void init() {
        if (buMultItemList == null) {
            // 显示的标记集合init
            buMultItemList = new ArrayList<>();
        }

        // mark图标放大
        bitmap = BitmapFactory.decodeResource(Constants.crtContext.getResources(), R.mipmap.merchant_location_markb);
        // The icon is stretched to exactly 102 by 120 pixels, so a 51 by 60 source gives scale
        // factors 2.0 and 2.0. The result is the enlarged icon for the selected merchant.
        int bitmapwidth = bitmap.getWidth();
        int bitmapheight = bitmap.getHeight();
        // 设置想要的大小
        int newWidth = 102;
        int newHeight = 120;

        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / bitmapwidth;
        float scaleHeight = ((float) newHeight) / bitmapheight;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapwidth, bitmapheight, matrix, true);
        // 处理下bitmapBig
        merchantLocationMarkbig = BitmapDescriptorFactory.fromBitmap(bitmap);

        // 创建地图视图
        mMapView = new MapView(Constants.crtContext);
        // Setting mHost makes the map the view that Weex lays out for this component.
        mHost = mMapView;
        mBaiduMap = mMapView.getMap();
        // 设置地图中心点的经纬度
        MapStatusUpdate shanghai = MapStatusUpdateFactory.newLatLng(GEO_SHANGHAI);
        // Centre and zoom are applied as two separate updates: GEO_SHANGHAI first, then level 13
        // from zoom.
        mBaiduMap.setMapStatus(shanghai);
        // 设置地图的缩放
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoom);
        mBaiduMap.setMapStatus(msu);
        // 标记点击
        mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener());
        // 设置地图状态的监听事件
        mBaiduMap.setOnMapStatusChangeListener(new MyOnMapStatusChangeListener());
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // 初始化LocationClient类
        mLocClient = new LocationClient(Constants.crtContext);
        // 注册监听函数
        mLocClient.registerLocationListener(new MyLocationListener());
        // 设置配置参数
        LocationClientOption option = new LocationClientOption();
        // 使用高精度和GPS定位，会同时返回网络定位结果
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 打开GPS
        option.setOpenGps(true);
        // 默认为gcj02，设置返回的定位结果坐标系
        option.setCoorType("bd09ll");
        // 默认是0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setScanSpan(5000);
        // 是否需要地址信息
        option.setIsNeedAddress(true);
        // 是否返回定位结果包含手机机头的方向
        option.setNeedDeviceDirect(true);
        mLocClient.setLocOption(option);
        // 启动定位
        mLocClient.start();
        // Driving results arrive later through MyOnGetRoutePlanResultListener, not as a return
        // value.
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(new MyOnGetRoutePlanResultListener());
    }

    /**
     * Ignored until the first real location fix sets isOverlayReady, so markers are only drawn once
     * a device position exists.
     */
    @WXComponentProp(name = "points")
    public void setPoints(String points) {
        if (isOverlayReady) {
            try {
                JSONArray jsonArray = new JSONArray(points);
                if (jsonArray != null) {
                    buMultItemList.clear();
                    // The smallest DISTANCE of this list marks the nearest merchant.
                    distance = 0;
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        // The minimum is found in the same pass that copies the entries, so
                        // DISTANCE values 800, 300 and 1200 leave distance at 300.
                        if (distance == 0 || distance > jsonArray.optJSONObject(i).optDouble("DISTANCE")) {
                            distance = jsonArray.optJSONObject(i).optDouble("DISTANCE");
                        }
                        buMultItemList.add(jsonArray.optJSONObject(i));
                    }
                    // Redraws the whole map from the new list, so markers from earlier points
                    // calls disappear.
                    initOverlay();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set from each real fix, or to fixed fallback coordinates when a fix has no latitude.
     * SearchProcess uses it as the route start and the zoom handler reports it as the centre.
     */
    private double myLatitude, myLongitude;  // 纬度、经度
    /**
     * Merchant whose route is being planned. It is set before each SearchProcess call and read by
     * the route listener to build markerClick and to check isNavigator.
     */
    private JSONObject jsonMerchant;
    /**
     * initOverlay redraws the merchant at this marker's position with the big icon, so a selection
     * survives a points refresh.
     */
    private Marker lastmarker; // 点击上次的标记
    private Bitmap bitmap;
    private BitmapDescriptor merchantLocationMarkbig;

    // 个人位置到商户路径查询
    public void SearchProcess(double merLatitude, double merLongitude) {
        // 起点，这里用的是现在该设备上的定位位置信息，也可以用地址或者POI信息
        PlanNode stNode = PlanNode.withLocation(new LatLng(myLatitude, myLongitude));
        // 终点
        PlanNode enNode = PlanNode.withLocation(new LatLng(merLatitude, merLongitude));
        // 路线规划
        mSearch.drivingSearch((new DrivingRoutePlanOption())
                .from(stNode)
                .to(enNode));
    }

    // MyDrivingRouteOverlay
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        /**
         * Supplies no start icon; the terminal override below does the same.
         */
        @Override
        public BitmapDescriptor getStartMarker() {
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return null;
        }
    }

    // 接口监听定义
    private class MyOnGetRoutePlanResultListener implements OnGetRoutePlanResultListener {
        /**
         * Only driving results matter, because drivingSearch is the only request this class makes.
         */
        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            if (result != null) {
                if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                    // 请求失败
                }
            }

            // A start or end point with several possible matches ends handling without any event.
            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                // 起终点或途经点地址有岐义
                return;
            }

            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                // Only the first route line is used, both for the reported distance and time and
                // for the drawn route.
                DrivingRouteLine routeLine = result.getRouteLines().get(0);
                // Distance is in metres and duration in seconds: 2500 m gives "2.5公里", and whole
                // minutes are kept, so 150 s gives "2分钟".
                float kilometer = routeLine.getDistance() / 1000f;
                int time = routeLine.getDuration() / 60;
                if (!isRequestSuccess) {
                    // 创建消息父类
                    map = new HashMap<>();
                    sonmap = new HashMap<>();
                    sonmap.put("distance", String.valueOf(kilometer) + "公里");
                    sonmap.put("duration", time + "分钟");
                    map.put("driving", sonmap);
                    map.put("result", Utils.jsonToMap(jsonMerchant));
                    // 商户点击事件
                    fireEvent("markerClick", map);
                    // 判断是否是导航定位
                    if (jsonMerchant.optBoolean("isNavigator", false)) {
                        MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
                        mBaiduMap.setOnMarkerClickListener(overlay);
                        overlay.setData(result.getRouteLines().get(0));
                        overlay.addToMap();
                        overlay.zoomToSpan();
                    }
                }
            }
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    }

    /**
     * Rebuilds the map from buMultItemList: a device marker, one marker per merchant with nonzero
     * coordinates, and an info window over the nearest one. A list holding a single isNavigator
     * entry skips all markers and plans that route straight away.
     */
    public void initOverlay() {
        // Removes the previous markers, info window and route before redrawing.
        mBaiduMap.clear();
        // 给自己标定位图标
        if (buMultItemList.size() > 0 && !buMultItemList.get(0).optBoolean("isNavigator", false)) {
            // 加载覆盖物
            LatLng ll = new LatLng(myLatitude, myLongitude);
            // A zIndex of -1 marks the device marker so the click listener can tell it apart from
            // merchants, whose zIndex is 0 or more.
            OverlayOptions options = new MarkerOptions().position(ll)
                    .icon(myLocationMarkb).zIndex(-1).draggable(false);
            myLocationMarke = (Marker) mBaiduMap.addOverlay(options);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
        }

        // 如果数组不为空
        if (buMultItemList != null && buMultItemList.size() != 0) {
            for (int i = 0; i < buMultItemList.size(); i++) {
                final JSONObject object = buMultItemList.get(i);
                final double latitude = object.optDouble("LATITUDE", 0);
                final double longitude = object.optDouble("LONGITUDE", 0);
                // A missing or zero coordinate skips the entry. Because the loop index still
                // advances, each remaining marker's zIndex matches its list index.
                if (latitude == 0 || longitude == 0) {
                    continue;
                }
                // Navigator mode needs index 0, the isNavigator flag and a list of exactly one
                // entry. A navigator entry inside a longer list is drawn as an ordinary marker.
                if (i == 0 && object.optBoolean("isNavigator", false) && buMultItemList.size() == 1) {
                    jsonMerchant = object;
                    SearchProcess(latitude, longitude);
                    return;
                }
                LatLng lastll = null;
                if (lastmarker != null) { // 判断是否有上次点击marker
                    lastll = lastmarker.getPosition();
                }
                LatLng merchantLocation = new LatLng(latitude, longitude);
                MarkerOptions mk = new MarkerOptions();
                OverlayOptions options = mk.position(merchantLocation)
                        .icon(lastll != null && lastll.latitude == latitude && lastll.longitude == longitude ? merchantLocationMarkbig : merchantLocationMarkb)
                        .zIndex(i).draggable(false);
                mBaiduMap.addOverlay(options);
                // 距离最近商户 展示信息框
                if (distance == object.optDouble("DISTANCE")) {
                    LayoutInflater inflater = (LayoutInflater) Constants.crtContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout view = (LinearLayout) inflater.inflate(R.layout.liwozuijin, null);
                    InfoWindow.OnInfoWindowClickListener infoWindowClickListener = new InfoWindow.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick() {
                            // Tapping the window selects this merchant and plans its route, just
                            // as a marker tap does.
                            jsonMerchant = object;
                            SearchProcess(latitude, longitude);
                        }
                    };
                    InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), merchantLocation, -100, infoWindowClickListener);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                }
            }
        }
    }

    private class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Taps are ignored on the device marker (zIndex -1) and while the first entry is
            // isNavigator.
            if (marker.getZIndex() != -1 && buMultItemList.size() > 0 && !buMultItemList.get(0).optBoolean("isNavigator", false)) {
                int position = marker.getZIndex();
                jsonMerchant = buMultItemList.get(position);
                marker.setIcon(merchantLocationMarkbig);
                // Tapping the already selected marker keeps it big and plans no new route.
                if (lastmarker != null && marker == lastmarker) {
                    return false;
                }
                if (lastmarker != null) {
                    // The previous selection goes back to the normal icon before the new one is
                    // recorded.
                    lastmarker.setIcon(merchantLocationMarkb);
                }
                lastmarker = marker;
                // 点击mark坐标进行路径规划
                SearchProcess(jsonMerchant.optDouble("LATITUDE", 0), jsonMerchant.optDouble("LONGITUDE", 0));
            }
            return false;
        }
    }

    // OnMapStatusChangeListener
    private class MyOnMapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // Runs when the list is empty or its first entry is not isNavigator.
            if (buMultItemList.size() <= 0 || !buMultItemList.get(0).optBoolean("isNavigator", false)) {
                curzoom = mapStatus.zoom; // 当前zoom
                float xzoom = zoom - curzoom; // 变化范围
                // This fires only 0.5 or more away from the level last handled, either way. Going
                // 13 to 12.6 does not fire; going on to 12.4 does, and so does going back to 13.
                if (Math.abs(lastzoom - curzoom) < 0.5) { // 缩放范围小于0.5不作处理
                    return;
                }
                lastzoom = curzoom; // 当前的zoom级别
                // With base zoom 13: at 11, xzoom is 2 and length is (2+1)*10*2 = 60. At 12.4 it
                // is 1.6*20 = 32. At 15, xzoom is -2 and length is -4+10 = 6. At 18, xzoom*2+10 is
                // 0, below 2, so length is 1.
                length = xzoom > 0
                        ? (xzoom + 1) * 10 * 2
                        : xzoom * 2 + 10 < 2
                        ? 1
                        : xzoom * 2 + 10;
                Map<String, Object> mapcenter = new HashMap<>();
                mapcenter.put("lat", myLatitude);
                mapcenter.put("lng", myLongitude);
                // The shared map is reused, so this event also carries any entries left by the
                // last markerClick; before the first fix it starts empty.
                map.put("center", mapcenter);
                // Sent as a string with the fraction cut off, so 31.99 becomes "31".
                map.put("length", "" + (int) length);
                fireEvent("sizeChange", map);
            }
        }
    }

    // 定位SDK监听函数
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // map view 销毁后不在处理新接收的位置
            if (bdLocation == null || mMapView == null) {
                return;
            }
            // A latitude of Double.MIN_VALUE is treated as no fix. The device position then falls
            // back to fixed coordinates, and the map is drawn with them once.
            if (Double.MIN_VALUE == bdLocation.getLatitude()) {
                myLatitude = 31.213268;
                myLongitude = 121.490772;
                // getLatitude获取不到定位，提示开启定位权限
                if (isRequestFailure) {
                    isRequestFailure = false;
                    Toast.makeText(Constants.crtContext, "请开启定位权限", Toast.LENGTH_LONG).show();
                    initOverlay();
                }
                // Returning here keeps isFirstLoc set, so ready waits for a later fix with a real
                // position; the client keeps reporting every 5 s.
                return;
            } else {
                myLatitude = bdLocation.getLatitude();
                myLongitude = bdLocation.getLongitude();
            }
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .direction(100)
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);
            // Only the first real fix does the work below; later fixes just update the position
            // fields and the location data.
            if (isFirstLoc) {
                isFirstLoc = false;
                // 移除自己标位
                if (myLocationMarke != null) {
                    // Removes the device marker drawn at the fallback coordinates.
                    myLocationMarke.remove();
                }
                if (isRequestSuccess) {
                    isRequestSuccess = false;
                    map = new HashMap<>();
                    map.put("LATITUDE", myLatitude);
                    map.put("LONGITUDE", myLongitude);
                    fireEvent("ready",null);
                    map.clear();
                    // 布局参数改变事件
                    Map<String, Object> mapcenter = new HashMap<>();
                    mapcenter.put("lat", myLatitude);
                    mapcenter.put("lng", myLongitude);
                    map.put("center", mapcenter);
                    // This first sizeChange carries only the centre, with no length entry.
                    fireEvent("sizeChange", map);
                    // From here on setPoints accepts data, so points set before this moment are
                    // not drawn.
                    isOverlayReady = true;
                }
            }
        }
    }

    // 页面销毁
    @Override
    public void onActivityDestroy() {
        // Location stops before the map is destroyed. mMapView is set to null so any pending
        // callback exits early. A map that was never built (write-settings refused) has nothing
        // to stop.
        if (mMapView != null) {
            mLocClient.stop();
            mSearch.destroy();
            // 关闭定位图层
            mBaiduMap.setMyLocationEnabled(false);
            mMapView.onDestroy();
            mMapView = null;
        }
        // These two icons are recycled even when the map was never built.
        myLocationMarkb.recycle();
        merchantLocationMarkb.recycle();
        super.onActivityDestroy();
    }
}
