// Replaces android.support.v4.view.NestedScrollingParentHelper (Android Support Library, not served; SmartRefreshLayout 2.1.0 is built against it): working replacement over androidx.
package android.support.v4.view;

import android.view.ViewGroup;

public class NestedScrollingParentHelper extends androidx.core.view.NestedScrollingParentHelper {
    public NestedScrollingParentHelper(ViewGroup viewGroup) {
        super(viewGroup);
    }
}
