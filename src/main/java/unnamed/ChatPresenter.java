package unnamed;

/**
 * Owner of the chat's message list (ListItemAdapter kind 0): a tap on a reply's action button opens
 * that action's screen from the activity of host (ClickDispatcher kind 0).
 */
public final class ChatPresenter {
    public final Assistant host;

    public ChatPresenter(Assistant host) {
        this.host = host;
    }
}
