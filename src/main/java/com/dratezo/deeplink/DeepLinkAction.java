/*
 * Splits the intent's data URI into blocks and, when the block at the type position names a known
 * action, records an action code and either an ID to play or a screen index, which the getters
 * expose. Play-type links also notify the player service and add a "comeFromDeepLink" extra to the
 * same intent. Screen links are reported to analytics. Parsing runs once, inside the constructor.
 * If nothing matches, the fields keep their sentinel defaults.
 */
package com.dratezo.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dratezo.extra.AppNavigator;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import static com.dratezo.extra.LocalFirebaseMessagingService.PAGE_ARTISTS;
import static com.dratezo.extra.LocalFirebaseMessagingService.PAGE_GENRES;
import static com.dratezo.extra.LocalFirebaseMessagingService.PAGE_HOT;
import static com.dratezo.extra.LocalFirebaseMessagingService.PAGE_MY_STATIONS;
import static com.dratezo.extra.LocalFirebaseMessagingService.PAGE_SEARCH;
import static com.dratezo.extra.LocalFirebaseMessagingService.PAGE_VIDEOS;

/**
 * Parses the deep link URI of an intent into an action.
 * The acceptable actions are the following:
 * seed, playlist, screen, podcast and trending.
 */
public class DeepLinkAction {

    public static final String BLOCK_SEPARATOR = "[/!#?]";

    public static final int DEEP_LINKING_PARAM_TYPE_INDEX = 7;
    public static final int DEEP_LINKING_PARAM_VALUE_INDEX = 8;
    public static final String DEEP_LINKING_PARAM_VALUE_DATA_TYPE_TRENDING = "trending";
    public static final String DEEP_LINKING_PARAM_VALUE_DATA_TYPE_SEED = "seed";
    public static final String DEEP_LINKING_PARAM_VALUE_DATA_TYPE_PLAYLIST = "playlist";
    public static final String DEEP_LINKING_PARAM_VALUE_DATA_TYPE_PODCAST = "podcast";
    public static final String DEEP_LINKING_PARAM_VALUE_DATA_TYPE_SCREEN = "screen";

    /**
     * Both sentinels are -1. idToPlay stores the second one as the string "-1".
     */
    public static final int DEEP_LINKING_ACTION_NONE = -1;
    public static final int DEEP_LINKING_ACTION_PLAY_ID_NONE = -1;

    public static final int DEEP_LINKING_ACTION_PLAY_SEED = 0;
    public static final int DEEP_LINKING_ACTION_PLAY_LIST = 1;
    public static final int DEEP_LINKING_ACTION_SCREEN = 2;
    public static final int DEEP_LINKING_ACTION_PODCAST = 3;
    public static final int DEEP_LINKING_ACTION_TRENDING = 4;

    /**
     * Only the presence check in parse uses this list. A block equal to any of these words, at any
     * position, lets parsing go on to the index checks.
     */
    public static final ArrayList<String> DEEP_LINKING_AVAILABLE_ACTIONS = new ArrayList<>(
            Arrays.asList(DEEP_LINKING_PARAM_VALUE_DATA_TYPE_SEED, DEEP_LINKING_PARAM_VALUE_DATA_TYPE_PLAYLIST,
                    DEEP_LINKING_PARAM_VALUE_DATA_TYPE_PODCAST, DEEP_LINKING_PARAM_VALUE_DATA_TYPE_SCREEN,
                    DEEP_LINKING_PARAM_VALUE_DATA_TYPE_TRENDING));

    public static final HashMap<String, Integer> DEEP_LINKING_ACTION_DICTIONARY = loadActionDictionary();

    /**
     * The keys are the page names from the messaging service. There is no entry for "trending", so
     * a screen link naming it leaves fragmentToStart unchanged.
     */
    public static final HashMap<String, Integer> DEEP_LINKING_SCREEN_DICTIONARY = loadScreenDictionary();

    /**
     * This stays -1 unless a screen link names a page found in the screen dictionary.
     */
    int fragmentToStart = -1;

    int action = DEEP_LINKING_ACTION_NONE;

    /**
     * Contains the ID of the item to play.
     */
    String idToPlay = String.valueOf(DEEP_LINKING_ACTION_PLAY_ID_NONE);


    //region Initial setup
    public DeepLinkAction(Intent intent) {
        // Because parsing happens here, the getters return final results as soon as construction
        // ends.
        parse(intent);
    }
    //endregion


