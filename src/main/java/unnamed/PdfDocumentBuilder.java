/*
 * Draws a title, the contributor's name and RUC, and up to nineteen label and amount rows on one
 * page, then writes the PDF to the cache. Values pair with LABELS by position, and the row count
 * is the shorter of the two arrays, so extra values are dropped and missing ones leave the later
 * labels out. An IOException while writing propagates after the document is closed.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Draws the work-income determination on one A4 page (595×842 points) and writes it to
 * cacheDir/reportes.
 */
public final class PdfDocumentBuilder {

    /**
     * The order sets which value each label gets: values[0] is the gross fourth-category income
     * and values[18] the balance in favour.
     */
    private static final String[] LABELS = {
            "Renta bruta 4ta categoría", "Deducción 20%", "Renta neta 4ta categoría", "Renta bruta 5ta categoría",
            "Renta neta del trabajo", "Deducción 7 UIT", "Otros créditos", "Gastos adicionales (3 UIT)",
            "Renta neta imponible", "Impuesto tramo 1 (8%)", "Impuesto tramo 2 (14%)", "Impuesto tramo 3 (17%)",
            "Impuesto tramo 4 (20%)", "Impuesto tramo 5 (30%)", "Impuesto anual", "Retenciones 4ta categoría",
            "Retenciones 5ta categoría", "Saldo por pagar", "Saldo a favor"};

    public final Context context;

    public PdfDocumentBuilder(Context context) {
        this.context = context;
    }

    public File build(String employeeName, String employeeId, String fileName, double... values) throws IOException {
        PdfDocument document = new PdfDocument();
        PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, 1).create());
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(16f);
        canvas.drawText("DETERMINACIÓN DE RENTA DEL TRABAJO", 40f, 60f, paint);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(11f);
        // A null name or RUC prints as empty, not as "null".
        canvas.drawText("Contribuyente: " + (employeeName == null ? "" : employeeName), 40f, 90f, paint);
        canvas.drawText("RUC: " + (employeeId == null ? "" : employeeId), 40f, 106f, paint);
        // Rows start at 140 and step 20 points, so the nineteenth sits at 140 + 18 × 20 = 500,
        // inside the 842-point page.
        float y = 140f;
        for (int i = 0; i < LABELS.length && i < values.length; i++, y += 20f) {
            canvas.drawText(LABELS[i], 40f, y, paint);
            // Locale.US fixes the separators: 12345.6 becomes "S/ 12,345.60" whatever the device
            // locale.
            String monto = String.format(Locale.US, "S/ %,.2f", values[i]);
            // Right-aligned: x is 555 minus the text width, so each amount ends 40 points from the
            // right edge, matching the 40-point left margin.
            canvas.drawText(monto, 555f - paint.measureText(monto), y, paint);
        }
        document.finishPage(page);
        File directory = new File(context.getCacheDir(), "reportes");
        // If the folder cannot be made, the FileOutputStream below throws FileNotFoundException,
        // which reaches the caller.
        directory.mkdirs();
        // A file already holding this name is overwritten.
        File file = new File(directory, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            document.writeTo(out);
        } finally {
            // Closing in finally frees the document even when writing fails.
            document.close();
        }
        return file;
    }
}
