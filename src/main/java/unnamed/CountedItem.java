package unnamed;

/**
 * A Countable that also reports its count as an int.
 */
public interface CountedItem extends Countable {
    int getCount();
}