    //region Public methods
    public int getFragmentToStart() {
        return fragmentToStart;
    }

    public int getActionType() {
        return action;
    }

    public String getIdToPlay() {
        return idToPlay;
    }
    //endregion


    private static HashMap<String, Integer> loadActionDictionary() {
        HashMap<String, Integer> result = new HashMap<>();
        result.put(DEEP_LINKING_PARAM_VALUE_DATA_TYPE_SEED, DEEP_LINKING_ACTION_PLAY_SEED);
        result.put(DEEP_LINKING_PARAM_VALUE_DATA_TYPE_PLAYLIST, DEEP_LINKING_ACTION_PLAY_LIST);
        result.put(DEEP_LINKING_PARAM_VALUE_DATA_TYPE_SCREEN, DEEP_LINKING_ACTION_SCREEN);
        result.put(DEEP_LINKING_PARAM_VALUE_DATA_TYPE_PODCAST, DEEP_LINKING_ACTION_PODCAST);
        result.put(DEEP_LINKING_PARAM_VALUE_DATA_TYPE_TRENDING, DEEP_LINKING_ACTION_TRENDING);

        return result;
    }

    private static HashMap<String, Integer> loadScreenDictionary() {
        HashMap<String, Integer> result = new HashMap<>();
        result.put(PAGE_ARTISTS, AppNavigator.INDEX_ARTISTS);
        result.put(PAGE_HOT, AppNavigator.INDEX_HOT_RADIOS);
        result.put(PAGE_MY_STATIONS, AppNavigator.INDEX_MY_STATIONS);
        result.put(PAGE_SEARCH, AppNavigator.INDEX_SEARCH);
        result.put(PAGE_GENRES, AppNavigator.INDEX_GENRES);
        result.put(PAGE_VIDEOS, AppNavigator.INDEX_VIDEOS);

        return result;
    }

    /**
     * Analyze the URI from the intent.
     * Perform some analytics and saves the data in this object.
     */
    private void parse(Intent intent) {
        Uri deepLinkingUri = intent.getData();

        if (deepLinkingUri != null) {
            String[] blocks = TextUtils.split(deepLinkingUri.toString(), BLOCK_SEPARATOR);

            ArrayList<String> parameters = new ArrayList<>(Arrays.asList(blocks));

            // Collections.disjoint compares whole blocks. A link can pass this check through an
            // action word at some other position and still fail the dictionary check on the type
            // block below.
            if (!Collections.disjoint(parameters, DEEP_LINKING_AVAILABLE_ACTIONS)) {
                // Only links that contain a known deep linking action are handled.
                if (parameters.size() > DEEP_LINKING_PARAM_VALUE_INDEX) {
                    // Links without enough blocks for the type and the value are ignored.
                    String type = parameters.get(DEEP_LINKING_PARAM_TYPE_INDEX);
                    // The size check above guarantees index 8 exists. Trailing empty blocks count
                    // toward the size, so value may be an empty string, which the next check
                    // rejects.
                    String value = parameters.get(DEEP_LINKING_PARAM_VALUE_INDEX);

                    // The containsKey check guarantees that get returns non-null. Without it,
                    // unboxing a null Integer on the next line would throw.
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(value) && DEEP_LINKING_ACTION_DICTIONARY.containsKey(type)) {
                        action = DEEP_LINKING_ACTION_DICTIONARY.get(type);

                        switch (action) {
                            case DEEP_LINKING_ACTION_PLAY_LIST:
                            case DEEP_LINKING_ACTION_PODCAST:
                            case DEEP_LINKING_ACTION_PLAY_SEED:
                            case DEEP_LINKING_ACTION_TRENDING:
                                // All four play-type actions share this branch. The extra is
                                // written onto the caller's own intent, and the raw value block
                                // becomes the ID.
                                SrvPlayer.getInstance().onPlayFromExternalOrigin();
                                intent.putExtra("comeFromDeepLink", true);

                                idToPlay = value;
                                break;
                            case DEEP_LINKING_ACTION_SCREEN:
                                // An unknown page name still leaves action set to
                                // DEEP_LINKING_ACTION_SCREEN, with fragmentToStart at -1 and
                                // nothing tracked.
                                Integer screenObject = DEEP_LINKING_SCREEN_DICTIONARY.get(value);
                                if (screenObject != null) {
                                    SrvAnalytics.getInstance().trackDeepLinkToScreen(value);

                                    fragmentToStart = screenObject;
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

}
