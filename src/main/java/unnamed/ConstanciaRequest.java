package unnamed;

/**
 * One declaration of the list, as its javascript:comprobante(...) link names it: the data
 * DeclaracionesSync.obtenerConstancia asks its constancia with.
 */
public final class ConstanciaRequest {
    public String formulario;
    public String numPres;
    public String numNAbono;
    public String numOrden;
}
