/*
 * Collects app and device identifiers, the current listener id, and the artists and genres read
 * from the device, then flattens the exposed fields into a map. getBasicData builds a fully filled
 * instance. getAsMap serializes it with Gson and reads the JSON back as a map, so only fields
 * marked @Expose appear, under their serialized names.
 */
package com.obdevik.dominio;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obdevik.android.MusicReader;
import com.obdevik.aplicacion.SrvBase;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("UnusedDeclaration")
public class BTDeviceMusicData {
    public static final String NAME_DEFAULT_GUEST = "Guest";
    private static final String OS_VERSION_PREFIX = "Android ";
    @SerializedName("app")
    @Expose
    String appName;
    @SerializedName("devicetype")
    @Expose
    String deviceType;
    @SerializedName("listenerdjid")
    @Expose
    String listenerDjId;
    @Expose
    String genres;
    @Expose
    String artists;
    @Expose
    @SerializedName("appversion")
    String appVersion;

    /**
     * Reads the listener id from mProfile's current user, so a current user is expected. The
     * artist and genre strings go through setArtists and setGenres, which pass them to
     * Utils.compressString.
     */
    public static BTDeviceMusicData getBasicData(SrvProfile mProfile, String appName, Context context) {
        BTDeviceMusicData data = new BTDeviceMusicData();
        data.setAppName(appName);
        data.setAppVersion(SrvBase.getAppVersion());
        data.setDeviceType(SrvBase.getDeviceType());
        data.setListenerDjId(String.valueOf(mProfile.getCurrentUser().getListenerDJID()));
        data.setArtists(new MusicReader().getArtistsFromDevice(context));
        data.setGenres(new MusicReader().getGenresFromDevice(context));
        return data;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setListenerDjId(String listenerDjId) {
        this.listenerDjId = listenerDjId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Stores the output of Utils.compressString rather than the raw string, so getAsMap emits the
     * converted value.
     */
    public void setArtists(String artists) {
        this.artists = Utils.compressString(artists);
    }

    public void setGenres(String genres) {
        this.genres = Utils.compressString(genres);
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * This method is used for create a map from the current object accept only the exposed data
     *
     * @return and Map with the exposed methods
     */
    @NonNull
    public Map<String, String> getAsMap() {
        Gson gsonInstance = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String jsonString = gsonInstance.toJson(this, BTDeviceMusicData.class);
        // The JSON is parsed as HashMap<String, Object> but returned as Map<String, String>. Gson
        // leaves out null fields, so a field never set has no key: an instance with only appName
        // set yields just the app entry.
        Map<String, String> customMap = gsonInstance.fromJson(jsonString,
                new TypeToken<HashMap<String, Object>>() {
                }.getType());
        return customMap;
    }
}
