/*
 * Runs the statistics dashboard screen and turns a Dashboard into text. onCreate binds the stat
 * views, starts an Assistant, runs EstadisticaTask on a new thread and wires the menu button to
 * ClickDispatcher. buildSpeech makes a spoken-style greeting and buildSummary a bulleted summary;
 * both format amounts with formatSoles, which animateAmount also uses while counting a value up in
 * a view. Back asks for confirmation, and onDestroy stops the Assistant's voice engine and shuts
 * down its TextToSpeech.
 */
package com.elvador.miconta;

import android.app.AlertDialog;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvador.models.Dashboard;
import com.elvador.network.SunatService;
import com.elvador.network.SunatSession;
import com.elvador.network.SunatUsuario;

import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.Assistant;
import unnamed.ClickDispatcher;
import unnamed.EstadisticaTask;
import unnamed.DialogClickHandler;
import unnamed.VoiceEngine;

public class activity_estadistica extends AppCompatActivity {

    public static final int INIT_TRIGGER = 0;

    public TextView facturadoText;
    public TextView recibosText;
    public TextView clientesText;
    public TextView pendienteText;
    public TextView mejorClienteText;
    public TextView ticketPromedioText;
    public TextView montoClienteText;

    public Assistant voiceHelper;

    /**
     * Greets by the first word of d.nombre when it is non-blank, otherwise by the full name from
     * SunatUsuario; e.g. nombre "  X Y " becomes "X". A pending amount above zero is stated with
     * its sum, zero or below gives the no-pending sentence, and mejorCliente is mentioned only
     * when non-null and non-empty.
     */
    public static String buildSpeech(Dashboard d) {

        String nombreUsuario = SunatUsuario.getInstance().getNombreCompleto();

        if (d != null
                && d.nombre != null
                && !d.nombre.trim().isEmpty()) {

            nombreUsuario = d.nombre.trim();

            // The cut works on the trimmed nombre, so a leading space does not leave it empty.
            if (nombreUsuario.contains(" ")) {
                // Only a space splits the name; one joined by tabs is kept whole.
                nombreUsuario = nombreUsuario.substring(
                        0,
                        nombreUsuario.indexOf(" ")
                );
            }
        }

        StringBuilder sb = new StringBuilder();

        sb.append("Hola ")
                .append(nombreUsuario)
                .append(". ");

        sb.append("Bienvenido a Mi Conta. ");

        // RECIBOS
        sb.append("Has emitido ")
                .append(d.recibos)
                .append(" recibos ");

        // FACTURADO
        sb.append("por un total de ")
                .append(formatSoles(d.facturado))
                .append(". ");

        // PENDIENTE
        if (d.pendiente > 0) {

            sb.append("Tienes pagos pendientes por ")
                    .append(formatSoles(d.pendiente))
                    .append(". ");

        } else {

            sb.append("No tienes pagos pendientes. ");
        }

        // MEJOR CLIENTE
        if (d.mejorCliente != null && !d.mejorCliente.isEmpty()) {

            sb.append("Tu mejor cliente es ")
                    .append(d.mejorCliente)
                    .append(". ");
        }

        sb.append("Estoy listo para ayudarte.");

        return sb.toString();
    }

    /**
     * Unlike buildSpeech, uses d.nombre untrimmed and uncut, and also lists clients and ticket
     * promedio; each bullet line ends with a newline, and the closing line depends on pendiente >
     * 0.
     */
    public static String buildSummary(Dashboard d) {

        StringBuilder sb = new StringBuilder();

        sb.append("Hola ")
                .append(d.nombre)
                .append(".\n\n");

        sb.append("Resumen de tu información.\n\n");

        sb.append("• Recibos emitidos: ")
                .append(d.recibos)
                .append("\n");

        sb.append("• Facturación: ")
                .append(formatSoles(d.facturado))
                .append("\n");

        sb.append("• Clientes: ")
                .append(d.clientes)
                .append("\n");

        sb.append("• Pendiente: ")
                .append(formatSoles(d.pendiente))
                .append("\n");

        sb.append("• Ticket promedio: ")
                .append(formatSoles(d.ticketPromedio))
                .append("\n");

        if (d.mejorCliente != null && !d.mejorCliente.isEmpty()) {

            sb.append("• Mejor cliente:\n")
                    .append(d.mejorCliente)
                    .append("\n");
        }

        if (d.pendiente > 0) {

            sb.append("\nRecuerda revisar tus pagos pendientes.");

        } else {

            sb.append("\nNo tienes pagos pendientes.");
        }

        return sb.toString();
    }

    /**
     * ValueAnimator needs a Looper thread, so call this from the UI thread. It counts from 0 to
     * value over 800 ms, scaling the double value by the animated fraction, so the last frame
     * shows value exactly: 1234567.89 displays as "S/ 1,234,567.89".
     */
    public void animateAmount(TextView view, double value) {

        android.animation.ValueAnimator animator =
                android.animation.ValueAnimator.ofFloat(0f, 1f);

        animator.setDuration(800);

        animator.addUpdateListener(animation -> {

            double animatedValue = value * animation.getAnimatedFraction();

            view.setText(formatSoles(animatedValue));
        });

        animator.start();
    }

    /**
     * Locale.US fixes the separators whatever the device locale: 1234.5 gives "S/ 1,234.50" and -3
     * gives "S/ -3.00".
     */
    public static String formatSoles(double numero) {

        return String.format(Locale.US, "S/ %,.2f", numero);
    }

    /**
     * Replaces the default back action: super is not called, so back alone never closes the
     * screen, and the non-cancelable dialog leaves only Cancelar or the DialogClickHandler on Si.
     */
    @Override
    public void onBackPressed() {

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.pregunta)
                .setTitle("¿Realmente desea cerrar la aplicación?")
                .setCancelable(false)
                .setNegativeButton("Cancelar", null)
                .setPositiveButton("Si", new DialogClickHandler(this, 1))
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede the findViewById calls, which return null without a layout.
        setContentView(R.layout.activity_estadistica);

        facturadoText = findViewById(R.id.txtFacturado);
        recibosText = findViewById(R.id.txtRecibos);
        clientesText = findViewById(R.id.txtClientes);
        pendienteText = findViewById(R.id.txtPendiente);

        mejorClienteText = findViewById(R.id.txtMejorCliente);
        montoClienteText = findViewById(R.id.txtMontoCliente);
        ticketPromedioText = findViewById(R.id.txtTicketPromedio);

        SunatSession session = SunatSession.getInstance();

        new SunatService(
                session.getClient(),
                session.getCookieManager()
        );

        // Created and started here, and released in onDestroy through this field.
        voiceHelper = new Assistant(activity_estadistica.this);
        voiceHelper.start();

        SunatUsuario.getInstance();

        // Loading runs on a plain new thread so it stays off the UI thread; any view change from
        // it must be posted back, just as animateAmount needs a Looper thread.
        new Thread(new EstadisticaTask(this, 0)).start();

        ImageButton menu = findViewById(R.id.btnMenu);

        // ClickDispatcher receives the button as well as the activity.
        menu.setOnClickListener(new ClickDispatcher(11, this, menu));
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (voiceHelper != null) {

            // voiceEngine is used without a null check, so a started Assistant must have one.
            VoiceEngine voiceEngine = voiceHelper.voiceEngine;
            voiceEngine.stop();
            TextToSpeech textToSpeech = voiceEngine.textToSpeech;
            // Checked because the field can be null; shutdown() releases the TextToSpeech
            // resources.
            if (textToSpeech != null) {
                textToSpeech.shutdown();
            }
        }
    }

}
