/*
 * Declares a class with no fields and no methods.
 */
package com.elvador.sync;

public class SincronizarRecibos {
}
