/*
 * Shows an authorised SUNAT constancia passed in through Intent extras. The HTML extra is rendered
 * in a WebView, and the RUC, order number and date extras fill the header texts. onCreate reads
 * the extras into fields once; the share and print listeners then reuse those fields and the
 * loaded WebView. Sharing sends only a plain-text summary, printing sends the WebView's content to
 * the system print service, and closing or the toolbar arrow finishes the activity. valueOrDash is
 * where missing or blank values turn into a dash.
 */
package com.elvador.miconta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;

import unnamed.BaseScreenActivity;
import unnamed.InsetsListener;

public class activity_constancia_suspension_1609 extends BaseScreenActivity {

    public static final int ZERO = 0x0;

    public MaterialToolbar toolbar;

    public TextView estadoText;
    public TextView rucText;
    public TextView numeroOperacionText;
    public TextView fechaText;

    public WebView webView;

    public LinearLayout shareLayout;
    public LinearLayout printLayout;
    public LinearLayout closeLayout;

    public MaterialCardView bottomCard;

    /**
     * These hold the raw extras, copied once in onCreate. Any of them can be null when the caller
     * omits the key, so the header and share paths run them through valueOrDash, and the HTML gets
     * a blank check before loading.
     */
    public String htmlConstancia;
    public String ruc;
    public String numOrden;
    public String fecha;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle state) {

        super.onCreate(state);
        // The layout must be set before the findViewById calls below; otherwise each lookup
        // returns null and the first setText or listener call fails.
        setContentView(R.layout.activity_constancia_suspension1609);

        toolbar = findViewById(R.id.toolbar);

        estadoText = findViewById(R.id.txtEstado);
        rucText = findViewById(R.id.txtRuc);
        numeroOperacionText = findViewById(R.id.txtNumeroOperacion);
        fechaText = findViewById(R.id.txtFecha);

        webView = findViewById(R.id.webViewConstancia);

        shareLayout = findViewById(R.id.layoutCompartir);
        printLayout = findViewById(R.id.layoutImprimir);
        closeLayout = findViewById(R.id.layoutCerrar);

        bottomCard = findViewById(R.id.layoutBottom);

/*
        ================================
        BARRA DE ESTADO AZUL
        ================================
*/

        WindowCompat.setDecorFitsSystemWindows(
                getWindow(),
                false
        );


        // Iconos claros en la barra de estado
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(false);

        // Paints the status bar blue (RGB 25, 118, 210). With decor fitting switched off the
        // content draws behind it, which is why light icons are requested above and the bottom
        // card gets its own inset padding later.
        getWindow()
                .setStatusBarColor(
                        Color.rgb(
                                25,
                                118,
                                210
                        )
                );

/*
        ================================
        DATOS
        ================================
*/

        Intent intent = getIntent();

        // getStringExtra returns null for a missing key, so none of these four fields is
        // guaranteed to hold text.
        htmlConstancia =
                intent.getStringExtra(
                        "HTML_CONSTANCIA"
                );

        ruc =
                intent.getStringExtra(
                        "RUC"
                );

        numOrden =
                intent.getStringExtra(
                        "NUM_ORDEN"
                );

        fecha =
                intent.getStringExtra(
                        "FECHA"
                );

/*
        ================================
        TOOLBAR
        ================================
*/

        toolbar.setNavigationOnClickListener(
                view -> finish()
        );

/*
        ================================
        CONFIGURACIÓN WEBVIEW
        ================================
*/

        WebSettings settings =
                webView.getSettings();

        // JavaScript and DOM storage are switched on so the received page can run its scripts and
        // use local storage as it would in a browser.
        settings.setJavaScriptEnabled(
                true
        );

        settings.setDomStorageEnabled(
                true
        );

        // Built-in zoom controls are disabled and none are displayed, so the constancia stays at
        // its laid-out size.
        settings.setBuiltInZoomControls(
                false
        );

        settings.setDisplayZoomControls(
                false
        );

        // A plain WebViewClient makes link taps load inside this WebView instead of leaving the
        // app for an external browser.
        webView.setWebViewClient(
                new WebViewClient()
        );

/*
        ================================
        DATOS DE CABECERA
        ================================
*/

        estadoText.setText(
                "AUTORIZADO"
        );

        // Each header value passes through valueOrDash, so a missing extra shows "-" instead of an
        // empty line. The state text above is fixed to "AUTORIZADO" whatever the HTML contains.
        rucText.setText(
                valueOrDash(
                        ruc
                )
        );

        numeroOperacionText.setText(
                valueOrDash(
                        numOrden
                )
        );

        fechaText.setText(
                valueOrDash(
                        fecha
                )
        );

/*
        ================================
        CARGAR CONSTANCIA HTML
        ================================
*/

        if (
                htmlConstancia != null &&
                        !htmlConstancia.trim().isEmpty()
        ) {

            String html =
                    htmlConstancia;

            // The check lowercases the whole page and looks for any "<base" substring, so a page
            // that already declares a base element, in any letter case, is left as received.
            if (
                    !html.toLowerCase()
                            .contains(
                                    "<base"
                            )
            ) {

                // The (?i) flag matches "<head>", "<HEAD>" and other casings, and replaceFirst
                // inserts the base element after the first match only. A head tag carrying
                // attributes does not match, and the page then relies on the base URL passed to
                // the load call below.
                html =
                        html.replaceFirst(

                                "(?i)<head>",

                                "<head><base href=\"https://ww1.sunat.gob.pe/\">"
                        );
            }

            // Relative links, images and styles resolve against the SUNAT host given as base URL,
            // and the content is read as ISO-8859-1. The null history URL means no separate
            // history entry is named.
            webView.loadDataWithBaseURL(

                    "https://ww1.sunat.gob.pe/",

                    html,

                    "text/html",

                    "ISO-8859-1",

                    null
            );

        } else {

            // A null or whitespace-only HTML extra skips loading entirely. The header fields above
            // are still filled, so the screen shows its header values, or dashes, above an empty
            // WebView.
            Toast.makeText(
                    this,

                    "No se recibió la constancia SUNAT.",

                    Toast.LENGTH_LONG
            ).show();
        }

/*
        ================================
        COMPARTIR
        ================================
*/

        shareLayout.setOnClickListener(
                view -> {

                    // The shared message is text only. It is rebuilt from the stored fields
                    // through valueOrDash, so it matches the header and never includes the HTML.
                    Intent shareIntent =
                            new Intent(
                                    Intent.ACTION_SEND
                            );

                    shareIntent.setType(
                            "text/plain"
                    );

                    shareIntent.putExtra(

                            Intent.EXTRA_SUBJECT,

                            "Anulación / Suspensión de Operación"
                    );

                    shareIntent.putExtra(

                            Intent.EXTRA_TEXT,

                            "Constancia SUNAT\n\n"
                                    + "Estado: AUTORIZADO\n"
                                    + "RUC: "
                                    + valueOrDash(
                                    ruc
                            )
                                    + "\nN° Operación: "
                                    + valueOrDash(
                                    numOrden
                            )
                                    + "\nFecha: "
                                    + valueOrDash(
                                    fecha
                            )
                    );

                    // createChooser shows the system picker titled "Compartir" instead of going
                    // straight to a default sharing app.
                    startActivity(

                            Intent.createChooser(

                                    shareIntent,

                                    "Compartir"
                            )
                    );
                }
        );

/*
        ================================
        IMPRIMIR
        ================================
*/

        printLayout.setOnClickListener(
                view -> {

                    // getSystemService can return null where no print service exists; the check
                    // below then turns the tap into a silent no-op.
                    PrintManager printManager =
                            (PrintManager)
                                    getSystemService(
                                            Context.PRINT_SERVICE
                                    );

                    if (
                            printManager != null
                    ) {

                        // The adapter prints whatever the WebView currently holds, so a WebView
                        // with nothing loaded yields a blank document. The default PrintAttributes
                        // leave paper size and orientation to the print dialog.
                        printManager.print(

                                "ConstanciaSUNAT",

                                webView.createPrintDocumentAdapter(
                                        "ConstanciaSUNAT"
                                ),

                                new PrintAttributes.Builder()
                                        .build()
                        );
                    }
                }
        );

/*
        ================================
        CERRAR
        ================================
*/

        closeLayout.setOnClickListener(
                view -> finish()
        );

/*
        ================================
        MARGEN INFERIOR
        ================================
*/

        ViewCompat.setOnApplyWindowInsetsListener(
                bottomCard,
                new InsetsListener(23)
        );

/*
        ================================
        FOCUS
        ================================
*/

        ViewCompat.requestApplyInsets(
                bottomCard
        );
    }

    /**
     * Normalises a display value: null, empty or whitespace-only input becomes "-", and anything
     * else is returned trimmed. For example, "  20123  " gives "20123" and "   " gives "-".
     */
    public static String valueOrDash(
            String valor
    ) {

        if (
                valor == null ||
                        valor.trim().isEmpty()
        ) {

            return "-";
        }

        return valor.trim();
    }
}
