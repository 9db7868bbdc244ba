/*
 * Builds the main dashboard screen after sign-in. onCreate fills the header from the SunatUsuario
 * singleton, sets up a three-column grid, and hands clicks and window insets to helper objects
 * that receive this activity and an integer code. When SunatSession reports an active session, it
 * enqueues BuzonBackgroundWorker on WorkManager with a connected-network constraint and calls
 * BuzonSyncManager.iniciar. A greeting based on the time of day appears in two steps: a short
 * saludo at once, then a GreetingTask posted 1200 ms later. onBackPressed asks before closing, and
 * onDestroy releases the speech objects.
 */
package com.elvador.miconta;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.elvador.network.SunatService;
import com.elvador.network.SunatSession;
import com.elvador.network.SunatUsuario;
import com.elvador.sync.BuzonBackgroundWorker;
import com.elvador.sync.BuzonSyncManager;

import java.util.Calendar;
import java.util.Random;

import unnamed.Assistant;
import unnamed.BackgroundLoader;
import unnamed.ClickAction;
import unnamed.ClickDispatcher;
import unnamed.DialogClickHandler;
import unnamed.GreetingTask;
import unnamed.GridSpacingDecoration;
import unnamed.PrincipalClickListener;
import unnamed.TtsController;
import unnamed.UserContext;

/**
 * The view fields are public and are assigned only in onCreate, so they are null before it runs;
 * the helper objects are built with this activity as an argument.
 */
public class activity_principal extends AppCompatActivity {

    public static final int INIT_TRIGGER = 0;

    public TextView txtEmpresa;
    public TextView txtUsuario;
    public TextView txtRuc;
    public TextView txtEstado;
    public TextView txtSaludo;

    public MaterialButton btnVerFichaRuc;
    public MaterialCardView btnWhatsApp;
    /**
     * Created in onCreate; onDestroy releases speech resources only when this field is non-null.
     */
    public Assistant speechHelper;
    public RecyclerView recyclerDashboard;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); older versions
        // skip the request entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (checkSelfPermission(

                    Manifest.permission.POST_NOTIFICATIONS

            ) != PackageManager.PERMISSION_GRANTED) {

                // The request is asynchronous, so onCreate continues at once; 2001 is the request
                // code the system returns with the user's answer.
                requestPermissions(

                        new String[]{

                                Manifest.permission.POST_NOTIFICATIONS

                        },

                        2001

                );
            }
        }

        // Must be assigned here, because onDestroy frees the TtsController and TextToSpeech only
        // through this field.
        speechHelper = new Assistant(this);

        // Sets the shared static UserContext.currentScreen to 1 on every creation of this
        // activity, including recreations.
        UserContext.currentScreen = 1;

        btnWhatsApp =
                findViewById(R.id.cardWhatsApp);

        recyclerDashboard =
                findViewById(R.id.recyclerDashboard);


        txtEmpresa      = findViewById(R.id.txtEmpresa);
        txtUsuario      = findViewById(R.id.txtUsuario);
        txtRuc          = findViewById(R.id.txtRuc);
        txtEstado       = findViewById(R.id.txtEstado);
        txtSaludo       = findViewById(R.id.txtSaludo);
        btnVerFichaRuc  = findViewById(R.id.btnVerFichaRuc);


        // The singleton is read here for the header and read again further down for the greeting.
        SunatUsuario usuario = SunatUsuario.getInstance();

        txtEmpresa.setText("MI CONTA");
        // A null full name shows as empty text here, while the greeting code below handles null on
        // its own.
        txtUsuario.setText(usuario.getNombreCompleto());
        txtRuc.setText(usuario.getRuc());
        txtEstado.setText("● Sesión iniciada");
        // Three equal columns that scroll vertically, not reversed; the layout manager is set
        // before the loader thread starts.
        recyclerDashboard.setLayoutManager(

                new GridLayoutManager(

                        getApplicationContext(),
                        3,
                        GridLayoutManager.VERTICAL,
                        false
                )
        );

        // BackgroundLoader with code 3 runs on a plain new Thread, concurrently with the rest of
        // onCreate; any view work it does must be posted back to the main thread.
        new Thread(new BackgroundLoader(3, this)).start();

        // Code 0 of PrincipalClickListener is used for this button; the WhatsApp card below uses
        // code 1 of the same class.
        btnVerFichaRuc.setOnClickListener(new PrincipalClickListener(this, 0));


        GridSpacingDecoration spaceDecoration = new GridSpacingDecoration();

        // Added once per onCreate; each recreation gets a freshly inflated RecyclerView from
        // setContentView, so decorations do not pile up.
        recyclerDashboard.addItemDecoration(spaceDecoration);

        ViewCompat.requestApplyInsets(recyclerDashboard);


