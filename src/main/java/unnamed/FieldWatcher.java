package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

/**
 * Watcher of the RH form's text fields, 0 the description and 1 the client's name: both are
 * kept in upper case, as SUNAT shows them on the receipt.
 */
public final class FieldWatcher implements TextWatcher {
    public final int kind;

    public FieldWatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The replace calls this watcher again, which then finds nothing left to change.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        String texto = s.toString();
        String mayusculas = texto.toUpperCase(Locale.ROOT);
        if (!texto.equals(mayusculas)) s.replace(0, s.length(), mayusculas);
    }
}
