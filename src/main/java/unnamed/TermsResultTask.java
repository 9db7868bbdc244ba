/*
 * Runs for the login screen after a terms-validation response: it hides the loading state and
 * shows the response message in a long Snackbar over the content view.
 */
package unnamed;

import com.google.android.material.snackbar.Snackbar;
import com.elvador.miconta.login;
import com.elvador.utils.ApiResponse;

public final class TermsResultTask implements Runnable {
    public final int mode;
    public final login loginActivity;
    public final ApiResponse response;

    public TermsResultTask(login loginActivity, ApiResponse response, int mode) {
        this.mode = mode;
        this.loginActivity = loginActivity; this.response = response;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Mode 0 passes the message on without a null check.
            case 0:
                loginActivity.hideLoading();
                Snackbar.make(
                        loginActivity.findViewById(android.R.id.content),
                        response.getMessage(),
                        Snackbar.LENGTH_LONG
                ).show();
                break;
            // Every other mode substitutes fixed text when the message is null.
            default:
                loginActivity.hideLoading();

                Snackbar.make(
                        loginActivity.findViewById(android.R.id.content),
                        response.getMessage() != null
                        ? response.getMessage()
                        : "No se pudo validar los t\u00e9rminos.",
                        Snackbar.LENGTH_LONG
                ).show();
        }
    }
}
