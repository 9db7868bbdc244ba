/*
 * Wraps AndroidX biometric authentication for one activity. disponible asks the system whether
 * strong biometrics can be used, biometriaActiva reads the user's opt-in flag from SessionManager,
 * and autenticar shows a prompt and reports the outcome through Callback. Callbacks run on the
 * activity's main executor, so handlers can update views directly.
 */
package com.elvador.security;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import java.util.concurrent.Executor;

public class BiometricHelper {

    private final AppCompatActivity activity;
    /**
     * Main-thread executor handed to BiometricPrompt, so Callback methods run on the UI thread.
     */
    private final Executor executor;

    public interface Callback {
        void onSuccess();
        void onError(String mensaje);
    }

    public BiometricHelper(AppCompatActivity activity) {

        this.activity = activity;
        this.executor = activity.getMainExecutor();
    }

    // ================= BIOMETRÍA ACTIVA =================

    public boolean biometriaActiva() {

        // A new SessionManager is built on each call, but it reads the same preferences file, so
        // the value is the latest saved flag.
        SessionManager session = new SessionManager(activity);

        return session.isBiometriaActiva();
    }

    // ================= DISPONIBILIDAD =================

    public boolean disponible() {
        // Only BIOMETRIC_SUCCESS counts as available. Any other result returns false.
        final int authenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG;

        Context appContext = activity.getApplicationContext();
        final BiometricManager biometricManager = BiometricManager.from(appContext);

        final int canAuth = biometricManager.canAuthenticate(authenticators);

        return canAuth == BiometricManager.BIOMETRIC_SUCCESS;
    }

    // ================= AUTENTICAR =================

    public void autenticar(Callback callback) {

        // A request made after the activity's state is saved, or while a prompt is already awaiting
        // a result, shows no prompt and calls no callback. Callers must not block waiting for a
        // result.
        BiometricPrompt.AuthenticationCallback authCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult response) {
                callback.onSuccess();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {

                // User cancellation and the Cancelar button both map to one fixed message; any
                // other error passes the system's own text through.
                if (errorCode == BiometricPrompt.ERROR_USER_CANCELED || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {

                    callback.onError("Ingreso biométrico cancelado.");

                } else {

                    callback.onError(errString.toString());
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // A non-matching fingerprint does not close the prompt, so onError can fire
                // several times before a final success or error arrives.
                callback.onError("La huella no coincide. Intente nuevamente.");
            }
        };

        // A negative button text is mandatory here because only BIOMETRIC_STRONG is allowed;
        // without a device-credential fallback the builder throws if it is missing.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Ingresar con huella")
                .setNegativeButtonText("Cancelar")
                .setConfirmationRequired(true)
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();

        new BiometricPrompt(activity, executor, authCallback).authenticate(promptInfo);
    }
}
