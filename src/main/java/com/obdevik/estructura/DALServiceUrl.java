/*
 * Builds, once per instance, the full URLs of the backend endpoints the app calls, by appending
 * fixed paths or string resources to the two base URLs read from CoreApplication. getInstance
 * hands out one shared object, and callers such as DALStations read its public fields and getters
 * directly. The base URLs are read only in the constructor, so a later change to them in
 * CoreApplication is not seen until a new instance is built. CoreApplication's application context
 * must be available before the first construction, since setup resolves resource strings through
 * it.
 */
package com.obdevik.estructura;

import android.content.Context;

import com.obdevik.CoreApplication;
import com.obdevik.R;

/**
 * Singleton para el manejo de URLs de servicios (relacionados con REST)
 * 
 */
public class DALServiceUrl {

	/**
	 * Lazily created shared instance; stays null until the first getInstance call.
	 */
	private static DALServiceUrl mInstance = null;

	/**
	 * Prefix for the BT_SERVICE_* endpoints (all but one) and for the resource-based video,
	 * feedback, device music, recommendations and avatar URLs.
	 */
	private String baseUrl;
	/**
	 * Prefix for the podcast, authentication and register-audio URLs and for
	 * BT_SERVICE_SEARCHUNSATISFIEDRESULT.
	 */
	private String baseRestUrl;

	/**
	 * Public mutable fields filled by setup and read directly by callers; with baseUrl "B", for
	 * example, this one becomes "B/users/login/?".
	 */
	public String BT_SERVICE_LOGINSERVICE;
	public String BT_SERVICE_SIGNUPSERVICE;
	public String BT_SERVICE_SENDFORGOTTENPASSWORDSERVICE;
	public String BT_SERVICE_GETUSERCUSTOMPLAYLISTSERVICE;
	public String BT_SERVICE_DELETEUSERCUSTOMPLAYLISTSERVICE;
	public String BT_SERVICE_CREATEPLAYLISTBASEDONSEEDSERVICE;
	public String BT_SERVICE_SEARCHSEEDSBYKEYWORDSERVICE;
	public String BT_SERVICE_ADDSEEDTOPLAYLISTSERVICE;
	public String BT_SERVICE_REMOVESEEDFROMPLAYLISTSERVICE;
	public String BT_SERVICE_CASTVOTEFORASONGONRADIOSTATIONORPLAYLISTSERVICE;
	public String BT_SERVICE_GETFIRSTSONGFORAPLAYLISTSERVICE;
	public String BT_SERVICE_GETNEXTXSONGSFORAPLAYLISTSERVICE;
	public String BT_SERVICE_REGISTERSONGEVENTSERVICE;
	public String BT_SERVICE_VALIDUSER;
	public String BT_SERVICE_GETALLSONGS;
	public String BT_SERVICE_GETALLGENRES;
	public String BT_SERVICE_GETALLARTISTS;
	public String BT_SERVICE_SIGNOUT;
	public String BT_SERVICE_UPDATEPROFILE;
	public String BT_SERVICE_RENAMEUSERCUSTOMPLAYLIST;
	public String BT_SERVICE_GETALLSEEDSFORPLAYLIST;
	public String BT_SERVICE_REMOVESEEDFROMEXCLUSIONLIST;
	public String BT_SERVICE_ADDSEEDTOEXCLUSIONLIST;
	public String BT_SERVICE_GETGENREPAGE;
	public String BT_SERVICE_GETSONGSBYSEED;
	public String BT_SERVICE_GETTOPARTISTSONGS;
	public String BT_SERVICE_GETLYRICS;
	public String BT_SERVICE_GETSIMILARSONGS;
	public String BT_SERVICE_GETTAGS;
	public String BT_SERVICE_GETARTISTNEWS;
	public String BT_SERVICE_SEARCHUNSATISFIEDRESULT;
	public String BT_SERVICE_LOGINSIGNUPEXTERNAL;
	public String BT_SERVICE_GETPLAYLISTRECOMMENDEDSTATIONS;
	// REST urls
	private String podcastListRestUrl;
	private String singlePodcastRestUrl;
	private String authenticationRestUrl;
	private String registerAudioRestUrl;
	private String videoRestUrl;
	private String feedbackUrl;
	private String sendDeviceMusicUrl;
	private String updateAvatarUrl;
	/**
	 * Public and without a getter, unlike the other resource-based URLs, so callers read it as a
	 * field.
	 */
	public String recommendatiosnUrl;

