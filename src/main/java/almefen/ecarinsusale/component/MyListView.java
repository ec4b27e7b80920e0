/*
 * Weex list component whose view is a BounceRecyclerView built on Constants.crtContext.
 * Swipe-to-delete is reported to JS as a deleteItem event carrying the item position.
 */
package almefen.ecarinsusale.component;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.component.list.WXListComponent;
import com.taobao.weex.ui.view.listview.SlideCutListView;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;

import java.util.HashMap;
import java.util.Map;

import almefen.ecarinsusale.utils.Constants;

public class MyListView extends WXListComponent {

    private BounceRecyclerView mListView;

    public MyListView(WXSDKInstance instance, WXDomObject node, WXVContainer parent, boolean lazy) {
        super(instance, node, parent, lazy);
    }

    @Override
    protected BounceRecyclerView generateListView(Context context, int mOrientation) {
        // Uses Constants.crtContext rather than the context passed in, and does not read
        // mOrientation.
        mListView = new BounceRecyclerView(Constants.crtContext, 1, 1);
        mListView.setRemoveListener(new SlideCutListView.RemoveListener() {
            @Override
            public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
                Map<String, Object> map = new HashMap<>();
                map.put("position", position);
                // Only the position is sent, and this handler changes no list data.
                fireEvent("deleteItem", map);
            }
        });
        // Setting mHost makes this view the component's host view, and it is returned to the list
        // component.
        mHost = mListView;
        return mHost;
    }


}
