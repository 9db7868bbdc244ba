package unnamed;

import android.content.DialogInterface;

/**
 * Dialog button that only closes its dialog (kinds 0 and 2).
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
