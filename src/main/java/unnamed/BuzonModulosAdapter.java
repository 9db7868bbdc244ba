/*
 * One adapter with two modes, chosen by the constructor that ran: module assignment, where modules
 * is non-null, and the mailbox over BuzonItem rows. In module mode every row uses item_modulo, and
 * its check box writes straight into the Modulo object. In mailbox mode the view type is the
 * layout of a header row or a message row. The layout resource id doubles as the view type, so
 * onCreateViewHolder inflates it directly.
 */
package unnamed;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvador.miconta.R;
import com.elvador.models.BuzonItem;
import com.elvador.models.MensajeBuzon;
import com.elvador.models.Modulo;
import com.elvador.miconta.activity_asignar_modulos;

import java.util.ArrayList;

import java.util.List;

/**
 * List adapter of the mailbox (activity_buzon): BuzonItem rows, a header (section title and count)
 * or a message (subject, date, attachments; unread in bold). A header tap is ClickDispatcher kind
 * 1, a message tap kind 2; both reach the screen through the presenters.
 */
public final class BuzonModulosAdapter extends RecyclerView.Adapter<BuzonModulosAdapter.Row> {
    public List<BuzonItem> items;
    public Object itemPresenter;
    public Object messagePresenter;
    /** Module assignment: the rows shown (the screen's own list), all of them, and the recount. */
    public List<Modulo> modules;
    /**
     * Copy of the initial list taken at construction, so it keeps every module even if modules is
     * later narrowed; it shares the Modulo objects, so selections made on shown rows also appear
     * here.
     */
    public ArrayList<Modulo> modulesFull;
    public Runnable onToggle;

    public BuzonModulosAdapter(activity_asignar_modulos activity, List<Modulo> modules, Runnable onToggle) {
        this.modules = modules;
        this.modulesFull = new ArrayList<>(modules);
        this.onToggle = onToggle;
    }

    public BuzonModulosAdapter(BuzonPresenter presenter, List<BuzonItem> items) {
        this.items = items;
        this.itemPresenter = presenter;
        // In mailbox mode both roles point at the same presenter.
        this.messagePresenter = presenter;
    }

    public static final class Row extends RecyclerView.ViewHolder {
        public Row(View itemView) {
            super(itemView);
        }
    }

    public final void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public final int getItemViewType(int position) {
        // Checked first because items is null in module mode.
        if (modules != null) return R.layout.item_modulo;
        return items.get(position).getType() == BuzonItem.TYPE_HEADER ? R.layout.item_buzon_header : R.layout.item_buzon_mensaje;
    }

    @Override
    public final Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public final void onBindViewHolder(Row holder, int position) {
        if (modules != null) {
            bindModulo(holder.itemView, modules.get(position));
            return;
        }
        BuzonItem item = items.get(position);
        View v = holder.itemView;
        if (item.getType() == BuzonItem.TYPE_HEADER) {
            ((TextView) v.findViewById(R.id.txtTituloSeccion)).setText(item.getTitulo() + " (" + item.getCantidad() + ")");
            // Click listeners are set again on every bind, so a recycled row never keeps the
            // previous item's click.
            v.setOnClickListener(new ClickDispatcher(1, this, item));
        } else {
            MensajeBuzon mensaje = item.getMensaje();
            TextView asunto = v.findViewById(R.id.txtAsunto);
            asunto.setText(mensaje.getDesAsunto());
            // indEstado 0 is unread.
            asunto.setTypeface(null, mensaje.getIndEstado() == 0 ? Typeface.BOLD : Typeface.NORMAL);
            String fecha = mensaje.getFecPublica();
            // Example: a date text D with 2 attachments shows "D   Adjuntos: 2"; with 0
            // attachments the date stands alone.
            if (mensaje.getCantidadArchAdj() > 0) fecha = fecha + "   Adjuntos: " + mensaje.getCantidadArchAdj();
            ((TextView) v.findViewById(R.id.txtFechaMensaje)).setText(fecha);
            v.setOnClickListener(new ClickDispatcher(2, this, mensaje));
        }
    }

    @Override
    public final int getItemCount() {
        return modules != null ? modules.size() : items.size();
    }

    /** A module row: name, description and its check box, which selects it and recounts. */
    private void bindModulo(View v, Modulo modulo) {
        ((TextView) v.findViewById(R.id.txtNombreModulo)).setText(modulo.getNombre());
        ((TextView) v.findViewById(R.id.txtDescripcionModulo)).setText(modulo.getDescripcion());
        android.widget.CheckBox check = v.findViewById(R.id.chkModulo);
        // Cleared first; otherwise setChecked on a recycled row would fire the old listener,
        // change the previous row's module and rerun the recount.
        check.setOnCheckedChangeListener(null);
        check.setChecked(modulo.isSeleccionado());
        check.setOnCheckedChangeListener((b, checked) -> {
            modulo.setSeleccionado(checked);
            // Runs on every toggle so the screen's counter follows the selections.
            onToggle.run();
        });
    }
}