	/**
	 * Declared apart from the other BT_SERVICE_* fields but filled in setup like them.
	 */
	public String BT_SERVICE_GETONLOADSETTINGS;

	/**
	 * Creates the instance on first call and returns the same one afterwards; the constructor runs
	 * setup, so every URL field is set once this returns.
	 */
	public static DALServiceUrl getInstance() {
		if (mInstance == null) {
			mInstance = new DALServiceUrl();
		}
		return mInstance;
	}

	/**
	 * Public, so code can also build separate instances that re-read the current base URLs.
	 */
	public DALServiceUrl() {
		baseUrl = CoreApplication.getBaseUrl();
		baseRestUrl = CoreApplication.getBaseRestUrl();
		setup();
	}

	/**
	 * Joins base and path by plain concatenation with no separator check, so a base ending in "/"
	 * would put "//" into every URL.
	 */
	private void setup() {

		BT_SERVICE_LOGINSERVICE = baseUrl + "/users/login/?";
		BT_SERVICE_SIGNUPSERVICE = baseUrl + "/users/signup/?";
		BT_SERVICE_SENDFORGOTTENPASSWORDSERVICE = baseUrl
				+ "/users/sendpassword/?";
		BT_SERVICE_GETUSERCUSTOMPLAYLISTSERVICE = baseUrl
				+ "/playlists/getusercustomplaylists/?";
		BT_SERVICE_DELETEUSERCUSTOMPLAYLISTSERVICE = baseUrl
				+ "/playlists/deleteusercustomplaylist/?";
		// Unlike most paths here, this one ends in "/" without "?"; the same holds for the
		// create-playlist, first-song and register-song paths.
		BT_SERVICE_SEARCHSEEDSBYKEYWORDSERVICE = baseUrl
				+ "/search/searchseedsbykeyword/";
		// The only BT_SERVICE_* URL built on baseRestUrl instead of baseUrl.
		BT_SERVICE_SEARCHUNSATISFIEDRESULT = baseRestUrl+"/search/unsatisfied/result/";
		
		BT_SERVICE_CREATEPLAYLISTBASEDONSEEDSERVICE = baseUrl
				+ "/playlists/createplaylistfromseed/";
		BT_SERVICE_ADDSEEDTOPLAYLISTSERVICE = baseUrl
				+ "/playlists/addseedtoplaylist/?";
		BT_SERVICE_REMOVESEEDFROMPLAYLISTSERVICE = baseUrl
				+ "/playlists/removeseedfromplaylist/?";
		BT_SERVICE_CASTVOTEFORASONGONRADIOSTATIONORPLAYLISTSERVICE = baseUrl
				+ "/playlists/castvoteforsongonplaylist/?";
		BT_SERVICE_GETFIRSTSONGFORAPLAYLISTSERVICE = baseUrl
				+ "/playlists/getfirstsongforplaylist/";
		BT_SERVICE_GETNEXTXSONGSFORAPLAYLISTSERVICE = baseUrl
				+ "/playlists/getnextsongsforplaylist/?";
		BT_SERVICE_REGISTERSONGEVENTSERVICE = baseUrl
				+ "/playlists/registersongforplaylist/";
		BT_SERVICE_GETONLOADSETTINGS = baseUrl
				+ "/configurations/getonloadsettings/?";
		BT_SERVICE_VALIDUSER = baseUrl
				+ "/users/checkforvalidemail/?";
		BT_SERVICE_GETALLSONGS = baseUrl
				+ "/music/getallsongs/?";
		BT_SERVICE_GETALLGENRES = baseUrl
				+ "/music/getallgenres/?";
		BT_SERVICE_GETALLARTISTS = baseUrl
				+ "/music/getallartists/?";
		BT_SERVICE_SIGNOUT = baseUrl
				+ "/users/signout/?";
		BT_SERVICE_UPDATEPROFILE = baseUrl
				+ "/users/updateprofile/?";
		BT_SERVICE_RENAMEUSERCUSTOMPLAYLIST = baseUrl
				+ "/playlists/renameusercustomplaylist/?";
		BT_SERVICE_GETALLSEEDSFORPLAYLIST = baseUrl
				+ "/playlists/getallseedsforplaylist/?";
		BT_SERVICE_REMOVESEEDFROMEXCLUSIONLIST = baseUrl
				+ "/playlists/removeseedfromexclusionlist/?";
		BT_SERVICE_ADDSEEDTOEXCLUSIONLIST = baseUrl
				+ "/playlists/addseedtoexclusionlist/?";
		BT_SERVICE_GETGENREPAGE = baseUrl
				+ "/music/getgenre/?";
		BT_SERVICE_GETSONGSBYSEED = baseUrl
				+ "/musicrelations/gettopsongsbyseed/?";
		BT_SERVICE_GETTOPARTISTSONGS=baseUrl
				+ "/musicrelations/gettopsongsbyartist/?";
		BT_SERVICE_GETLYRICS = baseUrl
				+ "/music/getlyricsforsong/?";
		BT_SERVICE_GETSIMILARSONGS = baseUrl
				+ "/musicrelations/getsimilarsongs/?";
		BT_SERVICE_GETTAGS = baseUrl
				+ "/music/gettags/?";
		BT_SERVICE_GETARTISTNEWS = baseUrl
				+ "/music/getartistnews/?";
		BT_SERVICE_LOGINSIGNUPEXTERNAL = baseUrl
				+ "/users/loginorsignupthroughexternalservice/?";
		BT_SERVICE_GETPLAYLISTRECOMMENDEDSTATIONS = baseUrl
				+ "/playlists/getplaylistrecommendations/?";
		
		// REST web services
		Context context = CoreApplication.getAppContext();
		// The remaining paths come from string resources through the application context, so they
		// can differ per resource set without changing this code.
		podcastListRestUrl = baseRestUrl
				+ context.getString(R.string.podcast_list_url);
		singlePodcastRestUrl = baseRestUrl
				+ context.getString(R.string.podcast_list_url);
		authenticationRestUrl = baseRestUrl
				+ context.getString(R.string.authetication_url);
		registerAudioRestUrl = baseRestUrl
				+ context.getString(R.string.register_audio_url);
		// Built on baseUrl despite Rest in its name, as are the feedback, device music,
		// recommendations and avatar URLs below.
		videoRestUrl = baseUrl + context.getString(R.string.video_playlist_url);
		
		feedbackUrl = baseUrl + context.getString(R.string.feedback_url);
		sendDeviceMusicUrl = baseUrl +context.getString(R.string.send_device_music);
		
		recommendatiosnUrl =baseUrl +context.getString(R.string.recommendations);
		updateAvatarUrl = baseUrl +context.getString(R.string.updateAvatar);
	}

	/**
	 * Getters return the values computed once in setup; nothing is recomputed on read.
	 */
	public String getPodcastsRestUrl() {
		return podcastListRestUrl;
	}

	public String getAuthenticationRestUrl() {
		return authenticationRestUrl;
	}

	public String getRegisterAudioRestUrl() {
		return registerAudioRestUrl;
	}

	public String getVideoUrl() {
		return videoRestUrl;
	}

	public String getFeedbackUrl() {
		return feedbackUrl;
	}
	
	public String getUpdateAvatarUrl() {
		return updateAvatarUrl;
	}

	public String getSinglePodcastRestUrl() {
		return singlePodcastRestUrl;
	}

	public String getSendDeviceMusicUrl() {
		return sendDeviceMusicUrl;
	}

}
