/* Stand-in for the swipe-to-delete list API of the Weex fork the app was built on: the types that a
 * row swipe is reported with. BounceRecyclerView does the swiping. */
package com.taobao.weex.ui.view.listview;

public final class SlideCutListView {
    public enum RemoveDirection {
        RIGHT, LEFT
    }

    public interface RemoveListener {
        void removeItem(RemoveDirection direction, int position);
    }

    private SlideCutListView() {
    }
}
