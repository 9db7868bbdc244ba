/*
 * Finishes a constancia request on the UI thread once the background fetch returns. In kind 14 it
 * first restores the list view and its status. Only then does it look at the returned HTML: a
 * blank answer gives a toast, and any other answer opens the constancia screen with that HTML.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.elvador.miconta.activity_constancia_declaracion;
import com.elvador.miconta.activity_consulta_declaraciones;

/**
 * UI-thread ending of a constancia request, chosen by kind. Kind 14 (after ActivityTaskRunnable
 * 12): puts the list back and opens the constancia's HTML in activity_constancia_declaracion; an
 * empty answer is only reported.
 */
public final class ConstanciaResultRunnable implements Runnable {
    public final activity_consulta_declaraciones activity;
    public final String html;
    public final ConstanciaRequest request;
    public final int kind;

    public ConstanciaResultRunnable(activity_consulta_declaraciones activity, String html, ConstanciaRequest request, int kind) {
        this.activity = activity;
        this.html = html;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 14: {
                // The list is restored before the check, so even an empty answer leaves the screen
                // usable and not stuck on its progress view.
                activity.progressContainer.setVisibility(View.GONE);
                activity.contentView.setVisibility(View.VISIBLE);
                activity.statusText.setText("Completada");
                // trim also treats an answer of only whitespace as missing.
                if (html == null || html.trim().isEmpty()) {
                    Toast.makeText(activity, "SUNAT no devolvió la constancia.", Toast.LENGTH_LONG).show();
                    break;
                }
                Intent intent = new Intent(activity, activity_constancia_declaracion.class);
                intent.putExtra("HTML_CONSTANCIA", html);
                activity.startActivity(intent);
                break;
            }
        }
    }
}
