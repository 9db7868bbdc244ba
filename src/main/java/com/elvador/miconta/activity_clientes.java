/*
 * Lists the company's users and acts on one at a time. onResume calls cargar, which starts
 * ActivityTaskRunnable kind 3 on a new thread with this activity and a main-looper Handler. The
 * adapter shows clientesFiltrados, and a row tap calls mostrarOpciones, which records that user in
 * seleccionado. Status changes go through ClienteService and deletes through
 * clientes/eliminar.php, each on its own thread. Both end on the UI thread with a toast and
 * another cargar.
 */
package com.elvador.miconta;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvador.api.ApiClient;
import com.elvador.models.EmpresaUsuario;
import com.elvador.security.SessionManager;
import com.elvador.services.ClienteService;
import com.elvador.utils.ApiResponse;

import org.json.JSONObject;

import java.util.ArrayList;

import unnamed.ActivityTaskRunnable;
import unnamed.ClickDispatcher;

/**
 * The account's users: each row opens its options (enable or disable, modules, delete); "Nuevo"
 * opens the form. The list is reloaded whenever the screen shows.
 */
public class activity_clientes extends AppCompatActivity {

    public ClientesAdapter clientesAdapter;
    /**
     * The user whose options were opened last; eliminarSeleccionado acts on it.
     */
    public EmpresaUsuario seleccionado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes);

        // The adapter keeps this activity so a row tap can open that user's options.
        clientesAdapter = new ClientesAdapter(this);
        RecyclerView rvClientes = findViewById(R.id.rvClientes);
        rvClientes.setLayoutManager(new LinearLayoutManager(this));
        rvClientes.setAdapter(clientesAdapter);

        findViewById(R.id.btnNuevoCliente).setOnClickListener(v -> {
            Intent intent = new Intent(this, ClienteFormActivity.class);
            // The form gets the session's company id as its idEmpresa extra.
            intent.putExtra("idEmpresa", new SessionManager(this).getIdEmpresa());
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        // Also gives the first load, since onResume follows onCreate. Reloading here shows changes
        // made in the form or the module screen when the user comes back.
        super.onResume();
        cargar();
    }

    public final void cargar() {
        // The Handler is bound to the main looper, so anything the runnable posts to it runs on
        // the UI thread.
        new Thread(new ActivityTaskRunnable(3, this, new Handler(getMainLooper()))).start();
    }

    /** The options of a user; "Eliminar" asks first (ClickDispatcher kind 6). */
    public final void mostrarOpciones(EmpresaUsuario cliente) {
        seleccionado = cliente;
        // The first option follows estado: 1 offers Desactivar, and any other value offers
        // Activar.
        String[] opciones = {cliente.getEstado() == 1 ? "Desactivar" : "Activar", "Asignar módulos", "Eliminar"};
        new AlertDialog.Builder(this)
                .setTitle(cliente.getNombres())
                .setItems(opciones, (dialog, which) -> {
                    if (which == 0) {
                        // Toggles the status: estado 1 sends 0, and any other value sends 1.
                        cambiarEstado(cliente, cliente.getEstado() == 1 ? 0 : 1);
                    } else if (which == 1) {
                        Intent intent = new Intent(this, activity_asignar_modulos.class);
                        intent.putExtra("idUsuario", cliente.getIdUsuario());
                        intent.putExtra("nombre", cliente.getNombres());
                        startActivity(intent);
                    } else {
                        // The delete choice is handed to ClickDispatcher kind 6 with the dialog
                        // and this activity, called with no view.
                        new ClickDispatcher(6, dialog, this).onClick(null);
                    }
                })
                .show();
    }

    public final void cambiarEstado(EmpresaUsuario cliente, int estado) {
        new Thread(() -> {
            // Runs off the UI thread and yields only a boolean, so the toast cannot show a backend
            // message.
            boolean ok = new ClienteService().cambiarEstado(cliente.getIdUsuario(), cliente.getIdEmpresa(), estado);
            runOnUiThread(() -> {
                Toast.makeText(this, ok ? (estado == 1 ? "Usuario activado." : "Usuario desactivado.") : "No se pudo cambiar el estado.", Toast.LENGTH_SHORT).show();
                // The list is reloaded whether or not the change succeeded.
                cargar();
            });
        }).start();
    }

    /** Deletes the user chosen in the options, once confirmed. */
    public final void eliminarSeleccionado() {
        // Captured before the thread starts, so a selection made while the request runs does not
        // change which user is deleted.
        EmpresaUsuario cliente = seleccionado;
        new Thread(() -> {
            ApiResponse response = null;
            try {
                JSONObject json = new JSONObject();
                json.put("idUsuario", cliente.getIdUsuario());
                json.put("idEmpresa", cliente.getIdEmpresa());
                response = new ApiClient().post("clientes/eliminar.php", json, ApiResponse.class);
            } catch (Exception e) {
                // A failed request leaves response null, which the toast shows as Error de
                // conexión.
                android.util.Log.e("CLIENTES", "Error", e);
            }
            ApiResponse result = response;
            runOnUiThread(() -> {
                Toast.makeText(this, result == null ? "Error de conexión" : result.getMessage(), Toast.LENGTH_SHORT).show();
                cargar();
            });
        }).start();
    }

    /** The users (clientes) and those shown (clientesFiltrados), as rows. */
    public static final class ClientesAdapter extends RecyclerView.Adapter<ClientesAdapter.Row> {
        /**
         * Both lists are filled outside the adapter; only clientesFiltrados is shown, and adapter
         * positions index into it.
         */
        public final ArrayList<EmpresaUsuario> clientes = new ArrayList<>();
        public final ArrayList<EmpresaUsuario> clientesFiltrados = new ArrayList<>();
        private final activity_clientes activity;

        ClientesAdapter(activity_clientes activity) {
            this.activity = activity;
        }

        public static final class Row extends RecyclerView.ViewHolder {
            Row(View itemView) {
                super(itemView);
            }
        }

        /**
         * Redraws every row; call it after changing clientesFiltrados.
         */
        public final void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cliente, parent, false));
        }

        @Override
        public void onBindViewHolder(Row holder, int position) {
            EmpresaUsuario cliente = clientesFiltrados.get(position);
            // A row shows "nombres (usuario)" and "razon social - rol". It shows Activo for estado
            // 1 and Inactivo for any other value.
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.txtNombreCliente)).setText(cliente.getNombres() + " (" + cliente.getUsuario() + ")");
            ((TextView) v.findViewById(R.id.txtRolCliente)).setText(cliente.getRazonSocial() + " - " + cliente.getNombreRol());
            ((TextView) v.findViewById(R.id.txtEstadoCliente)).setText(cliente.getEstado() == 1 ? "Activo" : "Inactivo");
            // Each bind sets a listener tied to that row's current user, so a recycled row opens
            // the user it now shows.
            v.setOnClickListener(view -> activity.mostrarOpciones(cliente));
        }

        @Override
        public int getItemCount() {
            return clientesFiltrados.size();
        }
    }
}
