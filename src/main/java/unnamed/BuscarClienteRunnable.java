/*
 * Wraps the client lookup as a Runnable so it can be started on a background thread. With kind 3
 * it hands the stored service, request and callback to ClienteComercialApiService.iniciarBusqueda.
 */
package unnamed;

import com.elvador.models.request.ClienteComercialRequest;
import com.elvador.services.ClienteComercialApiService;

/**
 * Kind 3: the client lookup on its background thread.
 */
public final class BuscarClienteRunnable implements Runnable {
    public final ClienteComercialApiService service;
    public final ClienteComercialRequest request;
    public final ClienteComercialCallback callback;
    public final int kind;

    public BuscarClienteRunnable(ClienteComercialApiService service, ClienteComercialRequest request, ClienteComercialCallback callback, int kind) {
        this.service = service;
        this.request = request;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any kind other than 3 does nothing.
        switch (kind) {
            case 3:
                ClienteComercialApiService.iniciarBusqueda(service, request, callback);
                break;
        }
    }
}
