/* Stand-in for the Weex SDK: scroll events of a page. */
package com.taobao.weex.common;

import android.view.View;

public interface OnWXScrollListener {
    void onScrolled(View view, int offsetX, int offsetY);

    void onScrollStateChanged(View view, int offsetX, int offsetY, int state);
}
