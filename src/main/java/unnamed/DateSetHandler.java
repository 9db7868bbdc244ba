package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.elvador.miconta.activity_suspension_1609;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Locale;

/**
 * Date pickers' listener, chosen by kind; the picked date is written as dd/MM/yyyy (the month
 * arrives 0-based). Kind 0: into the target field. Kind 1: into the suspension form's date,
 * clearing that field's error.
 */
public final class DateSetHandler implements DatePickerDialog.OnDateSetListener {
    public final Object target;
    public final int kind;

    public DateSetHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String fecha = String.format(Locale.US, "%02d/%02d/%04d", dayOfMonth, month + 1, year);
        switch (kind) {
            case 0:
                ((TextInputEditText) target).setText(fecha);
                break;
            case 1: {
                activity_suspension_1609 activity = (activity_suspension_1609) target;
                activity.edtFecha.setText(fecha);
                activity.layoutFecha.setError(null);
                break;
            }
        }
    }
}
