/*
 * Holds the signed-in listener's profile state as a lazily created singleton: the current user,
 * their stations (playlists), the seeds of the playlist being edited, and key/value settings kept
 * in a private SharedPreferences file. Server work goes through the DAL facades, either on the
 * caller's thread or on worker threads and async tasks. Each outcome is posted as an integer code
 * to profileHandler, which turns it into an observer notification (a plain string, or a
 * BTNotification with a payload) on the handler's thread. Station lists for four categories are
 * cached in PersistentData and mirrored to per-user JSON files by three AsyncTask subclasses that
 * save, load and delete them. setCurrentUser must run before station files are saved or loaded,
 * because the file names embed the user's listener id. setLastEditedPlaylist with
 * clearNotification true must run before the seed-list methods, because it creates those lists.
 */
package com.obdevik.aplicacion;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obdevik.CoreApplication;
import com.obdevik.R;
import com.obdevik.connection.AsyncProcedure;
import com.obdevik.connection.CreatePlaylistFromSeedAsyncTask;
import com.obdevik.connection.RegisterPodcastAsyncTask;
import com.obdevik.connection.RetrieveSinglePodcastAsyncTask;
import com.obdevik.dominio.BTNotification;
import com.obdevik.dominio.BTPlaylist;
import com.obdevik.dominio.BTPlaylistSeeds;
import com.obdevik.dominio.BTSeed;
import com.obdevik.dominio.BTSettingsSplash;
import com.obdevik.dominio.BTUser;
import com.obdevik.dominio.vo.BTCreatePlaylistFromSeedResponseVO;
import com.obdevik.dominio.vo.BTGetUserCustomPlaylistsResponseVO;
import com.obdevik.dominio.vo.BTPodcast;
import com.obdevik.dominio.vo.BTPodcastPreview;
import com.obdevik.estructura.DALPlayerFacade;
import com.obdevik.estructura.DALProfileFacade;
import com.obdevik.skip.SkipCounter;
import com.obdevik.skip.SkipCounterPersister;
import com.obdevik.utils.Logger;
import com.obdevik.utils.Utils;
import com.obdevik.vista.BTListItem;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Acts as the listener for two kinds of task: the playlist-from-seed procedure, through
 * onResponse(AsyncProcedure), and the single-podcast lookup, through onResponse(List). One onError
 * method serves as the failure callback, and it posts the playlist-creation failure code.
 */
