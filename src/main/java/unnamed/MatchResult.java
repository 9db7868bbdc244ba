package unnamed;

/**
 * What ResponseMatcher found for a message: the rule's key (EMITIR_RH starts the receipt
 * conversation), the reply, and the action offered with it (may be null).
 */
public final class MatchResult {
    public final String key;
    public final String reply;
    public final ChatAction action;

    public MatchResult(String key, String reply, ChatAction action) {
        this.key = key;
        this.reply = reply;
        this.action = action;
    }
}
