package unnamed;

import android.view.View;

import com.elvador.miconta.activity_EmitirRH;
import com.elvador.models.ClienteComercial;
import com.elvador.models.response.ClienteComercialResponse;

/**
 * Kind 29, on the UI thread: a found client fills name and address, and its number is kept as
 * copiedNumber; otherwise the backend's message becomes the number's helper text and the name is
 * typed by hand. An answer for a number no longer in the field is dropped.
 */
public final class ClienteComercialResultRunnable implements Runnable {
    public final int kind;
    public final EmitirRhClienteCallback callback;
    public final ClienteComercialResponse response;

    public ClienteComercialResultRunnable(int kind, EmitirRhClienteCallback callback, ClienteComercialResponse response) {
        this.kind = kind;
        this.callback = callback;
        this.response = response;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 29: {
                activity_EmitirRH activity = callback.activity;
                String numero = activity.txtNumeroDocumento.getText().toString().trim();
                ClienteComercial cliente = response == null ? null : response.getCliente();

                if (response != null && response.isOk() && cliente != null) {
                    if (!numero.equals(cliente.getNumeroDocumento())) return;
                    activity.copiedNumber = numero;
                    activity.txtNombre.setText(cliente.getRazonSocial());
                    activity.txtDireccion.setText(cliente.getDireccion());
                    activity.layoutDireccion.setVisibility(View.VISIBLE);
                    activity.tilNumeroDocumento.setError(null);
                    activity.tilNumeroDocumento.setHelperText(response.getMensaje());
                } else {
                    activity.tilNumeroDocumento.setHelperText(response == null ? null : response.getMensaje());
                }
                break;
            }
        }
    }
}
