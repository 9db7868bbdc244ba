package unnamed;

import kotlin.Function;

/**
 * A Kotlin Function that also reports its count as an int.
 */
public interface CountedItem extends Function {
    int getCount();
}
