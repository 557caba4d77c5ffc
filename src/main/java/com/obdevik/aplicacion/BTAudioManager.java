package com.obdevik.aplicacion;

import android.os.Build;

import com.obdevik.CoreApplication;
import com.obdevik.utils.Utils;

/**
 * Encargado de manejar el estado dinamico del audio.
 */
public class BTAudioManager {
	private boolean nextActionMode;
	private static BTAudioManager myInstance = null;
	private boolean nextActionQuality;

	public static final boolean NEXT_ACTION_MODE_ASYNC = true;
	public static final boolean NEXT_ACTION_MODE_SYNC = false;
	public static final boolean NEXT_ACTION_QUALITY_HIGH = true;
	public static final boolean NEXT_ACTION_QUALITY_LOW = false;
	
	private BTAudioManager() {
	}

	/**
	 * Obtiene la instancia para trabajar con los metodos
	 * de esta clase.
	 */
	public static BTAudioManager GetInstance() {
		// Lazy singleton without synchronization. Use it from one thread so that only one instance
		// is created.
		if (myInstance == null) {
			myInstance = new BTAudioManager();
		} 
		return myInstance;
	}

	/**
	 * Pautas para manejar la conexion de las canciones
	 * @param heardCurrentSong si escucho la cancion o no
	 */
	public void manageSongProcess(boolean heardCurrentSong) {
		// Order matters: nextMode and nextQuality read isRetrying, which depends on the next
		// action that nextAction has just set.
		nextAction(heardCurrentSong);
		nextMode();
		nextQuality();
	}

	/**
	 * Maneja cual sera el proximo estado
	 * @param heardCurrentSong si escucho la cancion o no
	 */
	private void nextAction(boolean heardCurrentSong) {

		// A heard song, played time above zero or SDK above 13 each give next action 1. Otherwise
		// the current song's cache time picks 2 or 3.
		if (heardCurrentSong) {
			actionNextSong();
		} else
		//El usuario ya habia oido antes la cancion
		if(SrvPlayer.getInstance().getTimePlayedInSeconds() > 0){
			actionNextSong();
		} else

		//El usuario no habia oido antes la cancion pero el dispositivo tiene API > 13
		if(android.os.Build.VERSION.SDK_INT>13){
			actionNextSong();
		} else
		//El usuario no habia oido antes la cancion y hay un buen tiempo de cache
		if(SrvPlayer.getInstance().getCurrentSong().isEnoughTimeToLoadNextSong()){
			SrvPlayer.getInstance().getCurrentSong().setNextAction(2);
		} else 
		{
			SrvPlayer.getInstance().getCurrentSong().setNextAction(3);
		}
	}

	/**
	 * Pautar el cambio de modo (Synch/Asynch)
	 */
	private void nextMode() {
		// Async unless retrying. While retrying, only SDK above 15 stays async.
		if(!isRetrying()) {
			modeAsync();
		} else {
			//Estamos en modo retry y android tiene API > 15
			if(android.os.Build.VERSION.SDK_INT> 15) {
				modeAsync();
			} else {
				modeSync();
			} 
		}
	}

	/**
	 * Manejar cual sera el estado de la calidad
	 */
	private void nextQuality() {
		// Retrying always forces low quality, whatever the high-quality setting says.
		if(isRetrying()){
			//No se mantiene el HQ cuando se va al mode retry
			modeLowQuality();
		} else if(Utils.chkHighQuality(CoreApplication.getAppContext())){
			modeHighQuality();
		} else {
			modeLowQuality();
		}
	}
	
	private void defaultSong() {

		modeLowQuality();
		modeAsync();
		SrvPlayer.getInstance().getCurrentSong().setNextAction(0);
	}

	private void actionNextSong() {

		// Exceptions while setting the action, e.g. with no current song, are ignored.
		try{
			SrvPlayer.getInstance().getCurrentSong().setNextAction(1);
		} catch (Exception exception) {
			
		}
	}

	private void modeAsync() {

		nextActionMode = NEXT_ACTION_MODE_ASYNC;
	}

	private void modeSync() {

		nextActionMode = NEXT_ACTION_MODE_SYNC;
	}

	private void modeLowQuality() {

		nextActionQuality = NEXT_ACTION_QUALITY_LOW;
	}

	private void modeHighQuality() {

		nextActionQuality = NEXT_ACTION_QUALITY_HIGH;
	}

	private boolean isRetrying() {

		// Null-safe: with no current song this reports not retrying.
		return 
			(SrvPlayer.getInstance().getCurrentSong() != null) &&
			SrvPlayer.getInstance().getCurrentSong().getNextAction() == 3;
	}
	
	public boolean isAsync() {

		// true means NEXT_ACTION_MODE_ASYNC.
		return nextActionMode;
	}
	
	public boolean isHighQuality() {

		return nextActionQuality;
	}

}
