/*
 * Uses each row's layout resource id as its view type, so onCreateViewHolder inflates exactly the
 * layout that getItemViewType chose, and onBindViewHolder fills it after checking the item's class
 * again. The list reference is kept as given, so the count and every bind read whatever it holds
 * at that moment. Taps go to ClickDispatcher together with this adapter and the row's item.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvador.miconta.R;
import com.elvador.models.ContribucionRetencion;
import com.elvador.models.ReciboHonorarios;

import java.text.DecimalFormat;
import java.util.List;

/**
 * List adapter whose rows are picked by the item type; owner is the screen's callback object.
 * A receipt row shows number, other party, date, amount and state; in the issued-receipts list
 * (owner RhEmisorPresenter) a tap opens it through ClickDispatcher kind 7. A contribution row
 * shows period, employer, tax, base and amount; a tap opens its detail (ClickDispatcher kind 3).
 */
public final class ReciboContribucionAdapter extends RecyclerView.Adapter<ReciboContribucionAdapter.Row> {
    public final List items;
    public final Object owner;

    /**
     * One formatter per adapter that groups thousands and always shows two decimals; with English
     * symbols 1500 gives "1,500.00" and 0.5 gives "0.50".
     */
    private final DecimalFormat moneyFormat = new DecimalFormat("#,##0.00");

    public ReciboContribucionAdapter(List items, Object owner) {
        this.items = items;
        this.owner = owner;
    }

    /**
     * Row keeps no view references, so every bind looks its views up again by id.
     */
    public static final class Row extends RecyclerView.ViewHolder {
        public Row(View itemView) {
            super(itemView);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Anything that is not a ContribucionRetencion gets the receipt layout, and
        // onBindViewHolder fills it only when it is a ReciboHonorarios.
        return items.get(position) instanceof ContribucionRetencion ? R.layout.item_contribucion : R.layout.item_recibo_rh;
    }

    @Override
    public final Row onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is a layout id, so it is inflated directly; attachToRoot is false because
        // the RecyclerView attaches the row itself.
        return new Row(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public final void onBindViewHolder(Row holder, int position) {
        Object item = items.get(position);
        if (item instanceof ReciboHonorarios) {
            ReciboHonorarios recibo = (ReciboHonorarios) item;
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.txtNumeroRH)).setText(recibo.getNumeroDocumento());
            ((TextView) v.findViewById(R.id.txtClienteRH)).setText(recibo.getRazonSocial());
            ((TextView) v.findViewById(R.id.txtFechaRH)).setText(recibo.getFechaEmision());
            ((TextView) v.findViewById(R.id.txtImporteRH)).setText("S/ " + moneyFormat.format(recibo.getImporte()));
            TextView estado = v.findViewById(R.id.txtEstadoRH);
            estado.setText(recibo.getEstado());
            // Green only when the state equals "NO ANULADO", ignoring case; any other state,
            // including null, is red.
            estado.setTextColor("NO ANULADO".equalsIgnoreCase(recibo.getEstado()) ? Color.rgb(46, 125, 50) : Color.rgb(211, 47, 47));
            // With any other owner the listener is set to null, so a recycled row that once showed
            // a tappable receipt does not keep its old listener.
            v.setOnClickListener(owner instanceof RhEmisorPresenter ? new ClickDispatcher(7, this, recibo) : null);
        } else if (item instanceof ContribucionRetencion) {
            ContribucionRetencion contribucion = (ContribucionRetencion) item;
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.txtPeriodoContribucion)).setText(contribucion.getPeriodo());
            ((TextView) v.findViewById(R.id.txtEmpleadorContribucion)).setText(contribucion.getEmpleador());
            ((TextView) v.findViewById(R.id.txtTributoContribucion)).setText(contribucion.getTributo());
            ((TextView) v.findViewById(R.id.txtBaseContribucion)).setText("Base: S/ " + moneyFormat.format(contribucion.getBaseImponible()));
            ((TextView) v.findViewById(R.id.txtMontoContribucion)).setText("S/ " + moneyFormat.format(contribucion.getMontoAporta()));
            // Contribution rows get a listener whatever the owner is.
            v.setOnClickListener(new ClickDispatcher(3, this, contribucion));
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