// ═══════════════════════════════════════════
// INICIAR BUZÓN
// ═══════════════════════════════════════════

        SunatSession session =
                SunatSession.getInstance();

        // Both the one-time worker and BuzonSyncManager.iniciar start only with an active session;
        // without one, neither is scheduled on this pass.
        if (session.tieneSesionActiva()) {

            // Restricción: red conectada, sin otras condiciones
            Constraints constraints =
                    new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build();

            // onCreate runs again on every recreation, such as a rotation, so each recreation
            // enqueues another one-time BuzonBackgroundWorker request.
            WorkRequest workRequest =
                    new OneTimeWorkRequest.Builder(
                            BuzonBackgroundWorker.class
                    )
                            .setConstraints(constraints)
                            .build();

            // WorkManager keeps the request, so it runs once a network is connected, even if this
            // activity has already closed.
            WorkManager.getInstance(getApplicationContext())
                    .enqueue(workRequest);

            // Then every 15 minutes, under one unique name, so a new message raises a notification.
            BuzonSyncManager.iniciar(getApplicationContext());
        }


        // Built with the session's client and cookie manager whether or not a session is active;
        // the reference is not stored, so only the constructor's own effects remain.
        new SunatService(

                session.getClient(),

                session.getCookieManager()

        );


// ═══════════════════════════════════════════
// MENÚ
// ═══════════════════════════════════════════

        ImageButton btnMenu = findViewById(R.id.btnMenu);

        // The dispatcher receives both the activity and the button it is attached to, with action
        // code 12.
        btnMenu.setOnClickListener(new ClickDispatcher(12, this, btnMenu));

// ===============================
// OBTENER PRIMER NOMBRE
// ===============================
        String nombreCompleto =
                SunatUsuario.getInstance()
                        .getNombreCompleto();

        // Starts empty so that a null full name yields no tokens.
        String[] partesNombre = new String[0];

        if (nombreCompleto != null) {

            // Trims the name, then splits on runs of whitespace; "  X   Y " gives [X, Y], and a
            // blank name gives one empty token, because splitting an empty string yields [""].
            partesNombre = nombreCompleto
                    .trim()
                    .split("\\s+");
        }

        // Takes the last token, not the first: [X, Y] yields Y. With zero tokens the empty string
        // is used.
        String primerNombre =
                partesNombre.length > 0
                        ? partesNombre[partesNombre.length - 1]
                        : "";

        // Both a null name (no tokens) and a blank name (one empty token) end up here and become
        // "amigo".
        if (primerNombre.isEmpty()) {

            primerNombre = "amigo";
        }

        Calendar calendario =
                Calendar.getInstance();

        // HOUR_OF_DAY runs 0 to 23 in the device's default time zone, unlike the 12-hour HOUR
        // field.
        int hora =
                calendario.get(
                        Calendar.HOUR_OF_DAY
                );

        // Each branch of the if chain below assigns all three, which Java's definite-assignment
        // rule requires before they are used.
        String encabezado;
        String descripcion;
        String saludo;

// ===============================
// MAÑANA
// ===============================
        if (hora >= 5 && hora < 12) {

            // Morning covers hours 5 through 11; hour 12 falls to the afternoon branch.
            encabezado =
                    "Buenos días, "
                            + primerNombre;

            String[] mensajes = {

                    "Me alegra verte nuevamente. Estoy listo para ayudarte con tus consultas tributarias.",

                    "Espero que tengas un excelente día. Comencemos revisando tu información.",

                    "Hoy será un gran día. Estoy aquí para acompañarte en tus gestiones.",

                    "Recuerda revisar tu buzón de mensajes para mantenerte informado.",

                    "Todo está listo. ¿En qué puedo ayudarte hoy?"
            };

            // nextInt(5) returns 0 to 4, always a valid index; the bound comes from the array
            // length, so adding or removing messages needs no other change.
            int indice =
                    new Random()
                            .nextInt(mensajes.length);

            descripcion =
                    mensajes[indice];

            saludo =
                    "\ud83c\udf05 Buenos días.";
        }

