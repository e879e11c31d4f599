// Replaces android.support.design.widget.CoordinatorLayout (Android Support Library, not served; SmartRefreshLayout 2.1.0 is built against it): plain stand-in; the app has no such view, so the library's instanceof checks are false.
package android.support.design.widget;

import android.content.Context;
import android.view.ViewGroup;

public abstract class CoordinatorLayout extends ViewGroup {
    public CoordinatorLayout(Context context) {
        super(context);
    }
}
