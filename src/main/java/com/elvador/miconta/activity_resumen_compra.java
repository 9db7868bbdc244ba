/*
 * Shows a purchase summary built from RegistroEmpresaSession and its selected Plan. The "MODO"
 * intent extra chooses the path: "RENOVACION" disables Continuar and starts PlanFetchTask on a new
 * thread, while any other value, or none, fills the summary at once through showSummary. Continuar
 * is handed to ClickListener with code 12.
 */
package com.elvador.miconta;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.button.MaterialButton;
import com.elvador.models.Plan;
import com.elvador.models.RegistroEmpresaSession;

import unnamed.ClickListener;
import unnamed.PlanFetchTask;

public class activity_resumen_compra extends AppCompatActivity {

    public RegistroEmpresaSession session;

    public TextView txtEmpresa, txtRuc, txtCorreo, txtTelefono,
            txtPlan, txtVigencia, txtPrecio;

    public MaterialButton btnContinuar;
    public ConstraintLayout llresumenc;

    public String modo = "REGISTRO";

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resumen_compra);

        session = RegistroEmpresaSession.getInstance();

        // getStringExtra returns null when the extra is absent and overwrites the field's
        // "REGISTRO" initial value, so the null check below restores it.
        modo = getIntent().getStringExtra("MODO");

        if (modo == null) {
            modo = "REGISTRO";
        }

        txtEmpresa = findViewById(R.id.txtEmpresa);
        txtRuc = findViewById(R.id.txtRuc);
        txtCorreo = findViewById(R.id.txtCorreo);
        txtTelefono = findViewById(R.id.txtTelefono);

        txtPlan = findViewById(R.id.txtPlan);
        txtVigencia = findViewById(R.id.txtVigencia);
        txtPrecio = findViewById(R.id.txtPrecio);
        llresumenc = findViewById(R.id.idresumenc);

        btnContinuar = findViewById(R.id.btnContinuar);

        ViewCompat.requestApplyInsets(llresumenc);

        // The comparison is exact and case-sensitive; "renovacion" would take the registration
        // path.
        if ("RENOVACION".equals(modo)) {

            // Disabled before the fetch thread starts, so Continuar cannot be pressed while the
            // plan is being fetched.
            btnContinuar.setEnabled(false);

            Thread thread = new Thread(new PlanFetchTask(this, 1));

            thread.start();
        } else {

            showSummary();
        }

        btnContinuar.setOnClickListener(new ClickListener(12, this));
    }

    /**
     * Touches views and may call finish, so it must run on the main thread. With no plan it shows
     * a toast and closes the screen instead of filling fields. Example: precio 49.9 prints as S/
     * 49.90 with the default locale's decimal separator, and diasVigencia 30 as Vigencia: 30 días.
     */
    public final void showSummary() {

        if (session.getPlan() == null) {

            Toast.makeText(this,
                    "No existe un plan seleccionado.",
                    Toast.LENGTH_LONG).show();

            finish();
            return;
        }

        Plan plan =
                session.getPlan();

        txtEmpresa.setText(session.getRazonSocial());

        txtRuc.setText("RUC: " + session.getRuc());

        txtCorreo.setText("Correo: " + session.getCorreo());

        txtTelefono.setText("Teléfono: " + session.getTelefono());

        txtPlan.setText(plan.getNombre());

        txtVigencia.setText(
                "Vigencia: " + plan.getDiasVigencia() + " días"
        );

        txtPrecio.setText(
                String.format("S/ %.2f", plan.getPrecio())
        );
    }
}
