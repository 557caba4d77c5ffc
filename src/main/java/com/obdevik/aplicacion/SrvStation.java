/*
 * Holds shared catalogue data for stations: genres, a paged artist list, songs similar to a
 * playable item, and playlist and sponsored-playlist recommendations. Each load runs on a new
 * background thread through DALStationFacade or DALPlayerFacade, stores its result in a field of
 * the singleton, and posts an integer code from StationAsyncEnum to a Handler. That Handler turns
 * the code into a signal string and notifies observers through getInstance(). Callers then read
 * the data back through the getters, which replace a null field with an empty array. The artist
 * list pages by a page counter and discards fetches made stale by a newer first-page request,
 * using a generation counter guarded by the instance lock.
 */
package com.obdevik.aplicacion;

import android.os.Handler;
import android.os.Message;

import com.obdevik.dominio.BTArtist;
import com.obdevik.dominio.BTArtistList;
import com.obdevik.dominio.BTGenre;
import com.obdevik.dominio.BTPlaylistRecommended;
import com.obdevik.dominio.BTSong;
import com.obdevik.dominio.BTSponsoredPlaylistRecommended;
import com.obdevik.dominio.SortType;
import com.obdevik.dominio.SortTypeEnum;
import com.obdevik.estructura.DALPlayerFacade;
import com.obdevik.estructura.DALStationFacade;
import com.obdevik.utils.Logger;
import com.obdevik.utils.LoggerUtils;

import java.net.SocketException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.conn.ConnectTimeoutException;

public class SrvStation extends SrvBase {

    /**
     * The number of artists requested per page; each successful fetch appends up to this many
     * entries to artistList.
     */
    static final int ARTISTS_LIST_PAGE_SIZE = 20;

    private static SrvStation myInstance;

    private BTGenre[] genreList;
    private BTArtist[] artistList;
    private BTSong[] similarSongTrackInfo;
    /**
     * Taken from each successfully applied page's model, so it reflects the latest page's total
     * rather than the current length of artistList.
     */
    private int totalArtists;
    /**
     * Bumped on every first-page request so that any earlier in-flight page fetches can recognise
     * themselves as stale and discard their results.
     */
    private int artistListGeneration;
    /**
     * Stays 0 until getArtistListFirstPage sets it to 1; getArtistListMorePages then advances it
     * by one per request.
     */
    int artistListPageNumber = 0;
    BTArtistList artistListModel;

    BTPlaylistRecommended[] playlistRecommendations;
    BTSponsoredPlaylistRecommended[] playlistSponsorRecommmendations;

    /**
     * Passed unchanged to every artist fetch; no method in this class assigns it, so it keeps
     * whatever value it has at that point.
     */
    String artistFilters = null;
    private SortType artistSort = new SortType (SortTypeEnum.popularityArtistDES);
    private SortType trackSort = new SortType (SortTypeEnum.popularityDES);

    private Handler stationHandler;

    private SrvStation() {
    }

    public static SrvStation getInstance() {
        if (myInstance == null)
            myInstance = new SrvStation();
        // The no-argument Handler constructor binds to the calling thread's Looper, so the handler
        // is created only when LoggerUtils.isInUiThread reports true. An instance first reached
        // from another thread gets its handler on a later call from that thread; until then,
        // sendMessage drops every code.
        if (myInstance.stationHandler == null && LoggerUtils.isInUiThread())
            myInstance.stationHandler = new StationHandler();
        return myInstance;
    }

    public BTGenre[] getGenreList() {
        // A null or empty list is replaced by a fresh empty array, so callers can index and
        // iterate without null checks.
        if(genreList == null || genreList.length < 1) {
            genreList = new BTGenre[0];
        }

        return genreList;
    }

    /**
     * Integer codes posted to the handler; StationHandler maps each one to a signal string for
     * observers.
     */
    public class StationAsyncEnum {
        public final static int GENRELIST_OK = 1;
        public final static int ARTISTLIST_OK = 2;
        public final static int TRACKLIST_OK = 3;
        public final static int GENREPAGE_OK = 4;
        public final static int GENREPAGE_TOPSONGS_OK = 5;
        public final static int GENREPAGE_ARTIST_OK = 6;
        public final static int ARTISTPAGE_TOPSONG_OK = 7;
        public final static int ARTISTPAGE_NEWS_OK = 8;

