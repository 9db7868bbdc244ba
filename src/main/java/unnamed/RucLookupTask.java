/*
 * Does the blocking backend lookup on the calling thread, then applies the answer in one
 * runOnUiThread step. The session singleton and the two form fields change only when the answer
 * succeeds, so a failed lookup leaves the form and the session as they were.
 */
package unnamed;

import android.widget.Toast;

import com.elvador.miconta.activity_registro_empresa;
import com.elvador.models.EmpresaSunat;
import com.elvador.models.RegistroEmpresaSession;
import com.elvador.network.EmpresaApi;

/**
 * Background lookup of a RUC, chosen by kind. Kind 2: the company's SUNAT data from the backend
 * fills the registration form and the session; a failed lookup shows its message.
 */
public final class RucLookupTask implements Runnable {
    public final Object target;
    public final String ruc;
    public final int kind;

    public RucLookupTask(Object target, String ruc, int kind) {
        this.target = target;
        this.ruc = ruc;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                activity_registro_empresa activity = (activity_registro_empresa) target;
                // The RUC is trimmed before the lookup, so " 20123456789 " is searched as
                // "20123456789".
                EmpresaSunat empresa = new EmpresaApi().buscarRuc(ruc.trim());
                activity.runOnUiThread(() -> {
                    // A null answer gets a fixed text; an answer that is not a success shows the
                    // backend's own message.
                    if (empresa == null || !empresa.isSuccess()) {
                        Toast.makeText(activity, empresa == null ? "No se pudo consultar el RUC" : empresa.getMensaje(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The session keeps four values, but only the company name and the address are
                    // shown in the form.
                    RegistroEmpresaSession session = RegistroEmpresaSession.getInstance();
                    session.setRazonSocial(empresa.getRazonSocial());
                    session.setDireccion(empresa.getDireccion());
                    session.setEstadoSunat(empresa.getEstadoSunat());
                    session.setCondicionSunat(empresa.getCondicionSunat());
                    activity.txtRazonSocial.setText(empresa.getRazonSocial());
                    activity.txtDireccion.setText(empresa.getDireccion());
                });
                break;
            }
        }
    }
}
