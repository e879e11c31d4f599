// Replaces android.support.v4.widget.NestedScrollView (Android Support Library, not served; SmartRefreshLayout 2.1.0 is built against it): plain stand-in; the app has no such view, so the library's instanceof checks are false.
package android.support.v4.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class NestedScrollView extends FrameLayout {
    public NestedScrollView(Context context) {
        super(context);
    }

    public void fling(int velocityY) {
    }
}
