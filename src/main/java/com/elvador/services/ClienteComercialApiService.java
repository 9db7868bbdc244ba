/*
 * Searches commercial clients without blocking the caller. buscarCliente starts a new thread
 * running a BuscarClienteRunnable built from this service, the request and the callback.
 * ejecutarBusqueda then serializes the request with Gson and posts it. It delivers either the
 * parsed response or the error text back through the callback's activity on the UI thread.
 */
package com.elvador.services;

import com.google.gson.Gson;
import com.elvador.api.ApiClient;
import com.elvador.models.request.ClienteComercialRequest;
import com.elvador.models.response.ClienteComercialResponse;

import org.json.JSONObject;

import unnamed.ActivityTaskRunnable;
import unnamed.BuscarClienteRunnable;
import unnamed.ClienteComercialCallback;
import unnamed.ClienteComercialResultRunnable;
import unnamed.EmitirRhClienteCallback;

public class ClienteComercialApiService {

    /**
     * One ApiClient and one Gson per service instance, shared by every search it starts.
     */
    private final ApiClient apiClient = new ApiClient();
    private final Gson gson = new Gson();

    // Entry point run on the background thread started by buscarCliente
    public static void iniciarBusqueda(ClienteComercialApiService clienteComercialApiService, ClienteComercialRequest clienteComercialRequest, ClienteComercialCallback clienteComercialCallback) {
        clienteComercialApiService.ejecutarBusqueda(clienteComercialRequest, clienteComercialCallback);
    }

    /**
     * Runs on the background thread and hands the result back through the activity's
     * runOnUiThread. The callback must be an EmitirRhClienteCallback whose activity is an
     * activity_EmitirRH.
     */
    private void ejecutarBusqueda(ClienteComercialRequest clienteComercialRequest, ClienteComercialCallback clienteComercialCallback) {
        try {
            // Gson turns the request into a JSON string, which is then reparsed into a JSONObject
            // because ApiClient.post takes one; the wire field names follow the request class's
            // Gson serialization.
            ClienteComercialResponse clienteComercialResponse = this.apiClient.post("clientes_comerciales_buscar.php", new JSONObject(this.gson.toJson(clienteComercialRequest)), ClienteComercialResponse.class);
            EmitirRhClienteCallback emitirRhCallback = (EmitirRhClienteCallback) clienteComercialCallback;
            // The response is handed to the UI thread through runOnUiThread, so the callback's
            // work never runs on this background thread.
            emitirRhCallback.activity.runOnUiThread(new ClienteComercialResultRunnable(29, emitirRhCallback, clienteComercialResponse));
        } catch (Exception e) {
            // Only the exception message reaches the UI, and it is null for exceptions created
            // without one.
            String message = e.getMessage();
            EmitirRhClienteCallback emitirRhCallback = (EmitirRhClienteCallback) clienteComercialCallback;
            emitirRhCallback.activity.runOnUiThread(new ActivityTaskRunnable(0, emitirRhCallback, message));
        }
    }

    public void buscarCliente(ClienteComercialRequest clienteComercialRequest, ClienteComercialCallback clienteComercialCallback) {
        // Returns at once; the result arrives later on the UI thread, never as a return value.
        new Thread(new BuscarClienteRunnable(this, clienteComercialRequest, clienteComercialCallback, 3)).start();
    }
}
