package unnamed;

import android.view.View;

/**
 * Variant of the nested-scroll callback that also takes a consumed array.
 */
public interface NestedScrollCallback extends NestedScrollHandler {
    void onNestedScroll(View target, int dx, int dy, int unconsumedDx, int unconsumedDy, int mode, int[] consumed);
}
