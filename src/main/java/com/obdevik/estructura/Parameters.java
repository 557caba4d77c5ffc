package com.obdevik.estructura;

/**
 * This class contains all the constants related to the requests made to the server.
 * There are two types of constants: the parameters used when making a request and the
 * values used when addressing those parameters.
 */
public class Parameters
{
	//Headers (KEY)
	
	/*
	 * Authorization header of the request. This must be included in the
	 * each call made to the server. This authorization is composed
	 * by the value VALUE_AUTHORIZATION_PREFIX prepended to
	 * the string containing the token necessary to access the service.
	 */
	public static final String KEY_HEADER_AUTHORIZATION = "Authorization";
	
	/**
	 * Mandatory header.  This will identify the current listenerDJId server side
	 * with the current call.
	 * This header is mandatory in each call to the server even if it is a guess call
	 * or a call from an authenticated user.
	 */
	public static final String KEY_HEADER_LISTENER_DJ_ID = "Listener-DJ-ID";
	
	/**
	 * Mandatory hearder.  Must always be set with the current language preference
	 * of the user.
	 */
	public static final String KEY_HEADER_PREFERRED_LANGUAGE = "Preferred-Language";
	
	/*
	 * Optional header.  This should be set, if the call is done as advertising call.
	 */
	public static final String KEY_HEADER_ADV = "Adv";
	
	/*
	 * Mandatory header.  Indicates the type of application making the resquest.
	 */
	public static final String KEY_HEADER_DEVICE_TYPE = "Device-Type";
	
	/*
	 * Mandatory header. Indicate the version from the application that
	 * made the request.
	 */
	public static final String KEY_HEADER_APP_VERSION = "App-Version";
	
	/*
	 * Mandatory header. Indicate the type of the request content.
	 */
	public static final String KEY_HEADER_CONTENT_TYPE = "Content-type:";
	
	/** START VALUES FOR HEADERS */
	public static final String VALUE_AUTHORIZATION_PREFIX = "Token ";
	public static final String VALUE_LANGUAGE_EN = "EN";
	public static final String VALUE_LANGUAGE_ES = "ES";
	/** END VALUES FOR HEADERS */
	
	
	
	//Header (Rest API)
	
	/**
	 * Mandatory header. Content type accepted by the Rest server.
	 */
	public static final String KEY_REST_HEADER_CONTENT_TYPE = "Content-Type";
	
	/**
	 * Mandatory header. Rest API version to call.
	 */
	public static final String KEY_REST_HEADER_API_VERSION = "Api-Version";
	
	/**
	 * Optional header. Name of the caller Application.
	 */
	public static final String KEY_REST_HEADER_APP = "App";
	
	/**
	 * Mandatory header. Type of the app making the request.
	 */
	public static final String KEY_REST_HEADER_DEVICE_TYPE = "Device-Type";
	
	/*
	 * Optional header. Version of the app making the request.
	 * This should be set as free text.
	 */
	public static final String KEY_REST_HEADER_APP_VERSION = "App-Version";
	
	/** START PARAMETER FOR POST CALLS **/
	public static final String KEY_APP_VERSION = "appversion";
	/**
	 * These keys are sent as form fields. addMandatoryParams in DALUtils writes "appversion",
	 * "devicetype" and "listenerdjid" as literals, so renaming KEY_APP_VERSION, KEY_DEVICE_TYPE or
	 * KEY_LISTENERDJID does not change what it sends.
	 */
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_DEVICE_CODE = "devicecode";
	public static final String KEY_FIRSTNAME = "firstname";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_YEAR_OF_BIRTH = "yearofbirth";
	public static final String KEY_SERVICE_TYPE = "servicetype";
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_DEVICE_TYPE = "devicetype";
	public static final String KEY_GET_FULL_PROFILE = "getfullprofile";
	public static final String KEY_LOGIN_AS_GUEST = "loginasguest";
	public static final String KEY_PREFERRED_LANGUAGE = "preferredlanguage";
	public static final String KEY_FIRST_SESSION = "firstsession";
	public static final String KEY_ADV = "adv"; // Advertising parameter
	public static final String KEY_GUEST_LISTENERDJID = "guestlistenerdjid";
	/**
	 * Also the profile lookup key in addMandatoryParams; changing it changes which stored value is
	 * read there.
	 */
	public static final String KEY_LISTENERDJID = "listenerdjid";
	public static final String KEY_MAX_RESULTS = "maxresults";
	public static final String KEY_CURRENT_SONG_SEED_ID = "currentsongseedid";
	public static final String KEY_SEARCH_KEYWORD = "keyword";
	public static final String KEY_SEED_ID = "seedid";
	public static final String KEY_OPTED_IN = "optedin";
	public static final String KEY_SAVE_TO_MY_RADIOS = "savetomyradios";
	public static final String KEY_SOURCE = "source";
	public static final String KEY_FULL_SEARCH = "fullsearch";
	public static final String KEY_CONNECTION_TYPE = "conntype";
	public static final String KEY_PODCAST_ID = "podcastid";
	/** END PARAMETER FOR POST CALLS **/
	
	
	public static final String VALUE_TRUE = "true";
	/**
	 * callWS turns a Boolean into "true" or "false" with String.valueOf, the same text as these
	 * constants, so either form gives the same field value.
	 */
	public static final String VALUE_FALSE = "false";
	public static final String VALUE_SERVICE_TYPE_FACEBOOK = "fbk";
	
	
	
}
