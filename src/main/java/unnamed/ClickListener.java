/*
 * Handles the back and Continuar buttons of the receipt form, the company registration form and
 * the purchase summary. The kind given at construction picks the screen, and the target is cast to
 * that screen's activity when clicked. Both forms check every field before stopping, so all their
 * errors appear together. Registration and order creation disable the button, make their backend
 * calls on a new thread, then use runOnUiThread to re-enable it, show a toast and move on. The
 * receipt form ends by launching the preview with a filled ReciboHonorarios.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import com.elvador.miconta.activity_EmitirRH;
import com.elvador.miconta.activity_preview_rh;
import com.elvador.miconta.activity_planes;
import com.elvador.miconta.activity_registro_empresa;
import com.elvador.miconta.activity_resumen_compra;
import com.elvador.miconta.login;
import com.elvador.api.ApiClient;
import com.elvador.device.DeviceManager;
import com.elvador.models.CrearOrdenRequest;
import com.elvador.models.CrearOrdenResponse;
import com.elvador.models.EmpresaRequest;
import com.elvador.models.EstadoPagoResponse;
import com.elvador.models.ReciboHonorarios;
import com.elvador.models.RegistroEmpresaSession;
import com.elvador.models.SimularPagoResponse;
import com.elvador.network.EmpresaRegistroApi;
import com.elvador.security.SessionManager;
import com.elvador.utils.ApiResponse;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Click listener of several screens, chosen by kind. RH form: 0 and 1 are the toolbar's back
 * (asks first when the form has changes), 2 is "Continuar", which checks the form and opens the
 * preview with the receipt built from it.
 */
public final class ClickListener implements View.OnClickListener {
    /**
     * Cast in onClick to the activity that matches kind; a target of another class throws
     * ClassCastException on the first click.
     */
    public final Object target;
    public final int kind;

    public ClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Same result as the other constructor; only the argument order differs.
     */
    public ClickListener(int kind, Object target) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * SUNAT's identity document codes: RUC 6, DNI 1, CE 4, Pasaporte 7; any other label as is.
     */
    public static String codigoTipoDocumento(String etiqueta) {
        // A switch on a String throws NullPointerException for a null label, so callers pass the
        // trimmed text, which is never null.
        switch (etiqueta) {
            case "RUC": return "6";
            case "DNI": return "1";
            case "CE": return "4";
            case "Pasaporte": return "7";
            default: return etiqueta;
        }
    }

    private static String texto(android.widget.TextView view) {
        // A null text becomes "", so the emptiness checks below never see null; surrounding spaces
        // are dropped, so a field of only spaces counts as empty.
        return view.getText() == null ? "" : view.getText().toString().trim();
    }

    @Override
    public final void onClick(View v) {
        // Kinds not listed here do nothing on click.
        switch (kind) {
            case 0:
            case 1: {
                activity_EmitirRH activity = (activity_EmitirRH) target;
                if (activity.hasChanges) activity.showExitDialog();
                else activity.finish();
                break;
            }
            case 2:
                continuar((activity_EmitirRH) target);
                break;
            case 11:
                registrarEmpresa((activity_registro_empresa) target);
                break;
            case 12:
                crearOrden((activity_resumen_compra) target);
                break;
        }
    }

