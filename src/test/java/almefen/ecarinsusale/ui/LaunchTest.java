/*
 * Covers the three start paths. On first launch the pages are unpacked into saveJsFilePath, the
 * isFirst flag is cleared and the local login.js renders under the splash rl_load, which hides
 * after a second. With isFirst already false the server's Constants.WXURL is rendered. When the
 * server is also down, the error view re_emty shows, and its retry renders once the server is
 * started.
 */
package almefen.ecarinsusale.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import almefen.ecarinsusale.R;
import almefen.ecarinsusale.utils.Constants;
import almefen.ecarinsusale.utils.DataConfig;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        AppRunner.stopServer();
    }

    @Test
    public void firstLaunchUnzipsThePagesAndRendersTheStartPageLocallyUnderTheSplash() throws Exception {
        MainActivity page = AppRunner.launch();

        assertTrue(new File(WeexApplication.saveJsFilePath, "login.js").isFile());
        assertFalse(new DataConfig(page).getIsFirst());
        assertEquals(View.GONE, page.findViewById(R.id.rl_navigation).getVisibility());
        assertEquals("file://" + WeexApplication.saveJsFilePath + "/login.js", AppRunner.weex(page).getBundleUrl());
        assertTrue(AppRunner.weex(page).getBundle().contains("登录"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_load).getVisibility());
        AppRunner.idleFor(1000);
        assertEquals(View.GONE, page.findViewById(R.id.rl_load).getVisibility());
    }

    @Test
    public void withoutTheLocalPageTheServersIsRendered() throws Exception {
        // Clearing isFirst before launch skips unpacking the local pages, so the server URL is the
        // one loaded.
        new DataConfig(RuntimeEnvironment.getApplication()).setIsFirst(false);
        MainActivity page = AppRunner.launch();

        assertEquals(Constants.WXURL, AppRunner.weex(page).getBundleUrl());
        assertNotNull(AppRunner.weex(page).getRootView());
    }

    @Test
    public void withNeitherTheErrorViewShowsAndItsRetryRendersOnceTheServerAnswers() throws Exception {
        new DataConfig(RuntimeEnvironment.getApplication()).setIsFirst(false);
        AppRunner.grant();
        // launchOnly leaves the server down, so the render fails and the error view shows instead
        // of the splash.
        MainActivity page = AppRunner.launchOnly();
        assertEquals(View.VISIBLE, page.findViewById(R.id.re_emty).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rl_load).getVisibility());

        AppRunner.startServer();
        page.findViewById(R.id.tv_look_emty).performClick();
        // The render after the retry runs asynchronously, so the test polls until the root view
        // exists.
        AppRunner.waitFor(() -> AppRunner.weex(page).getRootView() != null);
        assertEquals(View.GONE, page.findViewById(R.id.re_emty).getVisibility());
    }
}
