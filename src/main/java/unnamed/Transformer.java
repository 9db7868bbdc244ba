package unnamed;

/**
 * Single-method contract that maps data to a result, given a Mapper context.
 */
public interface Transformer {
    Object apply(Object data, Mapper context);
}