// ===============================
// TARDE
// ===============================
        else if (hora >= 12 && hora < 19) {

            // Afternoon covers hours 12 through 18.
            encabezado =
                    "Buenas tardes, "
                            + primerNombre;

            String[] mensajes = {

                    "Espero que estés teniendo una excelente jornada.",

                    "Continuemos con tus consultas tributarias.",

                    "Estoy listo para ayudarte con tus recibos por honorarios.",

                    "No olvides revisar tus documentos pendientes.",

                    "Sigamos trabajando juntos."
            };

            int indice =
                    new Random()
                            .nextInt(mensajes.length);

            descripcion =
                    mensajes[indice];

            saludo =
                    "\ud83c\udf24\ufe0f Buenas tardes.";
        }

// ===============================
// NOCHE
// ===============================
        else {

            // Night is everything else, hours 19 to 23 and 0 to 4, so at hour 4 the greeting is
            // still Buenas noches.
            encabezado =
                    "Buenas noches, "
                            + primerNombre;

            String[] mensajes = {

                    "Espero que hayas tenido un excelente día.",

                    "Antes de finalizar la jornada revisemos que todo esté en orden.",

                    "Gracias por utilizar MiConta.",

                    "Siempre estaré aquí para ayudarte.",

                    "Descansa. Mañana continuaremos trabajando juntos."
            };

            int indice =
                    new Random()
                            .nextInt(mensajes.length);

            descripcion =
                    mensajes[indice];

            saludo =
                    "\ud83c\udf19 Buenas noches.";
        }

// Primero muestra el saludo
        txtSaludo.setText(saludo);

// Después, con retraso, el saludo completo
        new Handler(
                Looper.getMainLooper()
        ).postDelayed(
                new GreetingTask(

                        activity_principal.this,

                        encabezado,

                        descripcion,

                        20

                ),
                1200
        );


        // The delayed greeting posted just above runs only after onCreate returns, so attaching
        // this listener after the post changes nothing.
        btnWhatsApp.setOnClickListener(new PrincipalClickListener(this, 1));

        // The listener receives the card's insets on each dispatch; the requestApplyInsets call
        // right after asks for a dispatch now instead of waiting for the next insets change.
        ViewCompat.setOnApplyWindowInsetsListener(
                btnWhatsApp,
                new ClickAction(22, this)
        );

        ViewCompat.requestApplyInsets(btnWhatsApp);


    }


    /**
     * Only the message goes through Uri.encode, so phone must already be URL-safe, for example
     * digits only. A message "Hola mundo" becomes Hola%20mundo in the query.
     */
    public final void openWhatsApp(String phone, String message) {

        try {

            String url =
                    "https://wa.me/"
                            + phone
                            + "?text="
                            + Uri.encode(message);

            Intent intent =
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                    );

            // First targets the com.whatsapp package; if startActivity throws, for example
            // ActivityNotFoundException when that app is absent, the same URL is opened without a
            // package so any handler such as a browser can take it.
            try {

                intent.setPackage(
                        "com.whatsapp"
                );

                startActivity(intent);

            } catch (Exception e) {

                Intent browserIntent =
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                        );

                startActivity(browserIntent);
            }

        } catch (Exception e) {

            // Reached when building the URL fails or the fallback startActivity also throws; the
            // user sees a long toast and nothing opens.
            Toast.makeText(
                    this,
                    "No fue posible abrir WhatsApp.",
                    Toast.LENGTH_LONG
            ).show();
        }
    }


    /**
     * Builds a card 82 dp tall and as wide as its parent, holding one row: a 48 dp icon text, a
     * title and subtitle column that takes the remaining width, and a trailing arrow. The card is
     * returned without a parent, so the caller must add it.
     */
    public final MaterialCardView buildActionCard(
            String icono,
            String titulo,
            String subtitulo
    ) {

        MaterialCardView card = new MaterialCardView(this);

        LinearLayout.LayoutParams cardParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dpToPx(82)
                );

        card.setLayoutParams(cardParams);
        // Radius, elevation and stroke are converted from dp so they scale with density; at
        // density 2.0 the 18 dp radius becomes 36 px.
        card.setRadius(dpToPx(18));
        card.setCardElevation(dpToPx(3));
        card.setStrokeWidth(dpToPx(1));

        card.setStrokeColor(
                android.graphics.Color.parseColor("#E0E0E0")
        );

        card.setCardBackgroundColor(
                android.graphics.Color.WHITE
        );

        // The card reacts to touch and focus, but no listener is set here; any click handling
        // comes from the caller.
        card.setClickable(true);
        card.setFocusable(true);

        LinearLayout row =
                new LinearLayout(this);

        row.setOrientation(
                LinearLayout.HORIZONTAL
        );

        row.setGravity(
                android.view.Gravity.CENTER_VERTICAL
        );

        row.setPadding(
                dpToPx(14),
                dpToPx(8),
                dpToPx(14),
                dpToPx(8)
        );

        TextView iconView =
                new TextView(this);

        iconView.setText(icono);
        // The one-argument setTextSize uses sp, so text sizes follow the user's font scale, while
        // the card dimensions use dp.
        iconView.setTextSize(27);


        iconView.setGravity(
                android.view.Gravity.CENTER
        );

        LinearLayout.LayoutParams iconParams =
                new LinearLayout.LayoutParams(
                        dpToPx(48),
                        dpToPx(48)
                );

        iconView.setLayoutParams(iconParams);

        row.addView(iconView);

