/*
 * Gathers the fields of a user feedback submission: app and device details, OS version, language,
 * contact option, comments, display name, email, listener id and an optional screenshot file.
 * getBasicData fills everything it can take from the profile and device, and leaves comments,
 * email and the image for the caller. getAsMap turns the @Expose fields into a string map through
 * a Gson round trip. The image file and the includeImage flag carry no @Expose, so they never
 * enter the map; callers read them through getImage and mustIncludeImage.
 */
package com.obdevik.dominio;

import android.os.Build;
import android.support.annotation.NonNull;

import com.obdevik.aplicacion.SrvBase;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.utils.Devices;
import com.obdevik.utils.LoggerUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("UnusedDeclaration")
public class BTFeedbackData {
    public static final String NAME_DEFAULT_GUEST = "Guest";
    public static final String CONTACT_OPTION_DEFAULT_IMAGE_INFO = "image_info";
    public static final String COMMENTS_DEFAULT_EMPTY = "empty";
    public static final String SERIALIZED_NAME_IMAGE_FILE = "screenshot";
    private static final String SERIALIZED_NAME_COMMENTS = "comments";
    private static final String OS_VERSION_PREFIX = "Android ";
    @SerializedName("app_name")
    @Expose
    String appName;
    @SerializedName("device_name")
    @Expose
    String deviceName;
    @SerializedName("os_version")
    @Expose
    String osVersion;
    @SerializedName("devicetype")
    @Expose
    String deviceType;
    @SerializedName("preferredlanguage")
    @Expose
    String preferredLanguage;
    @SerializedName("optioncontactus")
    @Expose
    String contactOption;
    @Expose
    String comments;
    @SerializedName("displayname")
    @Expose
    String displayName;
    @Expose
    String email;

    @SerializedName("listenerdjid")
    @Expose
    String listenerDjId;

    @SerializedName(SERIALIZED_NAME_IMAGE_FILE)
    File image;
    @Expose
    @SerializedName("appversion")
    String appVersion;

    /**
     * Not exposed either; it is read only through mustIncludeImage.
     */
    boolean includeImage;

    /**
     * Guest users get the fixed guest display name and others their first name. The listener id is
     * read from getCurrentUser in both cases, so a current user object is expected even for
     * guests. The contact option starts as image_info.
     */
    public static BTFeedbackData getBasicData(SrvProfile mProfile, String appName) {
        BTFeedbackData data = new BTFeedbackData();
        data.setAppName(appName);
        data.setAppVersion(SrvBase.getAppVersion());
        data.setContactOption(CONTACT_OPTION_DEFAULT_IMAGE_INFO);
        data.setDeviceName(Devices.getDeviceName());
        data.setDeviceType(SrvBase.getDeviceType());
        if (mProfile.isGuestUser()) {
            data.setDisplayName(NAME_DEFAULT_GUEST);
        } else {
            data.setDisplayName(mProfile.getCurrentUser().getFirstname());
        }
        data.setListenerDjId(String.valueOf(mProfile.getCurrentUser().getListenerDJID()));
        data.setOsVersion(buildOsVersion());
        // Lowercased with the root locale, so the result does not depend on the device locale.
        data.setPreferredLanguage(mProfile.getLoadSettings().getPreferredLanguage().toLowerCase(Locale.ROOT));
        return data;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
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

    public void setContactOption(String contactOption) {
        this.contactOption = contactOption;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public File getImage() {
        return image;
    }

    public void setImage(File image) {
        this.image = image;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean mustIncludeImage() {
        return includeImage;
    }

    public void setMustIncludeImage(boolean includeImage) {
        this.includeImage = includeImage;
    }

    /**
     * A device reporting release 9 at API level 28 gives "Android <name> 9 [28]", where <name> is
     * what LoggerUtils.getAndroidVersionName returns for 28.
     */
    @NonNull
    protected static String buildOsVersion() {
        return OS_VERSION_PREFIX + LoggerUtils.getAndroidVersionName(Build.VERSION.SDK_INT) + " " + Build.VERSION.RELEASE + " [" + Build.VERSION.SDK_INT + "]";
    }

    /**
     * This method is used for create a map from the current object accept only the exposed data
     *
     * @return and Map with the exposed methods
     */
    @NonNull
    public Map<String, String> getAsMap() {
        Gson gsonInstance = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String jsonString = gsonInstance.toJson(this, BTFeedbackData.class);
        Map<String, String> customMap = gsonInstance.fromJson(jsonString,
                new TypeToken<HashMap<String, Object>>() {
                }.getType());
        // Gson leaves out a null comments field and sends a blank one as it is, so both cases are
        // replaced by the fixed "empty" value; for example, comments of "   " end up as
        // comments=empty.
        if (getComments() == null || getComments().trim().isEmpty()) {
            customMap.put(SERIALIZED_NAME_COMMENTS, COMMENTS_DEFAULT_EMPTY);
        }

        return customMap;
    }

}
