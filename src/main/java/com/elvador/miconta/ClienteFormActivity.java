/*
 * Shows a form for a new user of a company. On create, one background thread fetches the roles
 * from roles/listar.php and the plans from PlanService, and the UI thread then fills both
 * dropdowns. Clicks on the role list go to ItemClickDispatcher kind 0 with this activity, and
 * clicks on the plan list go to kind 1 with planSelector. guardar validates the fields, builds the
 * JSON from selectedRol and planSelector.selectedPlan, and posts it to clientes/guardar.php on a
 * second thread. It then toasts the backend's message and closes the screen only on success.
 */
package com.elvador.miconta;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.elvador.api.ApiClient;
import com.elvador.models.ApiResponseRoles;
import com.elvador.models.Plan;
import com.elvador.models.Rol;
import com.elvador.services.PlanService;
import com.elvador.utils.ApiResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemClickDispatcher;
import unnamed.PlanSelector;

/**
 * Form of a new user of the company in the "idEmpresa" extra: user, names, contact, a role from the
 * backend's roles and the plan dropdown.
 */
public class ClienteFormActivity extends AppCompatActivity {

    public static int INIT_FLAG;

    /**
     * Filled once on the UI thread; the role adapter is built over this same list.
     */
    public List roles = new ArrayList<Rol>();
    public Rol selectedRol;
    public PlanSelector planSelector;

    public TextInputEditText txtUsuario, txtNombres, txtCorreo, txtTelefono;
    public AutoCompleteTextView cboRol, cboPlan;
    public MaterialButton btnGuardar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_form);

        txtUsuario = findViewById(R.id.txtUsuario);
        txtNombres = findViewById(R.id.txtNombres);
        txtCorreo = findViewById(R.id.txtCorreo);
        txtTelefono = findViewById(R.id.txtTelefono);
        cboRol = findViewById(R.id.cboRol);
        cboPlan = findViewById(R.id.cboPlan);
        btnGuardar = findViewById(R.id.btnGuardar);
        planSelector = new PlanSelector(findViewById(R.id.txtPlanDetalle));

        cboRol.setOnItemClickListener(new ItemClickDispatcher(0, this));
        cboPlan.setOnItemClickListener(new ItemClickDispatcher(1, planSelector));
        btnGuardar.setOnClickListener(v -> guardar());

        // Both requests run off the main thread, since Android does not allow network calls on it.
        new Thread(() -> {
            ApiResponseRoles respuesta = null;
            List<Plan> planes = new ArrayList<>();
            try {
                respuesta = new Gson().fromJson(new ApiClient().get("roles/listar.php"), ApiResponseRoles.class);
                planes = new PlanService().listarPlanes();
            } catch (Exception e) {
                android.util.Log.e("CLIENTE_FORM", "Error", e);
            }
            // Copied to locals the lambda can capture, since the originals are reassigned inside
            // the try.
            ApiResponseRoles rolesRespuesta = respuesta;
            List<Plan> listaPlanes = planes;
            runOnUiThread(() -> {
                // A null response or null data leaves roles empty, yet the adapter is still set.
                if (rolesRespuesta != null && rolesRespuesta.getData() != null) roles.addAll(rolesRespuesta.getData());
                cboRol.setAdapter(new ArrayAdapter<Rol>(this, android.R.layout.simple_list_item_1, roles));
                List<String> nombres = new ArrayList<>();
                for (Plan p : listaPlanes) nombres.add(p.getNombre());
                // planSelector.planes is the same list whose names fill cboPlan, in the same
                // order, so a position in the dropdown is the same position in planes.
                planSelector.planes = listaPlanes;
                cboPlan.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nombres));
            });
        }).start();
    }

    private static String texto(TextView view) {
        // A null text becomes "", and "  ana " becomes "ana".
        return view.getText() == null ? "" : view.getText().toString().trim();
    }

    /** Every empty required field gets its error; a valid form is saved and closes. */
    public final void guardar() {
        String usuario = texto(txtUsuario);
        String nombres = texto(txtNombres);
        // All three checks run before returning, so every missing field shows its error at once.
        boolean valido = true;
        if (usuario.isEmpty()) {
            txtUsuario.setError("Ingrese el usuario.");
            valido = false;
        }
        if (nombres.isEmpty()) {
            txtNombres.setError("Ingrese los nombres.");
            valido = false;
        }
        if (selectedRol == null) {
            cboRol.setError("Seleccione el rol.");
            valido = false;
        }
        if (!valido) return;

        JSONObject json = new JSONObject();
        try {
            // 0 when the extra is missing.
            json.put("idEmpresa", getIntent().getIntExtra("idEmpresa", 0));
            json.put("usuario", usuario);
            json.put("nombres", nombres);
            json.put("correo", texto(txtCorreo));
            json.put("telefono", texto(txtTelefono));
            json.put("idRol", selectedRol.getIdRol());
            // idPlan is 0 when no plan was chosen.
            json.put("idPlan", planSelector.selectedPlan == null ? 0 : planSelector.selectedPlan.getIdPlan());
        } catch (Exception ignored) {
            // put only fails for non-finite numbers.
        }
        // Disabled while the request runs, so a second tap cannot send the same user again; the
        // reply enables it.
        btnGuardar.setEnabled(false);
        new Thread(() -> {
            ApiResponse response = null;
            try {
                response = new ApiClient().post("clientes/guardar.php", json, ApiResponse.class);
            } catch (Exception e) {
                android.util.Log.e("CLIENTE_FORM", "Error", e);
            }
            ApiResponse result = response;
            runOnUiThread(() -> {
                btnGuardar.setEnabled(true);
                // A null result means the request threw; otherwise the backend's own message is
                // shown.
                Toast.makeText(this, result == null ? "Error de conexión" : result.getMessage(), Toast.LENGTH_SHORT).show();
                if (result != null && result.isSuccess()) finish();
            });
        }).start();
    }
}
