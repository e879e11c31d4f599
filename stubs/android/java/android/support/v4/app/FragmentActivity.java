// Replaces android.support.v4.app.FragmentActivity (Android Support Library, not served; SmartRefreshLayout 2.1.0 is built against it): plain stand-in; the app's activities are androidx ones, so the library's instanceof checks are false.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return null;
    }
}
