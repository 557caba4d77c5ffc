/*
 * Counts a session's listening and viewing events: likes, dislikes, purchases, skips, tracks
 * listened, music videos viewed and articles viewed. Every counter starts at zero and each
 * increment call raises it by exactly one; nothing here lowers or resets a counter. The article
 * viewing duration is the one value replaced through a setter rather than counted.
 */
package com.obdevik.dominio;

public class SessionTracker {
    private int numberOfTracksLiked;
    private int numberOfTracksDisliked;
    private int numberOfTracksPurchased;
    private int numberOfTracksSkipped;
    private int numberOfTracksListened;
    private int numberOfMusicVideosViewed;
    private int numberOfArticlesViewed;
    private int durationViewingArticles;

    public int getNumberOfTracksLiked() {
        return numberOfTracksLiked;
    }

    public int getNumberOfTracksDisliked() {
        return numberOfTracksDisliked;
    }

    public int getNumberOfTracksPurchased() {
        return numberOfTracksPurchased;
    }

    public int getNumberOfTracksSkipped() {
        return numberOfTracksSkipped;
    }

    public int getNumberOfTracksListened() {
        return numberOfTracksListened;
    }

    public int getNumberOfMusicVideosViewed() {
        return numberOfMusicVideosViewed;
    }

    public int getNumberOfArticlesViewed() {
        return numberOfArticlesViewed;
    }

    public int getDurationViewingArticles() {
        return durationViewingArticles;
    }

    /**
     * A plain int increment, so a count already at Integer.MAX_VALUE wraps to Integer.MIN_VALUE on
     * the next call; the other increment methods behave the same way.
     */
    public void incrementNumberOfTracksLiked() {
        this.numberOfTracksLiked++;
    }

    public void incrementNumberOfTracksDisliked() {
        this.numberOfTracksDisliked++;
    }

    public void incrementNumberOfTracksPurchased() {
        this.numberOfTracksPurchased++;
    }

    public void incrementNumberOfTracksSkipped() {
        this.numberOfTracksSkipped++;
    }

    public void incrementNumberOfTracksListened() {
        this.numberOfTracksListened++;
    }

    public void incrementNumberOfMusicVideosViewed() {
        this.numberOfMusicVideosViewed++;
    }

    public void incrementNumberOfArticlesViewed() {
        this.numberOfArticlesViewed++;
    }

    /**
     * Overwrites any earlier duration; the value is stored in whatever unit the caller passes.
     */
    public void setDurationViewingArticles(int durationViewingArticles) {
        this.durationViewingArticles = durationViewingArticles;
    }
}
