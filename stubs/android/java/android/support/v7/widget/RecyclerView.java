// Replaces android.support.v7.widget.RecyclerView (Android Support Library, not served; SmartRefreshLayout 2.1.0 is built against it): plain stand-in; the app has no such view, so the library's instanceof checks are false.
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

public abstract class RecyclerView extends ViewGroup {
    public RecyclerView(Context context) {
        super(context);
    }

    public boolean fling(int velocityX, int velocityY) {
        return false;
    }
}