    /**
     * Registration "Continuar": every empty field gets its error; the data goes into the session and
     * is saved at the backend, then the plans are shown.
     */
    private static void registrarEmpresa(activity_registro_empresa activity) {
        // The RUC is not read here; it is taken later straight into the session without a check.
        String razonSocial = texto(activity.txtRazonSocial);
        String direccion = texto(activity.txtDireccion);
        String correo = texto(activity.txtCorreo);
        String telefono = texto(activity.txtTelefono);

        boolean valido = true;
        if (razonSocial.isEmpty()) {
            activity.txtRazonSocial.setError("Ingrese la razón social.");
            valido = false;
        }
        if (direccion.isEmpty()) {
            activity.txtDireccion.setError("Ingrese la dirección.");
            valido = false;
        }
        if (correo.isEmpty()) {
            activity.txtCorreo.setError("Ingrese el correo.");
            valido = false;
        }
        if (telefono.isEmpty()) {
            activity.txtTelefono.setError("Ingrese el teléfono.");
            valido = false;
        }
        // Returning only after all four checks lets every empty field show its error in one pass.
        if (!valido) return;

        RegistroEmpresaSession session = RegistroEmpresaSession.getInstance();
        session.setRuc(texto(activity.txtRuc));
        session.setRazonSocial(razonSocial);
        session.setDireccion(direccion);
        session.setCorreo(correo);
        session.setTelefono(telefono);

        // Disabled while the request runs, so repeated taps cannot send the same registration
        // twice; it is re-enabled on the UI thread whatever the outcome.
        activity.btnContinuar.setEnabled(false);
        EmpresaRequest request = new EmpresaRequest(session);
        new Thread(() -> {
            ApiResponse response = new EmpresaRegistroApi().guardar(request);
            // Views may only be touched on the UI thread, so the result is applied there.
            activity.runOnUiThread(() -> {
                activity.btnContinuar.setEnabled(true);
                // A null response stands for a failed connection; a response that reports failure
                // shows the backend's own message.
                if (response == null || !response.isSuccess()) {
                    Toast.makeText(activity, response == null ? "Error de conexión" : response.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(activity, activity_planes.class);
                // ClickAction kind 21 later passes the plans screen's mode on to the summary under
                // this same MODO key.
                intent.putExtra("MODO", "REGISTRO");
                activity.startActivity(intent);
            });
        }).start();
    }

    /**
     * Summary "Continuar": creates the order for the chosen plan and asks the billing service for
     * its payment. Only a paid order is activated; otherwise the order stays pending and says so.
     */
    private static void crearOrden(activity_resumen_compra activity) {
        RegistroEmpresaSession session = activity.session;
        // Without a chosen plan the tap does nothing, and no message is shown.
        if (session.getPlan() == null) return;
        DeviceManager device = new DeviceManager(activity, new SessionManager(activity));

        CrearOrdenRequest request = new CrearOrdenRequest();
        request.setRuc(session.getRuc());
        request.setRazonSocial(session.getRazonSocial());
        request.setDireccion(session.getDireccion());
        request.setCorreo(session.getCorreo());
        request.setTelefono(session.getTelefono());
        request.setEstadoSunat(session.getEstadoSunat());
        request.setCondicionSunat(session.getCondicionSunat());
        request.setUsuario(session.getUsuario());
        request.setIdRol(1);
        request.setIdPlan(session.getPlan().getIdPlan());
        // The summary's mode becomes the order's operation type, so the same summary serves each
        // mode it is opened with.
        request.setTipoOperacion(activity.modo);
        request.setUuidDispositivo(device.getUUID());
        request.setNombreDispositivo(device.getNombreDispositivo());
        request.setFabricante(device.getFabricante());
        request.setModelo(device.getModelo());
        request.setAndroidVersion(device.getAndroidVersion());
        request.setVersionApp(device.getVersionApp());

        activity.btnContinuar.setEnabled(false);
        new Thread(() -> {
            String mensaje;
            boolean activada = false;
            try {
                ApiClient api = new ApiClient();
                // The order is created, then its payment state is read with its id and uuid, and
                // only a PAGADO state leads to the activation call; each step needs the one before
                // it.
                CrearOrdenResponse orden = api.post("ordenes/crear.php", request.toJson(), CrearOrdenResponse.class);
                if (orden == null || !orden.isSuccess()) {
                    mensaje = orden == null ? "Error de conexión" : orden.getMensaje();
                } else {
                    // Id, uuid and amount go into the session before the payment check, so they
                    // stay there even when the order remains pending.
                    session.setIdOrden(orden.getIdOrden());
                    session.setUuidOrden(orden.getUuid());
                    session.setMontoOrden(orden.getMonto());
                    JSONObject json = new JSONObject();
                    json.put("idOrden", orden.getIdOrden());
                    json.put("uuid", orden.getUuid());
                    EstadoPagoResponse pago = api.post("pagos/estado.php", json, EstadoPagoResponse.class);
                    // The comparison ignores case, so "pagado" also counts; a null answer or a
                    // missing order leads to the pending message.
                    if (pago != null && pago.getOrden() != null && "PAGADO".equalsIgnoreCase(pago.getOrden().getEstado())) {
                        SimularPagoResponse activacion = api.post("ordenes/activar.php", json, SimularPagoResponse.class);
                        activada = activacion != null && activacion.isSuccess();
                        // The activation's own message is shown whether it succeeded or not; only
                        // a successful activation sets activada.
                        mensaje = activacion == null ? "Error de conexión" : activacion.getMensaje();
                    } else {
                        // For example, order 57 for 39.9 reads "Orden 57 creada por S/ 39.90. …";
                        // Locale.US keeps the decimal point whatever the device's locale.
                        mensaje = String.format(Locale.US, "Orden %d creada por S/ %.2f. Pago pendiente: el plan se activará cuando se confirme el pago.",
                                orden.getIdOrden(), orden.getMonto());
                    }
                }
            } catch (Exception e) {
                // Any exception ends here, including JSON and network errors; its message may be
                // null.
                mensaje = "Error de conexión: " + e.getMessage();
            }
            // mensaje and activada are assigned in several places, so they are not effectively
            // final; these copies are what let the lambda capture them.
            String texto = mensaje;
            boolean listo = activada;
            activity.runOnUiThread(() -> {
                activity.btnContinuar.setEnabled(true);
                Toast.makeText(activity, texto, Toast.LENGTH_LONG).show();
                if (listo) {
                    Intent intent = new Intent(activity, login.class);
                    // Together these clear the back stack, so login becomes the only screen and
                    // back cannot return to the paid summary.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                }
            });
        }).start();
    }

    /**
     * Every missing field gets its error at once; nothing opens until all are right. Retention is
     * 8% of the amount when swRetencion is on, rounded to cents, and the net is the rest; the
     * payment medium is SUNAT's code "001".."013" (its place in the list) only when paid.
     */
    private static void continuar(activity_EmitirRH activity) {
        // Errors left from a previous attempt are cleared first; otherwise a field that is now
        // valid would keep its old error.
        activity.clearErrors();

        String formaPago = texto(activity.cboFormaPago);
        String tipoDocumento = texto(activity.cboTipoDocumento);
        String numero = texto(activity.txtNumeroDocumento);
        String nombre = texto(activity.txtNombre);
        String descripcion = texto(activity.txtDescripcion);
        String moneda = texto(activity.cboMoneda);
        String medioPago = texto(activity.cboMedioPago);
        String importeTexto = texto(activity.txtImporte);
        boolean pagado = activity.swPagado.isChecked();

        boolean valido = true;

        if (formaPago.isEmpty()) {
            activity.tilFormaPago.setError("Seleccione la forma de pago.");
            valido = false;
        }
        if (tipoDocumento.isEmpty()) {
            activity.tilTipoDocu.setError("Seleccione el tipo de documento.");
            valido = false;
        }

        String codigoTipo = codigoTipoDocumento(tipoDocumento);
        // Only RUC (11 digits) and DNI (8 digits) get a length check; 0 skips it. For example,
        // "DNI" maps to "1", so "1234567" fails with "El DNI debe tener 8 dígitos."
        int digitos = codigoTipo.equals("6") ? 11 : codigoTipo.equals("1") ? 8 : 0;

        if (numero.isEmpty()) {
            activity.tilNumeroDocumento.setError("Ingrese el número de documento.");
            valido = false;
        } else if (digitos > 0 && !numero.matches("\\d{" + digitos + "}")) {
            activity.tilNumeroDocumento.setError("El " + tipoDocumento + " debe tener " + digitos + " dígitos.");
            valido = false;
        }
        if (nombre.isEmpty()) {
            activity.tilNombre.setError("Ingrese el nombre o razón social.");
            valido = false;
        }
        if (descripcion.isEmpty()) {
            activity.tilDescripcion.setError("Ingrese la descripción del servicio.");
            valido = false;
        }
        if (moneda.isEmpty()) {
            activity.tilMoneda.setError("Seleccione la moneda.");
            valido = false;
        }

        double importe = 0;
        try {
            // Text that does not parse leaves importe at 0. "NaN" parses to NaN, and !(importe >
            // 0) rejects it just as it rejects zero and negative amounts.
            importe = Double.parseDouble(importeTexto);
        } catch (NumberFormatException ignored) {
            // Left at 0, so it is reported below.
        }
        if (importeTexto.isEmpty()) {
            activity.tilImporte.setError("Ingrese el importe.");
            valido = false;
        } else if (!(importe > 0)) {
            activity.tilImporte.setError("Ingrese un importe mayor a cero.");
            valido = false;
        }

        String codigoMedio = "";
        ListAdapter medios = activity.cboMedioPago.getAdapter();
        // The loop runs only when paid; the matching item at position i becomes i + 1 in three
        // digits, so the third item gives "003". When not paid the code stays "".
        for (int i = 0; pagado && i < medios.getCount(); i++) {
            if (medioPago.equals(medios.getItem(i))) codigoMedio = String.format(Locale.US, "%03d", i + 1);
        }
        // A paid receipt whose medium matches no item in the adapter is refused, including when no
        // medium has been chosen.
        if (pagado && codigoMedio.isEmpty()) {
            activity.tilMedioPago.setError("Seleccione el medio de pago.");
            valido = false;
        }

        // Everything below assumes valid fields and a positive importe.
        if (!valido) return;

        // importe × 8 / 100 equals 8% of the amount, and Math.round on the cents rounds it to two
        // decimals. For example, 1250.55 × 8 = 10004.4, which rounds to 10004, giving 100.04 and a
        // net of 1150.51.
        double retencion = activity.swRetencion.isChecked() ? Math.round(importe * 8) / 100.0 : 0.0;

        ReciboHonorarios recibo = new ReciboHonorarios();
        recibo.setFormaPago(formaPago);
        recibo.setTipoDocumento(codigoTipo);
        recibo.setNumeroDocumento(numero);
        recibo.setRazonSocial(nombre);
        recibo.setDireccion(texto(activity.txtDireccion));
        recibo.setCorreo(texto(activity.txtCorreo));
        recibo.setFechaEmision(texto(activity.txtFecha));
        recibo.setDescripcion(descripcion);
        recibo.setMoneda(moneda);
        recibo.setImporte(importe);
        // The switch's state is stored on its own; when it is off the tax below is 0 and the net
        // equals the amount.
        recibo.setRetencion(activity.swRetencion.isChecked());
        recibo.setImpuestoRenta(retencion);
        recibo.setRentaNeta(importe - retencion);
        recibo.setPagado(pagado);
        recibo.setMedioPago(codigoMedio);

        Intent intent = new Intent(activity, activity_preview_rh.class);
        intent.putExtra("RECIBO", recibo);
        // The receipt travels to the preview through the intent, and the preview's result comes
        // back to the callback the form registered with resultLauncher.
        activity.resultLauncher.launch(intent);
    }
}
