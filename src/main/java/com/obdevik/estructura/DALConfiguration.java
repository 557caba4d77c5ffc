/*
 * Builds parameter maps for the start-up and account web services, sends them through the
 * inherited callWS or callWSPostWithStringParameters helpers, and turns the typed responses into
 * domain objects. Several calls read the stored listener id from SrvProfile. login, signup and
 * loginSignUpExternal write the resulting user back into SrvProfile as the current user.
 * getOnLoadSettings also fills the static DALUtils.ADS_CLIENT_IP and the profile's skip counter,
 * so code that reads those depends on it having run. getInstance hands out one lazily created
 * instance.
 */
package com.obdevik.estructura;

import android.content.Context;

import com.obdevik.CoreApplication;
import com.obdevik.aplicacion.SrvAds;
import com.obdevik.aplicacion.SrvBase;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTSettingsSplash;
import com.obdevik.dominio.BTUser;
import com.obdevik.dominio.vo.BTLoginResponseVO;
import com.obdevik.dominio.vo.BTOnLoadSettingsResponseVO;
import com.obdevik.dominio.vo.BTSignupResponseVO;
import com.obdevik.dominio.vo.BTSkipSettings;
import com.obdevik.dominio.vo.ResponseVO;
import com.obdevik.skip.SkipCounter;
import com.obdevik.skip.SkipCounterPersister;
import com.obdevik.utils.Utils;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;

public class DALConfiguration extends DALUtils implements IDALConfiguration {

    /**
     * Created by the first getInstance call and reused for every later call.
     */
    private static DALConfiguration _instance;
    /**
     * Same literal that checkUsername returns for a valid name, so its result can be compared
     * against this constant.
     */
    public final static String RESPONSE_STATUS_OK = "OK";

    public static DALConfiguration getInstance() {
        if (_instance == null) {
            _instance = new DALConfiguration();
        }
        return _instance;
    }

