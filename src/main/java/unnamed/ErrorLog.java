package unnamed;

import android.util.Log;

/**
 * Reports of failed SUNAT requests. logHttpError and report only log, so the caller goes on (the
 * RH emission steps that may fail without stopping it).
 */
public final class ErrorLog {

    private ErrorLog() {
    }

    public static void logHttpError(int code, String prefix) {
        Log.e("SUNAT", prefix + code);
    }

    public static void report(String message) {
        Log.e("SUNAT", message);
    }

    /** Logs a failed mailbox request; the caller returns null. */
    public static void failHttp(int code, String prefix) {
        Log.e("SUNAT", prefix + code);
    }

    /** Logs a failed mailbox download; the caller returns null. */
    public static void fail(String message) {
        Log.e("SUNAT", message);
    }

    /** Logs why a step gave no result; the caller returns null. */
    public static void show(String message) {
        Log.e("SUNAT", message);
    }
}
