/*
 * Runs the issued-receipts queries off the UI thread and hands each result to
 * activity_consulta_rhemisor through runOnUiThread. Kind 4 enters SUNAT's RH issuer menu with the
 * shared SunatSession client, fetches HTML for the screen's date range and parses it with
 * RecibosParser. It then shows the list and runs kind 2 on the same thread. Kind 2 queries the
 * annual retention and passes it to ActivityTaskRunnable kind 16. Any failure in kind 4 reports an
 * error and returns before kind 2 runs.
 */
package unnamed;

import android.view.View;

import com.elvador.miconta.activity_consulta_rhemisor;
import com.elvador.models.ReciboHonorarios;
import com.elvador.models.Retencion4ta;
import com.elvador.network.SunatService;
import com.elvador.network.SunatSession;
import com.elvador.sync.Retencion4taService;

import java.util.ArrayList;

/**
 * Background steps of the issued-receipts screen, chosen by kind: 4 queries the receipts of
 * activity.getDateRange() and then the annual cap, 2 queries only the annual cap.
 */
public final class BackgroundTask implements Runnable {
    public final activity_consulta_rhemisor activity;
    public final int kind;

    public BackgroundTask(activity_consulta_rhemisor activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                // Read on the worker thread; the two bounds are passed to consultarRHEmisor in
                // this order.
                String[] rango = activity.getDateRange();
                ArrayList<ReciboHonorarios> lista;
                try {
                    SunatSession session = SunatSession.getInstance();
                    SunatService service = new SunatService(session.getClient(), session.getCookieManager());

                    // If the menu cannot be entered, no query is attempted, and the early return
                    // also skips the cap query.
                    if (!service.irAMenuRHEmisor()) {
                        activity.runOnUiThread(() -> activity.showError("No se pudo ingresar al módulo de Recibos por Honorarios de SUNAT."));
                        return;
                    }

                    String html = service.consultarRHEmisor(rango[0], rango[1]);

                    // Null, empty or whitespace-only HTML is reported as an error rather than
                    // shown as an empty list.
                    if (html == null || html.trim().isEmpty()) {
                        activity.runOnUiThread(() -> activity.showError("SUNAT no devolvió información de Recibos por Honorarios."));
                        return;
                    }

                    lista = RecibosParser.parsearRecibos(html);

                } catch (Exception e) {
                    activity.runOnUiThread(() -> activity.showError("Error consultando SUNAT: " + e.getMessage()));
                    return;
                }

                // An effectively final copy, so the lambda below can capture the list assigned
                // inside the try.
                ArrayList<ReciboHonorarios> recibos = lista;
                activity.runOnUiThread(() -> {
                    activity.progress.setVisibility(View.GONE);
                    activity.btnConsultar.setEnabled(true);
                    activity.showReceipts(recibos);
                });

                // Posted after the list, so the cap is compared with the new total.
                new BackgroundTask(activity, 2).run();
                break;
            }
            case 2: {
                Retencion4ta retencion = new Retencion4taService().consultar();
                activity.runOnUiThread(new ActivityTaskRunnable(16, activity, retencion));
                break;
            }
        }
    }
}
