/*
 * Holds a ComponentName paired with an IBinder, both set once in the constructor and read through
 * public final fields.
 */
package unnamed;

import android.content.ComponentName;
import android.os.IBinder;

public final class ComponentBinderPair {
    public final IBinder binder;
    public final ComponentName component;

    public ComponentBinderPair(ComponentName componentName, IBinder iBinder) {
        this.component = componentName;
        this.binder = iBinder;
    }
}
