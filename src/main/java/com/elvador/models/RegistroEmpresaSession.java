/*
 * Shares one registration state across all callers: getInstance always hands back the same object,
 * and callers fill its company, plan, order, status, user and device fields step by step through
 * the setters, then read them back later. Values persist between calls until clear wipes them, so
 * a new registration must call clear first, or it sees the previous one's data.
 */
package com.elvador.models;

/**
 * Mantiene en memoria los datos del registro de empresa en curso.
 */
public class RegistroEmpresaSession {

	/**
	 * Created lazily on the first getInstance call and then reused for as long as the class stays
	 * loaded.
	 */
	private static RegistroEmpresaSession instance;

	private String ruc;
	private String razonSocial;
	private String direccion;
	private String correo;
	private String telefono;
	private Plan plan;
	private int idOrden;
	private String uuidOrden;
	private double montoOrden;
	private String estadoSunat;
	private String condicionSunat;
	private String usuario;
	private String uuidDispositivo;
	private boolean aceptoTerminos;

	/**
	 * The private constructor means the only instance is the one getInstance creates.
	 */
	private RegistroEmpresaSession() {
	}

	/**
	 * The first call creates the instance; every later call returns that same object, without
	 * resetting its fields.
	 */
	public static RegistroEmpresaSession getInstance() {
		if (instance == null) {
			instance = new RegistroEmpresaSession();
		}
		return instance;
	}

	/**
	 * Resets all fourteen fields to the values a fresh instance has: null for references, 0 for
	 * idOrden and montoOrden, and false for aceptoTerminos. The instance itself is kept, so
	 * references already held stay valid. Any field added to the class must also be reset here.
	 */
	public void clear() {
		ruc = null;
		razonSocial = null;
		direccion = null;
		correo = null;
		telefono = null;
		plan = null;
		idOrden = 0;
		uuidOrden = null;
		montoOrden = 0;
		estadoSunat = null;
		condicionSunat = null;
		usuario = null;
		uuidDispositivo = null;
		aceptoTerminos = false;
	}

	public String getCondicionSunat() {
		return condicionSunat;
	}

	public String getCorreo() {
		return correo;
	}

	public String getDireccion() {
		return direccion;
	}

	public String getEstadoSunat() {
		return estadoSunat;
	}

	public int getIdOrden() {
		return idOrden;
	}

	public double getMontoOrden() {
		return montoOrden;
	}

	public Plan getPlan() {
		return plan;
	}

	public String getRazonSocial() {
		return razonSocial;
	}

	public String getRuc() {
		return ruc;
	}

	public String getTelefono() {
		return telefono;
	}

	public String getUsuario() {
		return usuario;
	}

	public String getUuidDispositivo() {
		return uuidDispositivo;
	}

	public String getUuidOrden() {
		return uuidOrden;
	}

	public boolean isAceptoTerminos() {
		return aceptoTerminos;
	}

	public void setAceptoTerminos(boolean aceptoTerminos) {
		this.aceptoTerminos = aceptoTerminos;
	}

	public void setCondicionSunat(String condicionSunat) {
		this.condicionSunat = condicionSunat;
	}

	public void setCorreo(String correo) {
		this.correo = correo;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public void setEstadoSunat(String estadoSunat) {
		this.estadoSunat = estadoSunat;
	}

	public void setIdOrden(int idOrden) {
		this.idOrden = idOrden;
	}

	public void setMontoOrden(double montoOrden) {
		this.montoOrden = montoOrden;
	}

	public void setPlan(Plan plan) {
		this.plan = plan;
	}

	public void setRazonSocial(String razonSocial) {
		this.razonSocial = razonSocial;
	}

	public void setRuc(String ruc) {
		this.ruc = ruc;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public void setUuidDispositivo(String uuidDispositivo) {
		this.uuidDispositivo = uuidDispositivo;
	}

	public void setUuidOrden(String uuidOrden) {
		this.uuidOrden = uuidOrden;
	}

}
