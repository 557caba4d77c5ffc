/*
 * Builds, logs and enqueues the app's Volley requests through one lazily created shared instance
 * that owns the RequestQueue. Each API method has a private builder make the JSON body, most of
 * them appending addMandatoryParams (app version, device type, listenerdjid). The method then
 * wraps the body in a request type bound to the caller's success and error listeners and adds it
 * to the queue. Most requests get a tag, which cancelPendingRequests matches, as
 * AsyncProcedure.cancel does. Bodies and headers read global state from SrvProfile, SrvBase,
 * SrvPlayer and SrvAds at the moment each request is built.
 */
package com.obdevik.connection;

import static com.obdevik.aplicacion.BTRegisterPlayableManager.getEventLabel;
import static com.obdevik.aplicacion.BTRegisterPlayableManager.getParameterMap;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.obdevik.CoreApplication;
import com.obdevik.aplicacion.BTRegisterPlayableManager.Record;
import com.obdevik.aplicacion.PlaylistInfo;
import com.obdevik.aplicacion.SrvAds;
import com.obdevik.aplicacion.SrvBase;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.connection.request.BTAuthenticationRequest;
import com.obdevik.connection.request.BTCreatePlaylistFromSeedRequest;
import com.obdevik.connection.request.BTPodcastRequest;
import com.obdevik.connection.request.BTPodcastsRequest;
import com.obdevik.connection.request.BTRecommendedRequest;
import com.obdevik.connection.request.BTRegisterVOBodyParamsRequest;
import com.obdevik.connection.request.BTRegisterVORequest;
import com.obdevik.connection.request.BTSearchSatisfiedRequest;
import com.obdevik.connection.request.BTSearchSeedsResponseVORequest;
import com.obdevik.connection.request.BTVideoPlaylistRequest;
import com.obdevik.connection.request.BTVoidBodyRequest;
import com.obdevik.connection.request.BTVoidRequest;
import com.obdevik.connection.request.base.GsonRequest;
import com.obdevik.connection.request.base.MultipartRequest;
import com.obdevik.connection.request.base.MultipartRequestAvatar;
import com.obdevik.dominio.BTDeviceMusicData;
import com.obdevik.dominio.BTFeedbackData;
import com.obdevik.dominio.vo.BTAuthenticationResponseVO;
import com.obdevik.dominio.vo.BTCreatePlaylistFromSeedResponseVO;
import com.obdevik.dominio.vo.BTPodcastResponseVO;
import com.obdevik.dominio.vo.BTPodcastsResponseVO;
import com.obdevik.dominio.vo.BTSeedListResponseVO;
import com.obdevik.dominio.vo.BTUpdateAvatarVO;
import com.obdevik.dominio.vo.BTVideoPlaylistResponseVO;
import com.obdevik.dominio.vo.ResponseVO;
import com.obdevik.estructura.DALServiceUrl;
import com.obdevik.utils.Logger;
import com.obdevik.utils.Utils;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager {
	public static final String SEARCH_TYPE_SEPARATOR = ",";
	protected RequestQueue mRequestQueue;
	protected ConnectivityManager mConnectivityManager;
	/**
	 * Volatile so the double-checked lock in getInstance publishes the manager only with its queue
	 * already set.
	 */
	protected static volatile ConnectionManager instance;

	JSONObject response = null;

	public static ConnectionManager getInstance() {
		if (instance == null) {
			synchronized (ConnectionManager.class) {
				if (instance == null) {
					ConnectionManager manager = new ConnectionManager();
					// The queue is created before the manager is stored in the field, so no caller
					// can receive an instance whose mRequestQueue is still null.
					manager.initialize(CoreApplication.getAppContext());
					instance = manager;
				}
			}
		}
		return instance;
	}

	private void initialize(Context application) {
		this.mRequestQueue = Volley.newRequestQueue(application);
		this.mConnectivityManager = (ConnectivityManager) application
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Volley's add returns the request it was given, which is why this and the other methods can
	 * cast the result back to the type they built.
	 */
	public ImageRequest addImageRequest(ImageRequest request) {
		return (ImageRequest) mRequestQueue.add(request);
	}

	/**
	 * GETs the video playlist with a body of only the mandatory params, tagged with the video URL.
	 */
	public BTVideoPlaylistRequest getVideosList(
			final Listener<BTVideoPlaylistResponseVO> listener,
			final ErrorListener errorListener) {
		JSONObject jsonRequestBody = this.createVideosRequestBody();
		GsonRequest<BTVideoPlaylistResponseVO> theRequest = new BTVideoPlaylistRequest(
				Method.GET, DALServiceUrl.getInstance().getVideoUrl(),
				jsonRequestBody, listener, errorListener);
		Logger.debug("Video list - GET - Url: "
				+ DALServiceUrl.getInstance().getVideoUrl() + " - No Body");

		theRequest.setTag(DALServiceUrl.getInstance().getVideoUrl());
		return (BTVideoPlaylistRequest) mRequestQueue.add(theRequest);
	}

	public Request<ResponseVO> sendFeedback(BTFeedbackData data,
			final Listener<ResponseVO> listener,
			final ErrorListener errorListener) {
		JSONObject jsonRequestBody = this.createFeedbackRequestBody(data);
		Logger.debug("Feedback - POST - Url: "
				+ DALServiceUrl.getInstance().getFeedbackUrl() + " - "
				+ jsonRequestBody);

		GsonRequest<ResponseVO> theRequest;
		// A multipart request carrying the image under "screenshot" is used only when the data
		// asks for an image and has one; e.g. mustIncludeImage true but getImage null falls back
		// to a plain BTVoidRequest without the image.
		if (data.mustIncludeImage() && data.getImage() != null) {
			theRequest = new MultipartRequest(Method.POST, DALServiceUrl
					.getInstance().getFeedbackUrl(), jsonRequestBody,
					"screenshot", data.getImage(), listener, errorListener);
		} else {
			theRequest = new BTVoidRequest(DALServiceUrl.getInstance()
					.getFeedbackUrl(), jsonRequestBody, listener, errorListener);
		}

		// The tag is the feedback URL whichever of the two request types was built.
		theRequest.setTag(DALServiceUrl.getInstance().getFeedbackUrl());
		return mRequestQueue.add(theRequest);
	}

	public Request<BTUpdateAvatarVO> sendAvatar(ContentBody imageFile,
			final Listener<BTUpdateAvatarVO> listener,
			final ErrorListener errorListener) {
		JSONObject jsonRequestBody = this.createUpdateAvatarBody();
		Logger.debug("Update Avatar - POST - Url: "
				+ DALServiceUrl.getInstance().getUpdateAvatarUrl() + " - "
				+ jsonRequestBody);

		GsonRequest<BTUpdateAvatarVO> theRequest = new MultipartRequestAvatar(
				Method.POST,
				DALServiceUrl.getInstance().getUpdateAvatarUrl(),
				jsonRequestBody, "image/jpeg", imageFile, listener,
				errorListener);

		theRequest.setTag(DALServiceUrl.getInstance().getUpdateAvatarUrl());
		// Volley's DefaultRetryPolicy here allows one retry: the first attempt times out after
		// 20000 ms, and the retry gets 20000 + 20000 × 1.0 = 40000 ms.
		theRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

		return mRequestQueue.add(theRequest);
	}

	/**
	 * Posts the device music map merged with the mandatory params; the request is kept as a plain
	 * Request and no HTTP method is passed to it.
	 */
	public Request<ResponseVO> sendDeviceMusic(BTDeviceMusicData data,
			final Listener<ResponseVO> listener,
			final ErrorListener errorListener) {
		JSONObject jsonRequestBody = this.createDeviceMusicBody(data);
		String url = DALServiceUrl.getInstance().getSendDeviceMusicUrl();
		Logger.debug("DeviceMusic - POST - Url: " + url + " - "
				+ jsonRequestBody);

		Request<ResponseVO> theRequest = new BTVoidBodyRequest(url,
				jsonRequestBody, listener, errorListener);

		theRequest.setTag(url);
		return mRequestQueue.add(theRequest);
	}

	/**
	 * Lists podcasts with a GET whose body is empty, since createPodcastsRequestBody adds no
	 * mandatory params.
	 */
	public BTPodcastsRequest getPodcastList(
			final Listener<BTPodcastsResponseVO> listener,
			final ErrorListener errorListener) {
		JSONObject jsonRequestBody = this.createPodcastsRequestBody();
		GsonRequest<BTPodcastsResponseVO> theRequest = new BTPodcastsRequest(
				Method.GET, DALServiceUrl.getInstance().getPodcastsRestUrl(),
				jsonRequestBody, listener, errorListener);
		Logger.debug("Podcasts list - API - REST  - GET - Url: "
				+ DALServiceUrl.getInstance().getPodcastsRestUrl()
				+ "? - Body: " + jsonRequestBody);
		theRequest.setTag(DALServiceUrl.getInstance().getPodcastsRestUrl());

		return (BTPodcastsRequest) mRequestQueue.add(theRequest);
	}

	public BTPodcastsRequest getSinglePodcastInfo(
			final Listener<BTPodcastsResponseVO> listener,
			final ErrorListener errorListener, String podcastId) {
		JSONObject jsonRequestBody = this.createPodcastsRequestBody();
		// The URL is the single-podcast URL plus "/" and the id, so podcastId "42" gives
		// <singleUrl>/42.
		GsonRequest<BTPodcastsResponseVO> theRequest = new BTPodcastsRequest(
				Method.GET, DALServiceUrl.getInstance()
						.getSinglePodcastRestUrl()
						+ "/"
						+ podcastId,
				jsonRequestBody, listener, errorListener);
		Logger.debug("Podcasts list - API - REST  - GET - Url: "
				+ DALServiceUrl.getInstance().getPodcastsRestUrl()
				+ "? - Body: " + jsonRequestBody);
		// Tagged with the podcast list URL, the same tag value getPodcastList uses, so both kinds
		// of request share one tag.
		theRequest.setTag(DALServiceUrl.getInstance().getPodcastsRestUrl());

		return (BTPodcastsRequest) mRequestQueue.add(theRequest);
	}

	public BTPodcastRequest getPodcast(int podcastId,
			final Listener<BTPodcastResponseVO> listener,
			final ErrorListener errorListener) {
		// The body carries listenerdjid and the id as a string, e.g. 7 becomes "7".
		JSONObject jsonRequestBody = this.createPodcastRequestBody(podcastId);
		GsonRequest<BTPodcastResponseVO> theRequest = new BTPodcastRequest(
				Method.POST, DALServiceUrl.getInstance().getPodcastsRestUrl(),
				jsonRequestBody, listener, errorListener);
		Logger.debug("Podcast - API - REST - POST - Url: "
				+ DALServiceUrl.getInstance().getPodcastsRestUrl() + " - Body: "
				+ jsonRequestBody);
		// The tag is the URL with the id appended without a separator, e.g. id 7 gives <url>7, so
		// each podcast fetch has a tag apart from the list requests.
		theRequest.setTag(DALServiceUrl.getInstance().getPodcastsRestUrl()
				+ podcastId);

		return (BTPodcastRequest) mRequestQueue.add(theRequest);
	}

	/**
	 * Searches seeds by keyword with the REST headers; the tag is the keyword object itself, which
	 * trackUnsatisfiedResult also uses, so cancelling with that same keyword object can reach
	 * both.
	 */
	public BTSearchSeedsResponseVORequest getSearchSeedsList(String keyword,
			int maxResults, final Listener<BTSeedListResponseVO> listener,
			final ErrorListener errorListener) {
		JSONObject jsonRequestBody = this.createSearchRequestBody(keyword,
				maxResults);
		GsonRequest<BTSeedListResponseVO> theRequest = new BTSearchSeedsResponseVORequest(
				Method.GET, DALServiceUrl
						.getInstance().BT_SERVICE_SEARCHSEEDSBYKEYWORDSERVICE,
				jsonRequestBody, getRestHeaders(), listener, errorListener);
		Logger.debug("Search - API - GET - Url: "
				+ DALServiceUrl.getInstance().BT_SERVICE_SEARCHSEEDSBYKEYWORDSERVICE
				+ " - Body: " + jsonRequestBody);
		theRequest.setTag(keyword);

		return (BTSearchSeedsResponseVORequest) mRequestQueue.add(theRequest);
	}

	public BTRecommendedRequest getRecommended(
			final Listener<BTSeedListResponseVO> listener,
			final ErrorListener errorListener) {
		JSONObject jsonRequestBody = this.createRecommendedRequestBody();
		// No tag is set on this request, so cancelPendingRequests has no tag to match it by.
		GsonRequest<BTSeedListResponseVO> theRequest = new BTRecommendedRequest(
				DALServiceUrl.getInstance().recommendatiosnUrl,
				jsonRequestBody, getRestHeaders(), listener, errorListener);
		Logger.debug("Recommended - API - POST - Url: "
				+ DALServiceUrl.getInstance().recommendatiosnUrl + " - Body: "
				+ jsonRequestBody);

		return (BTRecommendedRequest) mRequestQueue.add(theRequest);
	}

	/**
	 * Reports a search result the user was not satisfied with; fullScreen is sent under the key
	 * "fullsearch".
	 */
	public BTSearchSatisfiedRequest trackUnsatisfiedResult(String keyword,
			String fullScreen, final Listener<BTPodcastResponseVO> listener,
			final ErrorListener errorListener) {
		JSONObject jsonRequestBody = this.createSearchUnsatisfiedRequestBody(
				keyword, fullScreen);
		GsonRequest<BTPodcastResponseVO> theRequest = new BTSearchSatisfiedRequest(
				Method.POST, DALServiceUrl.getInstance()
						.BT_SERVICE_SEARCHUNSATISFIEDRESULT, jsonRequestBody,
				listener, errorListener);
		Logger.debug("Search - API - POST - Url: "
				+ DALServiceUrl.getInstance().BT_SERVICE_SEARCHUNSATISFIEDRESULT
				+ " - Body: " + jsonRequestBody);
		theRequest.setTag(keyword);

		return (BTSearchSatisfiedRequest) mRequestQueue.add(theRequest);
	}

	public BTAuthenticationRequest authenticate(
			final Listener<BTAuthenticationResponseVO> listener,
			final ErrorListener errorListener) {
		// The body holds only listenerdjid, without the mandatory params; the tag set below is
		// what AsyncProcedure.cancel reads back through request.getTag().
		JSONObject jsonRequestBody = this.createAuthenticationRequestBody();
		GsonRequest<BTAuthenticationResponseVO> theRequest = new BTAuthenticationRequest(
				Method.POST, DALServiceUrl.getInstance()
						.getAuthenticationRestUrl(), jsonRequestBody,
				listener, errorListener);
		Logger.debug("Authenticate - API - REST* - POST - Url: "
				+ DALServiceUrl.getInstance().getAuthenticationRestUrl()
				+ " - Body: " + jsonRequestBody);
		theRequest.setTag(DALServiceUrl.getInstance()
				.getAuthenticationRestUrl());

		return (BTAuthenticationRequest) mRequestQueue.add(theRequest);
	}

	public GsonRequest<ResponseVO> registerPlayable(final Record record,
			final Listener<ResponseVO> listener,
			final ErrorListener errorListener) {
		JSONObject jsonRequestBody = this.createRegisterPlayableRequestBody(record);
		String url = record.isPodcast() ? DALServiceUrl.getInstance()
				.getRegisterAudioRestUrl() : DALServiceUrl.getInstance().BT_SERVICE_REGISTERSONGEVENTSERVICE;
		GsonRequest<ResponseVO> theRequest;

		// Podcast records go to the audio register URL as BTRegisterVOBodyParamsRequest with the
		// record's parameters alone; other records go to the song event URL as BTRegisterVORequest
		// with the mandatory params added.
		if (record.isPodcast()) {
			theRequest = new BTRegisterVOBodyParamsRequest(Method.POST, url,
					jsonRequestBody, listener, errorListener);
		} else {
			theRequest = new BTRegisterVORequest(Method.POST, url,
					jsonRequestBody, listener, errorListener);
		}
		Logger.debug("Register - API - REST* - POST - Event: "
				+ getEventLabel(Integer.valueOf(record.getEventType())) + " - Url: " + url
				+ " - Body: " + jsonRequestBody);
		theRequest.setTag(url);

		return (GsonRequest<ResponseVO>) mRequestQueue.add(theRequest);
	}

	/**
	 * Posts the seed playlist body to the create-playlist URL, which is also used as the tag.
	 */
	public BTCreatePlaylistFromSeedRequest createPlaylistFromSeed(PlaylistInfo playlistInfo, final Listener<BTCreatePlaylistFromSeedResponseVO> listener, final ErrorListener errorListener) {
		JSONObject jsonRequestBody = this.createPlaylistFromSeedBody(playlistInfo);
		GsonRequest<BTCreatePlaylistFromSeedResponseVO> theRequest = new BTCreatePlaylistFromSeedRequest(Method.POST, DALServiceUrl.getInstance().BT_SERVICE_CREATEPLAYLISTBASEDONSEEDSERVICE, jsonRequestBody, listener, errorListener);
		Logger.debug("Create Playlist - API - POST - Url: " + DALServiceUrl.getInstance().BT_SERVICE_CREATEPLAYLISTBASEDONSEEDSERVICE + jsonRequestBody);
		theRequest.setTag(DALServiceUrl.getInstance().BT_SERVICE_CREATEPLAYLISTBASEDONSEEDSERVICE);
		return (BTCreatePlaylistFromSeedRequest) mRequestQueue.add(theRequest);
	}

	/**
	 * Volley's cancelAll matches a request only when its tag is the same object (==) as this
	 * argument, so an equal but separately built string does not match; nothing happens while
	 * mRequestQueue is null.
	 */
	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	private JSONObject createPodcastsRequestBody() {
		return new JSONObject();
	}

	private JSONObject createVideosRequestBody() {
		JSONObject map = new JSONObject();
		return addMandatoryParams(map);
	}

	private JSONObject createPodcastRequestBody(int podcastId) {
		JSONObject map = new JSONObject();
		try {
			map.put("listenerdjid", SrvProfile.getInstance().getData(
							"listenerdjid"));
			map.put("podcastid" ,String.valueOf(podcastId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	private JSONObject createAuthenticationRequestBody() {
		JSONObject map = new JSONObject();
		try {
			map.put("listenerdjid", SrvProfile.getInstance().getData(
							"listenerdjid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Keys are applied in order and a later put wins: mandatory params overwrite matching keys
	 * from getAsMap, and adv and conntype overwrite both.
	 */
	private JSONObject createFeedbackRequestBody(BTFeedbackData data) {
		JSONObject map = new JSONObject(data.getAsMap());
		map = addMandatoryParams(map);
		try {
			map.put("adv", SrvAds.Adv);
			map.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	private JSONObject createUpdateAvatarBody() {
		// Equivalent to an empty object, so the avatar body carries only the mandatory params.
		JSONObject map = new JSONObject(new HashMap());
		map = addMandatoryParams(map);
		return map;
	}

	private JSONObject createDeviceMusicBody(BTDeviceMusicData data) {
		JSONObject map = new JSONObject(data.getAsMap());
		map = addMandatoryParams(map);
		return map;
	}

	private JSONObject createPlaylistFromSeedBody(PlaylistInfo playlistInfo) {
		JSONObject map = new JSONObject();
		// Mandatory params go in first, so the listenerdjid put next replaces theirs with
		// SrvProfile's stored value.
		map = addMandatoryParams(map);
		try {
			map.put("listenerdjid", SrvProfile.getInstance().getData("listenerdjid"));
			map.put("seedid", playlistInfo.getSeedsId());
			map.put("source", playlistInfo.getSource());
			map.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
			// The flag is the string "false" for guest users and "true" otherwise.
			if (SrvProfile.getInstance().isGuestUser())
				map.put("savetomyradios", "false");
			else
				map.put("savetomyradios", "true");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	private JSONObject createRegisterPlayableRequestBody(Record record) {
		JSONObject map = new JSONObject(getParameterMap(record));
		// Only non-podcast records get the mandatory params, which overwrite any matching keys
		// from getParameterMap.
		if (!record.isPodcast())
			map = addMandatoryParams(map);
		return map;
	}

	private JSONObject createRecommendedRequestBody() {
		JSONObject map = new JSONObject();
		try {
			map.put("listenerdjid", SrvProfile.getInstance().getData("listenerdjid"));
			// The language is lower-cased before sending, e.g. "ES" becomes "es".
			map.put("preferredlanguage", Utils.getPreferredLanguage().toLowerCase());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	private JSONObject createSearchRequestBody(final String keyword,
			final int maxResults) {
		JSONObject map = new JSONObject();
		try {
			map.put("preferredlanguage", Utils.getPreferredLanguage().toLowerCase());
			// stripAccents removes diacritics, e.g. "canción" becomes "cancion".
			map.put("keyword",StringUtils.stripAccents(keyword));
			map.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
			map.put("maxresults", String.valueOf(maxResults));
			// Sends the id of the current playable while the player is playing, otherwise 0.
			map.put("currentsongseedid", SrvPlayer.getInstance().isPlaying() ? SrvPlayer.getInstance()
					.getCurrentPlayable().getId() : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Mandatory params are added after the search keys; none of the keys put above overlap
		// with them.
		return addMandatoryParams(map);
	}

	private JSONObject createSearchUnsatisfiedRequestBody(final String keyword,
			final String fullSearch) {
		JSONObject map = new JSONObject();
		try {
			map.put("keyword", StringUtils.stripAccents(keyword));
			map.put("fullsearch", fullSearch);
			map.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addMandatoryParams(map);
	}

	/**
	 * Puts appversion, devicetype and listenerdjid into the given map and returns that same
	 * object, so callers may either ignore or reassign the result.
	 */
	private JSONObject addMandatoryParams(JSONObject map) {
		try {
			map.put("appversion", SrvBase.getAppVersion());
			map.put("devicetype", SrvBase.getDeviceType());
			// When the profile holds the text "Value does not exists", listenerdjid becomes "-1";
			// otherwise it is the current user's getListenerDJID as a string, not the profile's
			// stored value.
			if (SrvProfile.getInstance().getData("listenerdjid").equals("Value does not exists"))	map.put("listenerdjid", String.valueOf(-1));
			else map.put("listenerdjid", String.valueOf(SrvProfile.getInstance().getCurrentUser().getListenerDJID()));
		} catch (NullPointerException | JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * A new header map is built per call and passed only to the seed search and recommendation
	 * requests; App-Version is read at call time.
	 */
	private HashMap<String, String> getRestHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("Api-Version", "sam");
		headers.put("App-Version", SrvBase.getAppVersion());
		headers.put("App", "bradio");
		headers.put("Device-Type", "android");
		return headers;
	}
}
