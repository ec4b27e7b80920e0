/* Stand-in for the Weex SDK (its JS engine is native and not served). It keeps the engine's jobs plainly:
 * it is initialised once by the application and registers modules and components by name, which
 * WXSDKInstance looks up when a page calls a module or places a component. It runs no JavaScript. */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();
    private static Application sApplication;

    public static void initialize(Application application) {
        sApplication = application;
    }

    public static boolean isInitialized() {
        return sApplication != null;
    }

    /**
     * Both register methods always return true and declare no WXException, unlike the SDK, whose
     * register methods throw that checked exception.
     */
    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        sModules.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) {
        sComponents.put(type, componentClass);
        return true;
    }

    static Class<? extends WXModule> getModuleClass(String name) {
        Class<? extends WXModule> c = sModules.get(name);
        if (c == null) {
            throw new IllegalArgumentException("no module registered as " + name);
        }
        return c;
    }

    static Class<? extends WXComponent> getComponentClass(String type) {
        Class<? extends WXComponent> c = sComponents.get(type);
        if (c == null) {
            throw new IllegalArgumentException("no component registered as " + type);
        }
        return c;
    }
}
