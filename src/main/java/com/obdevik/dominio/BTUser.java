/*
 * Holds a user's account and profile data: credentials, ids, names, avatars, demographics, vote
 * counts and location. A BTUser can be built empty and filled through setters, or built from a
 * BTOnLoadSettingsResponseUserData, which copies only the values that look present. Any field that
 * is never copied or set keeps Java's default: null for strings, zero for ints, false for
 * booleans. City and country have no setter, so only that constructor can fill them.
 */
package com.obdevik.dominio;

import android.text.TextUtils;

import com.obdevik.dominio.vo.BTOnLoadSettingsResponseUserData;

public class BTUser {
    private String username;
    private String password;
    private int listenerDJID;
    private String screenname;
    private String firstname;
    private String lastname;
    private String avatar50;
    private String avatar200;
    private int yearofbirth;
    private String gender;
    private String preferredlanguage;
    private String zipcode;
    private boolean optedin;
    private boolean isfbconnected;
    private boolean hasdeclinedtofbconnect;
    private String email;
    private int numberOfPlaylists;
    private int positivevotes;
    private int negativevotes;
    private String city;
    private String country;

    public BTUser() {
    }

    /**
     * Copies a field only when the source holds a non-empty string or, for counts and the year, a
     * value above zero; anything else leaves the field at its default. Username, password, the
     * opt-in flag and the Facebook flags are not taken from userData. A null userData throws
     * NullPointerException at the first check.
     */
    public BTUser(BTOnLoadSettingsResponseUserData userData) {
        // Only zero is skipped here, so a negative id such as -1 is copied, unlike the
        // positive-only numeric checks further down.
        if (userData.listenerDJID != 0) {
            this.listenerDJID = userData.listenerDJID;
        }
        // TextUtils.isEmpty treats both null and "" as absent, so an empty screenname in the
        // source leaves this field null rather than "".
        if (!TextUtils.isEmpty(userData.screenname)) {
            this.screenname = userData.screenname;
        }
        if (!TextUtils.isEmpty(userData.firstname)) {
            this.firstname = userData.firstname;
        }
        if (!TextUtils.isEmpty(userData.lastname)) {
            this.lastname = userData.lastname;
        }
        if (!TextUtils.isEmpty(userData.email)) {
            this.email = userData.email;
        }
        if (!TextUtils.isEmpty(userData.avatar50)) {
            this.avatar50 = userData.avatar50;
        }
        if (!TextUtils.isEmpty(userData.avatar200)) {
            this.avatar200 = userData.avatar200;
        }
        // A zero or negative year leaves yearofbirth at 0; for example, a source value of -5 is
        // dropped.
        if (userData.yearofbirth > 0) {
            this.yearofbirth = userData.yearofbirth;
        }
        if (!TextUtils.isEmpty(userData.gender)) {
            this.gender = userData.gender;
        }
        if (!TextUtils.isEmpty(userData.preferredlanguage)) {
            this.preferredlanguage = userData.preferredlanguage;
        }
        if (!TextUtils.isEmpty(userData.zipcode)) {
            this.zipcode = userData.zipcode;
        }
        if (userData.numberofplaylists > 0) {
            this.numberOfPlaylists = userData.numberofplaylists;
        }
        // The source's happyfaces become the positive vote count, and its sadfaces become the
        // negative count just below.
        if (userData.happyfaces > 0) {
            this.positivevotes = userData.happyfaces;
        }
        if (userData.sadfaces > 0) {
            this.negativevotes = userData.sadfaces;
        }
        if (!TextUtils.isEmpty(userData.country)) {
            this.country = userData.country;
        }
        if (!TextUtils.isEmpty(userData.city)) {
            this.city = userData.city;
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getListenerDJID() {
        return listenerDJID;
    }

    public void setListenerDJID(int listenerDJID) {
        this.listenerDJID = listenerDJID;
    }

    public String getScreenname() {
        return screenname;
    }

    public void setScreenname(String screenname) {
        this.screenname = screenname;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public int getYearofbirth() {
        return yearofbirth;
    }

    public void setYearofbirth(int yearofbirth) {
        this.yearofbirth = yearofbirth;
    }

    public String getAvatar50() {
        return avatar50;
    }

    public void setAvatar50(String avatar50) {
        this.avatar50 = avatar50;
    }

    public String getAvatar200() {
        return avatar200;
    }

    public void setAvatar200(String avatar200) {
        this.avatar200 = avatar200;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPreferredlanguage() {
        return preferredlanguage;
    }

    public void setPreferredlanguage(String preferredlanguage) {
        this.preferredlanguage = preferredlanguage;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public boolean isOptedin() {
        return optedin;
    }

    public void setPositivevotes(int positivevotes) {
        this.positivevotes = positivevotes;
    }

    public void setNegativevotes(int negativevotes) {
        this.negativevotes = negativevotes;
    }

    public void setIsfbconnected(boolean b) {
        this.isfbconnected = b;
    }

    public void setHasdeclinedtofbconnect(boolean b) {
        this.hasdeclinedtofbconnect = b;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getNumberOfPlaylists() {
        return numberOfPlaylists;
    }

    public void setNumberOfPlaylists(int numberOfPlaylists) {
        this.numberOfPlaylists = numberOfPlaylists;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }
}
