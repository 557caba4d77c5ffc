package com.obdevik.android;

import android.media.AudioManager;

/**
 * Registra y quita el RemoteControlClient de la pantalla de bloqueo en el AudioManager.
 */
@SuppressWarnings("deprecation")
public class RemoteControlHelper {

	public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat remoteControlClient) {
		audioManager.registerRemoteControlClient(remoteControlClient.getActualRemoteControlClient());
	}

	public static void unregisterRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat remoteControlClient) {
		audioManager.unregisterRemoteControlClient(remoteControlClient.getActualRemoteControlClient());
	}
}
