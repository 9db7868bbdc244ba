package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import com.elvador.miconta.activity_EmitirRH;
import com.elvador.miconta.activity_preview_rh;
import com.elvador.models.ReciboHonorarios;

import java.util.Locale;

/**
 * Click listener of several screens, chosen by kind. RH form: 0 and 1 are the toolbar's back
 * (asks first when the form has changes), 2 is "Continuar", which checks the form and opens the
 * preview with the receipt built from it.
 */
public final class ClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * SUNAT's identity document codes: RUC 6, DNI 1, CE 4, Pasaporte 7; any other label as is.
     */
    public static String codigoTipoDocumento(String etiqueta) {
        switch (etiqueta) {
            case "RUC": return "6";
            case "DNI": return "1";
            case "CE": return "4";
            case "Pasaporte": return "7";
            default: return etiqueta;
        }
    }

    private static String texto(android.widget.TextView view) {
        return view.getText() == null ? "" : view.getText().toString().trim();
    }

    @Override
    public final void onClick(View v) {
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
        }
    }

    /**
     * Every missing field gets its error at once; nothing opens until all are right. Retention is
     * 8% of the amount when swRetencion is on, rounded to cents, and the net is the rest; the
     * payment medium is SUNAT's code "001".."013" (its place in the list) only when paid.
     */
    private static void continuar(activity_EmitirRH activity) {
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
        for (int i = 0; pagado && i < medios.getCount(); i++) {
            if (medioPago.equals(medios.getItem(i))) codigoMedio = String.format(Locale.US, "%03d", i + 1);
        }
        if (pagado && codigoMedio.isEmpty()) {
            activity.tilMedioPago.setError("Seleccione el medio de pago.");
            valido = false;
        }

        if (!valido) return;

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
        recibo.setRetencion(activity.swRetencion.isChecked());
        recibo.setImpuestoRenta(retencion);
        recibo.setRentaNeta(importe - retencion);
        recibo.setPagado(pagado);
        recibo.setMedioPago(codigoMedio);

        Intent intent = new Intent(activity, activity_preview_rh.class);
        intent.putExtra("RECIBO", recibo);
        activity.resultLauncher.launch(intent);
    }
}
