/*
 * Checks the launcher's SOL sign-in screen through the outcomes it leads to: the validation
 * screen, the company registration screen, the plans screen in renewal mode, or an error that
 * keeps the user on the login screen. Each test finds the launcher activity through the package
 * manager, fills the three fields and clicks sign-in. It then polls the main looper until the
 * progress bar is hidden. Two tests launch the screen a second time to check what a sign-in with
 * the remember switch or the fingerprint switch on leaves for the next launch.
 */
package com.elvador.miconta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.elvador.security.SessionManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import standin.AndroidKeyStore;
import standin.StandIns;

/** The launcher's SOL sign-in against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String RUC = "10456789124";
    Application app;

    /**
     * The StandIns servers and the key store are installed before any screen is built. The test
     * WorkManager lets the app schedule work under Robolectric.
     */
    @Before
    public void setUp() {
        StandIns.start();
        AndroidKeyStore.install();
        app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
    }

    /** The screen the launcher intent opens. */
    login launch() {
        // Fails unless the manifest's launcher activity is the login class, so every test starts
        // where a user would.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(login.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(login.class, intent).setup().get();
    }

    static void signIn(login screen, String documento, String usuario, String clave) {
        screen.txtDocumento.setText(documento);
        screen.txtUsuario.setText(usuario);
        screen.txtClave.setText(clave);
        screen.btnIngresar.performClick();
    }

    /** Idles the main looper until the background sign-in has posted its outcome. */
    static void awaitOutcome(login screen) throws InterruptedException {
        // Polls up to 300 times at 50 ms (about 15 s) while the progress bar is visible. Unlike
        // SignedIn.await it does not fail when time runs out; the final idle runs whatever the
        // outcome posted last.
        for (int i = 0; i < 300 && screen.progressLogin.getVisibility() == android.view.View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String snackbar(Activity activity) {
        // Returns null when no snackbar is in the activity's view tree.
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void solCredentialsLeadThroughValidationToTheDashboard() throws Exception {
        login screen = launch();
        signIn(screen, RUC, "PRUEBA01", "Clave123");
        awaitOutcome(screen);
        // A successful sign-in starts ValidacionActivity with the RUC in the ruc extra, finishes
        // the login screen and leaves a saved session.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ValidacionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RUC, next.getStringExtra("ruc"));
        assertTrue(screen.isFinishing());
        assertTrue(new SessionManager(app).haySesion());

        ValidacionActivity validacion = Robolectric.buildActivity(ValidacionActivity.class, next).setup().get();
        // Advances looper time five seconds so ValidacionActivity's delayed steps run and it
        // starts the home screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent home = shadowOf(validacion).getNextStartedActivity();
        assertEquals(activity_principal.class.getName(), home.getComponent().getClassName());
        activity_principal principal = Robolectric.buildActivity(activity_principal.class, home).setup().get();
        // The home screen shows the taxpayer's full name and RUC taken from the saved session.
        assertEquals("QUISPE MAMANI ROSA ELENA", principal.txtUsuario.getText().toString());
        assertEquals(RUC, principal.txtRuc.getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheLoginErrorAndStays() throws Exception {
        login screen = launch();
        signIn(screen, RUC, "PRUEBA01", "Otra999");
        awaitOutcome(screen);
        // A rejected password yields this snackbar; no activity is started and the login screen
        // stays open.
        assertEquals("No se pudo iniciar sesión en SUNAT. Verifique su RUC o DNI, usuario y clave SOL.", snackbar(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void unknownCompanyGoesToItsRegistration() throws Exception {
        login screen = launch();
        // A RUC the backend does not know leads to company registration, with the RUC passed in
        // the ruc extra.
        signIn(screen, "10701122335", "NUEVO003", "Clave789");
        awaitOutcome(screen);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(activity_registro_empresa.class.getName(), next.getComponent().getClassName());
        assertEquals("10701122335", next.getStringExtra("ruc"));
    }

    @Test
    public void anExpiredPlanShowsItsRefusalOverTheRenewalScreen() throws Exception {
        login screen = launch();
        signIn(screen, "10412345679", "VENCE002", "Clave456");
        awaitOutcome(screen);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(activity_planes.class.getName(), next.getComponent().getClassName());
        // An expired plan opens the plans screen with MODO set to RENOVACION, and a toast that
        // starts with the expiry notice.
        assertEquals("RENOVACION", next.getStringExtra("MODO"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Su plan vencio el "));
    }

    @Test
    public void emptyPasswordIsAskedForWithoutSigningIn() {
        login screen = launch();
        signIn(screen, RUC, "PRUEBA01", "");
        // An empty password is rejected before any background work, so one idle is enough and the
        // progress bar never shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ingrese su clave SOL.", snackbar(screen));
        assertEquals(android.view.View.GONE, screen.progressLogin.getVisibility());
    }

    @Test
    public void recordarmeFillsTheNextLoginScreen() throws Exception {
        login screen = launch();
        // With the remember switch on, the next launch must restore the switch, the document and
        // the user; the password is not asserted.
        screen.recordarmeSwitch.setChecked(true);
        signIn(screen, RUC, "PRUEBA01", "Clave123");
        awaitOutcome(screen);
        login again = launch();
        assertTrue(again.recordarmeSwitch.isChecked());
        assertEquals(RUC, again.txtDocumento.getText().toString());
        assertEquals("PRUEBA01", again.txtUsuario.getText().toString());
    }

    @Test
    public void huellaSwitchOffersTheFingerprintThatSignsInAgain() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        login screen = launch();
        screen.huellaSwitch.setChecked(true);
        signIn(screen, RUC, "PRUEBA01", "Clave123");
        awaitOutcome(screen);
        login again = launch();
        // The fingerprint button appears on the next launch because the earlier sign-in had the
        // switch on and the shadowed biometric manager reports that it can authenticate.
        assertEquals(View.VISIBLE, again.btnHuella.getVisibility());
        again.btnHuella.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow accepts the open prompt; the sign-in that follows runs in the background, so
        // the test waits for its outcome before expecting ValidacionActivity.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        awaitOutcome(again);
        assertEquals(ValidacionActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
