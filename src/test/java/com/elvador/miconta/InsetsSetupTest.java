package com.elvador.miconta;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InsetsSetupTest {

    @Test
    public void pdfViewerPadsItsRootAndToolbarByTheSystemBars() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "recibo.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4".getBytes());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfViewerActivity.class)
                .putExtra("archivo", pdf.getAbsolutePath());
        PdfViewerActivity activity = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();

        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(5, 63, 7, 42))
                .build();
        android.view.View root = activity.findViewById(R.id.mainLayout);
        ViewCompat.dispatchApplyWindowInsets(root, insets);

        assertEquals(5, root.getPaddingLeft());
        assertEquals(42, root.getPaddingBottom());
        assertEquals(63, activity.toolbar.getPaddingTop());
    }
}
