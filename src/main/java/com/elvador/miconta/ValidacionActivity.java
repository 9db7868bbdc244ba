/*
 * Shows a four-row validation checklist, Empresa, SUNAT, Usuario and Plan, with every row at
 * estado 0 and "Esperando validación..." and the top progress bar at 0 of 100. onCreate marks the
 * first row as estado 1 with "Validando empresa...", then posts a DelayedStartTask on the
 * main-thread handler 700 ms later. Rows are updated through actualizarItem, which edits the
 * shared items list in place and redraws that one row, and onDestroy drops whatever is still
 * queued on the handler.
 */
package com.elvador.miconta;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.elvador.models.ValidacionItem;

import java.util.ArrayList;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.DelayedStartTask;
import unnamed.MovimientosAdapter;

public class ValidacionActivity extends AppCompatActivity {

    public RecyclerView rvValidaciones;
    public LinearProgressIndicator progresoSuperior;
    public CircularProgressIndicator progresoCircular;
    public TextView txtTitulo;
    public TextView txtSubtitulo;
    public TextView txtEstado;
    public ImageView imgEstado;

    public MovimientosAdapter adapter;
    /**
     * Fixed order: position 0 Empresa, 1 SUNAT, 2 Usuario, 3 Plan; actualizarItem addresses rows
     * by these indexes.
     */
    public ArrayList<ValidacionItem> items;

    /**
     * Bound to the main looper, so posted steps run on the UI thread and may touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null if the caller sent no "nombre" extra.
     */
    public String nombreEmpresa;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validacion);

        Intent i = getIntent();

        i.getIntExtra("idUsuario", 0);
        i.getIntExtra("idEmpresa", 0);
        i.getStringExtra("ruc");
        i.getStringExtra("usuario");
        nombreEmpresa = i.getStringExtra("nombre");
        i.getStringExtra("fechaVencimiento");
        i.getIntExtra("diasRestantes", 0);

        rvValidaciones = findViewById(R.id.rvValidaciones);
        progresoSuperior = findViewById(R.id.progresoSuperior);
        progresoCircular = findViewById(R.id.progresoCircular);
        txtTitulo = findViewById(R.id.txtTitulo);
        txtSubtitulo = findViewById(R.id.txtSubtitulo);
        txtEstado = findViewById(R.id.txtEstado);
        imgEstado = findViewById(R.id.imgEstado);

        progresoSuperior.setMax(100);
        progresoSuperior.setProgress(0);

        progresoCircular = findViewById(R.id.progresoCircular);

        progresoCircular.setVisibility(View.VISIBLE);
        progresoCircular.show();

        items = new ArrayList<>();

        items.add(new ValidacionItem("Empresa", "Esperando validación...", 0));
        items.add(new ValidacionItem("SUNAT", "Esperando validación...", 0));
        items.add(new ValidacionItem("Usuario", "Esperando validación...", 0));
        items.add(new ValidacionItem("Plan", "Esperando validación...", 0));

        adapter = new MovimientosAdapter(items, 1);

        rvValidaciones.setLayoutManager(new LinearLayoutManager(this));
        rvValidaciones.setAdapter(adapter);

        // Row 0 moves from estado 0 to 1 before the first delayed step, so the checklist shows
        // activity right away.
        actualizarItem("Validando empresa...", 0, 1);
        txtEstado.setText("Validando empresa...");

        handler.postDelayed(new DelayedStartTask(this, 0), 700);
    }

    /** Steps still waiting on the handler are dropped, so none runs on a destroyed screen. */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * posicion must be 0 to 3 or items.get throws IndexOutOfBoundsException; notifyItemChanged
     * rebinds only that row, leaving the others as they were.
     */
    public final void actualizarItem(String descripcion, int posicion, int estado) {

        items.get(posicion).setEstado(estado);
        items.get(posicion).setDescripcion(descripcion);

        adapter.notifyItemChanged(posicion);
    }
}
