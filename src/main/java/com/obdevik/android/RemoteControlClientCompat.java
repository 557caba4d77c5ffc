package com.obdevik.android;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;
import android.os.Build;

/**
 * Envoltorio de android.media.RemoteControlClient: los controles y los datos de la cancion en la
 * pantalla de bloqueo. Se registra en el AudioManager con RemoteControlHelper.
 */
@SuppressWarnings("deprecation")
public class RemoteControlClientCompat {

	private final RemoteControlClient mActualRemoteControlClient;

	/**
	 * @param pendingIntent Intent de MEDIA_BUTTON que reciben los botones de la pantalla de bloqueo
	 */
	public RemoteControlClientCompat(PendingIntent pendingIntent) {
		mActualRemoteControlClient = new RemoteControlClient(pendingIntent);
	}

	/**
	 * RemoteControlClient existe desde API 14
	 */
	public static boolean hasRemoteControlApis() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * Nothing changes on the lock screen until apply() is called on the returned editor.
	 */
	public MetadataEditorCompat editMetadata(boolean startEmpty) {
		return new MetadataEditorCompat(mActualRemoteControlClient.editMetadata(startEmpty));
	}

	/**
	 * @param state One of RemoteControlClient.PLAYSTATE_*
	 */
	public void setPlaybackState(int state) {
		mActualRemoteControlClient.setPlaybackState(state);
	}

	/**
	 * @param transportControlFlags RemoteControlClient.FLAG_KEY_MEDIA_* values or'ed together
	 */
	public void setTransportControlFlags(int transportControlFlags) {
		mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
	}

	public RemoteControlClient getActualRemoteControlClient() {
		return mActualRemoteControlClient;
	}

	public static class MetadataEditorCompat {

		private final RemoteControlClient.MetadataEditor mActualMetadataEditor;

		private MetadataEditorCompat(RemoteControlClient.MetadataEditor actualMetadataEditor) {
			mActualMetadataEditor = actualMetadataEditor;
		}

		/**
		 * @param key A MediaMetadataRetriever.METADATA_KEY_* text key
		 */
		public MetadataEditorCompat putString(int key, String value) {
			mActualMetadataEditor.putString(key, value);
			return this;
		}

		/**
		 * @param key RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK
		 */
		public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
			mActualMetadataEditor.putBitmap(key, bitmap);
			return this;
		}

		public void apply() {
			mActualMetadataEditor.apply();
		}
	}
}
