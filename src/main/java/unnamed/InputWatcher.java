package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.elvador.miconta.activity_EmitirRH;
import com.elvador.models.request.ClienteComercialRequest;
import com.elvador.services.ClienteComercialApiService;

/**
 * Watchers of the RH form, chosen by kind. 0 (amount): recomputes the totals. 1 (document
 * number): drops the client data a lookup filled for another number, and once a RUC has 11
 * digits or a DNI 8, looks the client up among the company's clients.
 */
public final class InputWatcher implements TextWatcher {
    public final activity_EmitirRH activity;
    public final int kind;

    public InputWatcher(activity_EmitirRH activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Emptying a field, as clearing the form does, is no change to keep.
        if (s.length() > 0) activity.hasChanges = true;
        switch (kind) {
            case 0:
                activity.updateTotals();
                break;
            case 1: {
                String numero = s.toString().trim();
                activity.tilNumeroDocumento.setError(null);
                if (numero.equals(activity.copiedNumber)) return;
                if (!activity.copiedNumber.isEmpty()) {
                    activity.copiedNumber = "";
                    activity.clearDetailFields();
                }
                activity.tilNumeroDocumento.setHelperText(null);

                String tipo = ClickListener.codigoTipoDocumento(activity.cboTipoDocumento.getText().toString());
                int digitos = tipo.equals("6") ? 11 : tipo.equals("1") ? 8 : 0;
                if (digitos == 0 || !numero.matches("\\d{" + digitos + "}")) return;

                activity.tilNumeroDocumento.setHelperText("Buscando cliente...");
                new ClienteComercialApiService().buscarCliente(
                        new ClienteComercialRequest(activity.sessionManager.getIdEmpresa(), tipo, numero),
                        new EmitirRhClienteCallback(activity)
                );
                break;
            }
        }
    }
}
