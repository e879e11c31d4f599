// Replaces android.support.v4.app.Fragment (Android Support Library, not served; SmartRefreshLayout 2.1.0 is built against it): plain stand-in (see FragmentActivity).
package android.support.v4.app;

public class Fragment {
}
