package com.elvador.miconta;

import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.elvador.models.BuzonItem;
import com.elvador.models.MensajeBuzon;
import com.elvador.network.SunatSession;
import com.elvador.sync.BuzonSync;

import java.util.ArrayList;
import java.util.List;

import unnamed.BuzonModulosAdapter;
import unnamed.BuzonPresenter;
import unnamed.EdgeToEdgeActivity;
import unnamed.MessageLoader;
import unnamed.NavigationClickListener;

/**
 * The SUNAT mailbox: a "Mensajes" and a "Notificaciones" section, each a header with its count
 * followed by its rows. MessageLoader kind 1 reads both lists off the main thread; a header tap
 * shows only that section (a second tap shows both again), a message tap opens
 * activity_detalle_mensaje.
 */
public class activity_buzon extends EdgeToEdgeActivity {

    public static final int INIT_TRIGGER = 0;

    public static final String MENSAJES = "Mensajes";
    public static final String NOTIFICACIONES = "Notificaciones";

    public MaterialToolbar toolbar;
    public RecyclerView rvBuzon;
    public ProgressBar progressBuzon;
    public BuzonSync buzonSync;
    public BuzonModulosAdapter adapter;

    public final ArrayList<BuzonItem> items = new ArrayList<>();
    public List<MensajeBuzon> mensajes = new ArrayList<>();
    public List<MensajeBuzon> notificaciones = new ArrayList<>();

    /** The section shown alone; null shows both. */
    public String seccion;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buzon);

        toolbar = findViewById(R.id.toolbarBuzon);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(10, this));

        progressBuzon = findViewById(R.id.progressBuzon);

        rvBuzon = findViewById(R.id.rvBuzon);
        rvBuzon.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BuzonModulosAdapter(new BuzonPresenter(this), items);
        rvBuzon.setAdapter(adapter);
        applyWindowPadding(rvBuzon);
        ViewCompat.requestApplyInsets(rvBuzon);

        buzonSync = new BuzonSync(SunatSession.getInstance().getClient());

        new Thread(new MessageLoader(1, this)).start();
    }

    /**
     * A header's title selects its section, the selected one again (or null) shows both.
     */
    public void onItemSelected(String titulo) {
        seccion = titulo == null || titulo.equals(seccion) ? null : titulo;
        items.clear();
        agregarSeccion(MENSAJES, mensajes);
        agregarSeccion(NOTIFICACIONES, notificaciones);
        adapter.refresh();
    }

    private void agregarSeccion(String titulo, List<MensajeBuzon> lista) {
        items.add(new BuzonItem(titulo, lista.size()));
        if (seccion != null && !seccion.equals(titulo)) return;
        for (MensajeBuzon mensaje : lista) items.add(new BuzonItem(mensaje));
    }
}
