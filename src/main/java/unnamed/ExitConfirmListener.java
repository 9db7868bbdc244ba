package unnamed;

import android.content.DialogInterface;

import com.elvador.miconta.activity_EmitirRH;

/**
 * Kind 0: "Salir" of the RH form's exit dialog leaves the form without keeping its data.
 */
public final class ExitConfirmListener implements DialogInterface.OnClickListener {
    public final activity_EmitirRH activity;
    public final int kind;

    public ExitConfirmListener(activity_EmitirRH activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                activity.finish();
                break;
        }
    }
}
