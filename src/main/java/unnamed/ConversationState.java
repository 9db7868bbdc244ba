package unnamed;

/**
 * The chat's receipt conversation, shared by every message (current): whether it started, whether
 * the next message is taken as the description, and the RUC, amount and description gathered.
 */
public final class ConversationState {
    public static ConversationState current;

    public boolean rhStarted;
    public boolean awaitingDescription;
    public String ruc;
    public Double amount;
    public String description;
}
