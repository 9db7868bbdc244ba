/*
 * Routes one click listener to many different behaviours, chosen by the int kind and applied to a
 * target and payload whose types depend on that kind. Most branches navigate: they reach an
 * activity through the target's owner chain and start another screen. Others dismiss or build
 * dialogs, toggle a chip group, show the module menu, or hand work to a background thread. The
 * three constructor arguments are fixed; only popup can be set later, and only case 13 reads it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.ChipGroup;
import com.elvador.miconta.R;
import com.elvador.miconta.activity_EmitirRH;
import com.elvador.miconta.activity_buzon;
import com.elvador.miconta.activity_consulta_contribuciones;
import com.elvador.miconta.activity_consulta_declaraciones;
import com.elvador.miconta.activity_consulta_itf;
import com.elvador.miconta.activity_consulta_rhemisor;
import com.elvador.miconta.activity_detalle_contribucion;
import com.elvador.miconta.activity_detalle_mensaje;
import com.elvador.miconta.activity_detalle_rh;
import com.elvador.miconta.activity_estadistica;
import com.elvador.miconta.activity_principal;
import com.elvador.models.BuzonItem;
import com.elvador.models.ContribucionRetencion;
import com.elvador.models.MensajeBuzon;
import com.elvador.models.Modulo;
import com.elvador.models.ReciboHonorarios;
import com.elvador.network.SunatUsuario;

/**
 * One listener type for many buttons, with behaviour picked by kind. Target and payload are cast
 * per kind, so passing the wrong types throws ClassCastException. Kind 13 is a module row (the
 * four-argument form); any other kind outside 0 to 11 falls to the default branch.
 */
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Picks the switch branch in onClick; target and payload must hold the types that branch casts
     * to.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Stores the values without checks, so a wrong type only surfaces as a ClassCastException on
     * the first click.
     */
    public ClickDispatcher(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /** The popup that holds a module row; null for a dashboard tile. */
    public PopupWindow popup;

    /**
     * The module becomes the target and the activity the payload, with 13 added to kind; passing 0
     * gives 13 and the module branch, while passing 1 gives 14 and lands in the default branch.
     */
    public ClickDispatcher(Modulo modulo, Activity activity, PopupWindow popupWindow, int kind) {
        this(13 + kind, modulo, activity);
        this.popup = popupWindow;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            // Chat quick action: the action's value is read as a String and matched against three
            // screen codes.
            case 0: {
                ListItemAdapter wrapper = (ListItemAdapter) target;
                ChatMessage mensaje = (ChatMessage) payload;
                ChatPresenter adapter = (ChatPresenter) wrapper.owner;
                ChatAction accion = mensaje.action;

                Activity context = adapter.host.activity;
                String tipo = (String) accion.value;

                // A string that matches none of the cases does nothing; a null value would make
                // the string switch throw a NullPointerException.
                switch (tipo) {
                    case "EMITIR_RH":
                        context.startActivity(new Intent(context, activity_EmitirRH.class));
                        break;

                    case "ITF":
                        context.startActivity(new Intent(context, activity_consulta_itf.class));
                        break;

                    case "BUZON":
                        context.startActivity(new Intent(context, activity_buzon.class));
                        break;
                }
                break;
            }
            // Mailbox module row: hands the item's title to the mailbox activity, which decides
            // what to show.
            case 1: {
                BuzonModulosAdapter holder = (BuzonModulosAdapter) target;
                BuzonItem item = (BuzonItem) payload;
                BuzonPresenter presenter = (BuzonPresenter) holder.itemPresenter;

                int initTrigger = activity_buzon.INIT_TRIGGER;
                presenter.activity.onItemSelected(item.getTitulo());
                break;
            }
            // Mailbox message row: opens the detail screen with the message's code, type and text
            // flag plus the RUC of the shared session.
            case 2: {
                BuzonModulosAdapter holder = (BuzonModulosAdapter) target;
                MensajeBuzon mensaje = (MensajeBuzon) payload;
                Context context = ((BuzonPresenter) holder.messagePresenter).activity;
                int initTrigger = activity_buzon.INIT_TRIGGER;
                // The session is a process-wide singleton, so the RUC sent is whichever user is
                // logged in at click time, not one stored with the message.
                SunatUsuario session = SunatUsuario.getInstance();
                Log.d("SUNAT", "RUC Session: " + session.getRuc());
                Intent intent = new Intent(context, activity_detalle_mensaje.class);
                intent.putExtra("codMensaje", mensaje.getCodMensaje());
                intent.putExtra("tipoMensaje", mensaje.getIndTipmsj());
                intent.putExtra("indTexto", mensaje.getIndTexto());
                intent.putExtra("ruc", session.getRuc());
                context.startActivity(intent);
                break;
            }
            case 3: {
                ReciboContribucionAdapter listAdapter = (ReciboContribucionAdapter) target;
                ContribucionRetencion retencion = (ContribucionRetencion) payload;
                // The activity is reached through the owner chain and stored in the sync
                // callback.
                ContribucionesSyncCallback accion = (ContribucionesSyncCallback) ((FragmentHolder) listAdapter.owner).parent;
                activity_consulta_contribuciones context = (activity_consulta_contribuciones) accion.activity;
                Intent intent = new Intent(context, activity_detalle_contribucion.class);
                // The whole model is passed as the "ITEM" extra, which compiles only because it is
                // Serializable or Parcelable.
                intent.putExtra("ITEM", retencion);
                context.startActivity(intent);
                break;
            }
            // Declaration row: switches the screen to its progress state, then requests the
            // certificate off the main thread.
            case 4: {
                ListItemAdapter wrapper = (ListItemAdapter) target;
                ConstanciaRequest item = (ConstanciaRequest) payload;
                DeclaracionesPresenter adapter = (DeclaracionesPresenter) wrapper.owner;

                int count = activity_consulta_declaraciones.INIT_TRIGGER;
                activity_consulta_declaraciones activity = adapter.activity;

                // The progress views are shown here on the main thread before the thread starts,
                // so the spinner is visible while the task runs.
                activity.progressContainer.setVisibility(View.VISIBLE);
                activity.contentView.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.statusText.setText("Obteniendo constancia...");

                // Kind 12 tells the task runner which job to perform; it gets the activity and the
                // clicked request.
                ActivityTaskRunnable task = new ActivityTaskRunnable(12, activity, item);
                new Thread(task).start();
                break;
            }
            // Expand or collapse toggle for a chip group, with an arrow icon that turns to match.
            case 5: {
                ChipGroup grupo = (ChipGroup) target;
                ImageView flecha = (ImageView) payload;

                // Only GONE counts as collapsed: GONE becomes VISIBLE with the arrow turned to 180
                // degrees over 200 ms, while VISIBLE or INVISIBLE becomes GONE with the arrow back
                // at 0.
                boolean visible = grupo.getVisibility() == View.GONE;

                grupo.setVisibility(visible ? View.VISIBLE : View.GONE);

                flecha.animate()
                        .rotation(visible ? 180f : 0f)
                        .setDuration(200)
                        .start();
                break;
            }
            // Closes the current dialog and replaces it with a delete confirmation dialog that
            // cannot be cancelled by back or by touching outside.
            case 6: {
                AlertDialog dialogo = (AlertDialog) target;
                Activity activity = (Activity) payload;
                dialogo.dismiss();
                // The layout is inflated with no parent because the AlertDialog supplies its own
                // container.
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.activity_dialog_confirmar_eliminacion, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(dialogView);
                AlertDialog newDialog = builder.create();
                newDialog.setCanceledOnTouchOutside(false);
                newDialog.setCancelable(false);

                // The listener is set before show() so it runs on the first show and can wire the
                // confirmation view's buttons, with 0 as its mode.
                newDialog.setOnShowListener(new DialogShowListener(
                        newDialog,
                        dialogView,
                        activity,
                        0
                ));
                newDialog.show();
                break;
            }
            // Receipt row: a CAS receipt has no PDF, so it gets an explanatory dialog instead of
            // the detail screen.
            case 7: {
                ReciboContribucionAdapter listAdapter = (ReciboContribucionAdapter) target;
                ReciboHonorarios recibo = (ReciboHonorarios) payload;
                RhEmisorPresenter presenter = (RhEmisorPresenter) listAdapter.owner;
                activity_consulta_rhemisor activity = presenter.activity;

                int initTrigger = activity_consulta_rhemisor.INIT_TRIGGER;

                // The income type is compared ignoring case, so "cas" and "Cas" also take this
                // path; a null type goes to the else branch.
                if ("CAS".equalsIgnoreCase(recibo.getTipoRenta())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Trabajador CAS");
                    builder.setMessage("Este recibo fue generado como Trabajador CAS y no cuenta con un PDF de Recibo por Honorarios.");
                    builder.setPositiveButton("Entendido", null);
                    Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    Intent intent = new Intent(activity, activity_detalle_rh.class);
                    intent.putExtra("RECIBO", recibo);
                    // Launched through the activity's result launcher, so the list activity
                    // receives the detail screen's result.
                    activity.resultLauncher.launch(intent);
                }
                break;
            }
            // Generic confirm button: the dialog is dismissed before the callback runs, so the
            // callback never sees it still open.
            case 8: {
                Dialog dialog = (Dialog) target;
                Runnable callback = (Runnable) payload;
                dialog.dismiss();

                callback.run();
                break;
            }
            case 9: {
                Dialog dialog = (Dialog) target;
                Context context = (Context) payload;
                dialog.dismiss();
                // Only an AppCompatActivity is finished. Any other context just sees the dialog
                // dismissed.
                if (context instanceof AppCompatActivity)
                    ((AppCompatActivity) context).finish();
                break;
            }
            // Share option in the message detail: closes the dialog and shows a short notice.
            case 10: {
                activity_detalle_mensaje activity = (activity_detalle_mensaje) target;
                Dialog dialog = (Dialog) payload;
                int initTrigger = activity_detalle_mensaje.INIT_TRIGGER;
                dialog.dismiss();
                Toast.makeText(activity, "Compartir próximamente", Toast.LENGTH_SHORT).show();
                break;
            }
            // Statistics screen close button: opens the module menu anchored to that button.
            case 11: {
                activity_estadistica activity = (activity_estadistica) target;
                ImageButton btnCerrar = (ImageButton) payload;
                int initTrigger = activity_estadistica.INIT_TRIGGER;
                ToolbarUtils.showModuleMenu(activity, btnCerrar);
                break;
            }
            // Module row in a popup or on the dashboard: the popup, if any, is closed first so it
            // does not stay over the new screen.
            case 13: {
                Modulo modulo = (Modulo) target;
                Activity activity = (Activity) payload;
                if (popup != null) {
                    popup.dismiss();
                }
                // The module names the activity by its full class name.
                try {
                    activity.startActivity(new Intent().setClassName(activity, modulo.getActivity()));
                } catch (Exception e) {
                    Toast.makeText(activity, "No fue posible abrir el módulo.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Main screen close button, with the same module menu as case 11 but on the principal
            // activity.
            default: {
                activity_principal activity = (activity_principal) target;
                ImageButton btnCerrar = (ImageButton) payload;
                int initTrigger = activity_principal.INIT_TRIGGER;
                ToolbarUtils.showModuleMenu(activity, btnCerrar);
                break;
            }
        }
    }
}
