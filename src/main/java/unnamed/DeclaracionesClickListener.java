package unnamed;

import android.content.Intent;
import android.view.View;

import com.elvador.miconta.activity_consulta_declaraciones;
import com.elvador.miconta.activity_suspension_1609;

/**
 * Click listener of the declarations screen, chosen by kind. Kind 0, "Nueva suspensión": opens the
 * 1609 suspension form.
 */
public final class DeclaracionesClickListener implements View.OnClickListener {
    public final activity_consulta_declaraciones activity;
    public final int kind;

    public DeclaracionesClickListener(activity_consulta_declaraciones activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                activity.startActivity(new Intent(activity, activity_suspension_1609.class));
                break;
        }
    }
}
