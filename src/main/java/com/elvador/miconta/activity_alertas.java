package com.elvador.miconta;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvador.network.MotorAlertas;

import java.util.List;

import unnamed.AlertItem;
import unnamed.AlertSource;
import unnamed.BaseActivity;
import unnamed.MovimientosAdapter;

/**
 * Lists the alerts that MotorAlertas.analizar returns for a new AlertSource.
 */
public class activity_alertas extends BaseActivity {

    public RecyclerView rvAlertas;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alertas);

        rvAlertas = findViewById(R.id.rvAlertas);
        rvAlertas.setLayoutManager(new LinearLayoutManager(this));

        AlertSource source = new AlertSource();

        List<AlertItem> lista = MotorAlertas.analizar(source);

        MovimientosAdapter adapter = new MovimientosAdapter();
        // Items are set before setAdapter, so the first layout already sees them without a notify
        // call.
        adapter.items = lista;

        rvAlertas.setAdapter(adapter);
    }
}
