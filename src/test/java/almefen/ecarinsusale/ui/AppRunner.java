/*
 * Brings the app up inside Robolectric the way a device launch would and gives tests the page's
 * side of the Weex bridge. launch runs three steps in order: startServer unpacks the bundled pages
 * into a fresh temp folder and serves it, grant sets permissions, the write-settings app-op and
 * mounted storage, and launchOnly clears static state left by earlier tests before building the
 * launcher activity. Every opened activity's controller is kept in controllers so tests can drive
 * pause, resume and destroy. call, idle, idleFor and waitFor push posted work through the main
 * looper, and Answers records each callback reply for tests to read or await.
 */
package almefen.ecarinsusale.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import android.support.v4.content.FileProvider;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import almefen.ecarinsusale.utils.Utils;
import appserver.AppServer;

/** Starts the app as Android would (server stand-in, a user's grants, the manifest's launcher) and acts as its pages. */
public final class AppRunner {
    /**
     * Set by startServer and nulled by stopServer, so calling stopServer again does nothing.
     */
    public static AppServer server;
    /**
     * A new temp folder on each start; bundled pages sit under pages and uploaded files land under
     * uploads.
     */
    public static File serverRoot;
    /** The controller of each page opened, to move it through its lifecycle as Android would. */
    public static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** The app's static state lives across Robolectric tests in one class loader: a new launch starts clean. */
    private static final String[][] STATICS = {
            {"almefen.ecarinsusale.utils.Constants", "activityList", "activityMap", "crtContext", "crtContainer",
                    "loading", "RL_LOAD", "jscallback", "pushcallback", "jsonAD"},
            {"almefen.ecarinsusale.soap.AbSoapUtil", "mAbSoapUtil"},
            {"almefen.ecarinsusale.utils.DialogUtil", "progressBarDialog"},
            {"com.baidu.android.pushservice.PushManager", "sApiKey"}};

    /** Starts the server stand-in on a new folder holding the bundled pages under pages/. */
    public static AppServer startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        serverRoot = Files.createTempDirectory("appserver").toFile();
        // The pages are unpacked before the server starts, so they are present from its first
        // request.
        Utils.unZip(app, "merchant.zip", new File(serverRoot, "pages").getPath(), true);
        // The port defaults to 18765 and can be changed with the system property
        // ecarinsusale.port; a new start on the same port needs the previous server stopped.
        server = new AppServer(serverRoot).start(Integer.parseInt(System.getProperty("ecarinsusale.port", "18765")));
        return server;
    }

    /** What a user grants: camera, storage, phone, location, write-settings; storage is mounted. */
    public static void grant() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // WRITE_SETTINGS is an app-op rather than a runtime permission, so it is allowed through
        // AppOpsManager instead of grantPermissions.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Server, grants, then the manifest's launcher activity, waited for until its page has rendered. */
    public static MainActivity launch() throws Exception {
        startServer();
        grant();
        return launchOnly();
    }

    /** Launches the manifest's launcher activity and waits for the render (or the error view). */
    public static MainActivity launchOnly() throws Exception {
        // Each row names a class followed by its static fields, each set to null by reflection; a
        // missing class or field throws and fails the launch.
        for (String[] statics : STATICS) {
            Class<?> c = Class.forName(statics[0]);
            for (int i = 1; i < statics.length; i++) {
                Field f = c.getDeclaredField(statics[i]);
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        // Controllers of earlier tests' activities are dropped so lookups only see this launch.
        controllers.clear();
        // FileProvider keeps the roots of an earlier test's folders
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Application app = RuntimeEnvironment.getApplication();
        // Resolves whichever activity the manifest marks as launcher; open then casts it to
        // MainActivity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(launcher);
    }

    /** Opens the page that the last push started, as Android would. */
    public static MainActivity followPush() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails unless the next started activity targets MainActivity; reading it also removes it
        // from the queue of started activities.
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("no page was pushed: " + next);
        }
        return open(next);
    }

    private static MainActivity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<MainActivity> c = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible before the render
        // is awaited.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(c, intent).setup();
        final MainActivity activity = controller.get();
        controllers.put(activity, controller);
        // Returns once the Weex instance has a root view or the re_emty error view is visible, so
        // a failed render returns quickly instead of timing out.
        waitFor(() -> weex(activity).getRootView() != null || errorShown(activity));
        return activity;
    }

    private static boolean errorShown(MainActivity activity) {
        return activity.findViewById(almefen.ecarinsusale.R.id.re_emty).getVisibility() == android.view.View.VISIBLE;
    }

    public static WXSDKInstance weex(MainActivity activity) {
        return activity.mWeexInstance;
    }

    /** A page's call of module.method(args), with the main looper idled after it. */
    public static Object call(MainActivity page, String module, String method, Object... args) throws Exception {
        Object result = weex(page).callModuleMethod(module, method, args);
        idle();
        return result;
    }

    /** A page's options object: args("url", "a.js", "index", "1"). */
    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key, and a non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public static void idle() {
        // Runs tasks already due on the main looper without moving the clock; idleFor also
        // advances the clock so delayed posts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds (work of other threads lands there); fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Uses wall-clock time, not the looper's, so the 15000 ms limit counts real time spent by
        // background threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The 10 ms sleep gives other threads time to post to the main looper between idles.
            Thread.sleep(10);
        }
    }

    /** Draws a window's root as a frame does (under NATIVE graphics), writes it to the PNG path and returns it. */
    public static Bitmap shot(View root, String path) throws Exception {
        // Each side is raised to at least 1 because createBitmap rejects zero, as with a view
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        return bitmap;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** A page's callback: keeps what it is answered. */
    public static class Answers implements JSCallback {
        /**
         * A copy-on-write list lets a reply added from another thread be read safely by the thread
         * polling in await.
         */
        public final List<Object> all = new CopyOnWriteArrayList<>();

        @Override
        public void invoke(Object data) {
            all.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // A kept-alive reply is recorded the same way, so a callback fired repeatedly adds one
            // entry each time.
            invoke(data);
        }

        @SuppressWarnings("unchecked")
        public Map<String, Object> last() {
            // Throws if nothing has been answered yet; a null answer comes back as null.
            return (Map<String, Object>) all.get(all.size() - 1);
        }

        public Map<String, Object> await() throws InterruptedException {
            // Returns as soon as any answer exists, so for a callback answered more than once it
            // gives the latest at that moment, not necessarily the final one.
            waitFor(() -> !all.isEmpty());
            return last();
        }
    }
}
