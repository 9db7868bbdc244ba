package com.elvador.models;

/**
 * MODELO: EmpresaExisteResponse
 * ---------------------------------------------------------------
 * Representa la respuesta del Web API al consultarse si una empresa
 * existe o no a través del RUC.
 *
 * Estructura típica de respuesta esperada:
 * {
 *      "existe": true,
 *      "estado": true,
 *      "tienePlan": true,
 *      "planVigente": true,
 *      "diasRestantes": 14
 * }
 */
public class EmpresaExisteResponse {

    // Flags booleanos
    private boolean existe;
    /**
     * Every flag is false when its key is missing, so an empty response reads as a company that
     * does not exist.
     */
    private boolean estado;
    private boolean tienePlan;
    private boolean planVigente;

    // Cuántos días restan del plan vigente
    private int diasRestantes;
    /**
     * Not part of the sample structure above; when the JSON omits it, isSuccess() returns false.
     */
    private boolean success;

    // GETTERS

    public int getDiasRestantes() {
        // Returns 0 both when the key is missing and when no days are left.
        return diasRestantes;
    }
    // SETTERS
    public void setDiasRestantes(int diasRestantes) {
        this.diasRestantes = diasRestantes;
    }

    public void setEstado(boolean estado) {
        this.estado = estado;
    }

    public void setExiste(boolean existe) {
        this.existe = existe;
    }

    public void setPlanVigente(boolean planVigente) {
        this.planVigente = planVigente;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTienePlan(boolean tienePlan) {
        this.tienePlan = tienePlan;
    }
    public boolean isEstado() {
        return estado;
    }

    public boolean isExiste() {
        return existe;
    }

    public boolean isPlanVigente() {
        return planVigente;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isTienePlan() {
        return tienePlan;
    }
}
