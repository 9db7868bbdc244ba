/*
 * Wraps blocking HTTP calls to a tax mailbox web service: opening the mailbox page, listing
 * messages by type, fetching a message's detail or the alerts, fetching a page by path and
 * downloading an attachment. Every call runs synchronously on the caller's thread through the one
 * shared client, and the class keeps no other state, so callers decide the order of calls.
 * irAlBuzon retries once after a pause, and esperarBuzonListo adds a fixed wait. The list, detail
 * and alerts calls report HTTP failures through ErrorLog and yield null, and esPdf checks
 * downloaded bytes by their first and last bytes.
 */
package com.elvador.sync;

import android.util.Log;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.CategoryResolver;
import unnamed.ErrorLog;

public class BuzonSync {

    /**
     * Mailbox entry page, requested only by irAlBuzon with browser-like headers; it has no
     * placeholders.
     */
    private static final String URL_BUZON = "https://e-menu.sunat.gob.pe/cl-ti-itmenu/MenuInternet.htm?action=buzon&s=ww1";

    /**
     * One %s, filled with tipoMsj; page 1 and every other filter are fixed, so only that first
     * page is ever listed.
     */
    private static final String URL_LISTA =
            "https://ww1.sunat.gob.pe/ol-ti-itvisornoti/visor/listNotiMenPag?codCarpeta=00&codEtiqueta=&page=1&des_asunto=&codMensaje=&tipoOrden=NADA&tipoMsj=%s";

    /**
     * Two %s in order: the message code, then the message type.
     */
    private static final String URL_DETALLE =
            "https://ww1.sunat.gob.pe/ol-ti-itvisornoti/visor/obtenerDetalleNotiMen?codigoMensaje=%s&tipoMsj=%s";

    private static final String URL_ARCHIVO =
            "https://ww1.sunat.gob.pe/ol-ti-itvisornoti/visor/bajarArchivo/%s/0/%s/%s";

    /**
     * Takes the same three arguments as URL_ARCHIVO in a different segment order and is used only
     * as descargarArchivo's fallback.
     */
    private static final String URL_ARCHIVO2 =
            "https://ww1.sunat.gob.pe/ol-ti-itvisornoti/visor/bajarArchivo/%s/%s/0/%s";

    private static final String URL_ALERTAS =
            "https://ww1.sunat.gob.pe/ol-ti-itvisornoti/visor/consultarAlertas";

    /**
     * Every request goes through this injected client, so its timeouts, interceptors and cookie
     * handling apply to all calls alike.
     */
    private final OkHttpClient client;

