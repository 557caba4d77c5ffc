/*
 * String constants that name the app's notifications: player state, ads, login and sign-up
 * outcomes, persistence, seeds and playlists, list paging, bookmarks, votes and UI prompts. The
 * class holds only public static final String fields and no methods, so nothing is computed here.
 * Most operations get OK/FAILED pairs, and all values in the class are distinct from one another,
 * which keeps them apart when matched by value.
 */
package com.obdevik.aplicacion;

/**
 * Clase que contiene los mensajes de las notificaciones
 * 
 * */
public class SRVNotifications
{
	/**
	 * hideAudioAd and audioAdImg start lower-case while the RichMedia values below start
	 * upper-case; string matching is case-sensitive, so the exact case must be kept.
	 */
	public static final String NOTIFICATION_HIDE_AUDIO_AD="hideAudioAd";
	public static final String NOTIFICATION_AUDIO_AD_IMG="audioAdImg";

	public static final String NOTIFICATION_INSTERTITIAL_AUDIOAD="RichMediaAudioAd";
	/**
	 * The value is "RichMediaMainClose", not a player-source text, so code matching on the string
	 * sees the RichMedia close name whatever the constant is called.
	 */
	public static final String NOTIFICATION_PLAYER_SOURCE_CHANGED="RichMediaMainClose";
	public static final String NOTIFICATION_INTERSTITIAL_MAIN_SHOW="RichMediaMain";
	
	public static final String NOTIFICATION_PLAY_FROM_EXTERNAL_ORIGIN="PlayingAListFromExternalOrigin";

	public static final String NOTIFICATION_NO_INTERNET="NoInternetConnection";
	/**
	 * These two carry progress-circle show/hide names as values, so the waiting and active player
	 * states map one-to-one onto showing or hiding a progress indicator.
	 */
	public static final String NOTIFICATION_PLAYER_STATE_CHANGED_WAITING = "ShowProgressCircle";
	public static final String NOTIFICATION_PLAYER_STATE_CHANGED_ACTIVE = "HideProgressCircle";
	public static final String NOTIFICATION_PLAYER_NEW_SOURCE_STARTED="newSongLoaded";
	public static final String NOTIFICATION_PLAYER_NEWDEMO="newDemoLoaded";
	public static final String NOTIFICATION_PLAYER_DEMOFINISHED="playerDemoHasFinished";
	/**
	 * Unlike most constants, the next four values are full Spanish sentences describing the event
	 * (radio paused or restarted for a video, service reset finished, play toggled); the whole
	 * sentence is the identifier, so editing its wording changes what any comparison sees.
	 */
	public static final String NOTIFICATION_PLAYER_PAUSED = "Se pauso la reproduccion de la radio para reproducir un video";
	public static final String NOTIFICATION_PLAYER_RESTARTED = "Se reinicio la reproduccion de la radio para reproducir un video";
    public static final String NOTIFICATION_PLAYER_STOP = "Se termino de resetear el servicio";
    public static final String NOTIFICATION_PLAYER_TOOGLE_PLAY = "Se hizo pausa o play";
    
	public static final String NOTIFICATION_GETONLOADSETTINGS_OK="GetOnLoadSettingsOK";
	public static final String NOTIFICATION_GETONLOADSETTINGS_FAILED="GetOnLoadSettingsFailed";
	
	/**
	 * Differs from NOTIFICATION_GETONLOADSETTINGS_OK only by the FromDownService suffix, so a
	 * check for one does not match the other.
	 */
	public static final String NOTIFICATION_GETONLOADSETTINGS_FROM_DOWN_SERVICE_OK="GetOnLoadSettingsFromDownServiceOK";
	
	public static final String NOTIFICATION_BAJACIONEXION = "TenesBajaConexion";
	public static final String NOTIFICATION_CERRAR_LA_APLICACION="Mueran activitys mueran";
	public static final String NOTIFICATION_PERSISTENCE_FILE_SAVED="PersistenceFileSaved";
	public static final String NOTIFICATION_PERSISTENCE_FILE_SAVE_FAILED="PersistenceFileSaveFailed";
	public static final String NOTIFICATION_PERSISTENCE_FILE_LOADED="PersistenceFileLoaded";
	public static final String NOTIFICATION_PERSISTENCE_FILE_LOAD_FAILED="PersistenceFileLoadFailed";
	public static final String NOTIFICATION_PLAYLIST_SEEDS_OK ="PlaylistSeedsOK";
	public static final String NOTIFICATION_PLAYLIST_SEEDS_FAILED="PlaylistSeedsFailed";
	
