/*
 * Wraps one value with null-safe value equality. A null value hashes to 0, and the same value
 * gives equal boxes. toString delegates to a ChannelResult.Closed value and otherwise prints
 * "Value(...)".
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.channels.ChannelResult;

public final class ValueBox {
    public final Object value;
    /**
     * A single ChannelResult.Failed instance, created once when the class loads and shared by
     * every user.
     */
    public static final ChannelResult.Failed emptyMarker;

    public ValueBox(final Object value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ValueBox) {
            return Intrinsics.areEqual(value, ((ValueBox)other).value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        final Object value = this.value;
        if (value == null) {
            return 0;
        }
        return value.hashCode();
    }

    @Override
    public String toString() {
        final Object value = this.value;
        if (value instanceof ChannelResult.Closed) {
            return ((ChannelResult.Closed) value).toString();
        }
        return "Value(" + value + ")";
    }

    static {
        emptyMarker = new ChannelResult.Failed();
    }
}
