/*
 * Groups settings values that travel together: a version flag, preferred language, splash info,
 * user, spotlight URL, ad-server string, share preferences, ad settings, terms text and a
 * send-artists-data flag. The setters store values exactly as given, without checks, so anything
 * never set reads as null, or as false for the two booleans.
 */
package com.obdevik.dominio;

import com.obdevik.dominio.vo.BTAdsSettings;
import com.obdevik.dominio.vo.BTSharePreferences;
import com.obdevik.dominio.vo.BTSplashInfo;

public class BTSettingsSplash {

    private boolean isActiveVersion;
    private String preferredLanguage;
    private BTSplashInfo splashInfo;
    /**
     * setUser stores the reference it receives and getUser returns that same reference, so changes
     * made through either one are seen by both.
     */
    private BTUser user;
    private String spotlightUrl;
    private String adserverString;
    /**
     * Unlike the other fields this one is public, so it can be assigned directly as well as
     * through setSharePreferences, and both paths change the same reference.
     */
    public BTSharePreferences sharePreferences;
    private BTAdsSettings adsSettings;
    private String termsAndConds;
    private boolean sendArtistsData;

    /**
     * False until setSendArtistsData(true) is called.
     */
    public boolean getSendArtistsData() {
        return sendArtistsData;
    }

    public String getTermsAndConds() {
        return termsAndConds;
    }

    public void setTermsAndConds(String termsAndConds) {
        this.termsAndConds = termsAndConds;
    }

    public BTUser getUser() {
        return user;
    }

    public void setUser(BTUser user) {
        this.user = user;
    }

    public void setIsActiveVersion(boolean isActiveVersion) {
        this.isActiveVersion = isActiveVersion;
    }

    /**
     * Returns the flag stored by setIsActiveVersion, or false if it was never set.
     */
    public boolean isIsActiveVersion() {
        return isActiveVersion;
    }

    public String getAdserverString() {
        return adserverString;
    }

    public void setAdserverString(String adserverString) {
        this.adserverString = adserverString;
    }

    public BTSplashInfo getSplashInfo() {
        return splashInfo;
    }

    public void setSplashInfo(BTSplashInfo splashInfo) {
        this.splashInfo = splashInfo;
    }

    public String getSpotlightUrl() {
        return spotlightUrl;
    }

    public void setSpotlightUrl(String spotlightUrl) {
        this.spotlightUrl = spotlightUrl;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public BTAdsSettings getAdsSettings() {
        return adsSettings;
    }

    public void setAdsSettings(BTAdsSettings adsSettings) {
        this.adsSettings = adsSettings;
    }

    public BTSharePreferences getSharePreferences() {
        return sharePreferences;
    }

    public void setSharePreferences(BTSharePreferences sharePreferences) {
        this.sharePreferences = sharePreferences;
    }

    public void setSendArtistsData(boolean sendArtistsData) {
        this.sendArtistsData = sendArtistsData;
    }
}
