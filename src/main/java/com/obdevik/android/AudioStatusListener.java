package com.obdevik.android;

/**
 * Defines the methods that should implement the status
 * listener of the reproductive platform
 *
 */
public interface AudioStatusListener {
	
	/**
	 * Metodo a llamar cuando se haya perdido el foco en el sonido
	 */
	public void onLostAudioFocus(boolean canDuck);
	
	/**
	 * Metodo a llamar cuando se haya anudado el foco en el sonido
	 */
	public void onGainedAudioFocus();
	
	/**
	 * Se pausa o reproduce la música
	 */
	public void onAudioToggled();
	
	/**
	 * Se salteo el audio actual
	 */
	public void onAudioSkipped();
	
	
	public void onHeadphonesOff();
	
}
