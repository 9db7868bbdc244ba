/*
 * Builds a PDF from income figures and reports the outcome on the activity's UI thread. Nine
 * amounts are captured when the task is created. The gross incomes, deductions, credits and
 * withholdings are read from the activity's fields only when run executes. All of them go to
 * PdfDocumentBuilder.build, and the returned file is handed to PdfReadyAction; any exception leads
 * to PdfErrorAction instead.
 */
package unnamed;

import android.util.Log;

import com.elvador.miconta.activity_determinacion_renta_trabajo;

import java.io.File;

public final class PdfGenerationTask implements Runnable {

    public final activity_determinacion_renta_trabajo activity;

    public final String employeeName;
    public final String employeeId;
    public final String fileName;

    /**
     * value1 to value7 hold tercera1 to tercera7, value8 holds quinta7 and value9 holds uit7.
     * build receives them in that order, so this mapping must stay aligned with its parameters.
     */
    public final double value1;
    public final double value2;
    public final double value3;
    public final double value4;
    public final double value5;
    public final double value6;
    public final double value7;
    public final double value8;
    public final double value9;

    public PdfGenerationTask(
            activity_determinacion_renta_trabajo activity,
            String employeeName,
            String employeeId,
            String fileName,
            double tercera1,
            double tercera2,
            double tercera3,
            double tercera4,
            double tercera5,
            double tercera6,
            double tercera7,
            double quinta7,
            double uit7
    ) {

        this.activity = activity;

        this.employeeName = employeeName;
        this.employeeId = employeeId;
        this.fileName = fileName;

        this.value1 = tercera1;
        this.value2 = tercera2;
        this.value3 = tercera3;
        this.value4 = tercera4;
        this.value5 = tercera5;
        this.value6 = tercera6;
        this.value7 = tercera7;
        this.value8 = quinta7;
        this.value9 = uit7;
    }

    @Override
    public void run() {
        try {
            PdfDocumentBuilder builder = new PdfDocumentBuilder(activity);

            // The net amount is gross minus deduction, clamped at zero: 1000 minus 1200 gives 0,
            // while 5000 minus 1000 gives 4000.
            double rentaNeta4ta =
                    activity.rentaBruta4ta - activity.deduccion20 < 0
                            ? 0
                            : activity.rentaBruta4ta - activity.deduccion20;

            // Adds the same clamped net to rentaBruta5ta, recomputing it instead of reusing
            // rentaNeta4ta: with 30000 and a net of 4000 the sum is 34000.
            double r5ta =
                    activity.rentaBruta5ta +
                            (activity.rentaBruta4ta - activity.deduccion20 < 0
                                    ? 0
                                    : (activity.rentaBruta4ta - activity.deduccion20));

            // Every amount is a positional double, so swapping two arguments still compiles; keep
            // this order matched to the parameters of build.
            File attachmentFile = builder.build(
                    employeeName,
                    employeeId,
                    fileName,
                    activity.rentaBruta4ta,
                    activity.deduccion20,
                    rentaNeta4ta,
                    activity.rentaBruta5ta,
                    r5ta,
                    activity.deduccion7Uit,
                    activity.otrosCreditos,
                    activity.gastosAdicionales,
                    value1,
                    value2,
                    value3,
                    value4,
                    value5,
                    value6,
                    value7,
                    activity.retenciones4ta,
                    activity.retenciones5ta,
                    value8,
                    value9
            );

            Log.e("RENTA_TRABAJO", "PDF GENERADO = " + attachmentFile.getAbsolutePath());

            // Posted with runOnUiThread so the follow-up action runs on the activity's main
            // thread, whichever thread runs this task.
            activity.runOnUiThread(
                    new PdfReadyAction(
                            activity,
                            attachmentFile,
                            fileName,
                            18
                    )
            );

        } catch (Exception e) {
            Log.e("RENTA_TRABAJO", "ERROR GENERANDO PDF", e);
            activity.runOnUiThread(
                    new PdfErrorAction(
                            activity,
                            5
                    )
            );
        }
    }
}