	/**
	 * Login has three outcomes (OK, FAILED, NOINTERNET), and the sign-up group below repeats them
	 * with a LoginOnSignup prefix; NOTIFICATION_SIGN_UP_FAILED ("SignUpFAILED") is a separate
	 * fourth value, not an alias of NOTIFICATION_SIGNUP_FAILED.
	 */
	public static final String NOTIFICATION_LOGIN_OK ="LoginOK";
	public static final String NOTIFICATION_LOGIN_FAILED="LoginFAILED";
	public static final String NOTIFICATION_LOGIN_NOINTERNET="LoginNOINTERNET";
	public static final String NOTIFICATION_FORGOT_OK="ForgotPasswordOK";
	public static final String NOTIFICATION_FORGOT_ERROR="ForgotPasswordError";
	public static final String NOTIFICATION_FORGOT_FAILED="ForgotPasswordFailed";
	public static final String LOGIN_SIGNUP_EXTERNAL_OK ="LoginSignupExternalOk";
	public static final String LOGIN_SIGNUP_EXTERNAL_FAILED ="LoginSignupExternalFailed";
	public static final String NOTIFICATION_SIGNUP_OK ="LoginOnSignupOK";
	public static final String NOTIFICATION_SIGNUP_FAILED="LoginOnSignupFAILED";
	public static final String NOTIFICATION_SIGNUP_NOINTERNET="LoginOnSignupNOINTERNET";
	public static final String NOTIFICATION_SIGN_UP_FAILED="SignUpFAILED";
	
	/**
	 * Empty and full queue are opposite states whose values, NoMorePlayables and
	 * ThereArePlayables, share no common stem.
	 */
	public static final String NOTIFICATION_EMPTY_QUEUE="NoMorePlayables";
	public static final String NOTIFICATION_FULL_QUEUE="ThereArePlayables";
	public static final String NOTIFICATION_USER_TRIES_NEW_RADIO="UserTriesNewRadio";
	public static final String NOTIFICATION_PLAYER_SKIPPED="PlayerSkipped";
	
	/**
	 * Each list kind (excluded seeds, included seeds, tracks, artists, genres, my station) gets
	 * its own hasMore value, so a more-data flag for one list is never confused with another.
	 */
	public static final String EXCLUDED_SEEDS_NOTIFICATION_MOREDATA = "hasMoreExcludedSeeds";
	public static final String INCLUDED_SEEDS_NOTIFICATION_MOREDATA = "hasMoreIncludedSeeds";
	

	/**
	 * Seed search success is seedsListReady while failure is SearchSeedsFailed, so the OK value
	 * cannot be derived from the failure name.
	 */
	public static final String SEARCH_SEEDS_NOTIFICATION="seedsListReady";
	public static final String SEARCH_SEEDS_FAILED="SearchSeedsFailed";
	public static final String SEED_ADDED_TO_PLAYLIST_FAILED="AddSeedFailed";
	public static final String NOTIFICATION_PLAYLIST_NOT_STARTED="playlistNotStarted";
	public static final String NOTIFICATION_PLAYLIST_STARTED="playlistStarted";
	/**
	 * Another Spanish sentence used as the value, here for a new playlist name.
	 */
	public static final String NOTIFICATION_PLAYLIST_NAME="Nuevo nombre para la playlist";
	public static final String NOTIFICATION_SHOW_ERROR_MESSAGE="mostrarPantallaError";
	
	public static final String NOTIFICATION_SHOW_HEADPHONES_MESSAGE="showHeadphonesOffMessage";

	public static final String NOTIFICATION_FINISHED_CLOSING ="FinishedClosing";

	public static final String NOTIFICATION_SLEEPER_OFF="sleeperOff";

	public static final String NOTIFICATION_LOG_ERROR="LogErrorInExternalTool";
	public static final String NOTIFICATION_AUDIO_FOCUS_LOST="AudioFocusLost";
	
	public static final String NOTIFICATION_MEDIAPLAYER_ERROR="LogMediaPlayerError";
	
	public static final String NOTIFICATION_TOAST_ERROR="showToastError";
	
	/**
	 * Seeds and songs each have Begin and Ok values; only seeds have a failure value,
	 * SEED_ADDED_TO_PLAYLIST_FAILED, declared earlier as AddSeedFailed.
	 */
	public static final String SEED_ADDED_TO_PLAYLIST_OK = "seedAddedOk";
	public static final String SEED_ADDED_TO_PLAYLIST_BEGIN = "seedAddedBegin";
	
	public static final String SONG_ADDED_TO_PLAYLIST_OK = "songAddedOk";
	public static final String SONG_ADDED_TO_PLAYLIST_BEGIN = "songAddedBegin";
	
	public static final String NOTIFICATION_PLAYER_BEGINING = "playerBegining";
	
	public static final String NOTIFICATION_PLAYLIST_CREATED_FROM_SEED_FAILED ="playlistCreatedFailed";
	public static final String NOTIFICATION_PLAYLIST_CREATED_FROM_SEED_OK="playlistCreatedOk";
	
	public static final String TRACK_TAGS_UPDATED="trackTagsUpdated";
	public static final String NOTIFICATION_LYRIC_PREVIEW_OK = "LyricPreview";
	public static final String NOTIFICATION_LYRIC_FULL_OK = "LyricFull";
	public static final String NOTIFICATION_SIGNED_UP="signedUp";

	
	public static final String NOTIFICATION_VOLUME_UP = "VolumeUp";
	public static final String NOTIFICATION_VOLUME_DOWN = "VolumeDown";
	
