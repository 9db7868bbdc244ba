/*
 * Result callback: onSuccess gets the typed response, onError a message.
 */
package com.elvador.network;

public interface ApiCallback<T> {


    void onSuccess(T response);

    void onError(String mensaje);

}
