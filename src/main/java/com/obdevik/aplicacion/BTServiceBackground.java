package com.obdevik.aplicacion;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import com.obdevik.CoreApplication;
import com.obdevik.R;
import com.obdevik.android.AndroidIntegrationManager;
import com.obdevik.android.AudioStatusListener;
import com.obdevik.android.NotificationBuilder;
import com.obdevik.dominio.BTPlayable;
import com.obdevik.dominio.vo.BTAudioAdVO;
import com.obdevik.utils.Logger;

/**
 * Servicio que reproduce las canciones y los audio ads con un unico MediaPlayer. BTPlayer lo
 * bindea, lo arranca y recibe sus eventos como Listener. Mantiene el foco de audio, la pantalla
 * de bloqueo (AndroidIntegrationManager) y la notificacion (NotificationBuilder).
 */
@SuppressWarnings("deprecation")
public class BTServiceBackground extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		AudioStatusListener {

	/** Push notifications use id 0, so the player uses its own. */
	private static final int NOTIFICATION_ID = 1;

	/** Buffering that lasts longer than this is reported as a slow connection. */
	private static final long SLOW_CONNECTION_DELAY = 10000;

	/**
	 * Eventos del servicio. Los del MediaPlayer llegan en el hilo principal.
	 */
	public interface Listener {
		/** The media, a song or an audio ad, is prepared; it starts unless paused meanwhile. */
		void onPlayerPrepared();

		/** A song started playing for the first time. */
		void onPlayerStarted();

		/** The song ended; false when it ended by an error. */
		void onPlayerFinished(boolean songWasCompleted);

		/** A started song was cut before its end by another playable, an ad or a stop. */
		void onPlayerInterrupted();

		void onPlayableError();

		/** Called before the player is reset, so the time played can still be read. */
		void onStop();

		void onError(String description);

		/** The connection was lost; returns 1 when the app shows it, 0 when it is in background. */
		int getConnectionError();

		/** Media was prepared again after a connection error. */
		void onConnectionErrorRecovery();

		void onSlowConnection();

		void onBufferingStarted();

		void onBufferingEnded();

		void onAudioAdFinished();

		/** The audio ad was cut by interruptAudioAd or failed. */
		void onAudioAdInterrupted();

		void onAudioFocusLost();

		void onHeadphonesOff();

		void onAudioToggled();

		void onAudioSkipped();

		void onTaskRemoved();
	}

	public class BTServiceBackgroundBinder extends Binder {

		public BTServiceBackground getService(Listener listener) {
			BTServiceBackground.this.listener = listener;
			return BTServiceBackground.this;
		}
	}

	private final IBinder binder = new BTServiceBackgroundBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private Listener listener;
	private MediaPlayer mediaPlayer;
	private AndroidIntegrationManager integrationManager;

	private BTPlayable currentPlayable;
	private boolean isSkipEnabled;
	private String stationName;
	private boolean playingAudioAd;
	private Bitmap audioAdCover;

	// Estado del MediaPlayer
	private boolean preparing;
	private boolean prepared;
	private boolean playing;
	private boolean completed;
	private boolean playWhenPrepared;
	private boolean startReported;
	/** Changes on every reset, so a failure posted for an older media is dropped. */
	private int mediaRequest;

	private boolean connectionError;
	/** Set when stop() clears a connection error: the next prepared media still reports the recovery. */
	private boolean recoveryPending;
	private boolean ducked;
	private boolean bound;
	private boolean started;

	private final Runnable slowConnectionCheck = new Runnable() {
		@Override
		public void run() {
			listener.onSlowConnection();
			new BTPlayerHandler(SrvPlayer.getInstance()).sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.SHOW_BAJACIONEXION);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		integrationManager = new AndroidIntegrationManager(this, this);

		// Created on the main thread, so its callbacks arrive there.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		started = true;
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		bound = true;
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		bound = false;
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
		bound = true;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		if (listener != null)
			listener.onTaskRemoved();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(slowConnectionCheck);
		mediaPlayer.release();
		super.onDestroy();
	}

	public boolean hasStarted() {
		return started;
	}

