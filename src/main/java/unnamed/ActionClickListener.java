package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.elvador.miconta.activity_consulta_declaraciones;
import com.elvador.miconta.activity_suspension_1609;

/**
 * Dialog button listener, chosen by kind. Kind 1, "Registrar" of the empty declarations dialog:
 * opens the 1609 suspension form. Kind 2, "Reintentar" of the work-income sync error: syncs again.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1: {
                activity_consulta_declaraciones activity = (activity_consulta_declaraciones) target;
                activity.startActivity(new Intent(activity, activity_suspension_1609.class));
                break;
            }
            case 2:
                // "Reintentar" of the sync-error dialog.
                ((RentaTrabajoSyncCallback) target).activity.iniciarSincronizacion();
                break;
        }
    }
}
