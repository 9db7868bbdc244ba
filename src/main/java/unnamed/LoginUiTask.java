package unnamed;

import android.content.Intent;

import com.google.android.material.snackbar.Snackbar;
import com.elvador.miconta.activity_registro_empresa;
import com.elvador.miconta.login;
import com.elvador.models.RegistroEmpresaSession;

/**
 * Outcomes of the sign-in that stop it, chosen by kind: 0 SUNAT refused the SOL credentials, 1 no
 * RUC, 2 no SOL user, 3 the company is not registered with the backend, which opens its
 * registration (RegistroEmpresaSession already holds the ruc and user).
 */
public final class LoginUiTask implements Runnable {
    public final login loginActivity;
    public final int kind;

    public LoginUiTask(login loginActivity, int kind) {
        this.loginActivity = loginActivity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        loginActivity.hideLoading();
        switch (kind) {
            case 0:
                mostrar("No se pudo iniciar sesión en SUNAT. Verifique su RUC o DNI, usuario y clave SOL.");
                break;
            case 1:
                mostrar("No se pudo obtener el RUC del contribuyente.");
                break;
            case 2:
                mostrar("No se pudo obtener el usuario SOL.");
                break;
            default: {
                Intent intent = new Intent(loginActivity, activity_registro_empresa.class);
                intent.putExtra("ruc", RegistroEmpresaSession.getInstance().getRuc());
                loginActivity.startActivity(intent);
            }
        }
    }

    private void mostrar(String mensaje) {
        Snackbar.make(loginActivity.findViewById(android.R.id.content), mensaje, Snackbar.LENGTH_LONG).show();
    }
}
