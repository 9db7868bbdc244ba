/*
 * Maps lowercase JSON keys for location and name data onto readable Java field names through Gson
 * @SerializedName. Only getters exist, so Gson fills the private fields by reflection when it
 * parses a response.
 */
package com.elvador.models;

import com.google.gson.annotations.SerializedName;

public class RucItem {

	@SerializedName("iddepartamento")
	private String idDepartamento;

	@SerializedName("desdepartamento")
	private String departamento;

	@SerializedName("idprovincia")
	private String idProvincia;

	@SerializedName("desprovincia")
	private String provincia;

	@SerializedName("iddistrito")
	private String idDistrito;

	@SerializedName("desdistrito")
	private String distrito;

	@SerializedName("direstablecimiento")
	private String direccion;

	/**
	 * The annotation, not the field name, fixes the key. Here apenomdenunciado lands in
	 * razonSocial and direstablecimiento in direccion, and renaming a field keeps its key.
	 */
	@SerializedName("apenomdenunciado")
	private String razonSocial;

	public String getDepartamento() {
		return departamento;
	}

	public String getDireccion() {
		return direccion;
	}

	public String getDistrito() {
		return distrito;
	}

	public String getIdDepartamento() {
		return idDepartamento;
	}

	public String getIdDistrito() {
		return idDistrito;
	}

	public String getIdProvincia() {
		return idProvincia;
	}

	public String getProvincia() {
		return provincia;
	}

	public String getRazonSocial() {
		return razonSocial;
	}

}
