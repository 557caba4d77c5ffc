package com.obdevik.android;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Registra el receptor de los botones multimedia (auriculares, pantalla de bloqueo).
 */
public class MediaButtonHelper {

	/**
	 * @param receiver Componente del BroadcastReceiver (AudioIntentReceiver) que recibe
	 *            los ACTION_MEDIA_BUTTON
	 */
	@SuppressWarnings("deprecation")
	public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
		audioManager.registerMediaButtonEventReceiver(receiver);
	}
}
