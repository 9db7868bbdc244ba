/*
 * Handles the share and print buttons of the two PDF screens, each of which holds the file to act
 * on. onClick takes the file from whichever screen it is attached to, then compares kind with that
 * screen's share kind; a match shares the file, any other kind prints it. Printing copies the
 * file's bytes to the print framework unchanged.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.elvador.miconta.activity_determinacion_renta_trabajo_pdf;
import com.elvador.miconta.activity_gastos_deducibles_pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Share and print rows of the two PDF screens. Share is kind 0 on activity_gastos_deducibles_pdf
 * and kind 1 on activity_determinacion_renta_trabajo_pdf; the next kind prints.
 */
public final class PdfClickListener implements View.OnClickListener {
    public final AppCompatActivity activity;
    public final int kind;

    public PdfClickListener(AppCompatActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        // The activity must be one of the two PDF screens; these casts run before the try, so any
        // other type throws out of onClick.
        boolean determinacion = activity instanceof activity_determinacion_renta_trabajo_pdf;
        File file = determinacion ? ((activity_determinacion_renta_trabajo_pdf) activity).archivoPdf
                : ((activity_gastos_deducibles_pdf) activity).pdfFile;
        try {
            // Example: on the determination screen kind 1 shares and kind 2 prints; on the
            // expenses screen kind 0 shares and kind 1 prints.
            if (kind == (determinacion ? 1 : 0)) {
                // The authority is the package name plus ".provider"; a FileProvider with that
                // authority must cover the file, otherwise getUriForFile throws and the toast
                // below appears.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The read grant lets the chosen app open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent, "Compartir PDF"));
                return;
            }
            PrintManager printManager = (PrintManager) activity.getSystemService(AppCompatActivity.PRINT_SERVICE);
            printManager.print(file.getName(), new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal,
                                     LayoutResultCallback callback, Bundle extras) {
                    // Layout ends at once with no page count and changed set to true, since the
                    // PDF is already laid out and the print attributes are not used.
                    callback.onLayoutFinished(new PrintDocumentInfo.Builder(file.getName())
                            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal signal,
                                    WriteResultCallback callback) {
                    try (InputStream in = new FileInputStream(file);
                         OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                        in.transferTo(out);
                        // Reports all pages written, whatever range was asked for.
                        callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                    } catch (Exception e) {
                        // Write failures go to the print framework; the toast below covers only
                        // errors raised while starting the share or print.
                        callback.onWriteFailed(e.getMessage());
                    }
                }
            }, null);
        } catch (Exception e) {
            Toast.makeText(activity, "No se pudo abrir el PDF.", Toast.LENGTH_LONG).show();
        }
    }
}
