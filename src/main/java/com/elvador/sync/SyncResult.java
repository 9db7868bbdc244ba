/*
 * Sync outcome that SyncParser fills from the server JSON; alertas starts as an empty list.
 */
package com.elvador.sync;

import java.util.ArrayList;
import java.util.List;

public class SyncResult {

    public boolean ok;

    public int insertados;

    public int actualizados;

    public int omitidos;

    public int nuevosClientes;

    public String tiempo;

    public List<String> alertas = new ArrayList<>();
}
