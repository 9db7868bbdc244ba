/*
 * Turns the login screen's taps and radio choices into sign-in calls on the activity. The Ingresar
 * path reads and checks the three fields, then calls iniciarSesion. The fingerprint path hands
 * this same object to biometricHelper as its callback, so the prompt's result comes back to
 * onSuccess or onError. Shared state lives in the activity: tipoLogin ("1" DNI, "2" RUC) is
 * written by onCheckedChanged and read by the Ingresar path to decide which fields are required
 * and sent.
 */
package unnamed;

import android.view.View;
import android.widget.RadioGroup;

import com.google.android.material.snackbar.Snackbar;
import com.elvador.miconta.R;
import com.elvador.miconta.login;
import com.elvador.security.BiometricHelper;
import com.elvador.security.SecureSession;

/**
 * Controls of the login screen, chosen by kind: 0 the Ingresar button, 1 the fingerprint button
 * (and the prompt's result), 2 the RUC/DNI choice.
 */
public final class LoginClickListener implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, BiometricHelper.Callback {
    public final login activity;
    public final int kind;

    public LoginClickListener(login activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                String documento = texto(activity.txtDocumento);
                String usuario = texto(activity.txtUsuario);
                String clave = texto(activity.txtClave);
                // Any tipoLogin other than "2" counts as DNI, so the user field is then neither
                // required nor sent.
                boolean porRuc = activity.tipoLogin.equals("2");
                // Checked in screen order; the first empty field is the one reported.
                if (documento.isEmpty()) {
                    mostrar(porRuc ? "Ingrese su número de RUC." : "Ingrese su número de DNI.");
                    return;
                }
                // With DNI an empty user passes this check.
                if (porRuc && usuario.isEmpty()) {
                    mostrar("Ingrese su usuario SOL.");
                    return;
                }
                if (clave.isEmpty()) {
                    mostrar("Ingrese su clave SOL.");
                    return;
                }
                // For DNI an empty user is sent even if the hidden field still holds text typed
                // under RUC.
                activity.iniciarSesion(documento, porRuc ? usuario : "", clave);
                break;
            }
            case 1:
                // This instance is the callback, so its onSuccess and onError handle the prompt's
                // outcome.
                activity.biometricHelper.autenticar(this);
                break;
        }
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every checked id except rbDni, rbRuc included, maps to "2". Example: choosing rbDni
        // stores "1", hides the user field and sets the hint to "Número de DNI".
        activity.tipoLogin = checkedId == R.id.rbDni ? "1" : "2";
        boolean porRuc = activity.tipoLogin.equals("2");
        activity.tilDocumento.setHint(porRuc ? "Número de RUC" : "Número de DNI");
        activity.tilUsuario.setVisibility(porRuc ? View.VISIBLE : View.GONE);
    }

    /**
     * The stored credentials are always a RUC and a SOL user, whatever type signed in before.
     */
    @Override
    public final void onSuccess() {
        SecureSession secureSession = new SecureSession(activity);
        // Selects RUC first so the screen shows the RUC form for the stored values filled in
        // below.
        activity.rgTipoLogin.check(R.id.rbRuc);
        activity.txtDocumento.setText(secureSession.getRuc());
        activity.txtUsuario.setText(secureSession.getUsuario());
        activity.iniciarSesion(secureSession.getRuc(), secureSession.getUsuario(), secureSession.getClave());
    }

    @Override
    public final void onError(String mensaje) {
        mostrar(mensaje);
    }

    private String texto(android.widget.EditText editText) {
        // A null Editable reads as "" and the text is trimmed, so a field holding only spaces
        // counts as empty.
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    private void mostrar(String mensaje) {
        Snackbar.make(activity.findViewById(android.R.id.content), mensaje, Snackbar.LENGTH_LONG).show();
    }
}
