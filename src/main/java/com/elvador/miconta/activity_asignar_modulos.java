/*
 * Lets the user tick modules for the user id from "idUsuario", shown under the name from "nombre".
 * The modulos list starts empty and is shared with BuzonModulosAdapter, while a ModuleLoader runs
 * on a separate thread; the adapter callback, buttons, select-all checkbox and search watcher each
 * receive this activity to work with. actualizarContador recounts the selected entries into the
 * counter label.
 */
package com.elvador.miconta;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.elvador.models.Modulo;

import java.util.ArrayList;

import unnamed.ButtonClickListener;
import unnamed.BuzonModulosAdapter;
import unnamed.CheckedChangeHandler;
import unnamed.ModuleLoader;
import unnamed.ScreenCallback;
import unnamed.SearchWatcher;
import unnamed.ThemedActivity;

public class activity_asignar_modulos extends ThemedActivity {

    public RecyclerView rvModulos;
    public TextInputEditText txtBuscar;
    public MaterialButton btnGuardar;
    public MaterialCheckBox chkTodos;
    public TextView txtContador;

    public ArrayList<Modulo> modulos;
    public BuzonModulosAdapter adapter;

    /**
     * 0 when the caller sends no "idUsuario".
     */
    public int userId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asignar_modulos);

        rvModulos = findViewById(R.id.rvModulos);
        applyInsets(rvModulos);
        txtBuscar = findViewById(R.id.txtBuscar);
        btnGuardar = findViewById(R.id.btnGuardar);
        chkTodos = findViewById(R.id.chkTodos);
        txtContador = findViewById(R.id.txtContador);

        TextView txtNombre = findViewById(R.id.txtNombre);
        txtNombre.setText(getIntent().getStringExtra("nombre"));

        modulos = new ArrayList<>();

        userId = getIntent().getIntExtra("idUsuario", 0);

        adapter = new BuzonModulosAdapter(
                this,
                modulos,
                new ScreenCallback(11, this)
        );

        ImageButton btnRegresar = findViewById(R.id.btnRegresar);

        btnRegresar.setOnClickListener(new ButtonClickListener(this, 0));

        rvModulos.setLayoutManager(new LinearLayoutManager(this));
        rvModulos.setAdapter(adapter);

        // Runs while modulos is still empty, so the counter first reads "0 de 0 módulos".
        adapter.refresh();

        actualizarContador();

        // Started after the views and adapter are set up, on its own thread rather than the main
        // one.
        new Thread(new ModuleLoader(this, 1)).start();

        btnGuardar.setOnClickListener(new ButtonClickListener(this, 1));

        chkTodos.setOnCheckedChangeListener(new CheckedChangeHandler(this, 1));

        txtBuscar.addTextChangedListener(new SearchWatcher(this, 0));
    }

    /**
     * Counts selected modules on each call: 3 ticked out of 10 gives "3 de 10 módulos". It sets
     * view text, so it must run on the main thread.
     */
    public final void actualizarContador() {

        int cont = 0;

        for (Modulo m : modulos) {
            if (m.isSeleccionado()) cont++;
        }

        txtContador.setText(cont + " de " + modulos.size() + " módulos");
    }
}
