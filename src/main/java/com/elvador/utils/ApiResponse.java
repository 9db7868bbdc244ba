package com.elvador.utils;

/**
 * Generic backend reply, filled by Gson from the keys success, message and idDispositivo. A
 * missing key leaves false or null.
 */
public class ApiResponse {

    private boolean success;

    private String message;

    /**
     * A String even when the backend sends a number, because the login parses it with
     * Integer.parseInt.
     */
    private String idDispositivo;

    public ApiResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIdDispositivo() {
        return idDispositivo;
    }
}
