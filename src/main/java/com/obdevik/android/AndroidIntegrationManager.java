package com.obdevik.android;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteControlClient.MetadataEditor;
import android.os.Build;

import com.obdevik.CoreApplication;
import com.obdevik.R;
import com.obdevik.dominio.BTPlayable;
import com.obdevik.utils.ImageUtils;
import com.obdevik.utils.Logger;

/**
 * Manages integration with the Android environment shared by all Android based
 * devices
 * 
 */
public class AndroidIntegrationManager implements AudioManager.OnAudioFocusChangeListener {

	/**
	 * Valor de duck para apps que hagan requests del foco en modo
	 * AUDIOFOCUS_GAIN
	 */
	public static final float DUCK_VOLUME = 0.1f;

	/**
	 * Current media button receiver component Only available on Android API >=
	 * 8
	 */
	ComponentName mMediaButtonReceiverComponent;

	/**
	 * Current remote control client Only available on Android API >= 14
	 */
	RemoteControlClientCompat mRemoteControlClientCompat;

	/**
	 * Current audio focus
	 */
	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

	/**
	 * Audio manager
	 */
	AudioManager mAudioManager;

	/**
	 * Current focusable Activity
	 */
	AudioStatusListener mFocusable;

	/**
	 * Indicates the current playable object
	 */
	BTPlayable currentPlayable;

	/**
	 * Indicates if the currently played music shouldn't be stopped/paused
	 * despite its audio focus gained and lost.
	 */
	boolean keepSoundFocus;

	/**
	 * Crea el manejador de integración con el entorno de audio
	 * 
	 * @param focusable
	 */
	public AndroidIntegrationManager(Context ctx,
			AudioStatusListener focusable) {
		// Obtiene el manejador de audio
		mAudioManager = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
		// Determina si la aplicaci√≥n tiene o no el foco
		if (Build.VERSION.SDK_INT < 8) {
			mAudioFocus = AudioFocus.Focused;
		}
		// Configura el BROADCAST_RECEIVER para los botones de media
		mMediaButtonReceiverComponent = new ComponentName(ctx,
				AudioIntentReceiver.class);
		AudioIntentReceiver.setAudioStatusListener(focusable);
	}

	/**
	 * Enum with the states of audio playback
	 */
	enum AudioFocus {
		/**
		 * Focus not granted; duck not permitted
		 */
		NoFocusNoDuck,
		/**
		 * Focus not granted; duck permitted
		 */
		NoFocusCanDuck,
		/**
		 * Focus granted
		 */
		Focused
	}

