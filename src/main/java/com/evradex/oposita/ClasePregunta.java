/*
 * Holds one question as a mutable record of id, text and type string, filled by the constructor or
 * setters and read by getters.
 */
package com.evradex.oposita;

// Clase pregunta
public class ClasePregunta {

	// Variables
	private int id_pregunta;
	private String pregunta;
	/**
	 * Null text or type is stored as given; nothing here checks it.
	 */
	private String tipo;

	// Constructor
	public ClasePregunta(int id_pregunta, String pregunta, String tipo) {
		this.id_pregunta = id_pregunta;
		this.pregunta = pregunta;
		this.tipo = tipo;
	}

	// Retorna la id de la pregunta
	public int getId_Pregunta() {
		return id_pregunta;
	}

	// Retorna la pregunta
	public String getPregunta() {
		return pregunta;
	}

	// Retorna el tipo
	public String getTipo() {
		return tipo;
	}

	public void setId_Pregunta(int id_pregunta) {
		this.id_pregunta = id_pregunta;
	}

	public void setPregunta(String pregunta) {
		this.pregunta = pregunta;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
