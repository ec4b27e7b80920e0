/* Stand-in for the Weex SDK: base class of a module; the engine sets the instance that owns it. */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
