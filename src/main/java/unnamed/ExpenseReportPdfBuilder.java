/*
 * Draws an expense-deduction report onto pages of an Android PdfDocument and saves it as a file in
 * the app cache. generatePdf creates the document, opens the first page, draws a title block and
 * calls drawSection for four expense lists. It then adds grand totals, finishes the last page and
 * writes the file. All drawing shares the mutable fields document, currentPage, canvas, y and a
 * single Paint, so a page must be started before any draw helper runs. Pagination happens only in
 * ensureSpace, which closes the current page and opens a new one whenever the next block would
 * pass the bottom limit.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import com.elvador.network.GastoDeducible;
import com.elvador.network.GastoDeducibleObservado;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ExpenseReportPdfBuilder {

    /**
     * Sizes are in PDF points. MARGIN_RIGHT and MARGIN_BOTTOM are absolute coordinates (567 and
     * 797), not margin widths.
     */
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final float MARGIN_LEFT = 28f;
    private static final float MARGIN_RIGHT = PAGE_WIDTH - 28f;
    private static final float MARGIN_TOP = 30f;
    private static final float MARGIN_BOTTOM = PAGE_HEIGHT - 45f;

    /**
     * ARGB values with full alpha.
     */
    private static final int COLOR_BLUE = 0xFF0D3B91;
    private static final int COLOR_HEADER_BG = 0xFFE6E6F2;
    private static final int COLOR_BLACK = 0xFF000000;
    private static final int COLOR_GRAY = 0xFF555555;
    private static final int COLOR_RED = 0xFFB00035;
    private static final int COLOR_WHITE = 0xFFFFFFFF;

    public final Context context;
    /**
     * One Paint serves every draw call, and each helper resets its size, color and typeface first.
     * Colors and stroke widths set directly on it persist into later calls.
     */
    public final Paint paint;

    /**
     * document, currentPage and canvas are set by generatePdf and startNewPage. canvas is null
     * between finishing one page and starting the next.
     */
    public PdfDocument document;
    public PdfDocument.Page currentPage;
    public Canvas canvas;

    /**
     * Vertical cursor on the current page, used as the text baseline or the top of a band.
     * startNewPage resets it to MARGIN_TOP.
     */
    public float y;
    /**
     * Incremented before each page is created, so the first page of the first report is page 1.
     */
    public int pageNumber = 0;

    public ExpenseReportPdfBuilder(Context context) {
        this.context = context;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    /**
     * Creates a Typeface on every call. Only bold and normal weights are used.
     */
    public void setFont(float size, boolean bold, int color) {
        paint.setTextSize(size);
        paint.setColor(color);

        paint.setTypeface(
                bold
                        ? Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                        : Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        );
    }

    /**
     * Needs a started page, because canvas is null otherwise.
     */
    public void drawText(String text, float x, float baseline, float size, boolean bold, int color) {
        setFont(size, bold, color);
        canvas.drawText(text, x, baseline, paint);
    }

    /**
     * Centers across the full page width, not between the margins. For example, text 100 points
     * wide starts at x = (595 - 100) / 2 = 247.5.
     */
    public void drawCenteredText(String text, float baseline, float size, boolean bold, int color) {
        setFont(size, bold, color);
        float x = (PAGE_WIDTH - paint.measureText(text)) / 2f;
        canvas.drawText(text, x, baseline, paint);
    }

    /**
     * The text ends at rightX. For example, a 40-point string with rightX 567 starts at 527.
     */
    public void drawRightText(String text, float rightX, float baseline, float size, boolean bold, int color) {
        setFont(size, bold, color);
        float width = paint.measureText(text);
        canvas.drawText(text, rightX - width, baseline, paint);
    }

    /**
     * Always draws black normal text. Null becomes empty, and characters are dropped from the end
     * until the text fits or one character remains. The ellipsis is added after measuring, so it
     * is not counted against maxWidth.
     */
    public void drawFittedText(String text, float x, float baseline, float size, float maxWidth) {
        if (text == null) text = "";

        setFont(size, false, COLOR_BLACK);

        String value = text;

        while (paint.measureText(value) > maxWidth && value.length() > 1) {
            value = value.substring(0, value.length() - 1);
        }

        // Any cut text differs from the input, so only truncated values get the ellipsis.
        if (!value.equals(text)) {
            value = value + "…";
        }

        canvas.drawText(value, x, baseline, paint);
    }

    /**
     * Turns null into an empty string so callers can call isEmpty and measureText without null
     * checks.
     */
    public static String cleanText(String value) {
        if (value == null) return "";
        return value.trim();
    }

    public static double sumOriginal(List<GastoDeducible> list) {
        double total = 0d;

        // Null entries are skipped and an empty list totals 0. A null list throws. Amounts are
        // taken in soles, so a receipt in USD adds its value in soles.
        for (GastoDeducible item : list) {
            if (item != null) {
                total = total + item.getMontoOrigenFinSoles();
            }
        }

        return total;
    }

    /**
     * Follows the same rules as sumOriginal but adds getMontoDeduccion.
     */
    public static double sumDeductible(List<GastoDeducible> list) {
        double total = 0d;

        for (GastoDeducible item : list) {
            if (item != null) {
                total = total + item.getMontoDeduccion();
            }
        }

        return total;
    }

    /**
     * Locale.US keeps a dot as the decimal separator. For example, 1234.5 gives "S/ 1234.50", with
     * no thousands grouping.
     */
    public static String formatMoney(double value) {
        return String.format(Locale.US, "S/ %.2f", value);
    }

    /**
     * Only paginates and never moves y forward. For example, with y = 780 and requiredHeight 28,
     * 808 exceeds 797, so the page is finished and drawing continues at y = 30 on a new page.
     */
    public void ensureSpace(float requiredHeight) {
        if (y + requiredHeight > MARGIN_BOTTOM) {
            if (currentPage != null) {
                document.finishPage(currentPage);
                currentPage = null;
                canvas = null;
            }

            startNewPage();
        }
    }

    /**
     * Requires document to be non-null. The page is filled white before anything is drawn on it.
     */
    public void startNewPage() {
        pageNumber++;

        PdfDocument.PageInfo pageInfo =
                new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create();

        currentPage = document.startPage(pageInfo);
        canvas = currentPage.getCanvas();

        canvas.drawColor(COLOR_WHITE);

        y = MARGIN_TOP;
    }

    /**
     * The four lists and observaciones must be non-null, because drawSection calls isEmpty on
     * them. The PDF is named after period, so a second report for the same period overwrites the
     * file.
     */
    public File generatePdf(
            String fullName,
            String ruc,
            String period,
            List<GastoDeducible> hoteles,
            List<GastoDeducible> profesionales,
            List<GastoDeducible> alquileres,
            List<GastoDeducible> essalud,
            ArrayList<GastoDeducibleObservado> observaciones
    ) throws IOException {

        // Each call starts a fresh document, but pageNumber keeps counting from any earlier call.
        document = new PdfDocument();

        startNewPage();

        String title = "REPORTE DE GASTOS DEDUCIBLES - ".concat(period);

        // headerPaint is the shared Paint itself, so the red color stays on it until the next
        // color change.
        Paint headerPaint = paint;
        headerPaint.setColor(COLOR_RED);
        // The red band runs from 14 points above the baseline to 4 below and extends 8 points past
        // each margin. With y = 30 it covers 16 to 34.
        canvas.drawRect(
                MARGIN_LEFT - 8f,
                y - 14f,
                MARGIN_RIGHT + 8f,
                y + 4f,
                headerPaint
        );

        drawCenteredText(
                title,
                y,
                9f,
                false,
                COLOR_WHITE
        );

        y += 23f;

        drawCenteredText(
                fullName,
                y,
                10f,
                true,
                0xFF444444
        );

        y += 15f;

        // A null ruc prints just "RUC: ".
        drawCenteredText(
                "RUC: " + (ruc == null ? "" : ruc),
                y,
                9f,
                false,
                COLOR_GRAY
        );

        y += 22f;

        drawSection("HOTELES Y RESTAURANTES", hoteles, observaciones);
        drawSection("SERVICIOS PROFESIONALES", profesionales, observaciones);
        drawSection("ALQUILER INMUEBLES", alquileres, observaciones);
        drawSection("ESSALUD - TRABAJADORES DEL HOGAR", essalud, observaciones);

        // The grand totals are recomputed from the lists rather than taken from the section
        // totals. Null entries are skipped in both places.
        double totalGastos =
                sumOriginal(hoteles)
                        + sumOriginal(profesionales)
                        + sumOriginal(alquileres)
                        + sumOriginal(essalud);

        double totalDeduccion =
                sumDeductible(hoteles)
                        + sumDeductible(profesionales)
                        + sumDeductible(alquileres)
                        + sumDeductible(essalud);

        // Reserves 100 points so the summary block, which advances y by 80 (10 + 18 + 22 + 30),
        // stays on one page.
        ensureSpace(100f);

        y += 10f;

        // This stroke width stays on the shared Paint after the line is drawn.
        paint.setColor(0xFFBBBBBB);
        paint.setStrokeWidth(0.8f);

        canvas.drawLine(
                MARGIN_LEFT,
                y,
                MARGIN_RIGHT,
                y,
                paint
        );

        y += 18f;

        drawText(
                "TOTAL GASTOS REGISTRADOS:",
                MARGIN_LEFT,
                y,
                11f,
                true,
                COLOR_BLUE
        );

        drawRightText(
                formatMoney(totalGastos),
                MARGIN_RIGHT,
                y,
                11f,
                true,
                COLOR_BLUE
        );

        y += 22f;

        drawText(
                "TOTAL DEDUCCIÓN ESTIMADA:",
                MARGIN_LEFT,
                y,
                11f,
                true,
                COLOR_RED
        );

        drawRightText(
                formatMoney(totalDeduccion),
                MARGIN_RIGHT,
                y,
                11f,
                true,
                COLOR_RED
        );

        y += 30f;

        paint.setColor(0xFFBBBBBB);
        paint.setStrokeWidth(0.8f);

        canvas.drawLine(
                MARGIN_LEFT,
                y,
                MARGIN_RIGHT,
                y,
                paint
        );

        // The last page is finished before writeTo, since the document must have no open page when
        // it is written.
        if (currentPage != null) {
            document.finishPage(currentPage);
            currentPage = null;
            canvas = null;
        }

        // The result of mkdirs is not checked. If the folder cannot be created, opening the
        // FileOutputStream fails with an IOException.
        File directory = new File(context.getCacheDir(), "reportes");

        if (!directory.exists()) {
            directory.mkdirs();
        }

        File file = new File(directory, "Reporte_Gastos_Deducibles_" + period + ".pdf");

        // try-with-resources closes the stream once writing ends.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            document.writeTo(fos);
        }

        document.close();

        return file;
    }

    /**
     * Draws a blue title band and a column header, then one row per non-null expense (or a
     * placeholder line) and a totals line. After that comes a red "observed" band with the
     * observations matched to this section. The column x values are 32, 105, 190, 280, 355, 430
     * and 505.
     */
    public void drawSection(
            String title,
            List<GastoDeducible> list,
            ArrayList<GastoDeducibleObservado> observaciones
    ) {
        // Reserves 125 points so the band, the header and at least the first row start on the same
        // page.
        ensureSpace(125f);

        y += 8f;

        paint.setColor(COLOR_BLUE);
        canvas.drawRect(
                MARGIN_LEFT,
                y,
                MARGIN_RIGHT,
                y + 23f,
                paint
        );

        drawText(
                title,
                MARGIN_LEFT + 7f,
                y + 16f,
                9f,
                true,
                COLOR_WHITE
        );

        y += 35f;

        float x1 = MARGIN_LEFT + 4f;
        float x2 = MARGIN_LEFT + 77f;
        float x3 = MARGIN_LEFT + 162f;
        float x4 = MARGIN_LEFT + 252f;
        float x5 = MARGIN_LEFT + 327f;
        float x6 = MARGIN_LEFT + 402f;
        float x7 = MARGIN_RIGHT - 62f;

        // The shaded header strip spans from y-5 to y+15. Two-line labels sit at baselines y-1 and
        // y+5.
        paint.setColor(COLOR_HEADER_BG);
        canvas.drawRect(
                MARGIN_LEFT,
                y - 5f,
                MARGIN_RIGHT,
                y + 15f,
                paint
        );

        drawText("DNI / RUC", x1, y + 2f, 6.0f, true, COLOR_BLACK);
        drawText("DOCUMENTO", x2, y + 2f, 6.0f, true, COLOR_BLACK);
        drawText("NÚMERO DE", x3, y - 1f, 5.8f, true, COLOR_BLACK);
        drawText("DOCUMENTO", x3, y + 5f, 5.8f, true, COLOR_BLACK);

        drawText("FECHA", x4, y + 2f, 6.0f, true, COLOR_BLACK);
        drawText("MONTO", x5, y - 1f, 5.8f, true, COLOR_BLACK);
        drawText("ORIGINAL", x5, y + 5f, 5.8f, true, COLOR_BLACK);
        drawText("BASE", x6, y - 1f, 5.8f, true, COLOR_BLACK);
        drawText("DEDUCCIÓN", x6, y + 5f, 5.8f, true, COLOR_BLACK);
        drawText("DEDUCIBLE", x7, y + 2f, 5.8f, true, COLOR_BLACK);

        y += 20f;

        // An empty list prints only the placeholder and skips the totals line.
        if (list.isEmpty()) {
            drawText(
                    "Sin comprobantes registrados para este período.",
                    MARGIN_LEFT + 5f,
                    y,
                    8f,
                    false,
                    COLOR_GRAY
            );

            y += 20f;
        } else {
            for (GastoDeducible gasto : list) {
                if (gasto == null) continue;

                // Each row checks for 28 points but advances y by 16, which leaves a small cushion
                // above the bottom limit.
                ensureSpace(28f);

                String empresa = cleanText(gasto.getRucEmisor());

                String tipoDoc = cleanText(gasto.getTipoDocumento());
                if (tipoDoc.isEmpty()) {
                    tipoDoc = cleanText(gasto.getCodigoTipoDocumento());
                }

                String numero = cleanText(gasto.getNumeroCompleto());
                String fecha = cleanText(gasto.getFechaDocumento());

                // The row shows getMontoOrigen, while the section total sums
                // getMontoOrigenFinSoles.
                String monto = formatMoney(gasto.getMontoOrigen());
                String base = formatMoney(gasto.getMontoBaseDeduccion());
                String deduccion = formatMoney(gasto.getMontoDeduccion());

                // Text column widths are 65, 78, 82 and 65 points (for example, 105 - 32 - 8 =
                // 65).
                drawFittedText(empresa, x1, y, 6.5f, x2 - x1 - 8f);
                drawFittedText(tipoDoc, x2, y, 6.5f, x3 - x2 - 7f);
                drawFittedText(numero, x3, y, 6.5f, x4 - x3 - 8f);
                drawFittedText(fecha, x4, y, 6.5f, x5 - x4 - 10f);

                // Amounts are right-aligned 10 points before the next column, ending at 420, 495
                // and 567.
                drawRightText(monto, x6 - 10f, y, 6.5f, false, COLOR_BLACK);
                drawRightText(base, x7 - 10f, y, 6.5f, false, COLOR_BLACK);
                drawRightText(deduccion, MARGIN_RIGHT, y, 6.5f, false, COLOR_BLACK);

                y += 16f;
            }

            ensureSpace(35f);

            // The section totals are recomputed over the whole list, including rows drawn on
            // earlier pages.
            double totalOriginal = sumOriginal(list);
            double totalDeduccion = sumDeductible(list);

            y += 5f;

            drawText(
                    "TOTAL " + title + ":",
                    MARGIN_LEFT,
                    y,
                    8f,
                    true,
                    COLOR_BLUE
            );

            // The original-amount total ends at 495, which is the right edge of the base column.
            drawRightText(
                    formatMoney(totalOriginal),
                    x7 - 10f,
                    y,
                    8f,
                    true,
                    COLOR_BLUE
            );

            drawRightText(
                    formatMoney(totalDeduccion),
                    MARGIN_RIGHT,
                    y,
                    8f,
                    true,
                    COLOR_RED
            );

            y += 20f;
        }

        // An observation matches when its upper-cased type equals the title or contains one of the
        // section's keywords. For example, "restaurante" matches "HOTELES Y RESTAURANTES". Each
        // section is filtered separately, so an observation whose type holds keywords for two
        // sections is listed under both.
        ArrayList<GastoDeducibleObservado> obsFiltradas = new ArrayList<>();

        if (!observaciones.isEmpty()) {
            // Locale.ROOT keeps upper-casing independent of the device locale.
            String title2 = title.trim().toUpperCase(Locale.ROOT);

            for (GastoDeducibleObservado obs : observaciones) {
                if (obs == null) continue;

                String tipoObs = cleanText(obs.getTipoGasto()).toUpperCase(Locale.ROOT);
                boolean coincide = tipoObs.equals(title2);

                if (!coincide) {
                    if (title2.contains("HOTELES") && (tipoObs.contains("HOTEL") || tipoObs.contains("RESTAURANTE"))) {
                        coincide = true;
                    }
                    if (title2.contains("ALQUILER") && (tipoObs.contains("ARRENDAMIENTO") || tipoObs.contains("ALQUILER"))) {
                        coincide = true;
                    }
                    if (title2.contains("PROFESIONALES") && tipoObs.contains("PROFESIONAL")) {
                        coincide = true;
                    }
                    if (title2.contains("ESSALUD") && tipoObs.contains("ESSALUD")) {
                        coincide = true;
                    }
                }

                if (coincide) {
                    obsFiltradas.add(obs);
                }
            }
        }

        // The observed band is always drawn, even when no observation matches.
        ensureSpace(105f);

        y += 6f;

        paint.setColor(COLOR_RED);

        canvas.drawRect(
                MARGIN_LEFT,
                y,
                MARGIN_RIGHT,
                y + 21f,
                paint
        );

        drawText(
                "COMPROBANTES OBSERVADOS",
                MARGIN_LEFT + 7f,
                y + 15f,
                8.5f,
                true,
                COLOR_WHITE
        );

        y += 31f;

        // Returns early, so the final 8-point gap is added only when a table was drawn.
        if (obsFiltradas.isEmpty()) {
            drawText(
                    "No existen comprobantes observados.",
                    MARGIN_LEFT + 5f,
                    y,
                    7.5f,
                    false,
                    COLOR_GRAY
            );

            y += 20f;
            return;
        }

        // The observed table uses its own column positions.
        float obsNumberX = MARGIN_LEFT + 152f;
        // With MARGIN_LEFT at 28, the number, amount and info columns start at 180, 365 and 440.
        // Amounts end at 430.
        float obsAmountX = MARGIN_LEFT + 337f;
        float obsInfoX = MARGIN_LEFT + 412f;

        paint.setColor(COLOR_HEADER_BG);

        canvas.drawRect(
                MARGIN_LEFT,
                y - 5f,
                MARGIN_RIGHT,
                y + 15f,
                paint
        );

        drawText("DNI / RUC", x1, y + 2f, 6.2f, true, COLOR_BLACK);
        drawText("DOCUMENTO", x2, y + 2f, 6.2f, true, COLOR_BLACK);
        drawText("NÚMERO", obsNumberX, y + 2f, 6.2f, true, COLOR_BLACK);
        drawText("FECHA", x4, y + 2f, 6.2f, true, COLOR_BLACK);
        drawText("MONTO", obsAmountX, y + 2f, 6.2f, true, COLOR_BLACK);
        drawText("INCONSISTENCIA", obsInfoX, y + 2f, 6.2f, true, COLOR_BLACK);

        y += 20f;

        for (GastoDeducibleObservado obs : obsFiltradas) {
            if (obs == null) continue;

            String ruc2 = cleanText(obs.getRucEmisor());

            String doc2 = cleanText(obs.getTipoDocumento());
            if (doc2.isEmpty()) {
                doc2 = cleanText(obs.getCodigoTipoDocumento());
            }

            String num2 = cleanText(obs.getNumeroDocumento());
            String fecha2 = cleanText(obs.getFechaDocumento());
            String monto2 = formatMoney(obs.getMontoOrigen());
            String inconsistencia = cleanText(obs.getDescripcionInconsistencia());
            // Counts wrapped lines with the same greedy 125-point rule the drawing loop uses, so
            // that rowHeight fits the text before anything is drawn.
            int lineas = 1;

            if (inconsistencia != null && !inconsistencia.trim().isEmpty()) {
                setFont(6.2f, false, COLOR_BLACK);

                String[] words = inconsistencia.trim().split("\\s+");
                float currentWidth = 0f;

                for (String word : words) {
                    float wordWidth = paint.measureText(word);
                    float spaceWidth = paint.measureText(" ");

                    // A word wraps only when the line already has content. A single word wider
                    // than 125 points therefore sits on its own line and runs past the limit.
                    if (currentWidth > 0f && currentWidth + spaceWidth + wordWidth > 125f) {
                        lineas++;
                        currentWidth = wordWidth;
                    } else {
                        currentWidth += currentWidth > 0f ? spaceWidth + wordWidth : wordWidth;
                    }
                }
            }

            // Rows are at least 24 points tall: 1 line gives 21, so 24 is used; 3 lines give 39.
            float rowHeight = Math.max(24f, lineas * 9f + 12f);

            // The extra 4 points keep the whole row, including its wrapped lines, on one page.
            ensureSpace(rowHeight + 4f);

            // Widths are 68, 68, 92 and 65 points (for example, 180 - 105 - 7 = 68).
            drawFittedText(ruc2, x1, y, 6.2f, x2 - x1 - 5f);
            drawFittedText(doc2, x2, y, 6.2f, obsNumberX - x2 - 7f);
            drawFittedText(num2, obsNumberX, y, 6.2f, x4 - obsNumberX - 8f);
            drawFittedText(fecha2, x4, y, 6.2f, x5 - x4 - 10f);

            drawRightText(monto2, obsInfoX - 10f, y, 6.2f, false, COLOR_BLACK);

            float infoY = y;

            if (inconsistencia != null && !inconsistencia.trim().isEmpty()) {
                setFont(6.2f, false, COLOR_BLACK);

                String[] words = inconsistencia.trim().split("\\s+");
                StringBuilder line = new StringBuilder();

                for (String word : words) {
                    // Measures the full candidate line. If it passes 125, the previous line is
                    // drawn and the word starts a new one 9 points lower.
                    String test = line.length() == 0 ? word : line + " " + word;

                    if (paint.measureText(test) > 125f && line.length() > 0) {
                        canvas.drawText(line.toString(), obsInfoX, infoY, paint);
                        infoY += 9f;
                        line.setLength(0);
                        line.append(word);
                    } else {
                        line.setLength(0);
                        line.append(test);
                    }
                }

                // Draws whatever remains after the loop, which is always the last line.
                if (line.length() > 0) {
                    canvas.drawText(line.toString(), obsInfoX, infoY, paint);
                }
            }

            // The divider sits 5 points above the next row's baseline.
            y += rowHeight;

            paint.setColor(0xFFD5D5D5);
            paint.setStrokeWidth(0.5f);

            canvas.drawLine(
                    MARGIN_LEFT,
                    y - 5f,
                    MARGIN_RIGHT,
                    y - 5f,
                    paint
            );
        }

        y += 8f;
    }
}
