package com.elvador.sync;

// =========================================================
// INTERFAZ PARA MÓDULOS DE SINCRONIZACIÓN
// =========================================================

public interface ISyncModule {

    /**
     * Ejecuta la sincronización del módulo.
     *
     * @param callback Callback para informar
     * el progreso de la sincronización
     */
    void sincronizar(SyncCallback callback);
}
