package unnamed;

/**
 * Process-wide holder of the receipt draft the assistant prepared: the chat leaves it in
 * pendingReceipt and activity_EmitirRH fills its form from it once, then clears it.
 */
public final class AppSession {
    private static final AppSession INSTANCE = new AppSession();

    public RhReceipt pendingReceipt;

    public static AppSession getInstance() {
        return INSTANCE;
    }
}
