/*
 * Holds one answer as a mutable record: its own id, its text, a level string, a flag for whether
 * it is correct, and a question id. The question id is a separate int with no object reference, so
 * any pairing with a question is by id value alone.
 */
package com.evradex.oposita;

// Clase respuesta
public class ClaseRespuesta {

	// Variables
	private int id_respuesta;
	private String respuesta;
	private String nivel;
	private boolean correcta;
	/**
	 * Nothing here checks that this id exists; any int, zero included, is kept as given.
	 */
	private int id_pregunta;

	// Constructor
	public ClaseRespuesta(int id_respuesta, String respuesta, String nivel,
			boolean correcta, int id_pregunta) {
		this.id_respuesta = id_respuesta;
		this.respuesta = respuesta;
		this.nivel = nivel;
		this.correcta = correcta;
		this.id_pregunta = id_pregunta;
	}

	// Retorna la id de la respuesta
	public int getId_Respuesta() {
		return id_respuesta;
	}

	// Retorna la respuesta
	public String getRespuesta() {
		return respuesta;
	}

	// Retorna el nivel
	public String getNivel() {
		return nivel;
	}

	// Retorna la correcta
	public boolean getCorrecta() {
		return correcta;
	}

	// Retorna la id de la pregunta
	public int getId_Pregunta() {
		return id_pregunta;
	}

	public void setId_Respuesta(int id_respuesta) {
		this.id_respuesta = id_respuesta;
	}

	public void setRespuesta(String respuesta) {
		this.respuesta = respuesta;
	}

	public void setNivel(String nivel) {
		this.nivel = nivel;
	}

	public void setCorrecta(boolean correcta) {
		this.correcta = correcta;
	}

	public void setId_Pregunta(int id_pregunta) {
		this.id_pregunta = id_pregunta;
	}
}
