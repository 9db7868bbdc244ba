/*
 * Shows the company registration form and fills the RUC field from RegistroEmpresaSession. When
 * the session value is null or blank, it falls back to the "ruc" intent extra and writes that
 * extra back into the session. With a usable RUC it starts RucLookupTask on a new thread; without
 * one it logs an error and shows a toast. The Continuar button is handed to ClickListener with
 * code 11.
 */
package com.elvador.miconta;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.elvador.models.RegistroEmpresaSession;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import unnamed.ClickListener;
import unnamed.RucLookupTask;

public class activity_registro_empresa extends AppCompatActivity {

    public TextInputEditText txtRuc, txtRazonSocial, txtDireccion, txtCorreo, txtTelefono;
    public MaterialButton btnContinuar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_registro_empresa);

        // =========================
        // REFERENCIAS UI
        // =========================

        txtRuc = findViewById(R.id.txtRuc);

        txtRazonSocial = findViewById(R.id.txtRazonSocial);

        txtDireccion = findViewById(R.id.txtDireccion);

        txtCorreo = findViewById(R.id.txtCorreo);

        txtTelefono = findViewById(R.id.txtTelefono);

        btnContinuar = findViewById(R.id.btnContinuar);

        // =========================
        // OBTENER RUC
        // =========================

        // 1) intentar desde RegistroEmpresaSession
        txtRuc.setText(RegistroEmpresaSession.getInstance().getRuc());
        RegistroEmpresaSession session = RegistroEmpresaSession.getInstance();

        // The session value takes priority; a blank string counts as missing, so "   " falls
        // through to the intent extra.
        String rucFinal = session.getRuc();

        // 2) si está vacío, intentar desde Intent
        if (rucFinal == null || rucFinal.trim().isEmpty()) {

            String rucFromIntent = getIntent().getStringExtra("ruc");

            // rucFinal takes the extra even when it is null or blank, so a missing extra leads to
            // the error branch below.
            rucFinal = rucFromIntent;

            // Only a non-blank extra is stored, and it is stored untrimmed, so surrounding spaces
            // are kept in the session.
            if (rucFromIntent != null && !rucFromIntent.trim().isEmpty()) {

                // guardar en sesión
                session.setRuc(rucFinal);

                Log.e("REGISTRO", "RUC RECUPERADO DESDE INTENT = " + rucFinal);
            }
        }

        // =========================
            // DIAGNÓSTICO FINAL
        // =========================

        Log.e("REGISTRO", "================================");
        Log.e("REGISTRO", "RUC FINAL = " + rucFinal);
        Log.e("REGISTRO", "================================");

        // =========================
            // CARGAR EN INPUT
        // =========================

        if (rucFinal != null && !rucFinal.trim().isEmpty()) {

            // mostrar RUC en input
            txtRuc.setText(rucFinal);

            // consultar el RUC en segundo plano
            Thread backgroundThread = new Thread(new RucLookupTask(this, rucFinal, 2));
            // The lookup thread starts only after the field already shows rucFinal; it receives
            // the activity, the RUC and code 2.
            backgroundThread.start();

        } else {

            // Reached when both the session and the extra are null or blank; the form stays open.
            Log.e("REGISTRO", "ERROR: NO SE RECIBIÓ RUC");

            Toast.makeText(this,
                    "No se pudo recuperar el RUC",
                    Toast.LENGTH_LONG).show();

        }

        // =========================
        // BOTÓN CONTINUAR
        // =========================

        btnContinuar.setOnClickListener(new ClickListener(11, this));
    }
}
