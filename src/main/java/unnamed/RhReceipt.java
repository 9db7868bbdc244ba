package unnamed;

/**
 * The receipt draft the chat completes: the client's RUC (the form's document number), the amount
 * and the service description. activity_EmitirRH fills its form from it.
 */
public final class RhReceipt {
    public String ruc;
    public Double amount;
    public String description;

    /** The int names no choice: the chat always passes 3. */
    public RhReceipt(int kind) {
    }
}
