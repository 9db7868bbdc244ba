/*
 * Serves the PDF viewer's buttons, with one handler per button and its kind fixed at construction.
 * Kind 1 wraps the activity's pdfFile in a FileProvider content URI and offers it through a
 * chooser. Kind 2 gives the system print manager an adapter that reports one document and copies
 * the file's bytes unchanged. Every other kind returns through the activity's goBack. All kinds
 * but 0 first play the activity's press animation on the tapped view.
 */
package unnamed;

import android.content.Context;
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

import androidx.core.content.FileProvider;

import com.elvador.miconta.PdfViewerActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Buttons of the PDF viewer: 0 toolbar back and 3 close call goBack, 1 shares the file, 2 prints
 * it. The bottom-bar rows shrink briefly when pressed.
 */
public final class ClickHandler implements View.OnClickListener {
    public final PdfViewerActivity activity;
    public final int kind;

    public ClickHandler(PdfViewerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        // Only the toolbar back (kind 0) skips the shrink animation; the close and bottom-bar
        // buttons all animate before acting.
        if (kind != 0) PdfViewerActivity.animatePress(v);
        switch (kind) {
            case 1:
                try {
                    // The authority is the manifest's FileProvider; the file lies in the external
                    // files directory that file_paths shares.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", activity.pdfFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Without this grant the app picked in the chooser could not open the content
                    // URI, so the share would reach it unreadable.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(shareIntent, "Compartir PDF"));
                } catch (Exception e) {
                    // Any failure ends here, including getUriForFile's IllegalArgumentException
                    // when the file lies outside the provider's configured paths.
                    Toast.makeText(activity, "No se pudo compartir el PDF.", Toast.LENGTH_LONG).show();
                }
                break;
            case 2: {
                PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                // With no print service the click ends silently, after the press animation has
                // already run.
                if (printManager == null) return;
                String name = activity.pdfFile.getName();
                printManager.print(name, new PrintDocumentAdapter() {
                    @Override
                    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                                         LayoutResultCallback callback, Bundle extras) {
                        // No page count is set, so the framework treats it as unknown; passing
                        // true marks the layout as changed, which makes the framework call
                        // onWrite.
                        callback.onLayoutFinished(new PrintDocumentInfo.Builder(name)
                                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
                    }

                    // The PDF is handed to the print service as it is.
                    @Override
                    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                                        WriteResultCallback callback) {
                        try (InputStream in = new FileInputStream(activity.pdfFile);
                             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                            byte[] buffer = new byte[8192];
                            // read returns -1 at end of file, so the loop stops there; the whole
                            // file is copied whatever page ranges were requested.
                            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                            // ALL_PAGES is reported because the full PDF was written, not just the
                            // pages asked for.
                            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                        } catch (Exception e) {
                            // The exception's message, which may be null, becomes the failure
                            // reason shown by the print framework.
                            callback.onWriteFailed(e.getMessage());
                        }
                    }
                }, null);
                break;
            }
            default:
                // Reached by kinds 0 and 3 and by any other kind besides 1 and 2.
                activity.goBack();
        }
    }
}