// Segunda columna
        LinearLayout content =
                new LinearLayout(this);

        content.setOrientation(
                LinearLayout.VERTICAL
        );

        content.setGravity(
                android.view.Gravity.CENTER_VERTICAL
        );

        // Width 0 with weight 1 gives this column whatever horizontal space the icon and arrow
        // leave.
        LinearLayout.LayoutParams contentParams =
                new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f
                );

        contentParams.setMargins(
                dpToPx(10),
                0,
                0,
                0
        );

        content.setLayoutParams(contentParams);

        TextView titleView =
                new TextView(this);

        titleView.setText(titulo);

        titleView.setTextColor(
                android.graphics.Color.parseColor("#212121")
        );

        titleView.setTextSize(15);

        titleView.setTypeface(
                null,
                android.graphics.Typeface.BOLD
        );

        TextView subtitleView =
                new TextView(this);

        subtitleView.setText(subtitulo);

        subtitleView.setTextColor(
                android.graphics.Color.parseColor("#757575")
        );

        subtitleView.setTextSize(12);
        subtitleView.setMaxLines(2);

        content.addView(titleView);
        content.addView(subtitleView);

        row.addView(content);

// Indicador final
        TextView arrowView =
                new TextView(this);

        arrowView.setText("›");

        arrowView.setTextSize(30);

        arrowView.setTextColor(
                android.graphics.Color.parseColor("#25D366")
        );

        arrowView.setGravity(
                android.view.Gravity.CENTER
        );

        row.addView(arrowView);

        card.addView(row);

        return card;
    }

    /**
     * Adds 0.5 before the int cast to round positive values to the nearest pixel: 82 dp at density
     * 2.75 gives 225.5 + 0.5 = 226 px, and 18 dp at density 1.5 gives 27.5, which truncates to 27.
     */
    public final int dpToPx(int dp) {

        float density =
                getResources()
                        .getDisplayMetrics()
                        .density;

        return (int)((dp * density) + 0.5f);
    }


    /**
     * Does not call super, so back never closes the screen directly and only shows this dialog.
     * setCancelable(false) stops back or an outside tap from dismissing it; Cancelar's null
     * listener only dismisses, and Si goes to DialogClickHandler with code 2.
     */
    @Override
    public final void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.pregunta);
        builder.setMessage("¿Realmente desea cerrar la aplicación?");
        builder.setCancelable(false);
        builder.setNegativeButton("Cancelar", null);
        builder.setPositiveButton("Si", new DialogClickHandler(this, 2));
        builder.show();
    }


    /**
     * super runs first. Then, only when speechHelper exists, the controller is released before its
     * TextToSpeech, if any, is shut down.
     */
    @Override
    public final void onDestroy() {

        super.onDestroy();

        if (speechHelper != null) {
            TtsController controller = speechHelper.ttsController;
            controller.release();
            TextToSpeech tts = controller.tts;
            if (tts != null) {
                tts.shutdown();
            }
        }
    }

}
