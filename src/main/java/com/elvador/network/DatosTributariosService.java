/*
 * Keeps the SunatService passed to its constructor in a field.
 */
package com.elvador.network;

public class DatosTributariosService {

    private SunatService service;

    public DatosTributariosService(
            SunatService service
    ) {

        this.service =
                service;
    }
}
