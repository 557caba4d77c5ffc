/*
 * Turns player-side Handler messages into calls on a Notifyer listener. handleMessage maps each
 * message code either to a fixed string or, for codes whose payload matters, to a BTNotification
 * pairing a name with msg.obj, then passes the result to notify. The listener is held only through
 * a WeakReference. Queued messages therefore never keep it alive, and once it has been collected
 * the messages are dropped without effect.
 */
package com.obdevik.aplicacion;

import android.os.Handler;
import android.os.Message;

import com.obdevik.dominio.BTNotification;

import java.lang.ref.WeakReference;

public class BTPlayerHandler extends Handler {

	/**
	 * Codes sent as msg.what. handleMessage maps every one of them except
	 * HANDLERMSG_GETMORESONGS_OK, which, like any unknown code, produces no notification.
	 */
	public class PlayerAsyncEnum{
		public static final int HANDLERMSG_GETMORESONGS_OK =1;
		public static final int HANDLERMSG_GETMORESONGS_FAILED =2;

		public static final int PREVIEW_LYRIC_OK = 3;
		public static final int FULL_LYRIC_OK =4;

		public static final int SEARCH_SEEDS_NOTIFICATION =5;
		public static final int SIMILAR_SONGS_TRACKS_OK =6;

		public static final int NOTIFICATION_PLAYLIST_STARTED = 7;
		public static final int NOTIFICATION_PLAYLIST_NOT_STARTED = 8;
		public static final int NOTIFICATION_DEMO_FINISHED = 9;
		public static final int SEARCH_SEEDS_FAILED = 10;
		public static final int SHOW_DIALOG_REVIEW =11;
		public static final int SIMILAR_SONGS_TRACKS_FAILED =12;
		public static final int SLEEPER_OFF =13;

		public static final int PLAYER_BEGINING=14;

		public static final int SHOW_INTERSTITIAL_MAIN = 17;
		public static final int SHOW_INTERSTITIAL_AUDIOAD = 18;
		public static final int SHOW_AUDIO_AD_IMG = 19;
		public static final int HIDE_AUDIO_AD_IMG = 20;
		public static final int SHOW_NEW_SONG=21;
		public static final int SHOW_NEW_DEMO=22;
		public static final int SHOW_TAPTORETRY=23;
		public static final int SHOW_BAJACIONEXION=24;
		public static final int SHOW_CERRAR_LA_APLICACION=25;
		public static final int SHOW_PROGRESS_CIRCLE=26;
		public static final int SHOW_PLAYLIST_NAME=27;
		public static final int PLAYER_STOP=28;
		//notifica que se pauso o se hizo play
		public static final int PLAYER_TOOGLE_PLAY=29;
		public static final int PLAY_FROM_EXTERNAL_ORIGIN=30;
		public static final int SHOW_PUSH_ALERT_DIALOG=31;
		public static final int AUDIO_FOCUS_LOST=32;
		public static final int HIDE_INTERSTITIAL_MAIN = 33;
		public static final int HIDE_PROGRESS_CIRCLE=34;
		public static final int SHOW_ERROR_MESSAGE = 35;
		public static final int SHOW_HEADPHONES_MESSAGE = 36;
		public static final int EMPTY_QUEUE = 37;
		public static final int PLAYER_SKIPPED = 38;
		public static final int FULL_QUEUE = 39;
		public static final int VOLUME_UP = 40;
		public static final int VOLUME_DOWN = 41;
        public static final int PLAYER_PAUSED = 42;
        public static final int PLAYER_RESTART = 43;

		//Notification messages
		public static final int NOTIFICATION_ERROR = 999;
		public static final int NOTIFICATION_MEDIAPLAYER_ERROR = 9999;
		public static final int NOTIFICATION_LOG_ERROR = 9990;

	}

	/**
	 * Receives the mapped notifications; the argument is either a String or a BTNotification.
	 */
	public interface Notifyer {
		void notify(Object object);
	}

	/**
	 * Weak, so pending messages in this handler do not keep the listener reachable.
	 */
	WeakReference<Notifyer> reference;

