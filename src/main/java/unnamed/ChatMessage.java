package unnamed;

/**
 * One message of the assistant's chat: its text, whether the user wrote it, and the quick action a
 * reply of the assistant may offer (null when it offers none).
 */
public final class ChatMessage {
    public final String text;
    public final boolean fromUser;
    public ChatAction action;

    public ChatMessage(String text, boolean fromUser) {
        this.text = text;
        this.fromUser = fromUser;
    }
}
