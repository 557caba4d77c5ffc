package com.obdevik.aplicacion;

/**
 * Se arroja esta excepcion cuando la Queue de canciones no tiene mas
 * canciones.
 */
public class NoMoreSongsOnQueueException extends Exception {

	/**
	 * Constructor por defecto.
	 */
	public NoMoreSongsOnQueueException() {

	}

	/**
	 * A fixed serial version keeps serialized forms compatible as the class changes.
	 */
	private static final long serialVersionUID = -1505606976098495408L;
}