	/**
	 * The no-argument Handler constructor binds to the Looper of the creating thread, so
	 * handleMessage and the listener calls run on that thread.
	 */
	public BTPlayerHandler(Notifyer activity) {
		super();
		this.reference = new WeakReference<Notifyer>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		// At most one of these is set per message; both stay null for unhandled codes.
		String notification=null;
		BTNotification objectNotification = null;

		switch (msg.what) {
		// HANDLERMSG_GETMORESONGS_FAILED and SHOW_ERROR_MESSAGE both produce
		// "mostrarPantallaError", so the listener cannot tell them apart.
		case PlayerAsyncEnum.HANDLERMSG_GETMORESONGS_FAILED: {
			notification = "mostrarPantallaError";
			break;
		}
		case PlayerAsyncEnum.PREVIEW_LYRIC_OK: {
			notification = "LyricPreview";
			break;
		}
		case PlayerAsyncEnum.FULL_LYRIC_OK: {
			notification = "LyricFull";
			break;
		}
		case PlayerAsyncEnum.SEARCH_SEEDS_NOTIFICATION: {
			notification = "seedsListReady";
			break;
		}
		case PlayerAsyncEnum.SIMILAR_SONGS_TRACKS_OK: {
			notification = "similarSongsOK";
			break;
		}
		case PlayerAsyncEnum.NOTIFICATION_PLAYLIST_STARTED: {
			notification = "playlistStarted";
			break;
		}
		case PlayerAsyncEnum.NOTIFICATION_PLAYLIST_NOT_STARTED: {
			notification = "playlistNotStarted";
			break;
		}
		case PlayerAsyncEnum.NOTIFICATION_DEMO_FINISHED: {
			notification = "playerDemoHasFinished";
			break;
		}
		case PlayerAsyncEnum.SEARCH_SEEDS_FAILED: {
			notification = "SearchSeedsFailed";
			break;
		}
		case PlayerAsyncEnum.SHOW_DIALOG_REVIEW: {
			notification = "showDialogReview";
			break;
		}
		case PlayerAsyncEnum.SIMILAR_SONGS_TRACKS_FAILED: {
			notification = "similarSongsFailed";
			break;
		}
		case PlayerAsyncEnum.SLEEPER_OFF: {
			notification = "sleeperOff";
			break;
		}
		case PlayerAsyncEnum.PLAYER_BEGINING: {
			notification = "playerBegining";
			break;
		}
		case PlayerAsyncEnum.SHOW_INTERSTITIAL_MAIN: {
			notification = "RichMediaMain";
			break;
		}
		// Codes that carry data in msg.obj are wrapped in a BTNotification so the listener gets
		// the payload together with its name; the string-only codes discard msg.obj.
		case PlayerAsyncEnum.SHOW_INTERSTITIAL_AUDIOAD: {
			objectNotification = new BTNotification("RichMediaAudioAd",msg.obj);
			break;
		}
		case PlayerAsyncEnum.SHOW_AUDIO_AD_IMG: {
			objectNotification = new BTNotification("audioAdImg",msg.obj);
			break;
		}
		case PlayerAsyncEnum.HIDE_AUDIO_AD_IMG: {
			notification = "hideAudioAd";
			break;
		}
		case PlayerAsyncEnum.SHOW_NEW_SONG: {
			notification = "newSongLoaded";
			break;
		}
		case PlayerAsyncEnum.SHOW_NEW_DEMO: {
			notification = "newDemoLoaded";
			break;
		}
		case PlayerAsyncEnum.SHOW_TAPTORETRY: {
			notification = "NoInternetConnection";
			break;
		}
		case PlayerAsyncEnum.SHOW_BAJACIONEXION: {
			notification = "TenesBajaConexion";
			break;
		}
		case PlayerAsyncEnum.SHOW_CERRAR_LA_APLICACION: {
			notification = "Mueran activitys mueran";
			break;
		}
		case PlayerAsyncEnum.SHOW_PROGRESS_CIRCLE: {
			notification = "ShowProgressCircle";
			break;
		}
		case PlayerAsyncEnum.SHOW_PLAYLIST_NAME: {
			notification = "Nuevo nombre para la playlist";
			break;
		}
		case PlayerAsyncEnum.PLAYER_STOP: {
			notification = "Se termino de resetear el servicio";
			break;
		}
		case PlayerAsyncEnum.PLAYER_TOOGLE_PLAY: {
			notification = "Se hizo pausa o play";
			break;
		}
		case PlayerAsyncEnum.PLAY_FROM_EXTERNAL_ORIGIN: {
			notification = "PlayingAListFromExternalOrigin";
			break;
		}
		case PlayerAsyncEnum.SHOW_PUSH_ALERT_DIALOG: {
			notification = "ShowPushAlertDialog";
			break;
		}
		case PlayerAsyncEnum.HIDE_INTERSTITIAL_MAIN: {
			notification = "RichMediaMainClose";
			break;
		}
		case PlayerAsyncEnum.HIDE_PROGRESS_CIRCLE: {
			notification = "HideProgressCircle";
			break;
		}
		case PlayerAsyncEnum.SHOW_ERROR_MESSAGE: {
			notification = "mostrarPantallaError";
			break;
		}
		case PlayerAsyncEnum.SHOW_HEADPHONES_MESSAGE: {
			notification = "showHeadphonesOffMessage";
			break;
		}
		case PlayerAsyncEnum.EMPTY_QUEUE: {
			notification = "NoMorePlayables";
			break;
		}
		case PlayerAsyncEnum.PLAYER_SKIPPED: {
			notification = "PlayerSkipped";
			break;
		}
		case PlayerAsyncEnum.FULL_QUEUE: {
			notification = "ThereArePlayables";
			break;
		}
		case PlayerAsyncEnum.VOLUME_UP: {
			notification = "VolumeUp";
			break;
		}
		case PlayerAsyncEnum.VOLUME_DOWN: {
			notification = "VolumeDown";
			break;
		}
        case PlayerAsyncEnum.PLAYER_PAUSED: {
            notification = "Se pauso la reproduccion de la radio para reproducir un video";
            break;
        }
        case PlayerAsyncEnum.PLAYER_RESTART: {
            notification = "Se reinicio la reproduccion de la radio para reproducir un video";
            break;
        }
        // The error codes also forward msg.obj unchanged; its type is whatever the sender put
        // there.
        case PlayerAsyncEnum.NOTIFICATION_ERROR: {
			objectNotification = new BTNotification("showToastError",msg.obj);
			break;
		}
        case PlayerAsyncEnum.NOTIFICATION_LOG_ERROR: {
            objectNotification = new BTNotification("LogErrorInExternalTool",msg.obj);
            break;
        }
		case PlayerAsyncEnum.NOTIFICATION_MEDIAPLAYER_ERROR: {
			objectNotification = new BTNotification("LogMediaPlayerError",msg.obj);
			break;
		}

		// Unhandled codes fall through with nothing set, so notify is never called for them.
		default:
			break;
		}
		// Once the listener has been collected, nothing is delivered and the message is simply
		// lost.
		if (reference.get() != null) {
			if (notification!=null){
				reference.get().notify(notification);
			}
			if (objectNotification!=null){
				reference.get().notify(objectNotification);
			}
		}
	}

}
