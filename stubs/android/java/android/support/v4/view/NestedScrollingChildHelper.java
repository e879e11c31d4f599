// Replaces android.support.v4.view.NestedScrollingChildHelper (Android Support Library, not served; SmartRefreshLayout 2.1.0 is built against it): working replacement over androidx.
package android.support.v4.view;

import android.view.View;

public class NestedScrollingChildHelper extends androidx.core.view.NestedScrollingChildHelper {
    public NestedScrollingChildHelper(View view) {
        super(view);
    }
}
