/*
 * Saves and loads the skip history as SharedPreferences entries: a "Count" key plus one long per
 * index under "IntValue_" keys. persist writes the counter's current list, and getSkipHistory
 * reads it back in the same order so a SkipCounter can be built from it.
 */
package com.obdevik.skip;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SkipCounterPersister {

    public static final String HAS_RESET_SKIPS = "has_reset_skips";
    private static final String PREF_NAME = "com.dratezo.skip_counter";
    private SharedPreferences sharedPref;

    public SkipCounterPersister(Context context) {
        sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public ArrayList<Long> getSkipHistory() {
        return getFromPrefs();
    }

    public void persist(SkipCounter skipCounter) {
        storeInts(skipCounter.skips);
    }

    /**
     * Clears the history only if an earlier call already set the flag; the first call keeps the
     * history, then sets the flag and persists.
     */
    public void resetSkips(SkipCounter skipCounter) {
        if (sharedPref.getBoolean(HAS_RESET_SKIPS, false)) {
            skipCounter.forgetSkips();
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(HAS_RESET_SKIPS, true);
        editor.apply();
        persist(skipCounter);
    }

    private void storeInts(ArrayList<Long> array) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("Count", array.size());
        int i = 0;
        for (Long value : array) {
            // Entries past the new Count stay stored but are never read.
            editor.putLong("IntValue_" + i++, value);
        }
        editor.apply();
    }

    private ArrayList<Long> getFromPrefs() {
        ArrayList<Long> res = new ArrayList<>();
        int count = sharedPref.getInt("Count", 0);
        for (int i = 0; i < count; i++) {
            long value = sharedPref.getLong("IntValue_" + i, i);
            res.add(value);
        }
        return res;
    }
}
