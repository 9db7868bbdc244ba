package unnamed;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Runnable for three jobs chosen by kind. 0 passes mode to a handler, 1 fires load callbacks, and
 * any other value passes mode to the layout's smoothScrollTo.
 */
public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object payload;

    public final int mode;

    public DispatchRunnable(List list, int mode, Throwable throwable) {
        this.kind = 1;
        ResourceUtils.checkNotNull(list, "initCallbacks cannot be null");
        // Copied so later changes to the caller's list do not change which callbacks fire.
        this.payload = new ArrayList<>(list);
        this.mode = mode;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int mode = this.mode;
        Object payload = this.payload;
        switch (kind) {
            case 0: {
                ResourceUtils handler = (ResourceUtils) ((EmitirRhContext) payload).handler;
                // With no handler, the notice is dropped.
                if (handler != null) {
                    handler.notifyState(mode);
                }
                return;
            }
            case 1: {
                ArrayList callbacks = (ArrayList) payload;
                int size = callbacks.size();
                int index = 0;
                // Only mode 1 means success. Every other value fires onLoadFailed.
                if (mode != 1) {
                    for (; index < size; index++) {
                        ((LoadCallback) callbacks.get(index)).onLoadFailed();
                    }
                } else {
                    for (; index < size; index++) {
                        ((LoadCallback) callbacks.get(index)).onLoaded();
                    }
                }
                return;
            }
            default: {
                RecyclerView recyclerView = ((RecyclerHost) payload).recyclerView;
                // Nothing happens while z is set.
                if (!recyclerView.z) {
                    LayoutController layout = recyclerView.p;
                    if (layout == null) {
                        Log.e("RecyclerView", "Cannot smooth scroll without a LayoutManager set. Call setLayoutManager with a non-null argument.");
                    } else {
                        layout.smoothScrollTo(recyclerView, mode);
                    }
                }
                return;
            }
        }
    }

    /**
     * Argument order is mode, kind, payload, which differs from the field order.
     */
    public DispatchRunnable(int mode, int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.mode = mode;
    }
}
