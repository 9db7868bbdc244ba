/*
 * Runs MotorAlertas.analizar once, synchronously on the main thread inside onCreate, over a
 * default-constructed ResumenTributario.
 */
package com.elvador.miconta;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvador.network.MotorAlertas;

import java.util.List;

import unnamed.Alerta;
import unnamed.ResumenTributario;
import androidx.appcompat.app.AppCompatActivity;
import unnamed.MovimientosAdapter;

/**
 * Lists the alerts that MotorAlertas.analizar returns for a new ResumenTributario.
 */
public class activity_alertas extends AppCompatActivity {

    public RecyclerView rvAlertas;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alertas);

        rvAlertas = findViewById(R.id.rvAlertas);
        rvAlertas.setLayoutManager(new LinearLayoutManager(this));

        ResumenTributario source = new ResumenTributario();

        List<Alerta> lista = MotorAlertas.analizar(source);

        MovimientosAdapter adapter = new MovimientosAdapter();
        // The list is assigned before setAdapter, so the first layout already shows it and no
        // notify call is needed.
        adapter.items = lista;

        rvAlertas.setAdapter(adapter);
    }
}
