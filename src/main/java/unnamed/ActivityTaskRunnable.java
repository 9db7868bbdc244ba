/*
 * Dispatches numbered UI and network tasks for the app's activities. Each instance carries a kind
 * code, a target activity or callback holder, and a payload, and run() casts both target and
 * payload to the types that kind expects before acting. Several kinds do remote work through SUNAT
 * session, service or sync classes, then post a follow-up instance back with runOnUiThread or a
 * Handler, so one kind produces the next: 3 leads to 4, 13 to 14 or 15, 19 to 17, 12 to 10 on
 * failure, and 28 to the default branch or 27. The remaining kinds update views, adapters, dialogs
 * and toasts, or open a PDF viewer activity with a file path extra.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.elvador.miconta.PdfViewerActivity;
import com.elvador.miconta.activity_EmitirRH;
import com.elvador.miconta.activity_asignar_modulos;
import com.elvador.miconta.activity_clientes;
import com.elvador.miconta.activity_constancia_declaracion;
import com.elvador.miconta.activity_consulta_contribuciones;
import com.elvador.miconta.activity_consulta_declaraciones;
import com.elvador.miconta.activity_consulta_itf;
import com.elvador.miconta.activity_consulta_rhemisor;
import com.elvador.miconta.activity_detalle_mensaje;
import com.elvador.miconta.activity_detalle_rh;
import com.elvador.miconta.activity_estadistica;
import com.elvador.miconta.activity_gastos_deducibles;
import com.elvador.miconta.activity_planes;
import com.elvador.miconta.activity_preview_rh;
import com.elvador.models.ApiResponseModulos;
import com.elvador.models.ContribucionRetencion;
import com.elvador.models.Dashboard;
import com.elvador.models.EmpresaUsuario;
import com.elvador.models.FiltroITF;
import com.elvador.models.ITF;
import com.elvador.models.MensajeBuzonDetalle;
import com.elvador.models.MensajeBuzonDetalleArchivo;
import com.elvador.models.PdfSunat;
import com.elvador.models.PlanResponse;
import com.elvador.models.ReciboHonorarios;
import com.elvador.models.Retencion4ta;
import com.elvador.models.msjMensajeTipo3;
import com.elvador.network.SunatRHClient;
import com.elvador.network.SunatService;
import com.elvador.network.SunatSession;
import com.elvador.network.SunatUsuario;
import com.elvador.services.ClienteService;
import com.elvador.sync.BuzonSync;
import com.elvador.sync.DeclaracionesSync;
import com.elvador.utils.ApiResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A kind code that does not match its target and payload types fails with ClassCastException
 * inside run(), because each branch casts without checking. Callers must pair the three values
 * exactly as the branch for that kind reads them.
 */
public final class ActivityTaskRunnable implements Runnable {
    /**
     * Selects the branch in run(). Kinds 0 to 28 each have a case, and every other value,
     * including the 29 that generateReceiptPdf posts, falls to the default branch that opens the
     * receipt PDF.
     */
    public final int kind;
    /**
     * The activity, or a callback holder exposing one, that the branch casts and acts on. It is
     * also the Context used for toasts, dialogs and intents.
     */
    public final Object target;
    /**
     * Branch-specific data such as a response, list, file, exception or message. Several branches
     * dereference it without a null check, so those kinds need a non-null payload.
     */
    public final Object payload;

    /**
     * Stores the three values only. Nothing happens until run() is invoked, whether through
     * runOnUiThread, a Handler or a direct call.
     */
    public ActivityTaskRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Resolves name under base and throws IOException if the canonical path leaves that directory.
     * Canonical paths resolve dot-dot segments and symbolic links, so a name like ../a.pdf under
     * /data/app/files becomes /data/app/a.pdf and fails the prefix check. The separator appended
     * to the prefix keeps a sibling such as /data/app/files2/x from passing as inside
     * /data/app/files.
     */
    private static File fileInside(File base, String name) throws IOException {
        File file = new File(base, name);
        // With a null base, the check compares against the canonical form of an empty path rather
        // than throwing.
        String dir = (base != null ? base : new File("")).getCanonicalPath();
        // A base that already ends in a separator, such as a filesystem root, is used as is, so
        // the prefix never ends with two separators.
        String prefix = dir.endsWith(File.separator) ? dir : dir + File.separator;
        if (!file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Nombre de archivo no válido: " + name);
        }
        return file;
    }

