/*
 * Limits skips to maxSkips per sliding window of skipTTL, using timestamps the caller passes in.
 * Every query prunes the shared history list, and the persister reads that list directly to store
 * it.
 */
package com.obdevik.skip;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public class SkipCounter {

    private int maxSkips;
    private long skipTTL;
    /**
     * Starts as the constructor's list, and each query replaces it with a pruned copy.
     */
    ArrayList<Long> skips;

    public SkipCounter(int maxSkips, long skipTTL, ArrayList<Long> skipHistory) {
        this.maxSkips = maxSkips;
        this.skipTTL = skipTTL;
        this.skips = skipHistory;
    }

    public int getMaxSkips() {
        return maxSkips;
    }
    public void saveSkip(long currentTime){
        skips.add(currentTime);
    }

    public boolean canSkip(long currentTime) {
        ArrayList<Long> relevantSkips = getUsedSkips(currentTime);
        return maxSkips > relevantSkips.size();
    }

    public int getRemainingSkips(long currentTime) {
        return maxSkips - getUsedSkips(currentTime).size();
    }

    /**
     * Returns the time until the earliest in-window skip expires, or 0 if none are in the window;
     * e.g. with TTL 60, time 100 and skips at 50 and 80, it returns min(10, 40) = 10.
     */
    public long getMinimalTimeToSkip(long currentTime) {
        long timeToWait;
        ArrayList<Long> usedSkips = getUsedSkips(currentTime);
        if (usedSkips.size() == 0) {
            timeToWait = 0;
        } else {
            timeToWait = skipTTL - (currentTime - usedSkips.get(0));

            for (Long skipTime : usedSkips) {
                timeToWait = Math.min(timeToWait, skipTTL - (currentTime - skipTime));
            }
        }

        return timeToWait;
    }

    @NonNull
    private ArrayList<Long> getUsedSkips(long currentTime) {
        ArrayList<Long> relevantSkips = new ArrayList<>();
        for (Long skipTime : skips) {
            // Keeps times in (currentTime - skipTTL, currentTime]; at TTL 60 and time 100 that is
            // 41 to 100.
            boolean validSkip = currentTime - skipTTL < skipTime;
            boolean nonFutureSkip = skipTime <= currentTime;

            if (validSkip && nonFutureSkip) {
                relevantSkips.add(skipTime);
            }
        }
        // Expired and future entries are dropped for good.
        skips = relevantSkips;
        return relevantSkips;
    }

    void forgetSkips() {
        skips = new ArrayList<>();
    }
}
