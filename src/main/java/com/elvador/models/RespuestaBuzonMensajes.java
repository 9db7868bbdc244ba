/*
 * Holds one page of mailbox messages plus paging counters. With private fields, no setters and no
 * constructor, values arrive only through reflection, such as a JSON mapper; otherwise they stay 0
 * or null.
 */
package com.elvador.models;

import java.util.List;

public class RespuestaBuzonMensajes {

	private int endPage;

	/**
	 * Typed as Object, so callers must check and cast whatever the filler put here.
	 */
	private Object estadoRespuesta;

	private Object page;

	private int records;

	private List<MensajeBuzon> rows;

	private int startPage;

	private int total;

	public int getEndPage() {
		return endPage;
	}

	public Object getEstadoRespuesta() {
		return estadoRespuesta;
	}

	public Object getPage() {
		return page;
	}

	public int getRecords() {
		return records;
	}

	public List<MensajeBuzon> getRows() {
		return rows;
	}

	public int getStartPage() {
		return startPage;
	}

	public int getTotal() {
		return total;
	}

}
