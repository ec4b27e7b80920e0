/* Stand-in for the Weex SDK: the DOM node of a component; it holds the component's type. */
package com.taobao.weex.dom;

public class WXDomObject {
    private final String type;

    public WXDomObject(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
