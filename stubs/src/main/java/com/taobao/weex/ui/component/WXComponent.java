/* Stand-in for the Weex SDK: a native component of a page. The host creates it, builds its view with
 * initView(), sets its attributes through their @WXComponentProp setters and receives its events. */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class WXComponent<T extends View> {
    protected T mHost;
    private final WXSDKInstance mInstance;
    private final WXDomObject mDomObj;
    private final WXVContainer mParent;

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        mInstance = instance;
        mDomObj = dom;
        mParent = parent;
    }

    /** Builds the host view; a component sets mHost here. */
    protected void initView() {
    }

    /** Called by the host once, when the page places the component. */
    public void createView() {
        initView();
    }

    public T getHostView() {
        return mHost;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public WXDomObject getDomObject() {
        return mDomObj;
    }

    public WXVContainer getParent() {
        return mParent;
    }

    /** Sets an attribute as a page does: the @WXComponentProp setter of that name gets the value. */
    public boolean setProperty(String name, Object value) {
        for (Method m : getClass().getMethods()) {
            WXComponentProp prop = m.getAnnotation(WXComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                try {
                    Class<?> type = m.getParameterTypes()[0];
                    m.invoke(this, type == String.class ? String.valueOf(value) : value);
                    return true;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return false;
    }

    /**
     * The event only goes through the instance to the host's listener, and no page script receives
     * it.
     */
    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(this, type, params);
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }
}