    /**
     * Sends the start-up request, maps the response body into a BTSettingsSplash and then rebuilds
     * the skip counter. Throws IllegalStateException before any network call when no listener id
     * is stored and one is required.
     */
    @Override
    public BTSettingsSplash getOnLoadSettings(
            String appVersion, boolean asGuest)
            throws ConnectTimeoutException, SocketException,
            UnknownHostException, IllegalStateException {

        String url = DALServiceUrl.getInstance().BT_SERVICE_GETONLOADSETTINGS;
        HashMap<String, Object> requestParams = new HashMap<String, Object>();

        // The text "Value does not exists" is treated below as the marker for no stored listener
        // id.
        String listenerDJID = SrvProfile.getInstance().getData("listenerdjid");

        if (listenerDJID.equals("Value does not exists")) {
            // Example: with no stored id, asGuest false and isAfterLogout false, this throws and
            // nothing is sent; with asGuest true the request goes on without a listener id.
            if (isListenerDjIdMandatory(asGuest)) throw new IllegalStateException();
        } else {
            requestParams.put("listenerdjid", listenerDJID);
            // This runs before the firstsession check below, which reads the same flag.
            CoreApplication.setIsFirstSession(false);
        }

        // loginasguest is added only when it is true; a false value is left out rather than sent.
        if (asGuest) requestParams.put("loginasguest", asGuest);
        if (CoreApplication.isFirstSession()) requestParams.put("firstsession", true);
        addUniqueDeviceCode(requestParams);

        // Default locale language in upper case, e.g. "es" becomes "ES".
        requestParams.put(
                "preferredlanguage",
                Locale.getDefault()
                .getLanguage()
                .toUpperCase(Locale.getDefault()));
        requestParams.put("devicetype", SrvBase.getDeviceType());
        requestParams.put("adv", SrvAds.Adv);
        requestParams.put("appversion", appVersion);
        requestParams.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));

        ResponseVO responseVO = callWSPostWithStringParameters(
                url, requestParams, BTOnLoadSettingsResponseVO.class);
        // Unlike login, no status or type check comes before this cast, and body fields are read
        // directly.
        BTOnLoadSettingsResponseVO response = (BTOnLoadSettingsResponseVO) responseVO;
        // Static field on DALUtils, so this client IP is visible to other code that reads it and
        // is replaced on each start-up call.
        DALUtils.ADS_CLIENT_IP = response.body.clientip;
        BTSettingsSplash settings = new BTSettingsSplash();
        settings.setPreferredLanguage(response.body.preferredlanguage);
        settings.setTermsAndConds(response.body.termsandconds);
        // Only userdata and share_preferences are null-checked; the other fields go to the setters
        // as received.
        if (response.body.userdata != null) {
            settings.setUser(new BTUser(response.body.userdata));
        }
        if (response.body.share_preferences != null) {
            settings.setSharePreferences(response.body.share_preferences);
        }
        settings.setIsActiveVersion(response.body.activeversion);
        settings.setAdserverString(response.body.adserverstring);
        settings.setSplashInfo(response.body.splash);
        settings.setSpotlightUrl(response.body.urlspotlightradio);
        settings.setAdsSettings(response.body.cuatroxcuatro);
        settings.setSendArtistsData(response.body.artistsdata);

        // Runs last, after the settings are filled, and replaces the profile's skip counter on
        // every start-up call.
        initSkips(SrvProfile.getInstance(), response.body.skipSettings);

        return settings;
    }

    /**
     * Builds a skip counter from the server's slot count and time-to-live in seconds, together
     * with the history the persister returns, then hands it to the profile.
     */
    private void initSkips(SrvProfile srvProfile, BTSkipSettings skipSettings){

        SkipCounterPersister persister = new SkipCounterPersister(CoreApplication.getAppContext());

        SkipCounter skipCounter = new SkipCounter(
                skipSettings.getSlots(),
                skipSettings.getTTLSeconds(),
                persister.getSkipHistory());

        srvProfile.setSkipCounter(skipCounter);
    }

    /**
     * True only for a non-guest start-up that is not right after a logout: asGuest false and
     * isAfterLogout false gives true, and either flag being true gives false.
     */
    private boolean isListenerDjIdMandatory(boolean asGuest) {
        return !asGuest && !CoreApplication.isAfterLogout() ? true : false;
    }

    /**
     * StringUtils.isEmpty treats both null and "" as empty, so devicecode is left out of the
     * request in either case.
     */
    private void addUniqueDeviceCode(HashMap<String, Object> requestParams) {
        String code = Utils.getDeviceCode();
        if (!StringUtils.isEmpty(code)) {
            requestParams.put("devicecode", code);
        }
    }

    /**
     * Signs in with email and password. Returns a BTUser built from the response, or null when
     * status is false or the response is not a BTLoginResponseVO. On success it sets the current
     * user, loads station data and switches the app language, in that order.
     */
    @Override
    public BTUser login(
            String email, String password)
            throws ConnectTimeoutException, SocketException,
            UnknownHostException {

        String url = DALServiceUrl.getInstance().BT_SERVICE_LOGINSERVICE;
        HashMap<String, Object> requestParams = new HashMap<String, Object>();
        Context context = CoreApplication.getAppContext();

        requestParams.put("email", email);
        requestParams.put("password", password);

        // A guest's existing listener id is sent as guestlistenerdjid next to the credentials.
        if (SrvProfile.getInstance().isGuestUser()) {
            requestParams.put("guestlistenerdjid", SrvProfile.getInstance().getCurrentUser().getListenerDJID());
        }

        // Sent as the string "true", unlike the boolean flags passed in getOnLoadSettings.
        requestParams.put("getfullprofile", "true");
        requestParams.put("conntype", Utils.getConnType(context));

        addUniqueDeviceCode(requestParams);

        try {
            ResponseVO respons = callWS(
                    url, requestParams, BTLoginResponseVO.class);

            BTUser user = null;
            // The cast happens only after status is true, so a failed login returns null without
            // touching the profile.
            if (respons.status) {
                user = new BTUser();
                BTLoginResponseVO response = (BTLoginResponseVO) respons;

                user.setAvatar50(response.body.avatar50);
                user.setAvatar200(response.body.avatar200);
                user.setFirstname(response.body.firstname);
                user.setLastname(response.body.lastname);
                user.setGender(response.body.gender);
                user.setListenerDJID(response.body.listenerDJID);
                user.setPreferredlanguage(response.body.preferredlanguage);
                user.setScreenname(response.body.screenname);
                user.setYearofbirth(response.body.yearofbirth);
                user.setZipcode(response.body.zipcode);
                user.setPositivevotes(response.body.happyfaces);
                user.setNegativevotes(response.body.sadfaces);
                user.setEmail(response.body.email);

                SrvProfile.getInstance().setCurrentUser(user);
                SrvProfile.getInstance().loadStationsData();

                Utils.changeLanguage(user.getPreferredlanguage());
            }
            return user;
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Este metodo realiza una petición de validación del usuario
     *
     * @param username El nombre del usuario a validar
     * @return "OK" si el usuario es válido, o el mensaje devuelto por el servicio
     * @throws ConnectTimeoutException
     * @throws SocketException
     * @throws UnknownHostException
     */
    @Override
    public String checkUsername(String username)
            throws ConnectTimeoutException, SocketException,
            UnknownHostException {

        String url = DALServiceUrl.getInstance().BT_SERVICE_VALIDUSER;
        HashMap<String, Object> requestParams = new HashMap<String, Object>();

        requestParams.put("email", username);
        requestParams.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));

        // Only status and message are read, so the plain ResponseVO type is enough here.
        ResponseVO response = callWS(url, requestParams, ResponseVO.class);

        if (response.status) {
            return "OK";
        } else {
            // The service message is passed back unchanged as the reason the name was refused.
            return response.message;
        }
    }

    /**
     * Realiza una petición de recuperación de contraseña.
     *
     * @param mail Dirección de correo electrónico del usuario.
     *             Que se le enviara el recordatorio.
     * @throws ConnectTimeoutException
     * @throws SocketException
     * @throws UnknownHostException
     */
    @Override
    public boolean ForgotYourPassword(String mail) throws ConnectTimeoutException, SocketException, UnknownHostException {

        String url = DALServiceUrl.getInstance().BT_SERVICE_SENDFORGOTTENPASSWORDSERVICE;
        HashMap<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("email", mail);
        requestParams.put("conntype",Utils.getConnType(CoreApplication.getAppContext()));

        ResponseVO response = callWS(url, requestParams, ResponseVO.class);

        // Only the status is returned; the service message is dropped.
        return response.status;
    }

    /**
     * Realiza una peticón de registro del usuario.
     *
     * @param user Información del usuario a registrar.
     * @return true Si se ha lleva a cabo el registro del usuario.
     * @throws ConnectTimeoutException
     * @throws SocketException
     * @throws UnknownHostException
     */
    @Override
    public boolean signup(BTUser user)
            throws ConnectTimeoutException, SocketException,
            UnknownHostException {

        String url = DALServiceUrl.getInstance().BT_SERVICE_SIGNUPSERVICE;

        HashMap<String, Object> requestParams = new HashMap<String, Object>();

        // For a guest, the guest's listener id is sent as guestlistenerdjid next to the new
        // account data.
        if (SrvProfile.getInstance().isGuestUser()) {
            requestParams.put("guestlistenerdjid", SrvProfile.getInstance().getCurrentUser().getListenerDJID());
        }
        requestParams.put("firstname", user.getFirstname());
        // The email parameter is taken from getUsername, not from a separate email field.
        requestParams.put("email", user.getUsername());
        requestParams.put("password", user.getPassword());
        requestParams.put("yearofbirth", user.getYearofbirth());
        requestParams.put("gender", user.getGender());
        requestParams.put("optedin", user.isOptedin());
        requestParams.put("preferredlanguage", user.getPreferredlanguage());
        requestParams.put("devicetype", SrvBase.getDeviceType());
        requestParams.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));

        addUniqueDeviceCode(requestParams);

        // Cast directly; unlike login, a ClassCastException here reaches the caller.
        BTSignupResponseVO response = (BTSignupResponseVO) callWS(
                url, requestParams, BTSignupResponseVO.class);

        // On success the passed-in user is updated in place with the server-assigned avatar, id,
        // playlist count and screen name, then set as the current user; on failure this method
        // leaves it unchanged.
        if (response.status) {
            user.setAvatar50(response.body.avatar50);
            user.setAvatar200(response.body.avatar200);
            user.setListenerDJID(response.body.listenerDJID);
            user.setNumberOfPlaylists(response.body.numberofplaylists);
            user.setScreenname(response.body.screenname);

            SrvProfile.getInstance().setCurrentUser(user);
        }

        return response.status;
    }

    /**
     * Asks the service to end the session for the stored listener id and returns its status; this
     * method changes no local profile data.
     */
    public boolean signout()
            throws ConnectTimeoutException, SocketException,
            UnknownHostException {

        String url = DALServiceUrl.getInstance().BT_SERVICE_SIGNOUT;
        HashMap<String, Object> requestParams = new HashMap<String, Object>();

        String listenerDJID = SrvProfile.getInstance().getData("listenerdjid");

        requestParams.put("listenerdjid", listenerDJID);
        requestParams.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
        ResponseVO response = callWS(
                url, requestParams, ResponseVO.class);

        return response.status;
    }

    /**
     * Updates one profile field whose request parameter name is given by inputVar.
     */
    @Override
    public boolean updateProfile(String inputVar, String value)
            throws ConnectTimeoutException, SocketException,
            UnknownHostException {

        String url = DALServiceUrl.getInstance().BT_SERVICE_UPDATEPROFILE;
        HashMap<String, Object> requestParams = new HashMap<String, Object>();

        String listenerDJID = SrvProfile.getInstance().getData("listenerdjid");

        requestParams.put("listenerdjid", listenerDJID);
        // Put after listenerdjid and before conntype: an inputVar of "listenerdjid" replaces the
        // stored id, while "conntype" is overwritten by the next line.
        requestParams.put(inputVar, value);
        requestParams.put("conntype",Utils.getConnType(CoreApplication.getAppContext()));
        ResponseVO response = callWS(
                url, requestParams, ResponseVO.class);

        return response.status;
    }

    /**
     * Same endpoint as updateProfile but sends several fields in one request.
     */
    public boolean updateMultipleUserParams(HashMap<String,Object> params)
            throws ConnectTimeoutException, SocketException,
            UnknownHostException {

        String url = DALServiceUrl.getInstance().BT_SERVICE_UPDATEPROFILE;
        HashMap<String, Object> requestParams = new HashMap<String, Object>();

        String listenerDJID = SrvProfile.getInstance().getData("listenerdjid");

        requestParams.put("listenerdjid", listenerDJID);
        // putAll comes after listenerdjid, so a caller's listenerdjid entry wins, while devicetype
        // and conntype are put afterwards and always replace any caller values.
        requestParams.putAll(params);
        requestParams.put("devicetype", SrvBase.getDeviceType());
        requestParams.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
        ResponseVO response = callWS(url, requestParams, ResponseVO.class);

        return response.status;
    }

    /**
     * Logs in or signs up with an external access token and returns the filled user, or null when
     * status is false. Unlike login, the guest id goes as listenerdjid, the language is not
     * switched, a wrong response type is not caught, and the connection flags and playlist count
     * are copied as well.
     */
    @Override
    public BTUser loginSignUpExternal(String access_token)
            throws ConnectTimeoutException, SocketException,
            UnknownHostException {

        String url = DALServiceUrl.getInstance().BT_SERVICE_LOGINSIGNUPEXTERNAL;
        Context context = CoreApplication.getAppContext();
        HashMap<String, Object> requestParams = new HashMap<String, Object>();

        if (SrvProfile.getInstance().isGuestUser()) {
            requestParams.put("listenerdjid", SrvProfile.getInstance().getCurrentUser().getListenerDJID());
        }

        requestParams.put("access_token", access_token);
        requestParams.put("servicetype", "fbk");
        requestParams.put("conntype", Utils.getConnType(context));

        addUniqueDeviceCode(requestParams);

        BTUser user = null;
        BTLoginResponseVO response = (BTLoginResponseVO) callWS(url, requestParams, BTLoginResponseVO.class);

        if (response.status) {
            user = new BTUser();
            user.setAvatar200(response.body.avatar200);
            user.setAvatar50(response.body.avatar50);
            user.setFirstname(response.body.firstname);
            user.setLastname(response.body.lastname);
            user.setGender(response.body.gender);
            user.setListenerDJID(response.body.listenerDJID);
            user.setPreferredlanguage(response.body.preferredlanguage);
            user.setScreenname(response.body.screenname);
            user.setYearofbirth(response.body.yearofbirth);
            user.setZipcode(response.body.zipcode);
            user.setPositivevotes(response.body.happyfaces);
            user.setNegativevotes(response.body.sadfaces);
            user.setIsfbconnected(response.body.isfbconnected);
            user.setHasdeclinedtofbconnect(response.body.hasdeclinedtofbconnect);
            user.setNumberOfPlaylists(response.body.numberofplaylists);
            user.setEmail(response.body.email);

            // Same order as login: the current user is set first, then station data is loaded.
            SrvProfile.getInstance().setCurrentUser(user);
            SrvProfile.getInstance().loadStationsData();
        }
        return user;
    }

}
