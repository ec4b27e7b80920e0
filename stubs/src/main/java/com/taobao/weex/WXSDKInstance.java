/* Stand-in for the Weex SDK: one rendered page. renderByUrl reads the bundle (file:// or http) off the
 * main thread, then, on the main thread, hands the host an empty root view and reports success, or
 * reports "wx_network_error" when the bundle can't be read; no JavaScript runs. In place of the pages'
 * scripts the host calls callModuleMethod (one module object per instance, JSMethod.uiThread honoured),
 * createComponent (placed in the root view, attributes set through their @WXComponentProp setters) and
 * reads each component's fireEvent through setOnFireEventListener. */
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.OnWXScrollListener;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class WXSDKInstance {

    /** The host's receiver of component events. */
    public interface OnFireEventListener {
        void onFireEvent(WXComponent component, String type, Map<String, Object> params);
    }

    /** Where module methods with uiThread = false run, as on the engine's JS thread. */
    private static final ExecutorService JS_THREAD = Executors.newSingleThreadExecutor();

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXModule> mModules = new HashMap<>();
    private final List<WXComponent> mComponents = new ArrayList<>();
    private IWXRenderListener mRenderListener;
    private OnWXScrollListener mScrollListener;
    private OnFireEventListener mEventListener;
    private FrameLayout mRootView;
    private String mBundleUrl;
    private String mBundle;
    private volatile boolean mDestroyed;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    /**
     * Stored only and never called here, while the SDK's scrollers report their offsets to it.
     */
    public void registerOnWXScrollListener(OnWXScrollListener listener) {
        mScrollListener = listener;
    }

    /**
     * pageName, options, jsonInitData and flag are ignored, where the SDK passes the options and
     * initial data to the page's script.
     */
    public void renderByUrl(String pageName, final String url, Map<String, Object> options, String jsonInitData,
                            WXRenderStrategy flag) {
        mBundleUrl = url;
        new Thread(() -> {
            try {
                final String bundle = read(url);
                mMainHandler.post(() -> {
                    if (mDestroyed) {
                        return;
                    }
                    mBundle = bundle;
                    mRootView = new FrameLayout(mContext);
                    if (mRenderListener != null) {
                        mRenderListener.onViewCreated(this, mRootView);
                        // The new root view has not been laid out yet, so both sizes are 0, not
                        // the page's rendered size.
                        mRenderListener.onRenderSuccess(this, mRootView.getWidth(), mRootView.getHeight());
                    }
                });
            } catch (final IOException e) {
                mMainHandler.post(() -> {
                    if (!mDestroyed && mRenderListener != null) {
                        mRenderListener.onException(this, "wx_network_error", String.valueOf(e.getMessage()));
                    }
                });
            }
        }, "weex-render").start();
    }

    private static String read(String url) throws IOException {
        InputStream in;
        if (url.startsWith("file://")) {
            in = new FileInputStream(url.substring("file://".length()));
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            in = conn.getInputStream();
        } else {
            throw new IOException("can't read " + url);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    /** The page's script as read, or null before the render. */
    public String getBundle() {
        return mBundle;
    }

    public View getRootView() {
        return mRootView;
    }

    public void setOnFireEventListener(OnFireEventListener listener) {
        mEventListener = listener;
    }

    /**
     * Events reach only the host's listener, where the SDK dispatches them to the page's script.
     */
    public void fireEvent(WXComponent component, String type, Map<String, Object> params) {
        if (mEventListener != null) {
            mEventListener.onFireEvent(component, type, params);
        }
    }

    /** A page's call of module.method(args): on the main thread, or on the JS thread when uiThread is false. */
    public Object callModuleMethod(String module, String method, Object... args) throws Exception {
        WXModule target = mModules.get(module);
        if (target == null) {
            target = WXSDKEngine.getModuleClass(module).newInstance();
            target.mWXSDKInstance = this;
            mModules.put(module, target);
        }
        Method m = null;
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(JSMethod.class)
                    && candidate.getParameterTypes().length == args.length) {
                m = candidate;
            }
        }
        if (m == null) {
            throw new NoSuchMethodException(module + "." + method);
        }
        final Method call = m;
        final WXModule receiver = target;
        FutureTask<Object> task = new FutureTask<>(() -> {
            try {
                return call.invoke(receiver, args);
            } catch (InvocationTargetException e) {
                throw (Exception) (e.getCause() instanceof Exception ? e.getCause() : e);
            }
        });
        if (!call.getAnnotation(JSMethod.class).uiThread()) {
            JS_THREAD.execute(task);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mMainHandler.post(task);
        }
        try {
            return task.get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /** A page placing a component of a registered type, with its attributes. */
    public WXComponent createComponent(String type, Map<String, Object> props) throws Exception {
        WXComponent component = WXSDKEngine.getComponentClass(type)
                .getConstructor(WXSDKInstance.class, WXDomObject.class, WXVContainer.class, boolean.class)
                .newInstance(this, new WXDomObject(type), null, false);
        component.createView();
        if (mRootView != null && component.getHostView() != null) {
            mRootView.addView(component.getHostView());
        }
        mComponents.add(component);
        if (props != null) {
            for (Map.Entry<String, Object> e : props.entrySet()) {
                component.setProperty(e.getKey(), e.getValue());
            }
        }
        return component;
    }

    public void onActivityResume() {
        for (WXComponent c : new ArrayList<>(mComponents)) {
            c.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (WXComponent c : new ArrayList<>(mComponents)) {
            c.onActivityPause();
        }
    }

    public void onActivityStop() {
        for (WXComponent c : new ArrayList<>(mComponents)) {
            c.onActivityStop();
        }
    }

    public void onActivityDestroy() {
        for (WXComponent c : new ArrayList<>(mComponents)) {
            c.onActivityDestroy();
        }
        destroy();
    }

    public void destroy() {
        mDestroyed = true;
        mComponents.clear();
        mModules.clear();
    }
}
