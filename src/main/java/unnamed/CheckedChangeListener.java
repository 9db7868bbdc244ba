/*
 * Reacts to the two switches of activity_EmitirRH by kind, first marking the form as changed so
 * that leaving it asks for confirmation.
 */
package unnamed;

import android.widget.CompoundButton;

import com.elvador.miconta.activity_EmitirRH;

/**
 * Switches of the RH form: 0 (pagado) enables the payment medium, 1 (retención) recomputes the
 * totals.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final activity_EmitirRH activity;
    public final int kind;

    public CheckedChangeListener(activity_EmitirRH activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only turning a switch on marks a change; turning it off leaves hasChanges as it was.
        if (isChecked) activity.hasChanges = true;
        switch (kind) {
            case 0:
                activity.updatePaymentMediumState();
                break;
            case 1:
                activity.updateTotals();
                break;
        }
    }
}
