/* Stand-in for the Weex list's view: it holds the row views in a column and reports a sideways swipe
 * on a row (further sideways than down, and over a quarter of the list's width, at least 20 px) to its
 * SlideCutListView.RemoveListener with the direction and the row's position. */
package com.taobao.weex.ui.view.refresh.wrapper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.taobao.weex.ui.view.listview.SlideCutListView;

public class BounceRecyclerView extends LinearLayout {
    private SlideCutListView.RemoveListener mRemoveListener;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = -1;

    public BounceRecyclerView(Context context, int type, int orientation) {
        super(context);
        // The type and orientation arguments are ignored and nothing scrolls, unlike the SDK's
        // recycler wrapper, which follows the orientation.
        setOrientation(VERTICAL);
    }

    public void setRemoveListener(SlideCutListView.RemoveListener removeListener) {
        mRemoveListener = removeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every touch means the rows never get their own taps.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownPosition = rowAt(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (mDownPosition >= 0 && mRemoveListener != null && Math.abs(dx) > Math.abs(dy)
                        && Math.abs(dx) >= Math.max(20, getWidth() / 4f)) {
                    mRemoveListener.removeItem(dx > 0 ? SlideCutListView.RemoveDirection.RIGHT
                            : SlideCutListView.RemoveDirection.LEFT, mDownPosition);
                }
                mDownPosition = -1;
                return true;
            default:
                return true;
        }
    }

    private int rowAt(float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            if (y >= row.getTop() && y < row.getBottom()) {
                return i;
            }
        }
        return -1;
    }
}