        public final static int TRACKINFO_SIMILARSONGS_OK = 9;

        public final static int GENRELIST_QTY = 10;
        public final static int ARTISTLIST_QTY = 11;
        public final static int TRACKLIST_QTY = 12;
        public final static int GENRELIST_FAILED = 13;
        public final static int ARTISTLIST_FAILED = 14;
        public final static int TRACKLIST_FAILED = 15;
        public final static int ARTISTPAGE_NEWS_EMPTY = 16;

        public final static int GET_PLAYLIST_RECOMMENDATIONS_OK = 17;
        public final static int GET_PLAYLIST_RECOMMENDATIONS_FAILED = 18;

        public final static int GET_PLAYLIST_SPONSOR_RECOMMENDATIONS_OK = 19;
        public final static int GET_PLAYLIST_SPONSOR_RECOMMENDATIONS_FAILED = 20;

        public final static int TRACKINFO_SIMILARSONGS_FAILED = 21;
    }

    public void getAllGenresFromApiAsync() {

        new Thread(new Runnable() {
            public void run() {
                try {
                    BTGenre[] genre = DALStationFacade.getInstance().getAllGenres();
                    // ArrayUtils.addAll onto an empty array yields a copy of the fetched genres,
                    // or an empty array if the facade returned null, so genreList is never left
                    // null by a successful call.
                    genreList = new BTGenre[0];
                    genreList = ArrayUtils.addAll(genreList, genre);
                    sendMessage(StationAsyncEnum.GENRELIST_OK);
                } catch (SocketException | ConnectTimeoutException e) {
                    sendMessage(StationAsyncEnum.GENRELIST_FAILED);
                } catch (Exception e) {
                    sendMessage(StationAsyncEnum.GENRELIST_FAILED);
                }
            }
        }).start();
    }

    public SortType getArtistSort() {
        return artistSort;
    }

    public int getArtistListPageNumber() {
        return artistListPageNumber;
    }

    public int getArtistListPageSize() {
        return ARTISTS_LIST_PAGE_SIZE;
    }

    public BTArtist[] getArtistList() {
        if(artistList == null || artistList.length < 1) {
            artistList = new BTArtist[0];
        }

        return artistList;
    }

    public void getArtistListFirstPageAsync() {
        // Reuses the sort from the most recent first-page request, initially descending artist
        // popularity.
        getArtistListFirstPage(getInstance().getArtistSort());
    }

    public void getArtistListFirstPage(SortType sort){
        // Clearing the list and bumping the generation under the same lock means an older fetch
        // that is still running sees the new generation and cannot append onto the freshly emptied
        // list.
        synchronized (this) {
            artistList = new BTArtist[0];
            artistListGeneration++;
        }
        artistListPageNumber = 1;
        artistSort = sort;
        getArtistListFromApi(artistListPageNumber, ARTISTS_LIST_PAGE_SIZE, artistSort);
    }

    /**
     * Requires a prior getArtistListFirstPage so that the counter starts at 1; for example, after
     * page 2 this requests page 3 with the stored sort.
     */
    public void getArtistListMorePages() {
        artistListPageNumber++;
        getArtistListFromApi(artistListPageNumber, ARTISTS_LIST_PAGE_SIZE, artistSort);
    }

