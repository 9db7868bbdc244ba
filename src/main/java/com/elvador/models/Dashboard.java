/*
 * Public-field holder for a dashboard reply: an ok flag, a message, a name, client and receipt
 * counts, money totals and a monthly billing list.
 */
package com.elvador.models;

import java.util.List;

public class Dashboard {

    public boolean ok;
    public String mensaje;

    public String nombre;
    public int clientes;
    public double facturado;
    public double pendiente;
    public int recibos;
    public String mejorCliente;
    public double montoCliente;
    public double ticketPromedio;

    public List<FacturacionMensual> facturacionMensual;
}
