/*
 * Fetches the renewal data for the session's RUC on a worker thread, then applies it on the UI
 * thread. The company fields are copied into the activity's session before showSummary runs, and
 * the Continuar button is enabled only after both. Network and JSON exceptions become a response
 * carrying the exception message, so every failure goes through the same check and toast.
 */
package unnamed;

import android.widget.Toast;

import com.elvador.api.ApiClient;
import com.elvador.miconta.activity_resumen_compra;
import com.elvador.models.Empresa;
import com.elvador.models.response.ObtenerDatosRenovacionResponse;

import org.json.JSONObject;

/**
 * Background fetch for the purchase summary, chosen by kind. Kind 1 (renewal): the company's data
 * for the session's RUC (renovacion/obtener_datos.php) fills the session, then the summary is shown
 * and "Continuar" enabled; a failure shows its message and leaves the button off.
 */
public final class PlanFetchTask implements Runnable {
    public final Object target;
    public final int kind;

    public PlanFetchTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                activity_resumen_compra activity = (activity_resumen_compra) target;
                ObtenerDatosRenovacionResponse response;
                try {
                    JSONObject json = new JSONObject();
                    json.put("ruc", activity.session.getRuc());
                    response = new ApiClient().post("renovacion/obtener_datos.php", json, ObtenerDatosRenovacionResponse.class);
                } catch (Exception e) {
                    // The exception becomes a response holding only its message, which the UI side
                    // then shows.
                    response = new ObtenerDatosRenovacionResponse();
                    response.setMensaje(e.getMessage());
                }
                // Copied into a final local because response is assigned in two branches and the
                // lambda needs an effectively final value.
                ObtenerDatosRenovacionResponse result = response;
                activity.runOnUiThread(() -> {
                    // A null result shows "Error de conexión"; an unsuccessful result, or a
                    // successful one with no company, shows the response's own message.
                    if (result == null || !result.isSuccess() || result.getEmpresa() == null) {
                        Toast.makeText(activity, result == null ? "Error de conexión" : result.getMensaje(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    Empresa empresa = result.getEmpresa();
                    activity.session.setRazonSocial(empresa.getRazonSocial());
                    activity.session.setDireccion(empresa.getDireccion());
                    activity.session.setCorreo(empresa.getCorreo());
                    activity.session.setTelefono(empresa.getTelefono());
                    activity.session.setEstadoSunat(empresa.getEstadoSunat());
                    activity.session.setCondicionSunat(empresa.getCondicionSunat());
                    activity.session.setUsuario(empresa.getUsuario());
                    // The setters above run first, so the summary shows the fetched values.
                    activity.showSummary();
                    // On failure the lambda returns earlier, so the button keeps whatever state it
                    // had.
                    activity.btnContinuar.setEnabled(true);
                });
                break;
            }
        }
    }
}