	public static final String NOTIFICATION_SHOW_PUSH_ALERT_DIALOG = "ShowPushAlertDialog";
	
	public static final String SHOW_DIALOG_REVIEW="showDialogReview";
	
	/**
	 * Track-info similar songs and the standalone similar-songs list use different values
	 * (trackInfoSimilarSongs* vs similarSongs*), so the two report separately.
	 */
	public static final String NOTIFICATION_TRACKINFO_SIMILARSONGS_OK = "trackInfoSimilarSongsOK";
	public static final String NOTIFICATION_TRACKINFO_SIMILARSONGS_FAILED = "trackInfoSimilarSongsFAILED";
	
	public static final String SIMILAR_SONGS_TRACKS_OK= "similarSongsOK";
	public static final String SIMILAR_SONGS_TRACKS_FAILED= "similarSongsFailed";
	
	/**
	 * Tracks, artists and genres each get a quantity, a failure and a more-data value in the same
	 * pattern; the my-station group adds explicit Ok and Failed variants plus a sponsor value.
	 */
	public static final String TRACKLIST_QTY="trackQty";
	public static final String TRACKLIST_FAILED= "trackListFailed";
	public static final String TRACKLIST_NOTIFICATION_MOREDATA = "hasMoreTrackList";
	
	public static final String ARTISTLIST_QTY="artistQty";
	public static final String ARTISTLIST_FAILED= "artistListFailed";
	public static final String ARTISTLIST_NOTIFICATION_MOREDATA = "hasMoreArtistList";
	
	public static final String GENRELIST_QTY="genreQty";
	public static final String GENRELIST_FAILED= "genreListFailed";
	public static final String GENRELIST_NOTIFICATION_MOREDATA = "hasMoreGenreList";
    public static final String MYSTATION_NOTIFICATION_MOREDATA_OK = "hasMoreMyStationOk";
    public static final String MYSTATION_NOTIFICATION_MOREDATA_FAILED = "hasMoreMyStationFailed";
    public static final String MYSTATION_NOTIFICATION_SPONSOR = "hasSponsor";
	
	public static final String ARTIST_TAGS_UPDATED="artistTagsUpdated";
	
	/**
	 * Artist page news has an empty case besides OK, and the genre page has a finish value
	 * separate from its artist and top-songs values.
	 */
	public static final String ARTISTPAGE_NEWS_OK="artistPageNews";
	public static final String ARTISTPAGE_NEWS_EMPTY="artistPageNewsEmpty";
	public static final String ARTISTPAGE_TOPSONGS_OK="artistPageTopSongsOK";
	
	public static final String GENREPAGE_ARTIST_OK="genrePageArtistOK";
	public static final String GENREPAGE_TOPSONGS_OK="genrePageTopSongsOK";
	public static final String GENREPAGE_FINISH_OK="genrePageOK";
	
	public static final String GET_PLAYLIST_RECOMMENDATIONS_OK="GetPlaylistRecommendationsOK";
	public static final String GET_PLAYLIST_RECOMMENDATIONS_FAILED="GetPlaylistRecommendationsFailed";
	
	public static final String GET_PLAYLIST_SPONSOR_RECOMMENDATIONS_OK="GetPlaylistSponsorRecommendationsOK";
	public static final String GET_PLAYLIST_SPONSOR_RECOMMENDATIONS_FAILED="GetPlaylistSponsorRecommendationsFailed";
	
	/**
	 * Getting and deleting bookmarks have OK/Failed pairs, while bookmarking a song or artist has
	 * only OK values here.
	 */
	public static final String NOTIFICATION_GET_BOOKMARKSONG_OK = "getBookmarkOK";	
	public static final String NOTIFICATION_GET_BOOKMARKSONG_FAILED = "getBookmarkFailed";
	
	public static final String NOTIFICATION_BOOKMARK_SONG_OK = "bookmarkSongOK";
	public static final String NOTIFICATION_BOOKMARK_ARTIST_OK = "bookmarkArtistOK";
	
	public static final String DELETE_BOOKMARK_SONG_OK = "deleteBookmarkOK";
	public static final String DELETE_BOOKMARK_SONG_FAILED = "deleteBookmarkFailed";
	
	/**
	 * Picture change has a FINISHED value in addition to OK and FAILED.
	 */
	public static final String NOTIFICATION_CHANGE_PIC_OK = "changePicOK";
	public static final String NOTIFICATION_CHANGE_PIC_FAILED = "changePicFailed";
	
	public static final String NOTIFICATION_CHANGE_PIC_FINISHED = "changePicFinished";
	
	public static final String NOTIFICATION_VOTE_SONG_OK = "voteSongOK";
	public static final String NOTIFICATION_VOTE_SONG_FAILED = "voteSongFailed";
}
