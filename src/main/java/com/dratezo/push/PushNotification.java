/*
 * Holds the six fields of one notification, filled through plain setters, and compares them by
 * value. equals and hashCode read the same six fields, so two instances filled alike are equal and
 * hash alike, even when text fields are null.
 */
package com.dratezo.push;

import android.text.TextUtils;

/**
 * A push notification waiting to be shown, built from the extras LocalFirebaseMessagingService puts
 * on the intent. Two notifications with the same fields are the same notification.
 */
public class PushNotification {

    private String title;
    private String message;
    private String okButtonText;
    private String seedId;
    private String imageUrl;
    /**
     * Starts at 0 until setPage runs, so the -1 "no page" value has to be set explicitly.
     */
    private int page;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOkButtonText() {
        return okButtonText;
    }

    public void setOkButtonText(String okButtonText) {
        this.okButtonText = okButtonText;
    }

    public String getSeedId() {
        return seedId;
    }

    public void setSeedId(String seedId) {
        this.seedId = seedId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * An AppNavigator index, -1 when the notification names no page.
     */
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof PushNotification)) {
            return false;
        }
        PushNotification other = (PushNotification) o;
        // TextUtils.equals counts two nulls as equal and null against text as different, so unset
        // fields compare without throwing.
        return page == other.page
                && TextUtils.equals(title, other.title)
                && TextUtils.equals(message, other.message)
                && TextUtils.equals(okButtonText, other.okButtonText)
                && TextUtils.equals(seedId, other.seedId)
                && TextUtils.equals(imageUrl, other.imageUrl);
    }

    @Override
    public int hashCode() {
        // Seeded with page, then each text field is folded in with multiplier 31, null counting as
        // 0. For example, with only page 2 set the result is 2 × 31^5 = 57258302. Larger values
        // wrap in int arithmetic.
        int result = page;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (okButtonText != null ? okButtonText.hashCode() : 0);
        result = 31 * result + (seedId != null ? seedId.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        return result;
    }
}
