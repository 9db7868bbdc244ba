/*
 * Does all SUNAT work first, leaving either a sorted list with its count message or only an error
 * message. A single runOnUiThread step then hides the progress bar, writes the message and, when a
 * list exists, binds it to the recycler.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvador.miconta.R;
import com.elvador.miconta.activity_consulta_rhreceptor;
import com.elvador.models.ReciboHonorarios;
import com.elvador.network.SunatService;
import com.elvador.network.SunatSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Queries SUNAT for the receipts other taxpayers issued to this RUC in the current year and lists
 * them on the screen, newest first, with their count; a failure shows its message instead.
 */
public final class ReceptorTask implements Runnable {
    public final activity_consulta_rhreceptor activity;

    public ReceptorTask(activity_consulta_rhreceptor activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The year comes from the device clock, so 2025 queries "01/01/2025" through "31/12/2025".
        int anio = Calendar.getInstance().get(Calendar.YEAR);
        ArrayList<ReciboHonorarios> lista = null;
        String mensaje;
        try {
            SunatSession session = SunatSession.getInstance();
            SunatService service = new SunatService(session.getClient(), session.getCookieManager());
            // The receipts query is only sent after the session reaches the RH-receptor menu;
            // false leaves lista null, so the screen shows the message and no list.
            if (service.irAMenuRHReceptor()) {
                lista = RecibosParser.parsearRecibos(service.consultarRHReceptor(
                        StringUtil.buildDate(anio, "01/01/"), StringUtil.buildDate(anio, "31/12/")));
                Collections.sort(lista, new ReceiptComparator(2));
                // Singular only for exactly one receipt; 0 gives "0 recibos recibidos".
                mensaje = lista.size() == 1 ? "1 recibo recibido" : lista.size() + " recibos recibidos";
            } else {
                mensaje = "No se pudo ingresar a los Recibos por Honorarios recibidos de SUNAT.";
            }
        } catch (Exception e) {
            mensaje = "Error consultando SUNAT: " + e.getMessage();
        }

        // Copied into locals assigned once, because the lambda can only capture effectively final
        // variables and both originals are assigned on several paths.
        ArrayList<ReciboHonorarios> recibos = lista;
        String texto = mensaje;
        activity.runOnUiThread(() -> {
            activity.findViewById(R.id.progressRecibidos).setVisibility(View.GONE);
            ((TextView) activity.findViewById(R.id.txtTotalRecibidos)).setText(texto);
            // A null list marks the failure and menu paths; an empty list still gets an adapter.
            if (recibos == null) return;
            RecyclerView recycler = activity.findViewById(R.id.recyclerRHRecibidos);
            recycler.setLayoutManager(new LinearLayoutManager(activity));
            // The owner is this activity, not RhEmisorPresenter, so the adapter gives these rows
            // no click listener.
            recycler.setAdapter(new ReciboContribucionAdapter(recibos, activity));
        });
    }
}
