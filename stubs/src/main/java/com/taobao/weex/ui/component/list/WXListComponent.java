/* Stand-in for the Weex SDK's list component: its view is the BounceRecyclerView that
 * generateListView makes. */
package com.taobao.weex.ui.component.list;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;

public class WXListComponent extends WXVContainer<BounceRecyclerView> {
    public static final int VERTICAL = 1;

    public WXListComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent, boolean lazy) {
        super(instance, node, parent, lazy);
    }

    @Override
    protected void initView() {
        mHost = generateListView(getContext(), VERTICAL);
    }

    protected BounceRecyclerView generateListView(Context context, int orientation) {
        return new BounceRecyclerView(context, 1, orientation);
    }
}
