/*
 * Selects which server endpoint SyncManager.sincronizar posts the data to.
 */
package com.elvador.sync;

public enum SyncModule {

    RECIBOS,

    CONTRIBUCIONES,

    RETENCIONES,

    FACTURAS,

    CLIENTES
}
