/*
 * Robolectric tests for the bdmap and swipe-list Weex components inside a launched MainActivity.
 * setUp launches the app and records every event the page fires: types keeps their order and last
 * keeps a copy of the latest params per type, from which sub reads nested maps. map() plants a GPS
 * fix, creates the map component, gives it merchant points as JSON and idles the main looper after
 * each step, so the component's posted work has run before any assertion reads markers or events.
 */
package almefen.ecarinsusale.component;

import static almefen.ecarinsusale.ui.AppRunner.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import almefen.ecarinsusale.ui.AppRunner;
import almefen.ecarinsusale.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MapAndListTest {
    /**
     * Two merchants reused across tests: A is nearer (DISTANCE 1.4) than B (3.6), and the first
     * test lists B before A, so the info window landing on A's latitude shows it follows the
     * smaller distance rather than list order.
     */
    private static final String A = "{\"NAME\":\"A\",\"LATITUDE\":31.24,\"LONGITUDE\":121.48,\"DISTANCE\":1.4}";
    private static final String B = "{\"NAME\":\"B\",\"LATITUDE\":31.25,\"LONGITUDE\":121.5,\"DISTANCE\":3.6}";
    private WXSDKInstance page;
    private WXComponent bdmap;
    private LocationManager lm;
    private final List<String> types = new ArrayList<>();
    private final Map<String, Map<String, Object>> last = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        page = AppRunner.weex(AppRunner.launch());
        lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        page.setOnFireEventListener((c, type, params) -> {
            types.add(type);
            // A copy is stored so later changes to the passed map cannot alter what the assertions
            // read; null params are stored as null.
            last.put(type, params == null ? null : new HashMap<>(params));
        });
    }

    @After
    public void tearDown() {
        // setUp starts a server on every launch, so it is stopped here to free the port for the
        // next test's launch.
        AppRunner.stopServer();
    }

    private BaiduMap map(String points) throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        // The fix has to exist before the component is created, since the first sizeChange, fired
        // on creation, is expected to be centred on this latitude 31.23.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        bdmap = page.createComponent("bdmap", null);
        idle();
        bdmap.setProperty("points", points);
        idle();
        return ((MapView) bdmap.getHostView()).getMap();
    }

    private static List<Marker> markers(BaiduMap map) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker) {
                markers.add((Marker) o);
            }
        }
        return markers;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> sub(String type, String key) {
        // Throws NullPointerException if no event of that type has been fired yet, which fails the
        // test at that call.
        return (Map<String, Object>) last.get(type).get(key);
    }

    @Test
    public void locatesDrawsMerchantsRoutesATappedOneAndReportsZoomingOut() throws Exception {
        BaiduMap map = map("[" + B + "," + A + ",{\"NAME\":\"C\",\"DISTANCE\":9}]");

        // Creation and the points alone fire exactly ready then sizeChange, before any tap.
        assertEquals("[ready, sizeChange]", types.toString());
        assertEquals(31.23, sub("sizeChange", "center").get("lat"));
        List<Marker> markers = markers(map);
        // Three markers: the fix first at 31.23, then the two merchants with coordinates; C, which
        // has no LATITUDE or LONGITUDE, gets none.
        assertEquals(3, markers.size());
        assertEquals(31.23, markers.get(0).getPosition().latitude, 0);
        assertEquals(31.24, map.getInfoWindow().getPosition().latitude, 0);

        Marker b = markers.get(1);
        map.performMarkerClick(b);
        idle();
        // The tapped marker gets a new icon, checked by its bitmap width of 102, and the route to
        // it is reported as driving distance and duration strings alongside the merchant's own
        // fields.
        assertEquals(102, b.getIcon().getBitmap().getWidth());
        assertEquals("3.617公里", sub("markerClick", "driving").get("distance"));
        assertEquals("7分钟", sub("markerClick", "driving").get("duration"));
        assertEquals("B", sub("markerClick", "result").get("NAME"));
        // A tap on the info window reports the merchant it belongs to, A, not the marker tapped
        // last, B.
        map.performInfoWindowClick();
        idle();
        assertEquals("A", sub("markerClick", "result").get("NAME"));

        types.clear();
        // Zooming to 12.6 fires nothing while 12.4 fires sizeChange, so the threshold lies between
        // the two; length arrives as the string "32" and the centre uses the fix's longitude
        // 121.47.
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(12.6f));
        assertTrue(types.isEmpty());
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(12.4f));
        assertEquals("32", last.get("sizeChange").get("length"));
        assertEquals(121.47, sub("sizeChange", "center").get("lng"));
    }

    @Test
    public void withoutAFixZoomingOutReportsAroundTheFallback() throws Exception {
        // No fix is planted and no points are set, so the reported centre is the fixed latitude
        // 31.213268 rather than a location.
        BaiduMap map = ((MapView) page.createComponent("bdmap", null).getHostView()).getMap();
        idle();
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(12.4f));

        assertEquals("32", last.get("sizeChange").get("length"));
        assertEquals(31.213268, sub("sizeChange", "center").get("lat"));
    }

    @Test
    public void theShownMapStaysAcrossAResumeAndAMapNeverBuiltClosesCleanly() throws Exception {
        MainActivity activity = (MainActivity) page.getContext();
        map("[" + A + "]");
        MapView shown = (MapView) bdmap.getHostView();
        // A pause then resume must keep the very same MapView instance rather than build a new
        // one.
        AppRunner.controllers.get(activity).pause().resume();
        assertSame(shown, bdmap.getHostView());

        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // With the WRITE_SETTINGS app-op errored the component builds no host view at all, and the
        // activity must still be destroyed without failing afterwards.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        assertNull(page.createComponent("bdmap", null).getHostView());
        AppRunner.controllers.get(activity).pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void aNavigatorMerchantAloneGoesStraightToItsRoute() throws Exception {
        // Prefixing B's object with isNavigator true: a lone such merchant fires markerClick by
        // itself and draws only the route polyline, from the fix at 31.23 to B at 31.25, with the
        // camera aimed at the midpoint (31.23 + 31.25) / 2 = 31.24.
        BaiduMap map = map("[" + B.replace("{", "{\"isNavigator\":true,") + "]");

        assertEquals("B", sub("markerClick", "result").get("NAME"));
        List<Overlay> overlays = map.getOverlays();
        assertEquals(1, overlays.size());
        List<LatLng> route = ((Polyline) overlays.get(0)).getPoints();
        assertEquals(31.23, route.get(0).latitude, 0);
        assertEquals(31.25, route.get(1).latitude, 0);
        assertEquals(31.24, map.getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void losingTheLocationAsksForItAndRedrawsAroundTheFallback() throws Exception {
        BaiduMap map = map("[" + A + "]");
        // Clearing the last known location and letting 5000 ms of posted work run makes the
        // component show the permission toast and redraw two markers, the first now at 31.213268.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        AppRunner.idleFor(5000);

        assertEquals("请开启定位权限", ShadowToast.getTextOfLatestToast());
        List<Marker> markers = markers(map);
        assertEquals(2, markers.size());
        assertEquals(31.213268, markers.get(0).getPosition().latitude, 0);
    }

    @Test
    public void aSidewaysSwipeOnARowAsksToDeleteIt() throws Exception {
        ViewGroup list = (ViewGroup) page.createComponent("swipe-list", null).getHostView();
        for (int i = 0; i < 3; i++) {
            TextView row = new TextView(list.getContext());
            row.setText("row " + i);
            row.setHeight(100);
            list.addView(row);
        }
        idle();
        long t = SystemClock.uptimeMillis();
        // With rows 100 px tall, y 150 falls in row 1; the gesture moves from x 10 to 200 and 400
        // while y drifts only 5 px, so it reads as horizontal and deleteItem reports position 1.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 155, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, 155, 0));

        assertEquals(1, last.get("deleteItem").get("position"));
    }
}
