/*
 * Collects everything needed to create an order in one object: the company's details, the ordering
 * user with role, plan and operation type, and the device making the request. Callers fill it
 * through the setters in any order and then call toJson. toJson copies each field into an org.json
 * JSONObject under a key equal to the field name. Nothing is checked or defaulted here, so
 * whatever the setters received is what gets sent.
 */
package com.elvador.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CREAR ORDEN REQUEST
 * Modelo de datos para crear una orden.
 */
public class CrearOrdenRequest {

    // --- DATOS DE LA EMPRESA ---
    private String ruc;
    private String razonSocial;
    private String direccion;
    private String telefono;
    private String correo;
    private String estadoSunat;
    private String condicionSunat;

    // --- DATOS DE LA ORDEN (Pedido) ---
    private String usuario;
    /**
     * These are primitive ints that start at 0, so an unset role or plan id is still sent as 0
     * rather than left out.
     */
    private int idRol;
    private int idPlan;
    private String tipoOperacion;

    // --- DATOS DEL DISPOSITIVO ---
    private String uuidDispositivo;
    private String nombreDispositivo;
    private String fabricante;
    private String modelo;
    private String androidVersion;
    private String versionApp;

    public String getAndroidVersion() { return androidVersion; }

    public String getCondicionSunat() { return condicionSunat; }

    public String getCorreo() { return correo; }

    public String getDireccion() { return direccion; }

    public String getEstadoSunat() { return estadoSunat; }

    public String getFabricante() { return fabricante; }

    public int getIdPlan() { return idPlan; }

    public int getIdRol() { return idRol; }

    public String getModelo() { return modelo; }

    public String getNombreDispositivo() { return nombreDispositivo; }

    public String getRazonSocial() { return razonSocial; }

    public String getRuc() { return ruc; }

    public String getTelefono() { return telefono; }

    public String getTipoOperacion() { return tipoOperacion; }

    public String getUsuario() { return usuario; }

    public String getUuidDispositivo() { return uuidDispositivo; }

    public String getVersionApp() { return versionApp; }

    public void setAndroidVersion(String androidVersion) { this.androidVersion = androidVersion; }

    public void setCondicionSunat(String condicionSunat) { this.condicionSunat = condicionSunat; }

    public void setCorreo(String correo) { this.correo = correo; }

    public void setDireccion(String direccion) { this.direccion = direccion; }

    public void setEstadoSunat(String estadoSunat) { this.estadoSunat = estadoSunat; }

    public void setFabricante(String fabricante) { this.fabricante = fabricante; }

    public void setIdPlan(int idPlan) { this.idPlan = idPlan; }

    public void setIdRol(int idRol) { this.idRol = idRol; }

    public void setModelo(String modelo) { this.modelo = modelo; }

    public void setNombreDispositivo(String nombreDispositivo) { this.nombreDispositivo = nombreDispositivo; }

    public void setRazonSocial(String razonSocial) { this.razonSocial = razonSocial; }

    public void setRuc(String ruc) { this.ruc = ruc; }

    public void setTelefono(String telefono) { this.telefono = telefono; }

    public void setTipoOperacion(String tipoOperacion) { this.tipoOperacion = tipoOperacion; }

    public void setUsuario(String usuario) { this.usuario = usuario; }

    public void setUuidDispositivo(String uuidDispositivo) { this.uuidDispositivo = uuidDispositivo; }

    public void setVersionApp(String versionApp) { this.versionApp = versionApp; }
    /**
     * Convierte el objeto a JSON para enviar a la API.
     */
    public JSONObject toJson() {
        // A new object is built on each call, so the result reflects the fields at call time, and
        // later setter calls do not change an earlier result.
        JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so any String field that was
            // never set is left out of the JSON rather than sent as null.
            json.put("ruc", this.ruc);
            json.put("razonSocial", this.razonSocial);
            json.put("direccion", this.direccion);
            json.put("estadoSunat", this.estadoSunat);
            json.put("condicionSunat", this.condicionSunat);
            json.put("correo", this.correo);
            json.put("telefono", this.telefono);
            json.put("usuario", this.usuario);
            json.put("idRol", this.idRol);
            json.put("uuidDispositivo", this.uuidDispositivo);
            json.put("nombreDispositivo", this.nombreDispositivo);
            json.put("fabricante", this.fabricante);
            json.put("modelo", this.modelo);
            json.put("androidVersion", this.androidVersion);
            json.put("versionApp", this.versionApp);
            json.put("tipoOperacion", this.tipoOperacion);
            json.put("idPlan", this.idPlan);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
