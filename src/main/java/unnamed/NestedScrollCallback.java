/*
 * Adds to NestedScrollingParent2 an onNestedScroll overload that also takes a consumed array.
 */
package unnamed;

import android.view.View;

import androidx.core.view.NestedScrollingParent2;

public interface NestedScrollCallback extends NestedScrollingParent2 {
    void onNestedScroll(View target, int dx, int dy, int unconsumedDx, int unconsumedDy, int mode, int[] consumed);
}