    /**
     * Shows a blocking dialog for a failed sync; target must be a RentaTrabajoSyncCallback and
     * payload a String message, which may be null.
     */
    private final void showConnectionError() {
        // The dialog is built on holder.activity. The same holder is handed to the retry listener,
        // so the Reintentar button acts on the holder whose sync failed.
        RentaTrabajoSyncCallback holder = (RentaTrabajoSyncCallback) target;

        Context context = holder.activity;

        String rawMessage = (String) payload;

        boolean esErrorConexion = false;

        if (rawMessage != null) {

            // Lowercasing with Locale.ROOT makes the keyword checks case-insensitive regardless of
            // device language. For example, a message containing SocketTimeoutException lowercases
            // to text containing both socket and timeout, and is treated as a connection failure.
            String mensajeNormalizado = rawMessage.toLowerCase(Locale.ROOT);

            // One matching fragment is enough. A null message skips these checks and is treated as
            // a non-connection failure.
            esErrorConexion =
                    mensajeNormalizado.contains("timeout") ||
                            mensajeNormalizado.contains("socket") ||
                            mensajeNormalizado.contains("failed to connect") ||
                            mensajeNormalizado.contains("unknownhost") ||
                            mensajeNormalizado.contains("unknown host") ||
                            mensajeNormalizado.contains("connection refused") ||
                            mensajeNormalizado.contains("connection reset") ||
                            mensajeNormalizado.contains("connection timed out") ||
                            mensajeNormalizado.contains("no route to host");
        }

        String title;
        String message;

        if (esErrorConexion) {

            title = "Sin conexión";

            message =
                    "No pudimos comunicarnos con el servidor en este momento.\n\n" +
                            "Verifica tu conexión a Internet e inténtalo nuevamente.";

        } else {

            title = "No se pudo actualizar la información";

            // A null or whitespace-only message falls back to the generic text. Otherwise the
            // received message is shown verbatim.
            message = (rawMessage != null && !rawMessage.trim().isEmpty())
                    ? rawMessage
                    : "No fue posible completar la sincronización.";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNegativeButton(
                "Cerrar",
                new DismissClickListener(2)
        );

        // Only connection failures get a retry button; other failures can only be closed.
        if (esErrorConexion) {

            builder.setPositiveButton(
                    "Reintentar",
                    new ActionClickListener(2, holder)
            );
        }

        Dialog dialog = builder.create();

        // Both flags are cleared, so back presses and outside touches do not close the dialog and
        // a button is the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Handles kind 24 by pushing the expense list into the activity's totals and revealing the
     * scroll view.
     */
    private final void showExpenses() {
        activity_gastos_deducibles binding = (activity_gastos_deducibles) target;

        List gastos = (List) payload;

        try {
            binding.updateTotals(gastos);

            // Reached only when updateTotals does not throw, so a failed update leaves the content
            // hidden.
            binding.scrollView.setVisibility(View.VISIBLE);

        } catch (Exception e) {

            Log.e("ACTIVITY_GASTOS_DEDUCIBLES", "ERROR ACTUALIZANDO INTERFAZ", e);

            Toast.makeText(binding, "Error mostrando los gastos.", Toast.LENGTH_LONG).show();

        } finally {

            // Runs on success and failure alike, so the loading indicator is taken down on both
            // paths of this task.
            binding.hideLoading();
        }
    }

    /**
     * Handles kind 25 by sharing the generated spreadsheet file.
     */
    private final void shareExpensesExcel() {
        activity_gastos_deducibles binding = (activity_gastos_deducibles) target;

        File excel = (File) payload;

        // The loader is hidden before sharing, so it is gone even if shareExcel throws.
        binding.hideLoading();

        try {
            binding.shareExcel(excel);

        } catch (Exception e) {

            Log.e("ACTIVITY_GASTOS_DEDUCIBLES", "ERROR COMPARTIENDO EXCEL", e);

            Toast.makeText(binding, "Excel generado correctamente.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles kind 26 by checking the plan response and, when it holds plans, binding them to the
     * list with ClickAction code 21 for taps.
     */
    private final void showPlans() {
        activity_planes binding = (activity_planes) target;

        PlanResponse activity = (PlanResponse) payload;

        // Progress visibility is changed before any check, so it is updated on all three exit
        // paths.
        binding.progressBar.setVisibility(0x00000008);

        // An unsuccessful response shows its own message and leaves the list untouched.
        if(!activity.isSuccess()) {
            Toast.makeText(binding, activity.getMensaje(), 0x00000001).show();
            return;
        }
        // A successful response with a null or empty plan list is reported separately instead of
        // binding an empty adapter.
        if(activity.getPlanes() == null || activity.getPlanes().isEmpty()) {
            Toast.makeText(binding, "No hay planes disponibles.", 0x00000001).show();
            return;
        }

        ItemAdapter adapter = new ItemAdapter(binding, activity.getPlanes(), new ClickAction(21, binding));
        binding.plansList.setAdapter(adapter);
    }

    /**
     * Handles kind 27, which generateReceiptPdf posts when emission or writing fails. It closes
     * the presenter's dialog if it is open and shows the exception message.
     */
    private final void showPreviewError() {
        activity_preview_rh binding = (activity_preview_rh) target;

        Exception error = (Exception) payload;

        Dialog dialog = binding.presenter.dialog;

        // Checking isShowing first means dismiss is only called on a dialog that is actually open.
        if (dialog.isShowing()) dialog.dismiss();

        Toast.makeText(binding, error.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Handles kind 28. It emits the receipt through SunatRHClient using the credentials held in
     * SunatSession, and writes the returned bytes to ReciboHonorarios.pdf in the app's external
     * files directory. It then posts kind 29 with that file, which run() routes to its default
     * branch, while any exception along the way is logged and posted as kind 27. Because the file
     * name is fixed, each emission overwrites the previous receipt.
     */
    private final void generateReceiptPdf() {
        activity_preview_rh binding = (activity_preview_rh) target;

        ReciboHonorarios recibo = (ReciboHonorarios) payload;

        try {

            SunatSession session = SunatSession.getInstance();

            SunatRHClient client = new SunatRHClient();
            client.setCredenciales(
                    session.getRuc(),
                    session.getUsuarioSOL(),
                    "",
                    session.getClaveSOL()
            );

            // The ActivityRunnable posts with codes 0 and 1 bracket the emission call. The first
            // is queued before emitirRecibo blocks, and the second only after it returns bytes, so
            // a failure in emitirRecibo skips the second and goes straight to kind 27.
            binding.runOnUiThread(new ActivityRunnable(binding, 0));

            byte[] pdfBytes = client.emitirRecibo(recibo);

            File archivo = new File(
                    binding.getExternalFilesDir(null),
                    "ReciboHonorarios.pdf"
            );

            binding.runOnUiThread(new ActivityRunnable(binding, 1));

            // try-with-resources closes the stream even if write throws. That exception then
            // reaches the outer catch and becomes kind 27.
            try (FileOutputStream fos = new FileOutputStream(archivo)) {

                fos.write(pdfBytes);
                fos.flush();
            }

            // Path, existence and size are logged after the stream is closed, so the reported
            // length is the number of bytes actually written.
            Log.d("PDF", "Ruta: " + archivo.getAbsolutePath());

            Log.d("PDF", "Existe: " + archivo.exists());

            Log.d("PDF", "Tamaño: " + archivo.length());

            binding.runOnUiThread(new ActivityTaskRunnable(29, binding, archivo));

        } catch (Exception e) {

            Log.e("SUNAT", "Error", e);

            binding.runOnUiThread(new ActivityTaskRunnable(27, binding, e));
        }
    }

    @Override
    public final void run() {
        // Each case casts target and payload to the types its producer used. Branches that call
        // network or sync classes hand their result back through runOnUiThread or a Handler rather
        // than touching views directly.
        switch(kind) {
            case 0:
                // Kind 0 handles an error reported through EmitirRhClienteCallback. It resets
                // hasChanges, the helper text and the detail fields, then sets errorMessage0 on
                // the document-number field last, so clearing the details cannot wipe the error.
                EmitirRhClienteCallback binding0 = (EmitirRhClienteCallback) target;

                String errorMessage0 = (String) payload;

                activity_EmitirRH activity = binding0.activity;
                activity.hasChanges = false;
                activity.tilNumeroDocumento.setHelperText(null);
                activity.clearDetailFields();
                activity.tilNumeroDocumento.setError(errorMessage0);
                break;
            case 1:
                // Kind 1 reports the module update result. Success shows a confirmation and closes
                // the activity. A failed response shows its own message, and a null response is
                // reported as a connection error; both leave the screen open.
                activity_asignar_modulos binding1 = (activity_asignar_modulos) target;

                ApiResponse response1 = (ApiResponse) payload;

                if(response1 != null && response1.isSuccess()) {

                    Toast.makeText(
                            binding1,
                            "Módulos actualizados correctamente.",
                            Toast.LENGTH_SHORT
                    ).show();

                    binding1.finish();

                } else {

                    Toast.makeText(
                            binding1,
                            response1 != null ? response1.getMessage() : "Error de conexión",
                            Toast.LENGTH_SHORT
                    ).show();
                }
                break;
            case 2:
                // Kind 2 loads the module list. A null or unsuccessful response returns before
                // anything is cleared, so the current list stays on screen. A successful response
                // with null data empties the list.
                activity_asignar_modulos binding2 = (activity_asignar_modulos) target;

                ApiResponseModulos response2 = (ApiResponseModulos) payload;

                if(response2 == null || !response2.isSuccess()) return;

                binding2.modulos.clear();

                if(response2.getData() != null) {

                    binding2.modulos.addAll(response2.getData());

                }

                // After the activity's list is rebuilt, the adapter's modulesFull is replaced with
                // the adapter's current modules before refresh, so both adapter lists hold the
                // same entries when it redraws.
                ArrayList modulesFull = (ArrayList) binding2.adapter.modulesFull;

                modulesFull.clear();

                modulesFull.addAll((List) binding2.adapter.modules);

                binding2.adapter.refresh();

                // The counter is recomputed only after the adapter refresh, from the updated data.
                binding2.actualizarContador();
                break;
            case 3:
                // Kind 3 fetches the client list with ClienteService, logs each company, and posts
                // kind 4 with the result through the Handler given as payload. On any exception it
                // only logs, so kind 4 is not posted and the displayed list stays as it was.
                activity_clientes binding3 = (activity_clientes) target;

                Handler handler3 = (Handler) payload;

                try {

                    ClienteService service = new ClienteService();

                    List<EmpresaUsuario> empresas =
                            service.listarClientes();

                    Log.d("CLIENTES",
                            "Cantidad: " + empresas.size());

                    for (EmpresaUsuario e : empresas) {

                        Log.d("CLIENTE",
                                "Empresa=" + e.getRazonSocial() +
                                        "\nRUC=" + e.getRuc() +
                                        "\nDirección=" + e.getDireccion() +
                                        "\nEstado SUNAT=" + e.getEstadoSunat() +
                                        "\nCondición=" + e.getCondicionSunat() +
                                        "\nRol=" + e.getNombreRol());
                    }

                    handler3.post(
                            new ActivityTaskRunnable(4, binding3, empresas)
                    );

                } catch (Exception e) {

                    Log.e("CLIENTES", "Error", e);
                }
                break;
            case 4:
                // Kind 4 fills both the full and the filtered client lists with the same entries,
                // so the screen starts unfiltered. Both lists are cleared before addAll, so
                // repeated loads replace entries rather than append them.
                activity_clientes binding4 = (activity_clientes) target;

                List<EmpresaUsuario> empresas4 = (List<EmpresaUsuario>) payload;

                ArrayList clientes4 = (ArrayList) binding4.clientesAdapter.clientes;
                clientes4.clear();
                clientes4.addAll(empresas4);

                ArrayList clientesFiltrados4 = (ArrayList) binding4.clientesAdapter.clientesFiltrados;
                clientesFiltrados4.clear();
                clientesFiltrados4.addAll(empresas4);

                binding4.clientesAdapter.refresh();
                break;
            case 5:
                // Kind 5 shows an exception's message as a toast; the payload must not be null.
                activity_clientes binding5 = (activity_clientes) target;

                Exception error5 = (Exception) payload;

                Toast.makeText(binding5, error5.getMessage(), Toast.LENGTH_LONG).show();
                break;
            case 6:
                // Kind 6 reports a SUNAT query failure with the exception message appended.
                activity_constancia_declaracion binding6 = (activity_constancia_declaracion) target;

                Exception error6 = (Exception) payload;

                Toast.makeText(binding6, "Error consultando SUNAT: " + error6.getMessage(), Toast.LENGTH_LONG).show();
                break;
            case 7:
                // Kind 7 displays constancia HTML in the WebView after forcing a base URL and
                // mobile-friendly styles onto it.
                activity_constancia_declaracion binding7 = (activity_constancia_declaracion) target;

                String html7 = (String) payload;

                Log.e("SUSPENSION_WEBVIEW","================================");

                Log.e(
                        "SUSPENSION_WEBVIEW",
                        "MOSTRANDO SUSPENSION"
                );

                // base is used twice: as the base href inside the document and as the base URL
                // passed to loadDataWithBaseURL. Relative links and images in the page therefore
                // resolve against that address.
                String base = "https://ww3.sunat.gob.pe/cl-ti-itconsrenta/";

                // newHead opens the head and injects the base tag and style rules but does not
                // close the head, because it replaces only the opening tag and the page's own head
                // content and closing tag follow it. The !important flags let these rules override
                // the page's styles. The text contains no dollar sign or backslash, which
                // replaceFirst would treat as group references or escapes.
                String newHead =
                        "<head><base href='" +
                                base + "'/><style>" +

                                "html,body{" +
                                "margin:0!important;" +
                                "padding:8px!important;" +
                                "background:#fff!important;" +
                                "font-family:Arial,sans-serif!important;" +
                                "font-size:14px!important;" +
                                "color:#222!important;}" +

                                "table{" +
                                "max-width:100%!important;" +
                                "width:100%!important;}" +
                                "td,th{" +
                                "font-size:13px!important;" +
                                "padding:5px!important;}" +

                                "img{" +
                                "max-width:100%!important;" +
                                "height:auto!important;}" +

                                "input,select,textarea,button{" +
                                "max-width:100%!important;}" +

                                "</style>";

                // Inject the base URL and styles into the existing <head>, or wrap the fragment in a full document
                java.util.function.UnaryOperator<String> replacingHead = source ->
                        source.toLowerCase().contains("<head>")
                                ? source.replaceFirst("(?i)<head>", newHead)
                                : "<html><head><base href='" +
                                base + "'/><style>" +

                                "html,body{" +
                                "margin:0!important;" +
                                "padding:8px!important;" +
                                "background:#fff!important;" +
                                "font-family:Arial,sans-serif!important;" +
                                "font-size:14px!important;" +
                                "color:#222!important;}" +

                                "table{" +
                                "max-width:100%!important;" +
                                "width:100%!important;}" +
                                "td,th{" +
                                "font-size:13px!important;" +
                                "padding:5px!important;}" +

                                "img{" +
                                "max-width:100%!important;" +
                                "height:auto!important;}" +

                                "input,select,textarea,button{" +
                                "max-width:100%!important;}" +

                                "</style></head><body>" +
                                source +
                                "</body></html>";

                // A fragment such as a bare table with no head tag is wrapped into a full document
                // with the same styles. A page containing <HEAD> gets newHead in place of that
                // first tag only. A head tag with attributes, such as <head lang=...>, does not
                // match contains and takes the wrapping path.
                String finalHtml = replacingHead.apply(html7);

                binding7.webView.loadDataWithBaseURL(base, finalHtml, "text/html", "UTF-8", null);
                break;
            case 8:
                // Kind 8 shows contributions returned through ContribucionesSyncCallback. The
                // progress bar is hidden and the button re-enabled first, on every path. Totals
                // are computed and written before the empty check, so a null or empty result shows
                // S/ 0.00 for both.
                ContribucionesSyncCallback binding8 = (ContribucionesSyncCallback) target;

                List<ContribucionRetencion> contribuciones8 = (List<ContribucionRetencion>) payload;

                activity_consulta_contribuciones context8 = (activity_consulta_contribuciones) binding8.activity;
                context8.progressBar.setVisibility(View.GONE);
                context8.consultarButton.setEnabled(true);

                // Null entries are skipped. With Locale.US and %,.2f, totals of 1234.5 and 98.7
                // print as S/ 1,234.50 and S/ 98.70.
                double totalBase = 0;
                double totalMonto = 0;

                if(contribuciones8 != null) {
                    for (ContribucionRetencion c : contribuciones8) {
                        if(c == null) continue;
                        totalBase += c.getBaseImponible();
                        totalMonto += c.getMontoAporta();
                    }
                }

                context8.totalBaseText.setText(String.format(Locale.US, "S/ %,.2f", totalBase));
                context8.totalMontoText.setText(String.format(Locale.US, "S/ %,.2f", totalMonto));

                // An empty result returns before a new adapter is set, so the recycler keeps
                // whatever adapter it had before.
                if(contribuciones8 == null || contribuciones8.isEmpty()) {
                    Snackbar.make(context8.findViewById(android.R.id.content), "No se encontraron contribuciones para el periodo consultado.", Snackbar.LENGTH_LONG).show();
                    return;
                }

                // Tapping a row goes to ClickAction with code 15 and the callback holder.
                ReciboContribucionAdapter adapter = new ReciboContribucionAdapter(contribuciones8, new ClickAction(15, binding8));
                context8.contribucionesRecycler.setAdapter(adapter);
                break;
            case 9:
                // Kind 9 reports a failed contribution sync. It restores the same controls as kind
                // 8 and falls back to a generic message when the text is null or blank.
                ContribucionesSyncCallback binding9 = (ContribucionesSyncCallback) target;

                String errorMessage9 = (String) payload;

                activity_consulta_contribuciones context9 = (activity_consulta_contribuciones) binding9.activity;
                context9.progressBar.setVisibility(View.GONE);
                context9.consultarButton.setEnabled(true);

                String mensaje9 = errorMessage9;

                if (mensaje9 == null || mensaje9.trim().isEmpty()) {
                    mensaje9 = "No se pudo completar la sincronización.";
                }

                Snackbar.make(context9.findViewById(android.R.id.content), mensaje9, Snackbar.LENGTH_LONG).show();
                break;
            case 10:
                // Kind 10 reports a failed constancia lookup posted by kind 12, hiding the loading
                // layout and showing the exception message.
                activity_consulta_declaraciones binding10 = (activity_consulta_declaraciones) target;

                Exception error10 = (Exception) payload;

                binding10.loadingLayout.setVisibility(
                        View.GONE
                );

                binding10.estadoText.setText(
                        "Error al obtener constancia"
                );

                Toast.makeText(
                        binding10,
                        error10.getMessage(),
                        Toast.LENGTH_LONG
                ).show();
                break;
            case 11:
                // Kind 11 replaces the declaration list and updates the count. An empty result
                // also switches to the empty layout and opens a non-cancelable dialog. Its
                // Registrar button runs ActionClickListener code 1 on this activity, while
                // Cancelar has no listener and only closes the dialog.
                activity_consulta_declaraciones binding11 = (activity_consulta_declaraciones) target;

                List declaraciones11 = (List) payload;

                binding11.loadingLayout.setVisibility(View.GONE);

                binding11.consultarButton.setEnabled(true);

                ArrayList listaDeclaraciones = binding11.declaraciones;

                // The payload must be a non-null list. A new query replaces the previous entries
                // rather than adding to them.
                listaDeclaraciones.clear();
                listaDeclaraciones.addAll(declaraciones11);

                binding11.adapter.refresh();

                binding11.cantidadText.setText(
                        String.valueOf(declaraciones11.size())
                );

                if(declaraciones11.isEmpty()) {
                    binding11.emptyMessage.setVisibility(View.VISIBLE);
                    binding11.declaracionesRecycler.setVisibility(View.GONE);
                    binding11.emptyLayout.setVisibility(View.VISIBLE);
                    binding11.estadoText.setText("Sin resultados");

                    AlertDialog.Builder builder = new AlertDialog.Builder(binding11);

                    builder.setTitle("No se encontraron declaraciones");

                    builder.setMessage(
                            "No existen declaraciones registradas para el período consultado.\n\n" +
                                    "¿Deseas registrar una nueva declaración?");

                    builder.setCancelable(false);

                    builder.setNegativeButton(
                            "Cancelar",
                            null
                    );

                    builder.setPositiveButton(
                            "Registrar",
                            new ActionClickListener(1, binding11)
                    );

                    builder.show();

                } else {

                    binding11.emptyMessage.setVisibility(View.GONE);
                    binding11.emptyLayout.setVisibility(View.GONE);
                    binding11.declaracionesRecycler.setVisibility(View.VISIBLE);

                    binding11.estadoText.setText("Completada");
                }
                break;
            case 12:
                // Kind 12 fetches a declaration's constancia HTML with DeclaracionesSync. It
                // requires a non-blank RUC in SunatSession and a non-blank numOrden in the
                // request; either one missing throws inside the try, so it is reported through
                // kind 10 like any network error. On success the HTML and the request go to
                // ConstanciaResultRunnable with code 14.
                activity_consulta_declaraciones binding12 = (activity_consulta_declaraciones) target;

                ConstanciaRequest request12 = (ConstanciaRequest) payload;

                try {

                    Log.e("DECLARACIONES", "================================");
                    Log.e("DECLARACIONES", "CONSULTANDO CONSTANCIA");
                    Log.e("DECLARACIONES", "Formulario = " + request12.formulario);
                    Log.e("DECLARACIONES", "NumPres = " + request12.numPres);
                    Log.e("DECLARACIONES", "NumOrden = " + request12.numOrden);

                    SunatSession session = SunatSession.getInstance();

                    String ruc = session.getRuc();
                    String numOrden = request12.numOrden;

                    Log.e("DECLARACIONES", "--------------------------------");
                    Log.e("DECLARACIONES", "DATOS PARA SUSPENSION");
                    Log.e("DECLARACIONES", "RUC = " + ruc);
                    Log.e("DECLARACIONES", "NUM ORDEN = " + numOrden);

                    // The RUC is checked here but not passed on: obtenerConstancia receives only
                    // the request's four fields.
                    if (ruc == null || ruc.trim().isEmpty()) {
                        throw new Exception("RUC no disponible");
                    }

                    if (numOrden == null || numOrden.trim().isEmpty()) {
                        throw new Exception("Número de orden no disponible");
                    }

                    DeclaracionesSync sync = new DeclaracionesSync();

                    String html = sync.obtenerConstancia(request12.numPres, request12.formulario, request12.numOrden, request12.numNAbono);

                    binding12.runOnUiThread(new ConstanciaResultRunnable(binding12, html, request12, 14));

                } catch (Exception e) {

                    Log.e("DECLARACIONES", "ERROR OBTENIENDO CONSTANCIA", e);

                    binding12.runOnUiThread(new ActivityTaskRunnable(10, binding12, e));
                }
                break;
            case 13:
                // Kind 13 queries ITF movements for the given ejercicio. It opens the ITF menu
                // first and stops with ToastRunnable code 0 if that fails, then builds the filter
                // and stops with code 1 if the query returns null HTML. Parsed movements are
                // reduced to those with operation code 13 and posted as kind 14, and any exception
                // is posted as kind 15.
                activity_consulta_itf binding13 = (activity_consulta_itf) target;

                String ejercicio13 = (String) payload;

                try {

                    SunatSession session = SunatSession.getInstance();

                    SunatService service = new SunatService(session.getClient(), session.getCookieManager());

                    boolean menuOk = service.irAMenuConsultaITF();

                    if(!menuOk) {

                        binding13.runOnUiThread(new ToastRunnable(
                                binding13,
                                0
                        ));

                        return;
                    }

                    // The filter's document number comes from SunatUsuario, while the service uses
                    // SunatSession's client and cookies. The end period is derived from the start
                    // with activity_consulta_itf.plusFiveMonths.
                    FiltroITF filtro = new FiltroITF();

                    filtro.setTipdocdec("06");

                    filtro.setNumdocdec(
                            SunatUsuario.getInstance().getRuc()
                    );

                    filtro.setEjercicio(ejercicio13);

                    filtro.setEjerciciofin(activity_consulta_itf.plusFiveMonths(ejercicio13));

                    filtro.setAccion("ppsiguiente");

                    String html = service.consultarITF(filtro);

                    if(html == null) {

                        binding13.runOnUiThread(new ToastRunnable(
                                binding13,
                                1
                        ));

                        return;
                    }

                    List<ITF> movimientos = service.obtenerListadoITF(html);

                    ArrayList<ITF> filtrados = new ArrayList<>();

                    // Writing the literal first means a null operation code simply fails the
                    // comparison. For example, codes 13, 07 and 13 leave two movements.
                    for(ITF itf : movimientos) {

                        if("13".equals(itf.getCodigoOperacion())) {

                            filtrados.add(itf);
                        }
                    }

                    binding13.runOnUiThread(new ActivityTaskRunnable(14, binding13, filtrados));

                } catch(Exception e) {

                    binding13.runOnUiThread(new ActivityTaskRunnable(15, binding13, e));
                }
                break;
            case 14:
                // Kind 14 shows the filtered movements and needs a non-null payload. An empty list
                // reveals the empty view and a snackbar, and leaves the adapter and total text as
                // they were.
                activity_consulta_itf binding14 = (activity_consulta_itf) target;

                ArrayList<ITF> movimientos14 = (ArrayList<ITF>) payload;

                binding14.progressBar.setVisibility(View.GONE);

                binding14.consultarButton.setEnabled(true);

                if(movimientos14.isEmpty()) {
                    binding14.emptyView.setVisibility(View.VISIBLE);

                    Snackbar.make(
                            binding14.findViewById(android.R.id.content),
                            "No se encontraron movimientos con código 13.",
                            Snackbar.LENGTH_LONG
                    ).show();

                    break;
                }

                binding14.totalText.setVisibility(View.VISIBLE);
                // For example, three movements show the text 3 movimientos encontrados.
                binding14.totalText.setText(movimientos14.size() + " movimientos encontrados");
                MovimientosAdapter adapter14 = new MovimientosAdapter(movimientos14, 2);
                binding14.itfRecycler.setAdapter(adapter14);
                break;
            case 15:
                // Kind 15 reports an ITF query failure. It restores the same controls as kind 14,
                // so another query can be started.
                activity_consulta_itf binding15 = (activity_consulta_itf) target;

                Exception error15 = (Exception) payload;

                binding15.progressBar.setVisibility(View.GONE);

                binding15.consultarButton.setEnabled(true);

                Snackbar.make(
                        binding15.findViewById(android.R.id.content),
                        error15.getMessage(),
                        Snackbar.LENGTH_LONG
                ).show();
                break;
            case 16:
                // Kind 16 compares the accumulated total stored on the activity with the annual
                // cap in the payload. A null payload sets placeholder texts and applies the
                // activity's own badge style, then stops.
                activity_consulta_rhemisor binding16 = (activity_consulta_rhemisor) target;

                Retencion4ta retencion16 = (Retencion4ta) payload;

                if(retencion16 == null) {

                    binding16.annualCapView.setText("Tope anual: no disponible");
                    binding16.balanceView.setText("Saldo disponible: --");
                    binding16.statusBadge.setText("No se pudo consultar el límite anual.");
                    binding16.styleStatusBadge();
                    break;
                }

                // The pattern groups thousands and keeps two decimals, using the default locale's
                // separators: 12500 prints as 12,500.00 where comma groups and dot marks decimals.
                NumberFormat formato = new DecimalFormat("#,##0.00");

                double topeAnual = retencion16.getMonto();

                double totalAcumulado = binding16.totalImporte;

                double saldo = topeAnual - totalAcumulado;

                // The warning threshold is half the cap. With a cap of 10000, a total of 4000 is
                // below 5000 and gets the first colour, a balance of 6000.00 and the within-limit
                // text. A total of 10000 gets the second colour and a saldo of exactly 0. A total
                // of 12000 gets the third colour and an excess of 2000.00 via Math.abs.
                double limiteAdvertencia = topeAnual / 2;

                if(totalAcumulado < limiteAdvertencia) {

                    binding16.balanceView.setTextColor(
                            Color.rgb(46, 125, 50)
                    );

                } else if(totalAcumulado <= topeAnual) {

                    binding16.balanceView.setTextColor(
                            Color.rgb(249, 168, 37)
                    );

                } else {

                    binding16.balanceView.setTextColor(
                            Color.rgb(211, 47, 47)
                    );
                }

                binding16.annualCapView.setText(
                        "Saldo actual anual " +
                                retencion16.getAnio() +
                                ": S/ " +
                                formato.format(topeAnual)
                );

                // saldo == 0 is an exact double comparison, so the limit-reached text appears only
                // when total and cap are exactly equal.
                if(saldo > 0) {

                    binding16.balanceView.setText(
                            "Saldo Disponible: S/ " +
                                    formato.format(saldo)
                    );

                    binding16.statusBadge.setText(
                            "Dentro del límite anual."
                    );

                } else if(saldo == 0) {

                    binding16.balanceView.setText(
                            "Saldo disponible: S/ 0.00"
                    );

                    binding16.statusBadge.setText(
                            "Has alcanzado el límite anual."
                    );

                } else {

                    binding16.balanceView.setText(
                            "Tienes un exceso de: S/ " +
                                    formato.format(Math.abs(saldo))
                    );

                    binding16.statusBadge.setText(
                            "El importe acumulado supera el límite anual."
                    );
                }

                double montoSegunEstado = binding16.totalImporte;

                // The badge uses the same three bands as the balance colour, recomputed from
                // totalImporte, drawn on a rounded background.
                if(binding16.statusBadge != null) {

                    int backgroundColor;
                    int textColor;

                    if(montoSegunEstado < limiteAdvertencia) {

                        backgroundColor = Color.parseColor("#2E7D32");
                        textColor = Color.WHITE;

                    } else if(montoSegunEstado <= topeAnual) {

                        backgroundColor = Color.parseColor("#F9A825");
                        textColor = Color.parseColor("#263238");

                    } else {

                        backgroundColor = Color.parseColor("#D32F2F");
                        textColor = Color.WHITE;
                    }

                    android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();

                    drawable.setColor(backgroundColor);

                    // Multiplying by density converts 11 dp to pixels, for example 33 px on a
                    // density-3 screen.
                    drawable.setCornerRadius(
                            11f * binding16.getResources().getDisplayMetrics().density
                    );

                    binding16.statusBadge.setBackground(drawable);

                    binding16.statusBadge.setTextColor(textColor);
                }
                break;
            case 17:
                // Kind 17 opens a saved attachment in PdfViewerActivity, passing its absolute path
                // as the archivo extra. Kind 19 posts it after the download. A missing file shows
                // a toast and stops.
                activity_detalle_mensaje binding17 = (activity_detalle_mensaje) target;

                File pdf17 = (File) payload;

                try {

                    if(!pdf17.exists()) {

                        Toast.makeText(
                                binding17,
                                "El archivo PDF no existe.",
                                Toast.LENGTH_LONG
                        ).show();

                        return;
                    }

                    Intent intent = new Intent(
                            binding17,
                            PdfViewerActivity.class
                    );

                    intent.putExtra(
                            "archivo",
                            pdf17.getAbsolutePath()
                    );

                    binding17.startActivity(intent);

                } catch (Exception e) {

                    Log.e("PDF", "Error al abrir PDF", e);

                    Toast.makeText(
                            binding17,
                            "No se pudo abrir el PDF: " + e.getMessage(),
                            Toast.LENGTH_LONG
                    ).show();
                }
                break;
            case 18:
                // Kind 18 renders a mailbox message and its attachments. textIndicator 1 loads the
                // message body as HTML. Indicator 3 loads a page from the SUNAT host using the
                // message's url path through SunatWebViewClient, and any other value leaves the
                // WebView untouched.
                activity_detalle_mensaje binding18 = (activity_detalle_mensaje) target;

                MensajeBuzonDetalle detalle18 = (MensajeBuzonDetalle) payload;

                if (binding18.textIndicator == 1) {

                    binding18.messageWebView.loadDataWithBaseURL(
                            null,
                            detalle18.getMsjMensaje(),
                            "text/html",
                            "UTF-8",
                            null
                    );

                } else if (binding18.textIndicator == 3) {

                    binding18.messageWebView.setWebViewClient(
                            new SunatWebViewClient()
                    );

                    binding18.messageWebView.loadUrl(
                            "https://ww1.sunat.gob.pe" + detalle18.getUrl()
                    );
                }

                // With no attachments from the server the method returns here, except for type 3,
                // whose JSON-derived attachment is still added below.
                if ((detalle18.getListAttach() == null
                        || detalle18.getListAttach().isEmpty()) && binding18.textIndicator != 3) {

                    return;
                }

                // Server attachments are kept only when they have a codArchivo, since kind 19
                // downloads by that code.
                ArrayList<MensajeBuzonDetalleArchivo> listaFinal =
                        new ArrayList<>();

                if (detalle18.getListAttach() != null) {

                    for (MensajeBuzonDetalleArchivo adjunto :
                            detalle18.getListAttach()) {

                        Log.d("SUNAT",
                                "codArchivo=" + adjunto.getCodArchivo() +
                                        " numId=" + adjunto.getNumId() +
                                        " indMensaje=" + adjunto.getIndMensaje() +
                                        " sistema=" + adjunto.getSistema() +
                                        " codMensaje=" + adjunto.getCodMensaje() +
                                        " idAnexo=" + adjunto.getIdAnexo() +
                                        " nombre=" + adjunto.getNomArchivo());

                        if (adjunto.getCodArchivo() != null) {

                            listaFinal.add(adjunto);
                        }
                    }
                }

                // For type 3, the message body is parsed as JSON into msjMensajeTipo3, and a
                // non-empty id_archivo yields one extra attachment built from its fields. A
                // non-numeric id makes Integer.parseInt throw. The catch then drops only that
                // attachment, and the list built so far is still shown.
                if (binding18.textIndicator == 3) {

                    try {

                        Gson gson = new Gson();

                        msjMensajeTipo3 detalle3 =
                                gson.fromJson(
                                        detalle18.getMsjMensaje(),
                                        msjMensajeTipo3.class
                                );

                        if (detalle3 != null &&
                                detalle3.getId_archivo() != null &&
                                !detalle3.getId_archivo().isEmpty()) {

                            MensajeBuzonDetalleArchivo archivo =
                                    new MensajeBuzonDetalleArchivo();

                            archivo.setCodArchivo(
                                    Integer.parseInt(
                                            detalle3.getId_archivo()
                                    )
                            );

                            Log.d("SUNAT",
                                    "JSON Tipo3 id_archivo=" +
                                            detalle3.getId_archivo());

                            archivo.setNomArchivo(
                                    detalle3.getNombre()
                            );

                            archivo.setCodMensaje(
                                    detalle3.getCod_mensaje()
                            );

                            archivo.setSistema(
                                    detalle3.getSistema()
                            );

                            archivo.setIdAnexo(
                                    detalle3.getId_anexo()
                            );

                            // indMensaje is set to the fixed value 5 for this built attachment,
                            // whereas server attachments carry their own value.
                            archivo.setIndMensaje("5");

                            listaFinal.add(archivo);
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

                // For type 3, the adapter is set even when listaFinal ends up empty. Taps go to
                // AttachmentClickListener with this activity.
                AttachmentAdapter attachmentAdapter = new AttachmentAdapter(1, listaFinal, new AttachmentClickListener(binding18));

                binding18.attachmentsList.setAdapter(attachmentAdapter);
                break;
            case 19:
                // Kind 19 downloads one attachment by its codArchivo and the ruc intent extra
                // through the activity's BuzonSync. It saves the bytes with saveAttachmentToCache
                // under the attachment's name and posts kind 17 with the file. Any exception,
                // including one from a null codArchivo, goes to ErrorRunnable with code 0.
                activity_detalle_mensaje binding19 = (activity_detalle_mensaje) target;

                MensajeBuzonDetalleArchivo adjunto19 = (MensajeBuzonDetalleArchivo) payload;

                try {

                    String ruc = binding19.getIntent()
                            .getStringExtra("ruc");

                    byte[] archivo = binding19.buzonSync.descargarArchivo(adjunto19.getCodArchivo().toString(), ruc, true);

                    // The PDF check is only logged; the bytes are saved and opened whatever it
                    // returns.
                    boolean esPdf = BuzonSync.esPdf(archivo);

                    Log.d("PDF", "Es PDF: " + esPdf);

                    Log.d("SUNAT", "Bytes recibidos: " + archivo.length);

                    File pdf = binding19.saveAttachmentToCache(archivo, adjunto19.getNomArchivo());

                    binding19.runOnUiThread(new ActivityTaskRunnable(17, binding19, pdf));

                } catch (Exception e) {

                    binding19.runOnUiThread(new ErrorRunnable(
                            binding19,
                            e,
                            0
                    ));
                }
                break;
            case 20:
                // Kind 20 shows an exception message on the receipt detail screen.
                activity_detalle_rh binding20 = (activity_detalle_rh) target;

                Exception error20 = (Exception) payload;

                Toast.makeText(
                        binding20,
                        error20.getMessage(),
                        Toast.LENGTH_LONG
                ).show();
                break;
            case 21:
                // Kind 21 writes a downloaded receipt PDF into the app's external files directory
                // under the name it carries, then opens it in PdfViewerActivity. A null payload
                // shows a toast and stops, and failures while writing or launching are printed and
                // shown as a toast.
                activity_detalle_rh binding21 = (activity_detalle_rh) target;

                PdfSunat pdf21 = (PdfSunat) payload;

                if(pdf21 == null) {

                    Toast.makeText(
                            binding21,
                            "No se pudo descargar el PDF.",
                            Toast.LENGTH_LONG
                    ).show();

                    return;
                }

                try {

                    // fileInside rejects a received file name that would resolve outside that
                    // directory, such as one containing ../, with an IOException that lands in the
                    // catch below.
                    java.io.File archivo = fileInside(
                            binding21.getExternalFilesDir(null),
                            pdf21.getNombreArchivo()
                    );

                    try (java.io.FileOutputStream fos =
                            new java.io.FileOutputStream(archivo)) {

                        fos.write(pdf21.getPdf());

                        fos.flush();
                    }

                    android.content.Intent intent =
                            new android.content.Intent(
                                    binding21,
                                    PdfViewerActivity.class
                            );

                    intent.putExtra(
                            "archivo",
                            archivo.getAbsolutePath()
                    );

                    binding21.startActivity(intent);

                } catch (Exception e) {

                    e.printStackTrace();

                    Toast.makeText(
                            binding21,
                            e.getMessage(),
                            Toast.LENGTH_LONG
                    ).show();
                }
                break;
            case 22:
                // Kind 22 delegates to showConnectionError, which needs a RentaTrabajoSyncCallback
                // target.
                showConnectionError();
                break;
            case 23:
                // Kind 23 fills the statistics screen from a Dashboard. Amounts go through
                // animateAmount, and the receipt and client counts animate from 0 to their values
                // over 700 ms. The summary and speech texts are stored on the voice helper before
                // EstadisticaTask code 1 is posted 800 ms later, after the count animations have
                // finished.
                activity_estadistica binding23 = (activity_estadistica) target;

                // Each array holds the start and end of one integer animation: index 0 is the
                // start at 0, and index 1 is filled from the dashboard just before ofInt.
                int[] clientesValues23 = new int[2];
                clientesValues23[0] = 0;

                int[] recibosValues23 = new int[2];
                recibosValues23[0] = 0;

                Dashboard dashboard23 = (Dashboard) payload;

                binding23.animateAmount(binding23.facturadoText, dashboard23.facturado);

                recibosValues23[1] = dashboard23.recibos;
                ValueAnimator recibosAnim = ValueAnimator.ofInt(recibosValues23);
                recibosAnim.setDuration(700);
                recibosAnim.addUpdateListener(new CounterUpdateListener(binding23.recibosText));
                recibosAnim.start();

                clientesValues23[1] = dashboard23.clientes;
                ValueAnimator clientesAnim = ValueAnimator.ofInt(clientesValues23);
                clientesAnim.setDuration(700);
                clientesAnim.addUpdateListener(new CounterUpdateListener(binding23.clientesText));
                clientesAnim.start();

                binding23.animateAmount(binding23.pendienteText, dashboard23.pendiente);

                binding23.animateAmount(binding23.ticketPromedioText, dashboard23.ticketPromedio);

                binding23.animateAmount(binding23.montoClienteText, dashboard23.montoCliente);

                binding23.mejorClienteText.setText(dashboard23.mejorCliente);

                activity_estadistica.buildSummary(dashboard23);

                activity_estadistica.buildSpeech(dashboard23);

                Assistant assistant = binding23.voiceHelper;

                String resumen = activity_estadistica.buildSummary(dashboard23);

                String resumenVoz = activity_estadistica.buildSpeech(dashboard23);

                // These fields are set before the delayed task is posted, so they are already
                // filled when it runs.
                assistant.finalSummary = resumen;
                assistant.finalSpeech = resumenVoz;

                // new Handler() binds to the looper of the thread running this branch, so the
                // delayed task runs on that same thread.
                new Handler().postDelayed(
                        new EstadisticaTask(binding23, 1),
                        800
                );
                break;
            case 24:
                showExpenses();
                break;
            case 25:
                shareExpensesExcel();
                break;
            case 26:
                showPlans();
                break;
            case 27:
                showPreviewError();
                break;
            case 28:
                generateReceiptPdf();
                break;
            default:
                // Kind 29, like any other unmatched kind, is the success path of
                // generateReceiptPdf. It closes the presenter's dialog if it is showing and opens
                // the written file in PdfViewerActivity.
                activity_preview_rh binding29 = (activity_preview_rh) target;

                File pdf29 = (File) payload;

                Dialog dialog29 = binding29.presenter.dialog;
                if (dialog29.isShowing()) dialog29.dismiss();

                Intent intent29 = new Intent(binding29, PdfViewerActivity.class);
                intent29.putExtra("archivo", pdf29.getAbsolutePath());
                // Launched through pdfViewerLauncher, so the viewer's result returns to this
                // activity.
                binding29.pdfViewerLauncher.launch(intent29);
        }
    }
}
