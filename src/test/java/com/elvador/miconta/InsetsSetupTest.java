/*
 * Checks that the income-determination PDF screen titles its toolbar and, when system-bar insets
 * reach its root layout, pads the toolbar's top and the bottom bar's bottom by exactly those
 * insets.
 */
package com.elvador.miconta;

import static org.junit.Assert.assertEquals;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InsetsSetupTest {

    @Test
    public void pdfScreenPadsToolbarAndBottomBarByTheSystemBars() {
        activity_determinacion_renta_trabajo_pdf activity =
                Robolectric.buildActivity(activity_determinacion_renta_trabajo_pdf.class).setup().get();
        assertEquals("Determinación de Renta", activity.toolbar.getTitle().toString());

        // Top and bottom get different values, 63 and 42, so each assertion shows which inset went
        // to which view.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 63, 0, 42))
                .build();
        ViewCompat.dispatchApplyWindowInsets(activity.findViewById(R.id.mainLayoutDeterminacionPdf), insets);

        assertEquals(63, activity.toolbar.getPaddingTop());
        assertEquals(42, activity.layoutBottom.getPaddingBottom());
    }
}
