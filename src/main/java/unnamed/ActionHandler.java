package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Click listener chosen by kind. Kind 8: "Regresar" of the contribution detail, closes it.
 */
public final class ActionHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 8:
                ((Activity) target).finish();
                break;
        }
    }
}
