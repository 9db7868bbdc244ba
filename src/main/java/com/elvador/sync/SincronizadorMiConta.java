/*
 * Posts the given JSON to sincronizar.php through one ApiMiConta instance created with this
 * object, and returns its reply string as it is.
 */
package com.elvador.sync;

import com.elvador.network.ApiMiConta;

import org.json.JSONObject;

public class SincronizadorMiConta {

    private final ApiMiConta api;

    public SincronizadorMiConta() {

        api = new ApiMiConta();
    }

    public String sincronizar(JSONObject datos) {

        return api.post(
                "sincronizar.php",
                datos
        );
    }
}
