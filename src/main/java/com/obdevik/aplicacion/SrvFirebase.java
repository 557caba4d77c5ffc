/*
 * Records analytics about the current user through a single Firebase Analytics client that is
 * created lazily with the SrvFirebase singleton and kept for its lifetime. Most public methods pin
 * one fixed property name to a caller-supplied string value and hand it to setUserProperty.
 * trackListeningTime instead logs a "ListeningTime" event whose bundle holds the value under the
 * key "value". setBasicUserTags fills several properties at once from a BTUser, taking the
 * account-created value from today's date. TrackingUserProfileAttributes supplies the date pattern
 * for that step along with other attribute-name constants.
 */
package com.obdevik.aplicacion;

import android.os.Bundle;

import com.obdevik.dominio.BTUser;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SrvFirebase extends SrvBase {

    /**
     * Obtained once in the private constructor; every method in this class logs through this same
     * client.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Built on the first getInstance call and kept from then on.
     */
    private static SrvFirebase instance = null;

    public static final String USER_PROPERTY_LANGUAGE = "Language";
    public static final String USER_PROPERTY_ACCOUNT_CREATED = "AccountCreated";
    public static final String USER_PROPERTY_PLAYLIST_STARTED = "PlaylistStarted";
    public static final String USER_PROPERTY_SONG_DISLIKED = "SongDisliked";
    public static final String USER_PROPERTY_SONG_LIKED = "SongLiked";
    public static final String USER_PROPERTY_STATIONS = "Stations";
    public static final String USER_PROPERTY_STATION_CREATED = "NewStationCreated";
    public static final String USER_PROPERTY_GENDER = "Gender";
    public static final String LISTENING_TIME = "ListeningTime";
    public static final String MAP_KEY = "value";

    private SrvFirebase() {

        // getContext comes from SrvBase, so that context must be available before the first
        // getInstance call.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    public static SrvFirebase getInstance() {
        if (instance == null) {
            instance = new SrvFirebase();
        }
        return instance;
    }

    public void updateLanguage(final String lang) {
        setUserProperty(USER_PROPERTY_LANGUAGE, lang);
    }

    public void accountCreated(final String createdDate) {
        setUserProperty(USER_PROPERTY_ACCOUNT_CREATED, createdDate);
    }

    public  void stationCreated(final String stationName) {
        setUserProperty(USER_PROPERTY_STATION_CREATED, stationName);
    }

    public void playlistStarted(final String playlistName) {
        setUserProperty(USER_PROPERTY_PLAYLIST_STARTED, playlistName);
    }

    public void songDisliked(final String artistName) {
        setUserProperty(USER_PROPERTY_SONG_DISLIKED, artistName);
    }

    public void songLiked(final String artistName) {
        setUserProperty(USER_PROPERTY_SONG_LIKED, artistName);
    }

    /**
     * The count arrives already converted to text, for example "3" when String.valueOf(3) is
     * passed from setBasicUserTags.
     */
    public void setStations(final String quantityOfStations) {
        setUserProperty(USER_PROPERTY_STATIONS, quantityOfStations);
    }

    public void setGender(final String gender) {
        setUserProperty(USER_PROPERTY_GENDER, gender);
    }

    /**
     * Unlike the other methods, this records a timed event rather than overwriting a user
     * property, so each call adds one "ListeningTime" event carrying the session value under
     * MAP_KEY.
     */
    public void trackListeningTime(final String sessionListeningTime) {
        Bundle bundle = new Bundle();
        bundle.putString(MAP_KEY, sessionListeningTime);
        mFirebaseAnalytics.logEvent(LISTENING_TIME, bundle);
    }

    public void setUserProperty(final String property,final String value) {
        mFirebaseAnalytics.setUserProperty(property, value);
    }

    /**
     * Gender is written directly here and again later through setGender; language is written
     * directly under the same name that updateLanguage uses.
     */
    public void setBasicUserTags(final BTUser currentUser) {

        mFirebaseAnalytics.setUserProperty(USER_PROPERTY_GENDER, currentUser.getGender());

        //Get and set the Account Created date
        final DateFormat df = new SimpleDateFormat(TrackingUserProfileAttributes.DATE_FORMAT, Locale.getDefault());
        // The value is the current date on the device when this method runs, not a date taken from
        // the user object.
        final String currentDateAsString = df.format(new Date());
        accountCreated(currentDateAsString);

        setStations(String.valueOf(currentUser.getNumberOfPlaylists()));

        setGender(currentUser.getGender());

        mFirebaseAnalytics.setUserProperty(USER_PROPERTY_LANGUAGE, currentUser.getPreferredlanguage());
    }

    /**
     * Holds string keys for user-profile attributes; within this class, only DATE_FORMAT is read,
     * by setBasicUserTags.
     */
    public class TrackingUserProfileAttributes {

        private static final String DATE_FORMAT = "dd/MM/yyyy";

        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String FACEBOOK_LOGIN = "Facebook";
        public static final String NATIVE_LOGIN = "Native";

        public static final String LAST_CREATED_PLAYLIST = "Last Created Playlist";
        public static final String LAST_CREATED_PLAYLIST_SEED = "Last Created Playlist seed";
        public static final String LAST_LIKED_ARTIST = "Last Liked Artist";
        public static final String LAST_LIKED_ARTIST_SEED = "Last Liked Artist Seed";
        public static final String LIKED_ARTISTS = "Liked Artists";

        private static final String ATTRIBUTE_LANGUAGE = "Language";
        private static final String ATTRIBUTE_BIRTHDAY = "Birthday";
        private static final String ATTRIBUTE_ACCOUNT_CREATED = "Account Created";
        private static final String ATTRIBUTE_NUMBER_OF_STATIONS = "Number of Stations";
        private static final String ATTRIBUTE_GENDER = "Gender";

        public static final String NEW_STATION_CREATED = "New Station Created";

        public static final String LASTNAME ="lastName";
        public static final String EMAIL ="email";
    }

}
