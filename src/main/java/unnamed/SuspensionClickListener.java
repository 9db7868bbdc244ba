package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.elvador.miconta.activity_constancia_suspension_1609;
import com.elvador.miconta.activity_consulta_declaraciones;
import com.elvador.miconta.activity_suspension_1609;
import com.elvador.sync.Suspension1609Sync;

import java.io.IOException;

/**
 * Click listener of the 1609 suspension form, chosen by kind. 0, "Emitir": sends the form for the
 * chosen date and amounts, fetches the constancia and opens it; 1 and 2 (the date field and its
 * icon) open the date picker; 3 is the toolbar's back; 4 goes to the declarations screen, which
 * lists them again.
 */
public final class SuspensionClickListener implements View.OnClickListener {
    public final activity_suspension_1609 activity;
    public final int kind;

    public SuspensionClickListener(activity_suspension_1609 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                emitir();
                break;
            case 1:
            case 2:
                activity.showDatePicker();
                break;
            case 3:
                activity.finish();
                break;
            case 4: {
                Intent intent = new Intent(activity, activity_consulta_declaraciones.class);
                intent.putExtra("RECARGAR_DECLARACIONES", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                break;
            }
        }
    }

    /**
     * The form page of the date, then its posting with the amounts, then the constancia the answer
     * links; the constancia screen gets its HTML and the RUC, operation number and date read from
     * it. Any failure gives the form back with the reason.
     */
    private void emitir() {
        String fecha = activity.edtFecha.getText().toString().trim();
        String cuarta = activity.edtMontoCuarta.getText().toString();
        String quinta = activity.edtMontoQuinta.getText().toString();
        String retenciones = activity.edtRetenciones.getText().toString();

        // The 4th-category income has no default: an empty one is asked for and nothing is sent.
        activity.layoutMontoCuarta.setError(cuarta.trim().isEmpty() ? "Ingrese el monto de rentas de 4ta categoría." : null);
        if (cuarta.trim().isEmpty()) return;

        activity.btnEmitir.setEnabled(false);
        activity.txtProgreso.setText("Enviando la solicitud a SUNAT...");
        activity.progressContainer.setVisibility(View.VISIBLE);

        new Thread(() -> {
            try {
                Suspension1609Sync sync = new Suspension1609Sync();
                String formulario = sync.insertarFecha(fecha);
                String constancia = sync.obtenerConstancia(sync.emitirSuspension(formulario, cuarta, quinta, retenciones));
                if (constancia == null) {
                    throw new IOException("SUNAT no aceptó la solicitud o no devolvió su constancia.");
                }
                Intent intent = new Intent(activity, activity_constancia_suspension_1609.class);
                intent.putExtra("HTML_CONSTANCIA", constancia);
                intent.putExtra("RUC", sync.extraerRucDeConstancia(constancia));
                intent.putExtra("NUM_ORDEN", sync.extraerNumeroOperacion(constancia));
                intent.putExtra("FECHA", sync.extraerFechaPresentacion(constancia));
                activity.handler.post(() -> {
                    activity.progressContainer.setVisibility(View.GONE);
                    activity.btnEmitir.setEnabled(true);
                    activity.startActivity(intent);
                });
            } catch (Exception e) {
                activity.handler.post(() -> {
                    activity.progressContainer.setVisibility(View.GONE);
                    activity.btnEmitir.setEnabled(true);
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }
}
