// Replaces android.support.v4.app.FragmentManager (Android Support Library, not served; SmartRefreshLayout 2.1.0 is built against it): plain stand-in (see FragmentActivity).
package android.support.v4.app;

import java.util.List;

public abstract class FragmentManager {
    public abstract List<Fragment> getFragments();
}
