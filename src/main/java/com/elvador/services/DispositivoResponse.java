/*
 * Data holder for a device reply: success, message, device id, biometrics state.
 */
package com.elvador.services;

public class DispositivoResponse {
    private boolean success;
    private String message;
    private int idDispositivo;
    private boolean biometriaActiva;
}
