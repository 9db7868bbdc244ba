package unnamed;

/**
 * Receiver of a company-client lookup started by ClienteComercialApiService.buscarCliente.
 */
public interface ClienteComercialCallback {
}