public class SrvProfile extends SrvBase implements AsyncProcedure.Listener<BTCreatePlaylistFromSeedResponseVO>,
		RetrieveSinglePodcastAsyncTask.Listener {
	
	/**
	 * Name of the private SharedPreferences file that getInstance opens; setData, getData and
	 * resetData all read and write this file.
	 */
	public static final String USER_DATA_FILE = "DratezoUserInfo";
	/**
	 * Default that getData(key) returns for a missing key. logout writes it as listenerdjid, so a
	 * later Integer.parseInt of that key fails and the user counts as a guest.
	 */
	public static final String VALUE_INEXISTENT = "Value does not exists";
	public static final String TRUE = "true";
	public static final int DEFAULT_LISTENER_DJ_ID = -1;
	/**
	 * The four PERSISTENCE_FILE_PREFIX_* constants index PERSISTENCE_FILE_PREFIXES and also select
	 * the list in updateStationsData. A file path is the prefix plus the listener id plus ".json":
	 * for example, index 1 with listener id 42 gives GenreStations42.json.
	 */
	public static final int PERSISTENCE_FILE_PREFIX_MY_STATIONS = 0;
	public static final int PERSISTENCE_FILE_PREFIX_GENRES = 1;
	public static final int PERSISTENCE_FILE_PREFIX_ARTISTS = 2;
	public static final int PERSISTENCE_FILE_PREFIX_HOT_STATIONS = 3;
	public static final String[] PERSISTENCE_FILE_PREFIXES = new String[] {"UserStations", "GenreStations", "ArtistsStations", "HotStations"};
	/**
	 * Page size passed to getMyStations, so each call to getMyStationsFromApi can add up to this
	 * many playlists.
	 */
	public static final int MYSTATION_PAGE_SIZE = 20;

	/**
	 * Shared instance built on the first getInstance call. signOut sets it back to null, so the
	 * next getInstance call builds a fresh profile.
	 */
	private static SrvProfile profileInstance;
	private static final String DATE_FORMAT = "dd-MM-yyyy";

	private SkipCounter skipCounter;

	protected SharedPreferences mSharedPreferences;
	/**
	 * Single editor reused by setData and resetData; each of those calls commits at once.
	 */
	protected SharedPreferences.Editor mEditor;

	public List<String> toolTips;
	public Map<String, String> toolTipsPosition;

	public int getMinimunAge() {
		return MIN_AGE;
	}

	public SkipCounter getSkipCounter() {
		return skipCounter;
	}

	public void setSkipCounter(SkipCounter skipCounter) {
		this.skipCounter = skipCounter;
	}

	/**
	 * Builds a list of tooltip keys in display order, plus a map from each key to its placement.
	 * Callers walk the list with tooltipIndex.
	 */
	public void initToolTips() {
		toolTipsPosition = new HashMap<String, String>();
		toolTipsPosition.put("Like", "Top");
		toolTipsPosition.put("Share", "Bottom");
		toolTipsPosition.put("Dislike", "Top");
		toolTipsPosition.put("Info", "Bottom");

		toolTips = new ArrayList<String>();
		toolTips.add("Like");
		toolTips.add("Share");
		toolTips.add("Dislike");
		toolTips.add("Info");
	}

	/**
	 * Starts at 0 and only grows through increaseTooltipIndex; nothing here caps it or wraps it at
	 * toolTips.size().
	 */
	private int tooltipIndex = 0;
	public int getTooltipIndex() {
		return tooltipIndex;
	}
	public void increaseTooltipIndex() {
		tooltipIndex++;
	}

	/**
	 * Upper bound on how many times mustShowDailySignupPopup may return true; the count is stored
	 * under freeaccessalertcount.
	 */
	private static final int APP_START_POPUP_MAX_NUMBER = 4;

	private BTUser currentUser;
	/**
	 * Local copy of the user's stations. getMyStationsFromApi fills it page by page; create,
	 * delete and rename keep it in step with the server. It may be null until the first page
	 * loads.
	 */
	private BTPlaylist[] currentplaylists;
	private BTSettingsSplash currentSettings;
	/**
	 * Playlist whose seeds are being edited. getPlaylistSeedsFromApiAsync reads its id to fetch
	 * the seeds into the two lists below.
	 */
	private BTPlaylist lastEditedPlaylist;
	private List<BTSeed> lastIncludedSeedsList;
	private List<BTSeed> lastExcludedSeedsList;

	private boolean wasGuestUser = false;
	private boolean isLoadingStations = false;
	/**
	 * While true, failed settings loads post no failure notification, so the UI can show its own
	 * service-down state.
	 */
	private boolean mustShowServiceDown;

	/**
	 * Message codes posted to profileHandler and matched in ProfileHandler.handleMessage. Each
	 * value must stay distinct, or two outcomes would reach the same switch case.
	 */
	private static final int MYSTATION_NOTIFICATION_MOREDATA_OK = 1;
	private static final int EXCLUDED_SEEDS_NOTIFICATION_MOREDATA = 3;
	private static final int INCLUDED_SEEDS_NOTIFICATION_MOREDATA = 2;
	private static final int BOOKMARK_SONG_OK = 4;
	private static final int BOOKMARK_ARTIST_OK = 5;
	private static final int NOTIFICATION_CHANGE_PIC_OK = 6;
	private static final int VOTE_SONG_OK = 7;

	private static final int VOTE_SONG_FAILED = 8;
	private static final int GET_BOOKMARKSONGS_OK = 9;
	private static final int GET_BOOKMARKSONGS_FAILED = 10;
	private static final int MYSTATION_NOTIFICATION_MOREDATA_FAILED = 11;
	private static final int NOTIFICATION_CHANGE_PIC_FAILED = 12;
	private static final int NOTIFICATION_CHANGE_PIC_FINISHED = 13;
	private static final int NOTIFICATION_SIGNED_UP= 14;
	private static final int SONG_ADDED_TO_PLAYLIST_OK= 15;
	private static final int NOTIFICATION_LOGIN_OK= 16;
	private static final int NOTIFICATION_LOGIN_FAILED= 17;

	private static final int PLAYLIST_CREATED_FROM_SEED_OK= 18;
	private static final int NOTIFICATION_SIGN_UP_FAILED= 19;
	private static final int PLAYLIST_CREATED_FROM_SEED_FAILED= 20;
	private static final int SEED_ADDED_TO_PLAYLIST_OK = 21;

	private static final int SEED_ADDED_TO_PLAYLIST_FAILED = 22;
	private static final int DELETE_BOOKMARK_SONG_OK= 23;
	private static final int DELETE_BOOKMARK_SONG_FAILED= 24;
	private static final int SEED_ADDED_TO_PLAYLIST_BEGIN= 25;
	private static final int SONG_ADDED_TO_PLAYLIST_BEGIN= 26;
	private static final int LOGIN_SIGNUP_EXTERNAL_OK= 27;
	private static final int LOGIN_SIGNUP_EXTERNAL_FAILED = 28;
	private static final int NOTIFICATION_GETONLOADSETTINGS_OK= 29;
	private static final int NOTIFICATION_GETONLOADSETTINGS_FAILED= 30;
	private static final int NOTIFICATION_FORGOT_OK= 31;
	private static final int NOTIFICATION_FORGOT_FAILED= 32;
	private static final int NOTIFICATION_FORGOT_ERROR= 33;
	private static final int NOTIFICATION_LOGIN_NOINTERNET= 34;
	private static final int MYSTATION_NOTIFICATION_SPONSOR= 35;

	private static final int NOTIFICATION_SIGNUP_OK= 36;
	private static final int NOTIFICATION_SIGNUP_FAILED = 37;
	private static final int NOTIFICATION_SIGNUP_NOINTERNET= 38;
	private static final int NOTIFICATION_PLAYLIST_SEEDS_OK= 39;
	private static final int NOTIFICATION_PLAYLIST_SEEDS_FAILED= 40;
	private static final int USER_TRIES_NEW_RADIO = 41;
	private static final int FINISHED_ALL_CLOSING = 42;

	private static final int NOTIFICATION_GETONLOADSETTINGS_FROM_DOWN_SERVICE_OK= 43;
	
	/**
	 * Minimum age returned by getMinimunAge.
	 */
	private static final int MIN_AGE = 13;

	/**
	 * Station just created by the user, set through setNewPlaylist. parsePlaylist uses its covers
	 * once, for a playlist with no song preview whose seed id equals this item's id, and then
	 * clears it.
	 */
	private BTListItem newStation = null;
	private boolean mustUpdateView = false;

	/**
	 * stationsData is created before the preferences are stored, so the getters never see a null
	 * PersistentData. The constructor is protected, so instances normally come from getInstance.
	 */
	protected SrvProfile(SharedPreferences sharedPrefs) {
		resetStationsData();
		mSharedPreferences = sharedPrefs;
		mEditor = mSharedPreferences.edit();
	}

	/**
	 * Created on first use with the app context's private preferences file. Later calls return the
	 * same object until signOut clears it.
	 */
	public static SrvProfile getInstance() {
		if (profileInstance == null) {
			SharedPreferences sharedPrefs = CoreApplication.getAppContext()
					.getSharedPreferences(USER_DATA_FILE, Activity.MODE_PRIVATE);
			profileInstance = new SrvProfile(sharedPrefs);
		}
		return profileInstance;
	}

	public BTUser getCurrentUser() {
		return currentUser;
	}

	/**
	 * Tags the logger with the user's id and email, then writes the user to preferences. If the
	 * stored id differs, setUserData first wipes the old data. The field is assigned only after
	 * that write.
	 */
	public void setCurrentUser(BTUser currentUSER) {
		Logger.setKey(Logger.Key.USER_ID, currentUSER.getListenerDJID());
		Logger.setKey(Logger.Key.USER_EMAIL, currentUSER.getEmail());
		setUserData(currentUSER);
		this.currentUser = currentUSER;
	}

	/**
	 * Counts the persisted "my stations" items, not currentplaylists; it returns 0 only if that
	 * list has been set to null.
	 */
	public int getUserStationsNumber() {
		int result = 0;
		if (stationsData.userStations != null) {
			result = stationsData.userStations.size();
		}
		return result;
	}

	public BTSettingsSplash getLoadSettings() {
		return this.currentSettings;
	}

	// Inicio voto cancion
	public void voteSong(int Vote) {
		final int finalVote = Vote;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					voteSongSync(finalVote);
					profileHandler.sendEmptyMessage(VOTE_SONG_OK);
				} catch (Exception e) {
					profileHandler.sendEmptyMessage(VOTE_SONG_FAILED);
				}
			}
		}).start();
	}

	/**
	 * Sets the vote on the local playable before the server call, so the local state holds the new
	 * vote even when the server call throws.
	 */
	private void voteSongSync(int vote) {
		if (SrvPlayer.getInstance().getCurrentPlayable() != null) {
			try {
				SrvPlayer.getInstance().getCurrentPlayable().setVote(vote);
				DALPlayerFacade.getInstance().voteSong(vote);
			} catch (SocketException | UnknownHostException
					| ConnectTimeoutException e) {
				Logger.logException(e);
				throw new RuntimeException(e);
			}
		}
	}

	// /<summary>
	// /Crea una nueva playlist dados N seeds / artists
	// /<summary>
	public void createPlaylistFromSeedsAsync(PlaylistInfo playlistInfo) {
		// The task reports back through onResponse or onError on this object.
		CreatePlaylistFromSeedAsyncTask createPlaylistTask = new CreatePlaylistFromSeedAsyncTask(
				playlistInfo, this);
		createPlaylistTask.execute();

		// Starting the task does not depend on this check. A guest who already has at least one
		// playlist also gets USER_TRIES_NEW_RADIO, which the handler turns into a notification.
		if (isGuestUser() && this.currentUser.getNumberOfPlaylists() > 0) {
			profileHandler.sendEmptyMessage(USER_TRIES_NEW_RADIO);
		}
	}

	/**
	 * Tracks analytics for the new station and adds it to currentplaylists. It then posts
	 * PLAYLIST_CREATED_FROM_SEED_OK with the playlist, and the handler starts playing it before
	 * notifying observers.
	 */
	@Override
	public void onResponse(AsyncProcedure<BTCreatePlaylistFromSeedResponseVO> procedure) {
		CreatePlaylistFromSeedAsyncTask task = (CreatePlaylistFromSeedAsyncTask) procedure;
		BTPlaylist playlist = task.data;

		if (playlist != null) {
			SrvAnalytics.getInstance().trackNewStationCreated(playlist.getPlaylistname());
		}

		// Evita mostrar la misma playlist dos veces en la lista "My Stations".
		if (currentplaylists == null
				|| !Arrays.asList(currentplaylists).contains(playlist)) {
			// ArrayUtils.add copies the array with the playlist appended and also accepts a null
			// array. The playlist count rises only when the playlist is really added, so repeated
			// responses for the same playlist do not inflate it.
			currentplaylists = ArrayUtils.add(currentplaylists, playlist);
			currentUser.setNumberOfPlaylists(currentUser.getNumberOfPlaylists() + 1);
		}

		Message msg = new Message();
		msg.what = PLAYLIST_CREATED_FROM_SEED_OK;
		msg.obj = playlist;
		profileHandler.sendMessage(msg);
	}

	/**
	 * Looks up one podcast by id; the result arrives in onResponse(List) or onError.
	 */
	public void createPodcastFromIdAsync(String id) {
		RetrieveSinglePodcastAsyncTask retrievePodcastTask = new RetrieveSinglePodcastAsyncTask(
				id, this);
		retrievePodcastTask.execute();
	}

	/**
	 * Takes the first preview returned. It registers the podcast through createPodcastAsync only
	 * if the player is not already on that podcast id. An empty result goes to onError, which
	 * posts the playlist-creation failure code.
	 */
	@Override
	public void onResponse(List<BTPodcastPreview> data) {
		ArrayList<BTListItem> parsedData = parseData(data);
		if (parsedData.isEmpty()) {
			onError();
			return;
		}
		BTPodcast podcast = new BTPodcast(parsedData.get(0));
		if (!SrvPlayer.getInstance().isCurrentPodcast(podcast.getId())) {
			SrvProfile.getInstance().createPodcastAsync(podcast);
		}
	}

	/**
	 * Turns each preview into a BTListItem that keeps its name and id as a string. Both cover URLs
	 * stay null when the preview has no image object.
	 */
	private ArrayList<BTListItem> parseData(List<BTPodcastPreview> data) {
		ArrayList<BTListItem> radios = new ArrayList<BTListItem>();
		for (BTPodcastPreview original : data) {
			String cover50url = null;
			String cover500url = null;
			if(original.getImageUrl() != null){
				cover50url = original.getImageUrl().getUrlFor500x500Image();
				cover500url = original.getImageUrl().getUrlFor170x170Image();
			}
			BTListItem station = new BTListItem(
					original.getName(), 
					cover50url,
					cover500url,
					String.valueOf(original.getId()));
			radios.add(station);
		}
		return radios;
	}

	@Override
	public void onError() {
		profileHandler.sendEmptyMessage(PLAYLIST_CREATED_FROM_SEED_FAILED);
	}

	/**
	 * Posts SEED_ADDED_TO_PLAYLIST_BEGIN from the caller's thread before any network work, then
	 * adds the seed on a worker thread. Success posts the seed name as the payload. A false
	 * response or any exception posts the failure code; only socket and connect-timeout errors are
	 * also logged.
	 */
	public void addSeedToPlaylistAsync(final BTSeed seed, final int playlistId) {
		profileHandler.sendEmptyMessage(SEED_ADDED_TO_PLAYLIST_BEGIN);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean response = DALProfileFacade.getInstance()
							.addSeedToPlaylist(seed.seedid, playlistId);
					if (response) {
						Message msg = new Message();
						msg.what = SEED_ADDED_TO_PLAYLIST_OK;
						msg.obj = seed.seedname;
						profileHandler.sendMessage(msg);
					} else {
						profileHandler.sendEmptyMessage(SEED_ADDED_TO_PLAYLIST_FAILED);
					}
				} catch (SocketException | ConnectTimeoutException e) {
					profileHandler.sendEmptyMessage(SEED_ADDED_TO_PLAYLIST_FAILED);
					Logger.logException(e);
				} catch (Exception e) {
					profileHandler.sendEmptyMessage(SEED_ADDED_TO_PLAYLIST_FAILED);
				}
			}
		}).start();
	}

	/**
	 * Blocking call that lets network exceptions reach the caller. If the playlist is playing, the
	 * last-playing station keys are blanked and the player stops before the server is asked. The
	 * local array, the saved stations file and the user's playlist count change only when the
	 * server reports success.
	 */
	public boolean deletePlaylist(int playlistId) throws ConnectTimeoutException,
			SocketException, UnknownHostException {
		if (SrvPlayer.getInstance().isPlaylistPlaying(playlistId)) {
			setData("lastplayingstationid", "");
			setData("lastplayingstationname", "");
			SrvPlayer.getInstance().stop();
		}
		boolean resultado = DALProfileFacade.getInstance().deletePlaylist(
				playlistId);
		if (resultado) {
			// ArrayUtils.indexOf finds the entry through BTPlaylist.equals on a probe that carries
			// only the id.
			this.currentplaylists = (BTPlaylist[]) ArrayUtils
					.remove(currentplaylists, ArrayUtils.indexOf(
							currentplaylists, new BTPlaylist(playlistId)));
			savePersistedCurrentUserStations();
			this.currentUser.setNumberOfPlaylists(this.currentUser.getNumberOfPlaylists()-1);
		}
		return resultado;
	}

	/**
	 * Blocking settings fetch that catches every exception and returns false. currentSettings is
	 * overwritten even when the server gives null, so getLoadSettings then returns null.
	 */
	public boolean getOnLoadSettings(String appVersion,
			boolean asGuest) {
		boolean result = false;
		try {
			Logger.debug("getOnLoadSettings - getSettings - call");
			currentSettings = DALProfileFacade.getInstance().getSettings(
					appVersion, asGuest);
			if (currentSettings == null)
				Logger.debug("getOnLoadSettings - NULL");
			else {
				Logger.debug("getOnLoadSettings - OK");
				result = true;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return result;
	}

	/**
	 * Runs getOnLoadSettings on a worker thread. Success always posts the OK code; failure is
	 * posted only while mustShowServiceDown is false.
	 */
	public void getOnLoadSettingsAsync(final String appVersion,
			final boolean asGuest) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.debug("getOnLoadSettingsAsync - running");
				if (getOnLoadSettings(appVersion, asGuest)) {
					profileHandler.sendEmptyMessage(NOTIFICATION_GETONLOADSETTINGS_OK);
				} else if (!mustShowServiceDown) {
					profileHandler
							.sendEmptyMessage(NOTIFICATION_GETONLOADSETTINGS_FAILED);
				}
			}
		}).start();
	}

	/**
	 * Same flow as getOnLoadSettingsAsync, but success posts the code for recovery from a down
	 * service so observers can tell the two apart.
	 */
	public void retryGetOnLoadSettingsAsync(final String appVersion,
			final boolean asGuest) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.debug("getOnLoadSettingsAsync - running");
				if (getOnLoadSettings(appVersion, asGuest)) {
					profileHandler.sendEmptyMessage(NOTIFICATION_GETONLOADSETTINGS_FROM_DOWN_SERVICE_OK);
				} else if (!mustShowServiceDown) {
					profileHandler.sendEmptyMessage(NOTIFICATION_GETONLOADSETTINGS_FAILED);
				}
			}
		}).start();
	}

	// /<summary>
	// /Hace login en segundo plano y notifica el resultado.
	// /<summary>
	// /<param name="username">nombre de usuario/param>
	// /<param name="password">Contraseña para la cuenta/param>
	public void loginAsync(String username, String password) {

		final String pass = password;
		final String user = username;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean result = login(user, pass);
					Message msg = new Message();
					if (result) {
						msg.what = NOTIFICATION_LOGIN_OK;
						setData("email", user);

						SkipCounterPersister skipsCounterPersister = new SkipCounterPersister(
								CoreApplication.getAppContext());
						skipsCounterPersister.resetSkips(skipCounter);

					} else {
						msg.what = NOTIFICATION_LOGIN_FAILED;
					}
					profileHandler.sendMessage(msg);

				} catch (SocketException | UnknownHostException | ConnectTimeoutException e) {
					profileHandler.sendEmptyMessage(NOTIFICATION_LOGIN_NOINTERNET);
					Logger.logException(e);
				}
			}
		}).start();
	}

	/**
	 * Returns false when the facade gives no user. Otherwise the user's fields are written to
	 * preferences, but currentUser is not set here.
	 */
	private boolean login(String username, String password)
			throws ConnectTimeoutException, SocketException,
			UnknownHostException {
		BTUser user = DALProfileFacade.getInstance().login(username, password);
		return setUserData(user);
	}

	/**
	 * Compares the stored listenerdjid with the new user's id as strings. With nothing stored,
	 * getData returns VALUE_INEXISTENT, so a first login also resets. For example, stored "42" and
	 * new id 57 differ, so resetData clears everything except the kept local settings before the
	 * new fields are written.
	 */
	private boolean setUserData(BTUser user) {
		boolean result = false;
		if (user != null) {
			String userInfoListenerDJID = getData("listenerdjid");
			String userListenederDJID = Integer.toString(user.getListenerDJID());

			if (!userInfoListenerDJID.equals(userListenederDJID)) {
				// El último usuario registrado es distinto del que se está logando
				resetData();
			}

			setData("listenerdjid", Integer.toString(user.getListenerDJID()));
			setData("firstname", user.getFirstname());
			setData("lastname", user.getLastname());
			setData("avatar50", user.getAvatar50());
			setData("avatar200", user.getAvatar200());
			setData("gender", user.getGender());
			setData("preferredlanguage", user.getPreferredlanguage());
			setData("screenname", user.getScreenname());
			setData("yearofbirth", Integer.toString(user.getYearofbirth()));
			setData("zipcode", user.getZipcode());
			setData("email", user.getEmail());

			result = true;
		}

		return result;
	}

	// /<summary>
	// /Checks the proposed screen name
	// /<summary>
	// /<param name="username">Screen name to show in profile/param>
	public String checkUsername(String username)
			throws ConnectTimeoutException, SocketException,
			UnknownHostException {
		String result = DALProfileFacade.getInstance().checkUsername(username);
		return result;
	}

	// /<summary>
	// /Asks the server to send the password to the given email.
	// /<summary>
	// /<param name="mail">email of an existing account/param>
	public void sendForgotPassword(final String mail) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (forgotPassword(mail)) {
						profileHandler.sendEmptyMessage(NOTIFICATION_FORGOT_OK);
					} else {
						profileHandler
								.sendEmptyMessage(NOTIFICATION_FORGOT_FAILED);

					}
				} catch (Exception e) {
					profileHandler.sendEmptyMessage(NOTIFICATION_FORGOT_ERROR);
				}
			}
		}).start();
	}

	private boolean forgotPassword(String mail)
			throws ConnectTimeoutException, SocketException,
			UnknownHostException {
		boolean result = DALProfileFacade.getInstance().forgotPassword(mail);
		return result;
	}

	/**
	 * Blocking sign-up through the facade. It changes no local state and posts no notification.
	 */
	public boolean signup(BTUser user) throws ConnectTimeoutException,
			SocketException, UnknownHostException {
		boolean result = DALProfileFacade.getInstance().signup(user);
		return result;
	}


	/**
	 * Order matters. File deletion starts as a background task whose onPostExecute empties this
	 * instance's station cache. logout then rewrites the login keys, the player and station
	 * services reset, and the singleton is dropped so the next getInstance call starts clean.
	 */
	public void signOut() {
		wasGuestUser = false;
		deleteStationsData();
		logout();
		SrvPlayer.getInstance().logout();
		SrvStation.getInstance().reset();
		profileInstance = null;
	}

	public BTPlaylist[] getListMyStations() {
		return currentplaylists;
	}

	/**
	 * Blocking fetch of one page of stations. Page 1 replaces currentplaylists; later pages
	 * append. For example, page 1 with 20 playlists and then page 2 with 5 gives 25 entries. The
	 * server's total playlist count is posted as the payload, and the total page count is returned
	 * so the caller can tell when to stop.
	 */
	public int getMyStationsFromApi(int pageNumber)
			throws ConnectTimeoutException, SocketException,
			UnknownHostException {
		Message msg = new Message();
		msg.what = MYSTATION_NOTIFICATION_MOREDATA_OK;

		BTGetUserCustomPlaylistsResponseVO data = DALProfileFacade
				.getInstance().getMyStations(pageNumber, MYSTATION_PAGE_SIZE);

		if (pageNumber == 1) {
			currentplaylists = new BTPlaylist[0];
		}
		currentplaylists = ArrayUtils.addAll(currentplaylists,
				data.body.playlists);

		msg.obj = data.body.numberofplaylists;
		profileHandler.sendMessage(msg);

		return data.body.totalpages;
	}

	public BTPlaylist getLastEditedPlaylist() {
		return lastEditedPlaylist;
	}

	/**
	 * With clearNotification true, both seed lists are replaced with empty ones and an async fetch
	 * refills them. Passing false keeps the old lists and does not fetch.
	 */
	public void setLastEditedPlaylist(BTPlaylist lastEditedPlaylist,
			boolean clearNotification) {
		this.lastEditedPlaylist = lastEditedPlaylist;
		if (clearNotification) {
			lastIncludedSeedsList = new ArrayList<BTSeed>();
			lastExcludedSeedsList = new ArrayList<BTSeed>();

			// Cargamos las seeds de esta playlist
			// Cuando vuelva la información se notificará mediante eventos
			// notifyObservers
			SrvProfile.getInstance().getPlaylistSeedsFromApiAsync();
		}
	}

	public List<BTSeed> getLastIncludedSeedsList() {
		return this.lastIncludedSeedsList;
	}

	/**
	 * Moves a seed from the included list to the excluded list. The removal posts the
	 * included-seeds notification and this method posts the excluded one. It needs the lists
	 * created by setLastEditedPlaylist(..., true).
	 */
	public void addSeedToExcludeList(BTSeed seed) {
		removeSeedFromLastIncludedSeedsList(seed.getSeedid());
		this.lastExcludedSeedsList.add(seed);
		profileHandler.sendEmptyMessage(EXCLUDED_SEEDS_NOTIFICATION_MOREDATA);
	}

	/**
	 * Appends the playlist's seeds to the lists on a worker thread. The result counts as OK only
	 * if either list is non-empty afterwards, so a playlist with no seeds reports
	 * PlaylistSeedsFailed.
	 */
	public void getPlaylistSeedsFromApiAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = false;
				try {
					BTPlaylistSeeds seeds = DALProfileFacade.getInstance()
							.getSeedsByPlaylist(
									getLastEditedPlaylist()
											.getPlaylistId());
					for (int i = 0, size = seeds.includedSeeds.length; i < size; i++) {
						lastIncludedSeedsList.add(seeds.includedSeeds[i]);
					}
					for (int i = 0, size = seeds.excludedSeeds.length; i < size; i++) {
						lastExcludedSeedsList.add(seeds.excludedSeeds[i]);
					}

					if (!lastIncludedSeedsList.isEmpty()
							|| !lastExcludedSeedsList.isEmpty()) {
						result = true;
					}
				} catch (SocketException | UnknownHostException
						| ConnectTimeoutException e) {
					Logger.logException(e);
				} catch (Exception e) {
					// Code 0 matches no case in handleMessage, so this posts no notification;
					// result is still false, so the failure notification follows.
					profileHandler
							.sendEmptyMessage(0);
				}

				if (result) {
					profileHandler
							.sendEmptyMessage(NOTIFICATION_PLAYLIST_SEEDS_OK);
				} else {
					profileHandler
							.sendEmptyMessage(NOTIFICATION_PLAYLIST_SEEDS_FAILED);
				}
			}
		}).start();
	}

	/**
	 * Removes only the first seed with that id. The included-seeds notification is posted even
	 * when no seed matched.
	 */
	public void removeSeedFromLastIncludedSeedsList(int id) {
		boolean deleted = false;
		Iterator<BTSeed> it = lastIncludedSeedsList.iterator();
		while (it.hasNext() && !deleted) {
			BTSeed s = it.next();
			if (s.getSeedid() == id) {
				it.remove();
				deleted = true;
			}
		}
		profileHandler.sendEmptyMessage(INCLUDED_SEEDS_NOTIFICATION_MOREDATA);
	}

	/**
	 * Makes no call if the new name is empty or equal to the current one, and returns false in
	 * that case. The local user changes only after the server accepts. Network exceptions reach
	 * the caller.
	 */
	public boolean updateFirstname(String firstname)
			throws ConnectTimeoutException, SocketException,
			UnknownHostException {
		boolean result = false;
		if (!TextUtils.isEmpty(firstname)
				&& !firstname.equals(getCurrentUser().getFirstname())) {

			boolean updated = DALProfileFacade.getInstance().updateProfile(
					"firstname", firstname);
			if (updated) {
				currentUser.setFirstname(firstname);
				result = true;
			}

		}
		return result;
	}

	public boolean updateLastname(String lastname)
			throws ConnectTimeoutException, SocketException,
			UnknownHostException {
		boolean result = false;
		if (!TextUtils.isEmpty(lastname)
				&& !lastname.equals(getCurrentUser().getLastname())) {

			boolean updated = DALProfileFacade.getInstance().updateProfile(
					"lastname", lastname);
			if (updated) {
				currentUser.setLastname(lastname);
				result = true;
			}

		}
		return result;
	}

	/**
	 * The match is checked against the stored year as text, ignoring case. After the server
	 * accepts, the string is parsed into the user's integer year of birth.
	 */
	public boolean updateBirthdate(String birthdate)
			throws ConnectTimeoutException, SocketException,
			UnknownHostException {
		boolean result = false;
		if (!TextUtils.isEmpty(birthdate)
				&& !birthdate
						.equalsIgnoreCase(String.valueOf(getCurrentUser()
								.getYearofbirth()))) {

			boolean updated = DALProfileFacade.getInstance().updateProfile(
					"yearofbirth", birthdate);
			if (updated) {
				currentUser.setYearofbirth(Integer.parseInt(birthdate));
				result = true;
			}

		}
		return result;
	}

	public boolean updateGender(String gender) throws ConnectTimeoutException,
			SocketException, UnknownHostException {
		boolean result = false;
		if (!TextUtils.isEmpty(gender)
				&& !gender.equalsIgnoreCase(getCurrentUser().getGender())) {

			boolean updated = DALProfileFacade.getInstance().updateProfile(
					"gender", gender);
			if (updated) {
				currentUser.setGender(gender);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Unlike the other updates, this one returns true and changes the local user at once. The
	 * server call runs on a separate thread, and its network errors are only logged, so the local
	 * and server values can differ.
	 */
	public boolean updatePreferredLanguage(String preferredlanguage)
			throws ConnectTimeoutException, SocketException,
			UnknownHostException {
		final String valueCopy = preferredlanguage;
		boolean result = false;
		if (!TextUtils.isEmpty(preferredlanguage)
				&& !preferredlanguage.equalsIgnoreCase(getCurrentUser()
						.getPreferredlanguage())) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						DALProfileFacade.getInstance().updateProfile(
								"preferredlanguage", valueCopy);
					} catch (ConnectTimeoutException | UnknownHostException
							| SocketException e) {
						Logger.logException(e);
					}
				}
			}).start();
			currentUser.setPreferredlanguage(preferredlanguage);
			result = true;
		}
		return result;
	}

	/**
	 * The trimmed name is sent and stored. On success the player's current playlist is renamed if
	 * its id matches, then the local array entry, and the stations file is saved again.
	 */
	public boolean renamePlaylist(int playlistId, String playlistName)
			throws ConnectTimeoutException, SocketException,
			UnknownHostException {
		String s = playlistName.trim();
		boolean result = DALProfileFacade.getInstance().renamePlaylist(
				playlistId, s);
		if (result) {
			if (SrvPlayer.getInstance().getCurrentPlaylist() != null
					&& SrvPlayer.getInstance().getCurrentPlaylist()
							.getPlaylistId() == playlistId) {
				SrvPlayer.getInstance().getCurrentPlaylist()
						.setPlaylistname(s);
			}
			currentplaylists[ArrayUtils.indexOf(currentplaylists,
					new BTPlaylist(playlistId))].setPlaylistname(s);
			savePersistedCurrentUserStations();
		}

		return result;
	}

	/**
	 * someError stays true unless the facade returns a user. A null user, a logged network error
	 * or any other exception all end in LOGIN_SIGNUP_EXTERNAL_FAILED. On success it stores the
	 * token, switches the app language to the user's preference and posts OK. currentUser is not
	 * set here.
	 */
	public void loginSignExternalAsync(final String accessToken) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean someError = true;
				try {
					BTUser user = DALProfileFacade.getInstance()
							.loginSignUpExternal(accessToken);
					if (user != null) {
						setUserData(user);
						setData("access_token", accessToken);
						someError=false;
						Utils.changeLanguage(user.getPreferredlanguage());
						Message msg = new Message();
						msg.what = LOGIN_SIGNUP_EXTERNAL_OK;
						profileHandler.sendMessage(msg);
					}

				} catch (SocketException | UnknownHostException
						| ConnectTimeoutException e) {
					Logger.logException(e);
				} catch (Exception e) {
				}

				if(someError){
					profileHandler
					.sendEmptyMessage(LOGIN_SIGNUP_EXTERNAL_FAILED);
				}
			}
		}).start();
	}

	/**
	 * A negative listener id marks a guest; with no current user the answer is false.
	 */
	public boolean isGuestUser() {
		return (currentUser != null && currentUser.getListenerDJID() < 0);
	}

	public void setWasGuestUser(boolean guest) {
		this.wasGuestUser = guest;
	}

	public boolean wasGuestUser() {
		return this.wasGuestUser;
	}

	/**
	 * In-memory copy of the four persisted station lists. It is replaced whole by
	 * resetStationsData; updateStationsData swaps single lists.
	 */
	private PersistentData stationsData;

	public PersistentData getStationsData() {
		return stationsData;
	}

	public void resetStationsData() {
		stationsData = new PersistentData();
	}

	public void deleteStationsData() {
		// Deletion runs in the background; the in-memory lists are emptied only when it finishes.
		new SrvProfile.DeletePersistentRadiosTask().execute();
	}

	/**
	 * Starts four independent load tasks, one per file type. Each one fills its own list and posts
	 * its own notification with its type, in whatever order they finish. A current user must
	 * already be set, because each task reads its listener id.
	 */
	public void loadStationsData() {
		new SrvProfile.RetrievePersistentRadiosTask(
				PERSISTENCE_FILE_PREFIX_MY_STATIONS).execute();
		new SrvProfile.RetrievePersistentRadiosTask(
				PERSISTENCE_FILE_PREFIX_GENRES).execute();
		new SrvProfile.RetrievePersistentRadiosTask(
				PERSISTENCE_FILE_PREFIX_ARTISTS).execute();
		new SrvProfile.RetrievePersistentRadiosTask(
				PERSISTENCE_FILE_PREFIX_HOT_STATIONS).execute();
	}

	public ArrayList<BTListItem> getPersistedHotStations() {
		return stationsData.hotStations;
	}

	/**
	 * The in-memory list is replaced only after the file write succeeds, in the task's
	 * onPostExecute.
	 */
	public void savePersistedHotStations(ArrayList<BTListItem> stations) {
		new SrvProfile.SavePersistentRadiosTask(
				PERSISTENCE_FILE_PREFIX_HOT_STATIONS, stations).execute();
	}

	public ArrayList<BTListItem> getPersistedUserStations() {
		return stationsData.userStations;
	}

	/**
	 * Converts currentplaylists into list items through parsePlaylists(List), so a pending
	 * newStation may be used up here. The result is then saved as the "my stations" file.
	 */
	public void savePersistedCurrentUserStations() {
		ArrayList<BTPlaylist> playlistsArray = new ArrayList<BTPlaylist>();
        Collections.addAll(playlistsArray, currentplaylists);
        ArrayList<BTListItem> stations = parsePlaylists(playlistsArray);
		new SrvProfile.SavePersistentRadiosTask(
				PERSISTENCE_FILE_PREFIX_MY_STATIONS, stations).execute();
	}

	public ArrayList<BTListItem> getPersistedGenresStations() {
		return stationsData.genreStations;
	}

	public void savePersistedGenresStations(ArrayList<BTListItem> stations) {
		new SrvProfile.SavePersistentRadiosTask(
				PERSISTENCE_FILE_PREFIX_GENRES, stations).execute();
	}

	public ArrayList<BTListItem> getPersistedArtistsStations() {
		return stationsData.artistsStations;
	}

	public void savePersistedArtistsStations(ArrayList<BTListItem> stations) {
		new SrvProfile.SavePersistentRadiosTask(
				PERSISTENCE_FILE_PREFIX_ARTISTS, stations).execute();
	}

	/**
	 * Writes into the list that matches the type on the static profileInstance. Unknown types are
	 * ignored.
	 */
	public void updateStationsData(int stationsType,
			ArrayList<BTListItem> stations) {
		switch (stationsType) {
		case PERSISTENCE_FILE_PREFIX_MY_STATIONS:
			profileInstance.getStationsData().userStations = stations;
			break;
		case PERSISTENCE_FILE_PREFIX_GENRES:
			profileInstance.getStationsData().genreStations = stations;
			break;
		case PERSISTENCE_FILE_PREFIX_ARTISTS:
			profileInstance.getStationsData().artistsStations = stations;
			break;
		case PERSISTENCE_FILE_PREFIX_HOT_STATIONS:
			profileInstance.getStationsData().hotStations = stations;
			break;
		default:
			break;
		}
	}

	// TODO: migrate this to utils or other parse layer
	public BTListItem parsePlaylist(BTPlaylist original) {
		BTListItem result;
		
		if (original.getPlaylistname() == null) {			
			// A null name is only logged to Crashlytics; the item is still built with that null
			// name.
			Crashlytics.log("playlist name = null - getPlaylistId: " + original.getPlaylistId() + " getSeedId: " + original.getSeedId()); 
		}
		
		if (original.getSongPreview() == null) {
			if (newStation != null && String.valueOf(original.getSeedId()).equals(newStation.getId())) {
				result = new BTListItem(
						 original.getPlaylistname(),
						 newStation.getCoverUrlBig(),
						 newStation.getCoverUrlSmall(),
						 String.valueOf(original.getPlaylistId()));
				newStation = null;
			} else {
				result = new BTListItem(
						 original.getPlaylistname(),
						 "",
						 "",
						 String.valueOf(original.getPlaylistId()));
			}
		} else {
			result = new BTListItem(
					 original.getPlaylistname(),
					 original.getSongPreview().getBiggestImageUrl(true),
					 original.getSongPreview().getSmallestImageUrl(false),
					 String.valueOf(original.getPlaylistId()));
		}
		return result;
	}
	
	/**
	 * Returns an empty list when currentplaylists is null or empty, so callers need no null check.
	 */
	public ArrayList<BTListItem> parsePlaylists() {
		ArrayList<BTListItem> result = new ArrayList<BTListItem>();
		BTPlaylist[] current = this.getListMyStations();
		
		if (!ArrayUtils.isEmpty(current)) {
            ArrayList<BTListItem> items = parsePlaylists(Arrays.asList(current));
            result.addAll(items);
		}
		
		return result;
	}
	
	/**
	 * A null source gives an empty list; each entry goes through parsePlaylist, so it may use up
	 * newStation.
	 */
	public ArrayList<BTListItem> parsePlaylists(List<BTPlaylist> source) {
		ArrayList<BTListItem> data = new ArrayList<BTListItem>();
		if (source != null) {
			for (BTPlaylist original : source) {
				data.add(parsePlaylist(original));
			}
		}
		return data;
	}
	
	/**
	 * Both overloads set the item that parsePlaylist will match by seed id. The BTPlaylist form
	 * converts the playlist first, and that conversion may itself use up a previous newStation.
	 */
	public void setNewPlaylist(BTListItem listItem) {
		this.newStation = listItem;
	}
	public void setNewPlaylist(BTPlaylist newPlaylist) {
		this.newStation = parsePlaylist(newPlaylist);
	}
	
	/**
	 * Builds a probe BTPlaylist from the list item and looks it up with BTPlaylist.equals. It
	 * returns the stored playlist if found, else the probe itself, so the caller always gets a
	 * non-null playlist.
	 */
	public BTPlaylist getPlaylist(BTListItem station) {
		// TODO: find a smarter and faster way for doing this 
		
		BTPlaylist check = new BTPlaylist(station);
		if (!ArrayUtils.isEmpty(currentplaylists)) {
			int index = Arrays.asList(currentplaylists).indexOf(check);
			if (index >= 0) {
				check = currentplaylists[index];
			}
		} 
		
		return check; 
	}

	public void setWasLastUserGuest(boolean status, BTPlaylist[] playlists) {
		this.wasGuestUser = status;
	}
	
    /**
     * Persistent custom lists data.
     * Each type is guarded by a different persistence file.
     *
     */
    private class PersistentData {

    	public ArrayList<BTListItem> userStations = new ArrayList<BTListItem>();
    	public ArrayList<BTListItem> genreStations = new ArrayList<BTListItem>();
    	public ArrayList<BTListItem> artistsStations = new ArrayList<BTListItem>();
    	public ArrayList<BTListItem> hotStations = new ArrayList<BTListItem>();
    }
    
	/**
	 * Today's date is written before the check, so a second call on the same day sees today as the
	 * last date and returns false. For example, a guest with count 2 and a stored date of
	 * yesterday gets true and count 3. After a true result with count 4, the check stays false. On
	 * the very first run the stored date is empty, so nothing is shown.
	 */
	public boolean mustShowDailySignupPopup() {
		boolean result = false;
		int appStartedCounter = Integer.valueOf(getData("freeaccessalertcount", "0"));
		String lastStartDate = getData("freeaccessalertdate", "");
		String todayDate = Utils.getTodayAsFormatedString(DATE_FORMAT, 0);

		this.setData("freeaccessalertdate", todayDate);

		if (this.isGuestUser() && appStartedCounter < APP_START_POPUP_MAX_NUMBER && !lastStartDate.isEmpty() &&
				!Utils.isStringToday(lastStartDate, DATE_FORMAT)) {

			appStartedCounter++;
			this.setData("freeaccessalertcount", String.valueOf(appStartedCounter));
			result = true;
		}

		return result;
	}

	/**
	 * Kept only in memory; unlike the login fields it is not written to preferences.
	 */
	private String userToken;

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	/**
	 * On a successful registration it broadcasts the result first and then starts playback of the
	 * returned podcast; on error it only broadcasts failure.
	 */
	RegisterPodcastAsyncTask.Listener registerPodcastListener = new RegisterPodcastAsyncTask.Listener(){

		@Override
		public void onResponse(BTPodcast data) {
			broadcastPodcastResult(true);
			SrvPlayer.getInstance().start(data);

		}

		@Override
		public void onError() {
			broadcastPodcastResult(false);
		}
	};
	/**
	 * Sends an app-wide broadcast whose extra is 0 for success and 1 for failure. The action and
	 * extra names come from string resources.
	 */
	private void broadcastPodcastResult(boolean result) {
		Intent intent = new Intent(CoreApplication.getAppContext().getString(R.string.broadcast_action_podcast));
		intent.putExtra(CoreApplication.getAppContext().getString(R.string.broadcast_extra_podcast_creation_result),
				result ? 0 : 1);

		CoreApplication.getAppContext().sendBroadcast(intent);
	}

	/**
	 * Registers the podcast in the background; the outcome reaches registerPodcastListener.
	 */
	public void createPodcastAsync(BTPodcast podcast) {
		new RegisterPodcastAsyncTask(registerPodcastListener, podcast).execute();
	}

	/**
	 * Handler that turns the messages into notifications for the observers
	 *
	 */
	private Handler profileHandler =
			new ProfileHandler(this);

	/**
	 * Static nested class that reaches the profile only through a WeakReference. Messages that
	 * arrive after the profile has been collected are dropped.
	 */
	private static class ProfileHandler extends Handler {

		WeakReference<SrvProfile> profileRef;

		public ProfileHandler(SrvProfile profileInstance) {
			profileRef = new WeakReference<SrvProfile>(profileInstance);
		}

		public void handleMessage(android.os.Message msg) {
			SrvProfile profileInstance = profileRef.get();
			java.lang.String notification = null;
			if (profileInstance != null) {
				// Some cases notify at once with a BTNotification that carries msg.obj; the rest
				// set a string that is sent after the switch. Codes with no case, such as 0,
				// produce no notification.
				switch (msg.what) {
				case MYSTATION_NOTIFICATION_MOREDATA_OK:
					profileInstance.setChanged();
					profileInstance.notifyObservers(new BTNotification("hasMoreMyStationOk", msg.obj));
					break;
				case MYSTATION_NOTIFICATION_MOREDATA_FAILED:
					notification = "hasMoreMyStationFailed";
					break;
				case NOTIFICATION_SIGNED_UP:
					notification = "signedUp";
				case SONG_ADDED_TO_PLAYLIST_OK:
					profileInstance.setChanged();
					profileInstance.notifyObservers(new BTNotification("songAddedOk", msg.obj));
					break;
				case INCLUDED_SEEDS_NOTIFICATION_MOREDATA:
					notification = "hasMoreIncludedSeeds";
					break;
				case EXCLUDED_SEEDS_NOTIFICATION_MOREDATA:
					notification = "hasMoreExcludedSeeds";
					break;
				case BOOKMARK_SONG_OK:
					notification = "bookmarkSongOK";
					break;
				case BOOKMARK_ARTIST_OK:
					notification = "bookmarkArtistOK";
					break;
				case DELETE_BOOKMARK_SONG_OK:
					notification = "deleteBookmarkOK";
					break;
				case NOTIFICATION_CHANGE_PIC_OK:
					notification = "changePicOK";
					break;
				case NOTIFICATION_CHANGE_PIC_FINISHED:
					notification = "changePicFinished";
					break;
				case VOTE_SONG_OK:
					notification = "voteSongOK";
					break;
				case GET_BOOKMARKSONGS_OK:
					notification = "getBookmarkOK";
					break;
				case VOTE_SONG_FAILED:
					notification = "voteSongFailed";
					break;
				case GET_BOOKMARKSONGS_FAILED:
					notification = "getBookmarkFailed";
					break;
				case DELETE_BOOKMARK_SONG_FAILED:
					notification = "deleteBookmarkFailed";
					break;
				case NOTIFICATION_CHANGE_PIC_FAILED:
					notification = "changePicFailed";
					break;
				case NOTIFICATION_LOGIN_OK:
					notification = "LoginOK";
					break;
				case SEED_ADDED_TO_PLAYLIST_BEGIN:
					notification = "songAddedBegin";
					break;
				case LOGIN_SIGNUP_EXTERNAL_OK:
					notification = "LoginSignupExternalOk";
					break;
				case LOGIN_SIGNUP_EXTERNAL_FAILED:
					notification = "LoginSignupExternalFailed";
					break;
				case NOTIFICATION_LOGIN_FAILED:
					notification = "LoginFAILED";
					break;
				case SONG_ADDED_TO_PLAYLIST_BEGIN:
					notification = "seedAddedBegin";
					break;
				case SEED_ADDED_TO_PLAYLIST_OK:
					profileInstance.setChanged();
					profileInstance.notifyObservers(new BTNotification("seedAddedOk", msg.obj));
					break;
				case NOTIFICATION_SIGN_UP_FAILED:
					notification = "SignUpFAILED";
					break;
				case NOTIFICATION_GETONLOADSETTINGS_OK:
					notification = "GetOnLoadSettingsOK";
					break;
				case NOTIFICATION_GETONLOADSETTINGS_FROM_DOWN_SERVICE_OK:
					notification = "GetOnLoadSettingsFromDownServiceOK";
					break;
				case NOTIFICATION_GETONLOADSETTINGS_FAILED:
					notification = "GetOnLoadSettingsFailed";
					break;
				case PLAYLIST_CREATED_FROM_SEED_OK:
					// Starts playing the created playlist on the handler's thread before observers
					// hear about it.
					SrvPlayer.getInstance().start((BTPlaylist)msg.obj);
					profileInstance.setChanged();
					profileInstance.notifyObservers(new BTNotification("playlistCreatedOk", msg.obj));
					break;
				case PLAYLIST_CREATED_FROM_SEED_FAILED:
					notification = "playlistCreatedFailed";
					break;
				case SEED_ADDED_TO_PLAYLIST_FAILED:
					notification = "AddSeedFailed";
					break;
				case NOTIFICATION_FORGOT_OK:
					notification = "ForgotPasswordOK";
					break;
				case NOTIFICATION_FORGOT_FAILED:
					notification = "ForgotPasswordFailed";
					break;
				case NOTIFICATION_FORGOT_ERROR:
					notification = "ForgotPasswordError";
					break;
				case NOTIFICATION_LOGIN_NOINTERNET:
					notification = "LoginNOINTERNET";
					break;
				case NOTIFICATION_SIGNUP_OK:
					notification = "LoginOnSignupOK";
					break;
				case NOTIFICATION_SIGNUP_FAILED:
					notification = "LoginOnSignupFAILED";
					break;
				case NOTIFICATION_SIGNUP_NOINTERNET:
					notification = "LoginOnSignupNOINTERNET";
					break;
				case MYSTATION_NOTIFICATION_SPONSOR:
					profileInstance.setChanged();
					profileInstance.notifyObservers(new BTNotification("hasSponsor", msg.obj));
					break;
				case NOTIFICATION_PLAYLIST_SEEDS_OK:
					notification = "PlaylistSeedsOK";
					break;
				case NOTIFICATION_PLAYLIST_SEEDS_FAILED:
					notification = "PlaylistSeedsFailed";
					break;
				case USER_TRIES_NEW_RADIO:
					notification = "UserTriesNewRadio";
					break;
				case FINISHED_ALL_CLOSING:
					notification = "FinishedClosing";
					break;
				}

				if (notification != null) {
					profileInstance.setChanged();
					profileInstance.notifyObservers(notification);
				}
			}
		}
	}

	/**
	 * Stops playback, signs out, then posts FINISHED_ALL_CLOSING through the handler of this
	 * instance, which signOut has already detached from the singleton.
	 */
	public void onSignOut() {
		SrvPlayer.getInstance().stop();
		this.signOut();

		profileHandler.sendEmptyMessage(FINISHED_ALL_CLOSING);
	}

	public boolean mustUpdateView()	{
		return mustUpdateView;
	}

	public void setMustUpdateView(boolean mustUpdateView) {
		this.mustUpdateView = mustUpdateView;
	}

	/**
	 * Marks the app as logged out and resets the login keys. Afterwards isRegisteredUserAGuest
	 * returns true, because VALUE_INEXISTENT does not parse as a number. In SharedPreferences, a
	 * null value for access_token removes that key.
	 */
	public void logout() {
		CoreApplication.setAfterLogout(true);
		setData("listenerdjid", VALUE_INEXISTENT);
		setData("access_token", null);
		setData("access_expires", "0");
	}

	/**
	 * Commits on each call, so every key is written to disk before the method returns.
	 */
	public void setData(String key, String value) {
		mEditor.putString(key, value);
		mEditor.commit();
	}

	public String getData(String key, String defValue) {
		return mSharedPreferences.getString(key, defValue);
	}

	/**
	 * clear() is applied first at commit, whatever the order of the puts, so only the keys put
	 * here survive. On the first reset the two settings default to "true" and the marker is set.
	 * Later resets copy the current values, read before the commit; for example, a stored
	 * batterymanagement of "false" stays "false".
	 */
	public void resetData() {
		mEditor.clear();
		if (!mSharedPreferences.getBoolean("savedlocalpreferences", false)) {
			mEditor.putString("autolaunchlaststation", TRUE);
			mEditor.putString("batterymanagement", TRUE);
			mEditor.putBoolean("savedlocalpreferences", true);
		} else {
			mEditor.putString("autolaunchlaststation", mSharedPreferences.getString("autolaunchlaststation", TRUE));
			mEditor.putString("batterymanagement", mSharedPreferences.getString("batterymanagement", TRUE));
			mEditor.putBoolean("savedlocalpreferences", true);
		}
		mEditor.commit();
	}

	public String getData(String key) {
		return getData(key, VALUE_INEXISTENT);
	}

	/**
	 * Only a stored id greater than 0 means a registered user. A missing, non-numeric, zero or
	 * negative id gives true.
	 */
	public boolean isRegisteredUserAGuest() {
		int id = -1;

		try {
			id = Integer.parseInt(this.getData("listenerdjid"));
		} catch (Exception e) {
		}

		return id > 0 ? false : true;
	}

	public boolean isLoadingStations() {
		return isLoadingStations;
	}

	public void setLoadingStations(boolean loadingStations) {
		this.isLoadingStations = loadingStations;
	}

	public void setMustShowServiceDown(boolean mustShow) {
		this.mustShowServiceDown = mustShow;
	}

	public boolean mustShowServiceDown() {
		return mustShowServiceDown;
	}

	/**
	 * Async Tasks used to retrieve/update persistent files
	 *
	 */

	public class SavePersistentRadiosTask extends AsyncTask<Void, Void, Boolean> {

		int prefix;
		ArrayList<BTListItem> toSave;

		public SavePersistentRadiosTask(int prefix, ArrayList<BTListItem> toSave) {
			this.prefix = prefix;
			this.toSave = toSave;
		}

		// Save a full set of stations to a file
		@Override
		protected Boolean doInBackground(Void... p1) {
			boolean result = false;

			if (SrvProfile.getInstance().getCurrentUser() != null) {
				String filePath = CoreApplication.getFolderPath() + File.separatorChar
						+ SrvProfile.PERSISTENCE_FILE_PREFIXES[prefix] + SrvProfile.getInstance().getCurrentUser().getListenerDJID() + ".json";
				File file = new File(filePath);
				if (file != null) {
					OutputStream os = null;
					try {
						os = new FileOutputStream(file);
					} catch (Exception e) {
						Logger.logException(e);
					}
					if (os != null) {
						try {
							JsonWriter writer = new JsonWriter(new OutputStreamWriter(os, "UTF-8"));
							writer.setIndent("  ");

							// Begin array here and start writing stations
							writer.beginArray();
							Gson gson = new Gson();
							for (BTListItem station : toSave) {
								gson.toJson(station, BTListItem.class, writer);
							}
							writer.endArray();
							writer.close();
							os.close();
							result = true;
						} catch (JsonSyntaxException | IOException e) {
							Logger.logException(e);
						} finally {
							try {
								os.close();
							} catch (IOException e) {
								Logger.logException(e);
							}
						}
					}
				}
			}

			return result;
		}

		/**
		 * Runs on the main thread after the write. The in-memory list is updated only on success,
		 * and the notification carries the file type either way.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// Update data on success
			// Send notification to whomever might be listening
			String message;
			if (result) {
				message = "PersistenceFileSaved";
				updateStationsData(this.prefix, this.toSave);
			} else {
				message = "PersistenceFileSaveFailed";
			}
			profileInstance.setChanged();
			profileInstance.notifyObservers(new BTNotification(message, this.prefix));
		}
	}

	/**
	 * Reads one category back into a list. A missing or empty file gives an empty list, which is
	 * reported as loaded. An open, read or parse error gives null, which is reported as a load
	 * failure. It reads the current user's id with no null check.
	 */
	public class RetrievePersistentRadiosTask extends AsyncTask<Void, Void, ArrayList<BTListItem>> {

		int prefix;

		public RetrievePersistentRadiosTask(int prefix) {
			this.prefix = prefix;
		}

		@Override
		protected ArrayList<BTListItem> doInBackground(Void... p1) {
			ArrayList<BTListItem> result = new ArrayList<BTListItem>();

			String filePath = CoreApplication.getFolderPath() + File.separatorChar
					+ SrvProfile.PERSISTENCE_FILE_PREFIXES[prefix] + SrvProfile.getInstance().getCurrentUser().getListenerDJID() + ".json";
			File file = new File(filePath);
			if (file != null && file.exists()) {
				InputStream is = null;
				try {
					is = new FileInputStream(file);
				}catch (Exception e) {
					Logger.logException(e);
					result = null;
				}
				try {
					if (is != null && is.available() > 0) {
						try {
							JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
							if (reader != null) {
								// Need to start reading array first
								reader.beginArray();
								Gson gson = new Gson();
								while (reader.hasNext()) {
									BTListItem station = gson.fromJson(reader, BTListItem.class);
									result.add(station);
								}
								reader.endArray();
								reader.close();
								is.close();
							}
						} catch (JsonSyntaxException | IOException e) {
							Logger.logException(e);
							result = null;
						}
					}
				} catch (IOException e) {
					Logger.logException(e);
					result = null;
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							Logger.logException(e);
						}
					}
				}
			}

			return result;
		}

		/**
		 * Only a non-null result replaces the in-memory list, so a failed load keeps what was
		 * there before.
		 */
		@Override
		protected void onPostExecute(ArrayList<BTListItem> result) {
			// If result is null, we signal the failure
			// Otherwise, we lodge the data, and send notification that it is done
			String message;
			if (result == null) {
				message = "PersistenceFileLoadFailed";
			} else {
				message = "PersistenceFileLoaded";
				updateStationsData(this.prefix, result);
			}
			profileInstance.setChanged();
			profileInstance.notifyObservers(new BTNotification(message, this.prefix));
		}
	}

	/**
	 * Deletes every file in the app folder whose name contains any of the four prefixes, for any
	 * user. For example, "GenreStations42.json" matches through the "GenreStations" alternative.
	 */
	public class DeletePersistentRadiosTask extends AsyncTask<Void, Void, Boolean> {

		public DeletePersistentRadiosTask() {}

		@Override
		protected Boolean doInBackground(Void... p1) {
			// The result stays true whatever each delete returns.
			boolean result = true;
			final String regex = "^.*?(" +StringUtils.join(SrvProfile.PERSISTENCE_FILE_PREFIXES, "|")+ ").*$"; 
			File folder = new File(CoreApplication.getFolderPath());

			for( File f : folder.listFiles()) {
				if (f.getName().matches(regex)){
					f.delete();
				}
			}

			return result;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			// Empties the in-memory station lists of this instance once the files are gone.
			resetStationsData();
		}
	}

}
