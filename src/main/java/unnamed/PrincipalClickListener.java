/*
 * Turns a tap into one of two actions picked by the kind fixed at construction. The Ficha RUC path
 * does its network and file work on a new thread and comes back through runOnUiThread for every
 * screen change, while the support path hands both string resources to the activity's openWhatsApp
 * and returns.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.elvador.miconta.PdfViewerActivity;
import com.elvador.miconta.R;
import com.elvador.miconta.activity_principal;
import com.elvador.network.SunatReporteRucService;
import com.elvador.network.SunatUsuario;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Buttons of activity_principal, chosen by kind: 0 downloads the Ficha RUC from SUNAT on a worker
 * thread and shows it in PdfViewerActivity; 1 opens the WhatsApp support chat.
 */
public final class PrincipalClickListener implements View.OnClickListener {
    public final activity_principal activity;
    public final int kind;

    public PrincipalClickListener(activity_principal activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                // The toast is shown on the main thread before the worker starts, so the tap is
                // acknowledged even while the download is still running.
                Toast.makeText(activity, "Obteniendo Ficha RUC...", Toast.LENGTH_SHORT).show();
                new Thread(() -> {
                    try {
                        byte[] pdf = new SunatReporteRucService().obtenerFichaRuc();
                        // null means no active SUNAT session.
                        if (pdf == null) {
                            throw new Exception("La sesión SUNAT no está activa");
                        }
                        // The file name is built from the RUC kept by the SunatUsuario singleton,
                        // e.g. RUC 10412345678 gives FichaRUC_10412345678.pdf in the cache
                        // directory; a later download for the same RUC overwrites it, because
                        // FileOutputStream without append truncates.
                        File file = new File(activity.getCacheDir(), "FichaRUC_" + SunatUsuario.getInstance().getRuc() + ".pdf");
                        // try-with-resources closes the stream before the viewer is started, so
                        // the PDF is fully written when PdfViewerActivity opens it.
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            out.write(pdf);
                        }
                        Intent intent = new Intent(activity, PdfViewerActivity.class);
                        // Only the absolute path travels in the "archivo" extra; the bytes stay on
                        // disk.
                        intent.putExtra("archivo", file.getAbsolutePath());
                        activity.runOnUiThread(() -> activity.startActivity(intent));
                    } catch (Exception e) {
                        // Any failure ends here, whether it is the missing session, the download
                        // or the file write, and the toast is posted to the main thread.
                        activity.runOnUiThread(() -> Toast.makeText(activity,
                                "No se pudo obtener la Ficha RUC: " + e.getMessage(), Toast.LENGTH_LONG).show());
                    }
                }).start();
                break;
            case 1:
                activity.openWhatsApp(activity.getString(R.string.whatsapp_soporte_numero),
                        activity.getString(R.string.whatsapp_soporte_mensaje));
                break;
        }
    }
}
