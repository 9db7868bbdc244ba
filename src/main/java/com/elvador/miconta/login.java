package com.elvador.miconta;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.elvador.device.DeviceManager;
import com.elvador.security.AuthManager;
import com.elvador.security.BiometricHelper;
import com.elvador.security.SecureSession;
import com.elvador.security.SessionManager;

import unnamed.DialogClickHandler;
import unnamed.LoginClickListener;
import unnamed.MultiTaskRunnable;

/**
 * Launcher screen: SOL sign-in by RUC (tipoLogin "2", RUC + usuario + clave) or by DNI (tipoLogin
 * "1", DNI + clave). The sign-in chain runs in MultiTaskRunnable on a background thread and reports
 * back through runOnUiThread.
 */
public class login extends AppCompatActivity {

    public static int INIT_FLAG = 0;

    /**
     * "2" RUC, "1" DNI. Read by MultiTaskRunnable while it runs.
     */
    public String tipoLogin = "2";

    /**
     * The biometric flag the session held when this screen opened; the "Ingresar con huella"
     * switch starts from it and a successful sign-in stores the switch's state.
     */
    public boolean biometriaActiva;

    public RadioGroup rgTipoLogin;
    public TextInputLayout tilDocumento, tilUsuario;
    public TextInputEditText txtDocumento, txtUsuario, txtClave;
    public MaterialSwitch recordarmeSwitch, huellaSwitch;
    public MaterialButton btnIngresar, btnHuella;
    public ProgressBar progressLogin;

    public BiometricHelper biometricHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        rgTipoLogin = findViewById(R.id.rgTipoLogin);
        tilDocumento = findViewById(R.id.tilDocumento);
        tilUsuario = findViewById(R.id.tilUsuario);
        txtDocumento = findViewById(R.id.txtDocumento);
        txtUsuario = findViewById(R.id.txtUsuario);
        txtClave = findViewById(R.id.txtClave);
        recordarmeSwitch = findViewById(R.id.switchRecordarme);
        huellaSwitch = findViewById(R.id.switchHuella);
        btnIngresar = findViewById(R.id.btnIngresar);
        btnHuella = findViewById(R.id.btnHuella);
        progressLogin = findViewById(R.id.progressLogin);

        // =========================
        // RECORDARME
        // =========================

        // Written by the last successful sign-in: ruc and usuario only while the switch was on.
        SharedPreferences recordarme = getSharedPreferences("recordarmeWallet", MODE_PRIVATE);

        if (recordarme.getBoolean("stateSwitch", false)) {

            recordarmeSwitch.setChecked(true);
            txtDocumento.setText(recordarme.getString("ruc", ""));
            txtUsuario.setText(recordarme.getString("usuario", ""));
        }

        // =========================
        // HUELLA
        // =========================

        SessionManager sessionManager = new SessionManager(this);

        AuthManager authManager = new AuthManager(this, sessionManager, new DeviceManager(this, sessionManager));

        biometriaActiva = authManager.biometriaActiva();

        biometricHelper = new BiometricHelper(this);

        // The fingerprint signs in with the credentials the last sign-in stored, so it is offered
        // only when biometrics are on, the device can use them and credentials exist.
        boolean huella = biometriaActiva
                && biometricHelper.disponible()
                && !new SecureSession(this).getClave().isEmpty();

        btnHuella.setVisibility(huella ? View.VISIBLE : View.GONE);

        // The choice is offered only where the device can use a fingerprint.
        if (biometricHelper.disponible()) {

            huellaSwitch.setVisibility(View.VISIBLE);
            huellaSwitch.setChecked(biometriaActiva);
        }

        rgTipoLogin.setOnCheckedChangeListener(new LoginClickListener(this, 2));
        btnIngresar.setOnClickListener(new LoginClickListener(this, 0));
        btnHuella.setOnClickListener(new LoginClickListener(this, 1));

        // Set by SunatSession.expirarSesionPorTiempo when the 15-minute timer ran out.
        if (getIntent().getBooleanExtra("SESION_EXPIRADA", false)) {

            Snackbar.make(
                    findViewById(android.R.id.content),
                    "Su sesión SUNAT expiró. Ingrese nuevamente.",
                    Snackbar.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Starts the sign-in chain on a background thread. For tipoLogin "1" the usuario is not used.
     */
    public void iniciarSesion(String documento, String usuario, String clave) {

        showLoading();

        new Thread(new MultiTaskRunnable(this, documento, usuario, clave, 4)).start();
    }

    public void showLoading() {

        progressLogin.setVisibility(View.VISIBLE);
        btnIngresar.setEnabled(false);
        btnHuella.setEnabled(false);
    }

    public void hideLoading() {

        progressLogin.setVisibility(View.GONE);
        btnIngresar.setEnabled(true);
        btnHuella.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.pregunta);
        builder.setMessage("¿Realmente desea cerrar la aplicación?");
        builder.setCancelable(false);
        builder.setNegativeButton("Cancelar", null);
        builder.setPositiveButton("Si", new DialogClickHandler(this, 3));
        builder.show();
    }
}