    public void getArtistListFromApi(final int pageNumber, final int pageSize, final SortType sort) {
        final int generation;
        synchronized (this) {
            // Captured before the thread starts, so the fetch remembers which first-page request
            // it belongs to.
            generation = artistListGeneration;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    BTArtistList model = DALStationFacade.getInstance().getAllArtists(pageNumber, pageSize, artistFilters, sort);
                    synchronized (SrvStation.this) {
                        // The fetch is stale if the generation changed while it was waiting. For
                        // example, a fetch started under generation 4 that finishes after a new
                        // first page moved the generation to 5 returns without touching the list
                        // and without sending a message.
                        if (generation != artistListGeneration) {
                            return;
                        }
                        artistListModel = model;
                        // Pages accumulate: page 1 followed by page 2 gives up to 40 artists in
                        // request order, provided each page returns before the next is applied.
                        artistList = ArrayUtils.addAll(artistList, artistListModel.getArtists());
                        totalArtists = artistListModel.getTotalArtists();
                    }
                    // The code is sent after the lock is released, so the handler thread never
                    // waits on this instance's lock.
                    sendMessage(StationAsyncEnum.ARTISTLIST_OK);
                } catch (SocketException e) {
                    sendMessage(StationAsyncEnum.ARTISTLIST_FAILED);
                    Logger.logException(e);
                } catch (org.apache.http.conn.ConnectTimeoutException e) {
                    sendMessage(StationAsyncEnum.ARTISTLIST_FAILED);
                    Logger.logException(e);
                } catch (Exception e) {
                    sendMessage(StationAsyncEnum.ARTISTLIST_FAILED);
                    synchronized (SrvStation.this) {
                        // The rollback is skipped if a newer first page has started, so a stale
                        // failure cannot disturb the new paging sequence.
                        if (generation == artistListGeneration) {
                            artistListPageNumber = pageNumber - 1;
                        }
                    }
                }
            }
        }).start();
    }

    public void getSimilarSongsFromApiAsync(final int playableId){
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Written straight from the facade result, which may be null;
                    // getSimilarSongTrackInfo turns null into an empty array.
                    similarSongTrackInfo = DALPlayerFacade.getInstance().getSimilarSongs(playableId);
                    sendMessage(StationAsyncEnum.TRACKINFO_SIMILARSONGS_OK);
                } catch (SocketException e) {
                    sendMessage(StationAsyncEnum.TRACKINFO_SIMILARSONGS_FAILED);
                    Logger.logException(e);
                } catch (org.apache.http.conn.ConnectTimeoutException e) {
                    sendMessage(StationAsyncEnum.TRACKINFO_SIMILARSONGS_FAILED);
                    Logger.logException(e);
                } catch (Exception e) {
                    sendMessage(StationAsyncEnum.TRACKINFO_SIMILARSONGS_FAILED);
                }
            }
        }).start();
    }

    /**
     * Only null is replaced here, so an empty result from the facade is returned as is.
     */
    public BTSong[] getSimilarSongTrackInfo() {
        if(similarSongTrackInfo == null) {
            similarSongTrackInfo = new BTSong[0];
        }
        return similarSongTrackInfo;
    }

    public void getPlaylistRecommendationsFromAPIAsync() {

        new Thread(new Runnable() {
            public void run() {
                try {
                    BTPlaylistRecommended[] playlistRecomendations = DALStationFacade.getInstance().getPlaylistRecommendations();
                    // As with genres, adding onto an empty array yields a copy of the result, or
                    // an empty array if the facade returned null; on failure, the previous
                    // recommendations are kept.
                    playlistRecommendations = new BTPlaylistRecommended[0];
                    playlistRecommendations = ArrayUtils.addAll(playlistRecommendations, playlistRecomendations);
                    sendMessage(StationAsyncEnum.GET_PLAYLIST_RECOMMENDATIONS_OK);
                } catch (Exception e) {
                    sendMessage(StationAsyncEnum.GET_PLAYLIST_RECOMMENDATIONS_FAILED);
                }
            }
        }).start();
    }

    /**
     * Both arguments are handed to the facade unchanged; the result replaces any earlier sponsored
     * list only on success.
     */
    public void getSponsoredPlaylistsFromApiAsync(final String spotlightUrl, final String country) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    BTSponsoredPlaylistRecommended[] playlistSponsorRecomendations = DALStationFacade.getInstance().getSponsoredPlaylists(spotlightUrl, country);
                    playlistSponsorRecommmendations = new BTSponsoredPlaylistRecommended[0];
                    playlistSponsorRecommmendations = ArrayUtils.addAll(playlistSponsorRecommmendations, playlistSponsorRecomendations);
                    sendMessage(StationAsyncEnum.GET_PLAYLIST_SPONSOR_RECOMMENDATIONS_OK);
                } catch (Exception e) {
                    sendMessage(StationAsyncEnum.GET_PLAYLIST_SPONSOR_RECOMMENDATIONS_FAILED);
                }
            }
        }).start();
    }


    /**
     *
     * @return the playlist recommendations instance variable list
     */
    public BTPlaylistRecommended[] getPlaylistRecommendations() {
        if(playlistRecommendations == null) {
            playlistRecommendations = new BTPlaylistRecommended[0];
        }
        return playlistRecommendations;
    }

    /**
     *
     * @return the playlist sponsor recommendations instance variable list
     */
    public BTSponsoredPlaylistRecommended[] getPlaylistSponsorRecommendations() {
        if(playlistSponsorRecommmendations == null) {
            playlistSponsorRecommmendations = new BTSponsoredPlaylistRecommended[0];
        }
        return playlistSponsorRecommmendations;
    }

    /**
     * Drops the singleton reference, so the next getInstance builds a fresh instance with empty
     * data, page 0 and a new handler if called on the UI thread.
     */
    public void reset() {
        myInstance = null;
    }

    /**
     * If no handler has been created yet, the code is silently discarded and observers are not
     * told the load finished.
     */
    private void sendMessage(int message) {
        if(this.stationHandler != null) {
            this.stationHandler.sendEmptyMessage(message);
        }
    }

    /**
     * Runs on the Looper of the thread that created it. It translates each code into a fixed
     * signal string; any code not listed leaves the signal null, and nothing is sent.
     */
    private static class StationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String jSignal = null;

            switch ((msg.what)) {
                case StationAsyncEnum.GENRELIST_OK:
                    jSignal = "hasMoreGenreList";
                    break;
                case StationAsyncEnum.ARTISTLIST_OK:
                    jSignal = "hasMoreArtistList";
                    break;
                case StationAsyncEnum.TRACKLIST_OK:
                    jSignal = "hasMoreTrackList";
                    break;
                case StationAsyncEnum.GENREPAGE_OK:
                    jSignal = "genrePageOK";
                    break;
                case StationAsyncEnum.GENREPAGE_TOPSONGS_OK:
                    jSignal = "genrePageTopSongsOK";
                    break;
                case StationAsyncEnum.GENREPAGE_ARTIST_OK:
                    jSignal = "genrePageArtistOK";
                    break;
                case StationAsyncEnum.ARTISTPAGE_TOPSONG_OK:
                    jSignal = "artistPageTopSongsOK";
                    break;
                case StationAsyncEnum.ARTISTPAGE_NEWS_OK:
                    jSignal = "artistPageNews";
                    break;

                case StationAsyncEnum.TRACKINFO_SIMILARSONGS_OK:
                    jSignal = "trackInfoSimilarSongsOK";
                    break;

                //objects size
                case StationAsyncEnum.GENRELIST_QTY:
                    jSignal = "genreQty";
                    break;
                case StationAsyncEnum.ARTISTLIST_QTY:
                    jSignal = "artistQty";
                    break;
                case StationAsyncEnum.TRACKLIST_QTY:
                    jSignal = "trackQty";
                    break;
                case StationAsyncEnum.GENRELIST_FAILED:
                    jSignal = "genreListFailed";
                    break;
                case StationAsyncEnum.ARTISTLIST_FAILED:
                    jSignal = "artistListFailed";
                    break;
                case StationAsyncEnum.TRACKLIST_FAILED:
                    jSignal = "trackListFailed";
                    break;

                case StationAsyncEnum.ARTISTPAGE_NEWS_EMPTY:
                    jSignal = "artistPageNewsEmpty";
                    break;

                case StationAsyncEnum.GET_PLAYLIST_RECOMMENDATIONS_OK:
                    jSignal = "GetPlaylistRecommendationsOK";
                    break;
                case StationAsyncEnum.GET_PLAYLIST_RECOMMENDATIONS_FAILED:
                    jSignal = "GetPlaylistRecommendationsFailed";
                    break;
                case StationAsyncEnum.GET_PLAYLIST_SPONSOR_RECOMMENDATIONS_OK:
                    jSignal = "GetPlaylistSponsorRecommendationsOK";
                    break;
                case StationAsyncEnum.GET_PLAYLIST_SPONSOR_RECOMMENDATIONS_FAILED:
                    jSignal = "GetPlaylistSponsorRecommendationsFailed";
                    break;
                case StationAsyncEnum.TRACKINFO_SIMILARSONGS_FAILED:
                    jSignal = "trackInfoSimilarSongsFAILED";
                    break;
            }

            if (jSignal != null) {
                // Notifications go to whatever instance getInstance returns at delivery time, so
                // after reset() they reach the observers of the new instance rather than the
                // instance that started the load.
                getInstance().setChanged();
                getInstance().notifyObservers(jSignal);
            }
        }
    }
}
