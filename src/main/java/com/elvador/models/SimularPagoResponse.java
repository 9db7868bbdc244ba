/*
 * Holds the result of a simulated payment: company, user and device ids, a message and a success
 * flag, each with a plain getter and setter.
 */
package com.elvador.models;

public class SimularPagoResponse {

	private int idEmpresa;
	private int idUsuario;
	private int idDispositivo;
	private String mensaje;
	/**
	 * This is a primitive boolean, so an instance filled without a value for it reads as false.
	 */
	private boolean success;

	public int getIdDispositivo() {
		return idDispositivo;
	}

	public int getIdEmpresa() {
		return idEmpresa;
	}

	public int getIdUsuario() {
		return idUsuario;
	}

	public String getMensaje() {
		return mensaje;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setIdDispositivo(int idDispositivo) {
		this.idDispositivo = idDispositivo;
	}

	public void setIdEmpresa(int idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public void setIdUsuario(int idUsuario) {
		this.idUsuario = idUsuario;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
