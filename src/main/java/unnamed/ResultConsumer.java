/*
 * Single-method callback that receives one untyped value.
 */
package unnamed;

public interface ResultConsumer {
    void accept( Object value );
}