	/**
	 * Method called when the audio focus has been changed
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		if (this.mFocusable != null) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				this.mFocusable.onGainedAudioFocus();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				this.mFocusable.onLostAudioFocus(true);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS:
				this.mFocusable.onLostAudioFocus(false);
				break;
			default:
				break;
			}
		}
	}

	@SuppressWarnings("deprecation")
	private boolean requestFocus() {
		return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.mAudioManager
				.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN));
	}

	@SuppressWarnings("deprecation")
	/**
	 * Abandons focus. Called at the end of the reproduction;
	 * @return True if the abandoning was possible, false if not.
	 */
	public boolean abandonFocus() {
		return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.mAudioManager
				.abandonAudioFocus(this));
	}

	public boolean tryToGetAudioFocus() {
		// Agarra el foco solo si no l tiene ya
		if (this.mAudioFocus != AudioFocus.Focused) {
			if (this.requestFocus())
				this.mAudioFocus = AudioFocus.Focused;
		}
		// Notifica si finalmente obtuvo el foco
		return this.mAudioFocus == AudioFocus.Focused;
	}

	/**
	 * Gives up the audio focus
	 */
	public void giveUpAudioFocus() {
		if (this.mAudioFocus == AudioFocus.Focused) {
			if (this.abandonFocus()) {
				this.mAudioFocus = AudioFocus.NoFocusNoDuck;
			}
		}
	}

	@SuppressLint("InlinedApi")
	/**
	 * Setup the lock screen controllers
	 * @param ctx Context
	 * @param playable Current playable resource
	 * @param isSkipEnabled Indicates if current playable can or can't be skipped
	 */
	public void setup(Context ctx, BTPlayable playable, boolean isSkipEnabled) {
		// feeds the playable
		this.currentPlayable = playable;
		// Registra los listeners para los botones multimedia
		MediaButtonHelper.registerMediaButtonEventReceiverCompat(
				this.mAudioManager, this.mMediaButtonReceiverComponent);
		// Configura la pantalla del lockscreen
		if (this.mRemoteControlClientCompat == null) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			intent.setComponent(this.mMediaButtonReceiverComponent);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0,
					intent, 0);
			this.mRemoteControlClientCompat = new RemoteControlClientCompat(
					pendingIntent);
			RemoteControlHelper.registerRemoteControlClient(this.mAudioManager,
					this.mRemoteControlClientCompat);
		}
		this.mRemoteControlClientCompat
				.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		if (isSkipEnabled)
			this.mRemoteControlClientCompat
					.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_NEXT
							| RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
							| RemoteControlClient.FLAG_KEY_MEDIA_STOP);
		else
			this.mRemoteControlClientCompat
					.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
							| RemoteControlClient.FLAG_KEY_MEDIA_STOP);
	}

	/**
	 * Gives simple feedback to the environment of a stopped sound
	 */
	@SuppressLint("InlinedApi")
	public void soundStopped() {
		this.giveUpAudioFocus();
		this.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
	}

	/**
	 * Gives simple feedback to the environment of a paused sound
	 */
	@SuppressLint("InlinedApi")
	public void soundPaused() {
		if (this.keepSoundFocus) {
			this.keepSoundFocus = false;
		} else
			this.giveUpAudioFocus();
		this.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
	}

	/**
	 * Gives simple feedback to the environment of a sound being played
	 */
	@SuppressLint("InlinedApi")
	public void soundPlaying() {
		this.tryToGetAudioFocus();
		this.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
	}

	/**
	 * Changes the information that appears on the LockScreen widget
	 * @param playable The current playable file
	 * @param coverLockScreen Album cover
	 */
	@SuppressLint("InlinedApi")
	public void changeLockScreenWidgetInfo(BTPlayable playable,
			Bitmap coverLockScreen) {
		// Agrega metadatos a ControlClient de la pantalla de bloqueo si está
		// mostrandose
		if (this.mRemoteControlClientCompat != null) {
			// Genera un duplicado de la carátula y se lo da para que lo tome
			Bitmap coverCopy = ImageUtils.getSafeBitmap(coverLockScreen, false);
			try {
				RemoteControlClientCompat.MetadataEditorCompat metadataEditor = this.mRemoteControlClientCompat
						.editMetadata(false).putBitmap(
								MetadataEditor.BITMAP_KEY_ARTWORK, coverCopy);
				// Agrega la información de música y artista/banda
				if (playable == null)
					metadataEditor
							.putString(
									MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST,
									CoreApplication.getAppContext().getString(
											R.string.app_name))
							.putString(
									MediaMetadataRetriever.METADATA_KEY_TITLE,
									"");
				else
					metadataEditor
							.putString(
									MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST,
									playable.getInfoTitle())
							.putString(
									MediaMetadataRetriever.METADATA_KEY_TITLE,
									playable.getInfoText());

				metadataEditor.apply();
			} catch (NullPointerException e) {
				Logger.logException(e);
				throw e;
			} catch (RuntimeException e) {
				Logger.logException(e);
				throw e;
			}
		}
	}

	/**
	 * Changes data on android's lock screen music controller
	 * 
	 * @param playable
	 *            Current playable resource
	 * @param bitmapToShow
	 *            Current cover bitmap
	 */
	public void changeLockScreenData(BTPlayable playable, Bitmap bitmapToShow) {
		if (RemoteControlClientCompat.hasRemoteControlApis()) {
			try {
				this.changeLockScreenWidgetInfo(playable, bitmapToShow);
			} catch (Exception e) {
				Logger.logException(e);
				try {
					this.changeLockScreenWidgetInfo(playable,
							CoreApplication.getDefaultCover());
				} catch (Exception fallbackError) {
					Logger.logException(fallbackError);
				}
			}
		}
	}

	/**
	 * Mantiene el foco sobre la música actual en la próxima pausa.
	 */
	public void keepSoundFocus() {
		this.keepSoundFocus = true;
	}

	/**
	 * Sets current playstate
	 * 
	 * @param playstate
	 *            Playstate to set
	 */
	private void setPlaybackState(int playstate) {
		if (this.mRemoteControlClientCompat != null) {
			this.mRemoteControlClientCompat.setPlaybackState(playstate);
			if (playstate == RemoteControlClient.PLAYSTATE_STOPPED)
				RemoteControlHelper.unregisterRemoteControlClient(
						this.mAudioManager, this.mRemoteControlClientCompat);
			else
				RemoteControlHelper.registerRemoteControlClient(
						this.mAudioManager, this.mRemoteControlClientCompat);
		}
	}

}
