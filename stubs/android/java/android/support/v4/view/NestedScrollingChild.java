// Replaces android.support.v4.view.NestedScrollingChild (Android Support Library, not served; SmartRefreshLayout 2.1.0 is built against it): working replacement over androidx.
package android.support.v4.view;

public interface NestedScrollingChild extends androidx.core.view.NestedScrollingChild {
}
