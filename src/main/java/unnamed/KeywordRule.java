package unnamed;

/** A help answer of the chat for one screen, given when the message holds any of its keywords. */
public final class KeywordRule {
    public final String reply;
    public final String[] keywords;

    public KeywordRule(String reply, String[] keywords) {
        this.reply = reply;
        this.keywords = keywords;
    }
}
