// Replaces android.support.v4.content.ContextCompat (Android Support Library, not served; SmartRefreshLayout 2.1.0 is built against it): working replacement over androidx.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
