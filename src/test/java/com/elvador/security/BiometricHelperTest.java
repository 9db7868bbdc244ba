/*
 * Checks, under Robolectric, that BiometricHelper.disponible follows what the shadowed
 * BiometricManager answers and that a prompt started by autenticar calls onSuccess once the shadow
 * authenticates the session. The main looper is idled before and after the simulated success, so
 * the prompt is up and the callback has run before the flag is read.
 */
package com.elvador.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
public class BiometricHelperTest {

    @Test
    public void followsTheSensorAndReportsAMatchingFinger() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BiometricHelper helper = new BiometricHelper(activity);
        // The shadow of the activity's BiometricManager lets the test switch the sensor's answer
        // without hardware.
        ShadowBiometricManager sensor = Shadow.extract(activity.getSystemService(BiometricManager.class));

        sensor.setCanAuthenticate(false);
        assertFalse(helper.disponible());
        sensor.setCanAuthenticate(true);
        assertTrue(helper.disponible());

        // A one-element array, because the anonymous callback can only capture effectively final
        // locals.
        boolean[] ingreso = {false};
        helper.autenticar(new BiometricHelper.Callback() {
            @Override
            public void onSuccess() {
                ingreso[0] = true;
            }

            @Override
            public void onError(String mensaje) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ingreso[0]);
    }
}