	public boolean isBound() {
		return bound;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	////////////////////////////////////////////////
	/////////////////Reproduccion///////////////////
	////////////////////////////////////////////////

	/**
	 * Plays the playable's URL (the quality it was set to) as soon as it is prepared.
	 */
	public synchronized void play(BTPlayable playable, boolean canSkip) {
		reportInterruptedSong();
		currentPlayable = playable;
		isSkipEnabled = canSkip;
		playingAudioAd = false;

		integrationManager.setup(this, playable, canSkip);
		startMedia(playable.getUrl());
		showNotification();
	}

	/**
	 * Plays the ad's audio in place of any song; the song after it is started again by play.
	 */
	public synchronized void beginAudioAd(BTAudioAdVO audioAd) {
		reportInterruptedSong();
		currentPlayable = null;
		playingAudioAd = true;

		// The lock screen cover set before the first setup had nowhere to go.
		integrationManager.setup(this, null, isSkipEnabled);
		integrationManager.changeLockScreenData(null, audioAdCover);
		startMedia(audioAd.audio);
		showNotification();
	}

	public synchronized boolean isPlayingAudioAd() {
		return playingAudioAd;
	}

	public synchronized void interruptAudioAd() {
		if (playingAudioAd) {
			resetPlayer();
			playingAudioAd = false;
			listener.onAudioAdInterrupted();
		}
	}

	/**
	 * While preparing, the media stays prepared without starting.
	 */
	public synchronized void pause() {
		playWhenPrepared = false;

		if (playing || preparing) {
			if (playing)
				mediaPlayer.pause();
			playing = false;
			integrationManager.soundPaused();
		}
	}

	/**
	 * After a connection error the current playable is loaded again.
	 */
	public synchronized void resume() {
		if (prepared && !completed) {
			if (!playing)
				startPlaying();
		} else if (preparing) {
			playWhenPrepared = true;
		} else if (connectionError && currentPlayable != null) {
			startMedia(currentPlayable.getUrl());
		}

		showNotification();
	}

	public synchronized void stop() {
		if (currentPlayable != null || playingAudioAd) {
			reportInterruptedSong();
			listener.onStop();
		}

		resetPlayer();
		currentPlayable = null;
		playingAudioAd = false;
		if (connectionError) {
			connectionError = false;
			recoveryPending = true;
		}
		integrationManager.soundStopped();
		hideNotification();
	}

	/**
	 * Stops everything; the service ends once BTPlayer unbinds it.
	 */
	public synchronized void stopAndFinish() {
		resetPlayer();
		currentPlayable = null;
		playingAudioAd = false;
		connectionError = false;
		recoveryPending = false;
		integrationManager.soundStopped();
		hideNotification();
		started = false;
		stopSelf();
	}

	/**
	 * Percent of the current media (song or ad) played; 0 while its length is unknown.
	 */
	public synchronized int getAudioPlayingPercent() {
		int percent = 0;

		if (prepared) {
			int duration = mediaPlayer.getDuration();
			if (duration > 0)
				percent = (int) (mediaPlayer.getCurrentPosition() * 100L / duration);
		}

		return percent;
	}

	/**
	 * Time played of the current song; 0 during an audio ad.
	 */
	public synchronized int getTimePlayedInMilliseconds() {
		return (prepared && !playingAudioAd) ? mediaPlayer.getCurrentPosition() : 0;
	}

	private void startMedia(String url) {
		resetPlayer();
		playWhenPrepared = true;

		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
			preparing = true;
		} catch (Exception e) {
			Logger.logException(e);
			// Reported later, like the MediaPlayer errors, and not inside the caller's play.
			final int failedRequest = mediaRequest;
			final String description = "MediaPlayer can't load " + url + ": " + e;
			handler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (BTServiceBackground.this) {
						if (failedRequest == mediaRequest)
							playbackFailed(description);
					}
				}
			});
		}
	}

	private void startPlaying() {
		integrationManager.soundPlaying();
		mediaPlayer.start();
		playing = true;

		if (!startReported) {
			startReported = true;
			if (playingAudioAd)
				listener.onBufferingEnded();
			else
				listener.onPlayerStarted();
		}
	}

	private void resetPlayer() {
		handler.removeCallbacks(slowConnectionCheck);
		mediaPlayer.reset();
		mediaRequest++;
		preparing = false;
		prepared = false;
		playing = false;
		completed = false;
		startReported = false;
	}

	private void reportInterruptedSong() {
		if (currentPlayable != null && !playingAudioAd && startReported && !completed)
			listener.onPlayerInterrupted();
	}

	/**
	 * A failed ad gives way to the song. A failed song moves to the next one, unless the
	 * connection is gone: then it waits for a retry.
	 */
	private void playbackFailed(String description) {
		listener.onError(description);
		resetPlayer();

		if (playingAudioAd) {
			playingAudioAd = false;
			listener.onAudioAdInterrupted();
		} else if (!isNetworkAvailable()) {
			connectionError = true;
			integrationManager.soundPaused();
			// In background the notification is the only place that tells it.
			if (listener.getConnectionError() == 0)
				showNotification();
		} else {
			listener.onPlayableError();
			listener.onPlayerFinished(false);
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	////////////////////////////////////////////////
	///////////////MediaPlayer events///////////////
	////////////////////////////////////////////////

	@Override
	public synchronized void onPrepared(MediaPlayer mp) {
		preparing = false;
		prepared = true;

		if (connectionError || recoveryPending) {
			connectionError = false;
			recoveryPending = false;
			listener.onConnectionErrorRecovery();
		}

		listener.onPlayerPrepared();

		if (playWhenPrepared)
			startPlaying();

		showNotification();
	}

	@Override
	public synchronized void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(slowConnectionCheck);
		playing = false;

		if (playingAudioAd) {
			playingAudioAd = false;
			listener.onAudioAdFinished();
		} else {
			completed = true;
			listener.onPlayerFinished(true);
		}
	}

	@Override
	public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
		playbackFailed("MediaPlayer error what=" + what + " extra=" + extra);
		// Handled: no onCompletion follows.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		boolean handled = false;

		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			listener.onBufferingStarted();
			handler.postDelayed(slowConnectionCheck, SLOW_CONNECTION_DELAY);
			handled = true;
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			handler.removeCallbacks(slowConnectionCheck);
			listener.onBufferingEnded();
			handled = true;
			break;
		default:
			break;
		}

		return handled;
	}

	////////////////////////////////////////////////
	////////////Foco y controles externos///////////
	////////////////////////////////////////////////

	public boolean getAudioFocus() {
		return integrationManager.tryToGetAudioFocus();
	}

	/**
	 * The next pause keeps the audio focus.
	 */
	public void keepSoundFocus() {
		integrationManager.keepSoundFocus();
	}

	@Override
	public synchronized void onLostAudioFocus(boolean canDuck) {
		if (canDuck) {
			mediaPlayer.setVolume(AndroidIntegrationManager.DUCK_VOLUME, AndroidIntegrationManager.DUCK_VOLUME);
			ducked = true;
		} else if (listener != null) {
			listener.onAudioFocusLost();
		}
	}

	@Override
	public synchronized void onGainedAudioFocus() {
		if (ducked) {
			mediaPlayer.setVolume(1.0f, 1.0f);
			ducked = false;
		}
	}

	@Override
	public void onAudioToggled() {
		if (listener != null)
			listener.onAudioToggled();
	}

	@Override
	public void onAudioSkipped() {
		if (listener != null)
			listener.onAudioSkipped();
	}

	@Override
	public void onHeadphonesOff() {
		if (listener != null)
			listener.onHeadphonesOff();
	}

	////////////////////////////////////////////////
	//////////Pantalla de bloqueo y notificacion////
	////////////////////////////////////////////////

	/**
	 * @param showPlayableInfo false for an audio ad: the lock screen shows the app name, and the
	 *            cover is kept for the ad's notification
	 */
	public synchronized void changeLockScreenData(Bitmap cover, boolean showPlayableInfo) {
		if (!showPlayableInfo)
			audioAdCover = cover;

		integrationManager.changeLockScreenData(showPlayableInfo ? currentPlayable : null, cover);
	}

	public void updateLockScreenData(BTPlayable playable) {
		Bitmap cover = playable.getAssociatedBitmap();
		integrationManager.changeLockScreenData(playable, cover != null ? cover : CoreApplication.getDefaultCover());
	}

	/**
	 * While playing (or preparing to play) the service runs in foreground; paused, its
	 * notification stays without it. Nothing is shown with nothing loaded.
	 */
	public synchronized void showNotification() {
		int type;

		if (connectionError)
			type = NotificationBuilder.NOTIFICATION_TYPE_ERROR;
		else if (currentPlayable == null && !playingAudioAd)
			return;
		else if (playing || (preparing && playWhenPrepared))
			type = NotificationBuilder.NOTIFICATION_TYPE_AUDIO_PLAYING;
		else
			type = NotificationBuilder.NOTIFICATION_TYPE_AUDIO_PAUSED;

		Notification notification = NotificationBuilder.getNotification(type, getNotificationInfo());

		if (type == NotificationBuilder.NOTIFICATION_TYPE_AUDIO_PLAYING) {
			startForeground(NOTIFICATION_ID, notification);
		} else {
			stopForeground(false);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
		}
	}

	private void hideNotification() {
		stopForeground(true);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	private NotificationBuilder.NotificationInfo getNotificationInfo() {
		String title = stationName != null ? stationName : getString(R.string.app_name);
		String content;
		Bitmap bitmap;

		if (playingAudioAd || currentPlayable == null) {
			content = getString(R.string.app_name);
			bitmap = audioAdCover;
		} else {
			content = currentPlayable.getInfoText() + " - " + currentPlayable.getInfoShortText();
			bitmap = currentPlayable.getAssociatedBitmap();
		}

		if (bitmap == null)
			bitmap = CoreApplication.getDefaultCover();

		return new NotificationBuilder.NotificationInfo(title, content, bitmap, isSkipEnabled);
	}
}
