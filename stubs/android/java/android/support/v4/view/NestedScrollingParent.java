// Replaces android.support.v4.view.NestedScrollingParent (Android Support Library, not served; SmartRefreshLayout 2.1.0 is built against it): working replacement over androidx.
package android.support.v4.view;

public interface NestedScrollingParent extends androidx.core.view.NestedScrollingParent {
}
