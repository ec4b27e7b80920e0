/*
 * Tests moving between MainActivity instances through push and pop, the removal of session keys
 * from storage, the back key, the tabbar key clearing and the request body built by optBuList.
 * setUp launches the start page and writes short scripts for the pushed pages into the server's
 * pages folder so that pushes resolve. push appends the url to the extras and uses
 * AppRunner.followPush to get the activity that was started. stored reads through WXStorageModule,
 * where a removed key reads back as "undefined".
 */
package almefen.ecarinsusale.ui;

import static almefen.ecarinsusale.ui.AppRunner.args;
import static almefen.ecarinsusale.ui.AppRunner.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import almefen.ecarinsusale.R;
import almefen.ecarinsusale.module.WXStorageModule;
import almefen.ecarinsusale.utils.Constants;
import almefen.ecarinsusale.utils.QsNetUtil;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private MainActivity start;

    @Before
    public void setUp() throws Exception {
        start = AppRunner.launch();
        for (String page : new String[]{"detail.js", "other.js", "tabbar.js"}) {
            Files.write(new File(AppRunner.serverRoot, "pages/" + page).toPath(), "// page".getBytes());
        }
    }

    @After
    public void tearDown() {
        AppRunner.stopServer();
    }

    private MainActivity push(MainActivity from, String page, Object... extras) throws Exception {
        Object[] all = Arrays.copyOf(extras, extras.length + 2);
        all[extras.length] = "url";
        // Dropping "http:" leaves a scheme-relative "//host/page" url; the test expects the bundle
        // URL to come back as WXNETURL + "/" + page.
        all[extras.length + 1] = Constants.WXNETURL.replace("http:", "") + "/" + page;
        call(from, "event", "push", args(all));
        return AppRunner.followPush();
    }

    private String stored(String key) {
        return new WXStorageModule().getItem(key, null).get("data").toString();
    }

    @Test
    public void pushOpensThePageFromTheServerWithItsExtrasAndIgnoresASecondPushAtOnce() throws Exception {
        MainActivity detail = push(start, "detail.js", "index", "-1", "refresh", "yes", "session", "k");
        // A second push made right after the first is ignored: no further activity starts and
        // activityList holds just the two pages.
        call(start, "event", "push", args("url", Constants.WXNETURL + "/other.js"));

        assertEquals(Constants.WXNETURL + "/detail.js", AppRunner.weex(detail).getBundleUrl());
        assertEquals("-1", detail.getIntent().getStringExtra("index"));
        assertEquals("yes", detail.getIntent().getStringExtra("refresh"));
        assertEquals("k", detail.getIntent().getStringExtra("session"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(2, Constants.activityList.size());
    }

    @Test
    public void popRemovesTheSessionKeysClosesThePageAndRefreshesTheOneBelow() throws Exception {
        MainActivity detail = push(start, "detail.js");
        call(detail, "storage", "setItem", "a", "1", null);
        call(detail, "storage", "setItem", "b", "2", null);
        // Kept so the test can tell that the page below got a new instance after the refresh.
        Object before = AppRunner.weex(start);

        call(detail, "event", "pop", args("session", "a,b", "refresh", "yes"));
        // The refresh happens on resume; afterwards the container must hold exactly one child, the
        // new root view, and not the old view alongside it.
        AppRunner.controllers.get(start).pause().resume();

        assertTrue(detail.isFinishing());
        assertEquals("undefined", stored("a"));
        assertEquals("undefined", stored("b"));
        assertFalse(before == AppRunner.weex(start));
        assertEquals(1, Constants.activityList.size());
        AppRunner.waitFor(() -> AppRunner.weex(start).getRootView() != null);
        ViewGroup container = start.findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        assertEquals(AppRunner.weex(start).getRootView(), container.getChildAt(0));
    }

    @Test
    public void poppingBackToAClosedPagesNameNeverClosesTheStartPage() throws Exception {
        MainActivity detail = push(start, "detail.js");
        call(detail, "event", "pop", args());
        // Waits long enough that the next push is not dropped as a repeat made at once.
        Thread.sleep(1600);
        MainActivity other = push(start, "other.js");

        // backdepart names detail.js, which is already closed; only the current page closes, and
        // activityList is left as just the start page.
        call(other, "event", "pop", args("backdepart", "detail.js"));

        assertTrue(other.isFinishing());
        assertFalse(start.isFinishing());
        assertEquals(Arrays.asList(start), Constants.activityList);
    }

    @Test
    public void backKeyAsksBeforeLeavingTheStartPageAndGoesBackElsewhere() throws Exception {
        // On the start page, back shows an exit confirm; pressing ok dismisses it.
        start.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出程序吗？", ((TextView) exit.findViewById(R.id.tv_content)).getText().toString());
        exit.findViewById(R.id.choose_oks).performClick();
        assertFalse(exit.isShowing());

        MainActivity detail = push(start, "detail.js", "session", "a");
        call(detail, "storage", "setItem", "a", "1", null);
        // On a pushed page, onKeyUp returns true, finishes the page and removes its session keys
        // just as pop does.
        assertTrue(detail.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(detail.isFinishing());
        assertEquals("undefined", stored("a"));
    }

    @Test
    public void theTabbarPageClearsTheListedKeysEachTimeItResumes() throws Exception {
        // Registers the keys to clear; when the tabbar page is shown they are removed, while
        // unlisted keys such as "city" stay.
        call(start, "event", "clearCurrentKey", Arrays.asList("currentCar", "currentGift"));
        call(start, "storage", "setItem", "currentCar", "{}", null);
        call(start, "storage", "setItem", "city", "{}", null);

        push(start, "tabbar.js");

        assertEquals("undefined", stored("currentCar"));
        assertEquals("{}", stored("city"));
    }

    @Test
    public void optBuListBuildsItsRequestFromStorageAndTheAppVersion() throws Exception {
        call(start, "storage", "setItem", "currentCar", "{\"CAR_ID\":\"7\",\"CAR_UUID\":\"u7\"}", null);
        call(start, "storage", "setItem", "city", "{\"SID\":\"310100\"}", null);
        call(start, "storage", "setItem", "CUST_ID", "c1", null);
        call(start, "storage", "setItem", "TOKEN", "t1", null);

        // CAR_ID and CAR_UUID come from the currentCar JSON, CITY from the SID of city, CUST_ID
        // and TOKEN from their keys, and APPVER from the build; GIFT_SID comes out empty here.
        JSONObject json = new JSONObject(QsNetUtil.optBuList(start, "BMW", "121.4", "31.2", "1", "0", ""));

        assertEquals("7", json.getString("CAR_ID"));
        assertEquals("u7", json.getString("CAR_UUID"));
        assertEquals("310100", json.getString("CITY"));
        assertEquals("c1", json.getString("CUST_ID"));
        assertEquals("t1", json.getString("TOKEN"));
        assertEquals("", json.getString("GIFT_SID"));
        assertEquals("1.0.0", json.getString("APPVER"));
    }
}
