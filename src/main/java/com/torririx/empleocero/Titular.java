package com.torririx.empleocero;

import android.graphics.Bitmap;

/**
 * Una fila de la lista de ofertas: título, resumen, imagen y fecha.
 */
public class Titular {

	private String titulo;
	private String subtitulo;
	private Bitmap imagen;
	private String fecha;

	/**
	 * There are no setters, so each field is set only here and a row keeps its values.
	 */
	public Titular(String titulo, String subtitulo, Bitmap imagen, String fecha) {
		this.titulo = titulo;
		this.subtitulo = subtitulo;
		this.imagen = imagen;
		this.fecha = fecha;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getSubtitulo() {
		return subtitulo;
	}

	public Bitmap getImagen() {
		return imagen;
	}

	public String getFecha() {
		return fecha;
	}
}
