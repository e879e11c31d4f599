// Replaces android.support.v4.view.ViewPager (Android Support Library, not served; SmartRefreshLayout 2.1.0 is built against it): plain stand-in; the app has no such view, so the library's instanceof checks are false.
package android.support.v4.view;

import android.content.Context;
import android.view.ViewGroup;

public abstract class ViewPager extends ViewGroup {
    public ViewPager(Context context) {
        super(context);
    }
}
