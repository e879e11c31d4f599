// Stands in for Material's AppBarLayout (com.google.android.material:material, whose resources need more
// libraries than aapt v1 here builds): SmartRefreshLayout's DesignUtil names it; the app uses none.
package com.google.android.material.appbar;

import android.content.Context;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout layout, int offset);
    }

    public AppBarLayout(Context context) {
        super(context);
    }

    /**
     * The listener is dropped and never called, while Material's AppBarLayout reports each change
     * of its vertical offset.
     */
    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
    }
}
