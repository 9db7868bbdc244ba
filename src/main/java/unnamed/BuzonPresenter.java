package unnamed;

import com.elvador.miconta.activity_buzon;

/**
 * The mailbox screen's callback object, held by its list adapter: a header row selects its section
 * through activity.onItemSelected, a message row opens the message from activity.
 */
public final class BuzonPresenter {
    public final activity_buzon activity;

    public BuzonPresenter(activity_buzon activity) {
        this.activity = activity;
    }
}