    public BuzonSync(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Accepts the bytes only if the first five match a fixed signature and the last ten, decoded
     * with the platform charset, contain "EOF"; null or arrays shorter than ten bytes are rejected
     * before any index is read.
     */
    public static boolean esPdf(byte[] archivo){

        if(archivo == null || archivo.length < 10){
            return false;
        }

        boolean inicio =
                archivo[0] == 0x25 &&
                        archivo[1] == 0x50 &&
                        archivo[2] == 0x44 &&
                        archivo[3] == 0x46 &&
                        archivo[4] == 0x2D;

        // For 100 bytes the window starts at 90, so the marker is found only if it lies wholly
        // within the last ten bytes.
        int inicioFinal = Math.max(0, archivo.length - 10);

        String fin = new String(
                archivo,
                inicioFinal,
                Math.min(10, archivo.length)
        );

        boolean eof = fin.contains("EOF");

        Log.d("PDF",
                "Inicio=" + inicio +
                        " EOF=" + eof +
                        " Final=" + fin);

        return inicio && eof;
    }

    /**
     * Prefixes ruta with the host, so ruta must start with a slash; the body is returned whatever
     * the status code, and any failure is logged and rethrown unchanged.
     */
    public String abrirGenDoc(String ruta) throws IOException {

        try {

            Log.d("GENDOC", "URL = " + "https://ww1.sunat.gob.pe" + ruta);

            Request.Builder builder = new Request.Builder();
            builder.url("https://ww1.sunat.gob.pe" + ruta);
            builder.get();

            Request request =
                    builder.build();

            Response response =
                    client.newCall(request).execute();

            Log.d(
                    "GENDOC",
                    "HTTP = " + response.code()
            );

            // string() reads the whole body into memory and closes it, which also releases the
            // response.
            String body =
                    response.body().string();

            Log.d(
                    "GENDOC",
                    "Longitud = " + body.length()
            );

            return body;

        } catch (Exception e) {

            Log.e("GENDOC", "ERROR", e);

            throw e;
        }
    }

    /**
     * Returns the body as text on a 2xx status; otherwise it closes the response, reports the code
     * through ErrorLog.failHttp and, if that returns, yields null, so callers must check for null.
     */
    public String consultarListaMensajes(String tipoMsj) throws IOException {

        String url = String.format(URL_LISTA, tipoMsj);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();

        Request request = builder.build();

        Response response = client.newCall(request).execute();

        if (response.isSuccessful()) return response.body().string();
        response.close();

        ErrorLog.failHttp(response.code(), "HTTP ");
        return null;
    }

    /**
     * Tries the first path layout, and the second only if the first gave no bytes; the result is
     * then the second attempt's bytes, possibly empty, or null when its status is not 2xx.
     */
    public byte[] descargarArchivo(String codMsg, String ruc, boolean alertas) throws IOException {
        byte[] body = null;

        // The first layout puts the alerts flag ("6" or "0") in the third path segment. For codMsg
        // "123", alertas true and ruc "10456789124", the tail is 123/0/6/10456789124.
        String url1 = String.format(URL_ARCHIVO, codMsg, alertas ? "6" : "0", ruc);

        Request.Builder builder1 = new Request.Builder();
        builder1.url(url1);
        builder1.get();
        Request request1 = builder1.build();

        Response response1 = client.newCall(request1).execute();

        Log.d("SUNAT", "HTTP URL 1: " + response1.code());

        if (response1.isSuccessful() && response1.body() != null) {
            body = response1.body().bytes();
        }
        // Closed after bytes() as well, so the connection is released whether or not the first
        // attempt succeeded.
        response1.close();

        // A 2xx with an empty body counts as a failure here, just like an error status.
        if (body == null || body.length == 0) {
            Log.w("SUNAT", "Archivo vacío o fallido en URL 1. Reintentando con URL_ARCHIVO2...");

            // The fallback puts the alerts flag in the second segment. The example above becomes
            // 123/6/0/10456789124.
            String url2 = String.format(URL_ARCHIVO2, codMsg, alertas ? "6" : "0", ruc);

            Request.Builder builder2 = new Request.Builder();
            builder2.url(url2);
            builder2.get();
            Request request2 = builder2.build();

            Response response2 = client.newCall(request2).execute();

            int codigo2 = response2.code();
            Log.d("SUNAT", "HTTP URL 2: " + codigo2);

            if (response2.isSuccessful()) {
                if (response2.body() != null) {
                    body = response2.body().bytes();
                }
                response2.close();
            } else {
                response2.close();
                ErrorLog.fail(CategoryResolver.concat(codigo2, "HTTP Error en ambos intentos. URL 2: "));
                body = null;
            }
        }

        return body;
    }


    /**
     * Blocks the calling thread for a fixed three seconds; an interrupt ends the wait early and
     * the flag is set again so callers can still see it.
     */
    public void esperarBuzonListo() {
        try {
            Log.d("BUZON", "Esperando que SUNAT prepare el buzón...");
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Makes at most two attempts with a two-second pause between them; a non-2xx status becomes an
     * IOException, so it is retried like a network error, and if both fail the last one is thrown
     * although the method declares none.
     */
    public void irAlBuzon() {

        IOException ultimoErrorRed = null;

        for(int intento = 1; intento <= 2; intento++){

            Response response=null;

            try{
                Log.d("BUZON", "Abriendo buzón - Intento " + intento);

                Request.Builder builder=new Request.Builder();

                builder.url(URL_BUZON);
                builder.header("User-Agent","Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/139.0.0.0 Safari/537.36");
                builder.header("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
                builder.header("Referer","https://e-menu.sunat.gob.pe/");

                builder.get();

                Request request=builder.build();

                response=client.newCall(request).execute();

                Log.d("BUZON","HTTP = "+response.code());

                if(!response.isSuccessful()){
                    throw new IOException("HTTP "+response.code());
                }

                // The finally block still closes this response before the method returns.
                return; // Éxito

            }catch(IOException e){

                ultimoErrorRed = e;

                Log.e("BUZON", "Intento " + intento + " falló", e);

                if(intento < 2) {
                    try {
                        Thread.sleep(2000); // Esperar 2 segundos antes de reintentar
                    } catch (InterruptedException interrumpido) {
                        // The cancellation stands: no second attempt, and the caller sees the flag.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }

            } finally {
                if(response!=null){
                    response.close();
                }
            }
        }

        // Si salimos del bucle, lanzamos la última excepción
        throw BuzonSync.<RuntimeException>sneakyThrow(ultimoErrorRed);
    }

    /**
     * Same pattern as consultarListaMensajes, on a fixed URL with no parameters.
     */
    public String obtenerAlertas() throws IOException {

        Request.Builder builder = new Request.Builder();
        builder.url(URL_ALERTAS);
        builder.get();

        Request request = builder.build();

        Response response = client.newCall(request).execute();

        if (response.isSuccessful()) return response.body().string();
        response.close();

        ErrorLog.failHttp(response.code(), "Error consultando alertas. HTTP ");
        return null;
    }

    /**
     * Fills URL_DETALLE with the message code, then the type; failure handling matches
     * consultarListaMensajes.
     */
    public String obtenerDetalleMensaje(String codigoMensaje, String tipoMsj) throws IOException {

        String url = String.format(URL_DETALLE, codigoMensaje, tipoMsj);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();

        Request request = builder.build();

        Response response = client.newCall(request).execute();

        if (response.isSuccessful()) return response.body().string();
        response.close();

        ErrorLog.failHttp(response.code(), "HTTP ");
        return null;
    }

    // Lanza la excepción sin declararla en la firma del método
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so a checked
        // exception passes through without a throws clause; the return type only lets callers
        // write throw. At its one call the argument is non-null, since the retry loop can end only
        // after a catch has stored an error.
        throw (T) thrown;
    }
}
