/*
 * Holds one company entry from a SUNAT lookup, and Gson's @SerializedName maps the backend keys to
 * readable field names.
 */
package com.elvador.models;

import com.google.gson.annotations.SerializedName;

public class EmpresaSunatItem {

    @SerializedName("desdepartamento")
    private String departamento;

    @SerializedName("direstablecimiento")
    private String direccion;

    @SerializedName("desdistrito")
    private String distrito;

    @SerializedName("desprovincia")
    private String provincia;

    @SerializedName("apenomdenunciado")
    private String razonSocial;

    /**
     * This getter and the others return an empty string for null and a trimmed value otherwise, so
     * "  ABC " reads as "ABC" and callers never get null.
     */
    public String getDepartamento() {
        return departamento == null ? "" : departamento.trim();
    }

    public String getDireccion() {
        return direccion == null ? "" : direccion.trim();
    }

    public String getDistrito() {
        return distrito == null ? "" : distrito.trim();
    }

    public String getProvincia() {
        return provincia == null ? "" : provincia.trim();
    }

    public String getRazonSocial() {
        return razonSocial == null ? "" : razonSocial.trim();
    }
}
