package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Toolbar navigation click chosen by kind. Kind 10: back from a mailbox screen, closes it; kind 9 the same for the expense detail.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public NavigationClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 9:
            case 10:
                ((Activity) target).finish();
                break;
        }
    }
}
