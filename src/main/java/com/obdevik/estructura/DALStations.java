/*
 * Implements IDALStation by calling the backend station and playlist endpoints: each method takes
 * a URL from DALServiceUrl or from its caller, fills a parameter map, sends it through the callWS
 * or callWSGet helpers inherited from DALUtils and unwraps the typed response. Most requests carry
 * the signed-in listener's listenerdjid from SrvProfile and a conntype computed by Utils from the
 * application context. Several methods turn a server status of false into a null or false result,
 * while connection errors propagate as the declared exceptions. No state is kept between calls.
 */
package com.obdevik.estructura;

import com.obdevik.CoreApplication;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTArtistList;
import com.obdevik.dominio.BTGenre;
import com.obdevik.dominio.BTPlaylistRecommended;
import com.obdevik.dominio.BTPlaylistSeeds;
import com.obdevik.dominio.BTSeed;
import com.obdevik.dominio.BTSponsoredPlaylistRecommended;
import com.obdevik.dominio.SortType;
import com.obdevik.dominio.vo.BTGetAllArtistsResponseVO;
import com.obdevik.dominio.vo.BTGetAllGenresResponseVO;
import com.obdevik.dominio.vo.BTGetPlaylistRecommendationsVO;
import com.obdevik.dominio.vo.BTGetSeedsForPlaylistResponseVO;
import com.obdevik.dominio.vo.BTGetUserCustomPlaylistsResponseVO;
import com.obdevik.dominio.vo.BTSponsor;
import com.obdevik.dominio.vo.BTSponsorRadio;
import com.obdevik.dominio.vo.ResponseVO;
import com.obdevik.utils.Utils;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Implementación de la DAL para las estaciones personales.
 */
public class DALStations extends DALUtils implements IDALStation {

    /**
     * Returns null when the server reports failure or sends no playlist array, so callers can't
     * tell an error from a missing list; an empty array still comes back inside the response.
     */
    @Override
    public BTGetUserCustomPlaylistsResponseVO getMyStations(int pageNumber, int chunk) throws ConnectTimeoutException, SocketException, UnknownHostException {
        BTGetUserCustomPlaylistsResponseVO response = null;
        String url = DALServiceUrl.getInstance().BT_SERVICE_GETUSERCUSTOMPLAYLISTSERVICE;
        HashMap<String, Object> body = new HashMap<String, Object>();

        body.put("listenerdjid", SrvProfile.getInstance().getData("listenerdjid"));
        body.put("pagesize", chunk);
        body.put("pagenumber", pageNumber);
        body.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
        // Sent as the string "1", not a number, here and in the genre and artist requests.
        body.put("totalsongsperpreview", "1");
        body.put("savetomyradios", SrvProfile.getInstance().isGuestUser() ?
                "false" : "true");

        response = (BTGetUserCustomPlaylistsResponseVO) callWS(url,
                body, BTGetUserCustomPlaylistsResponseVO.class);

        if (!response.status || response.body.playlists == null) {
            response = null;
        }

        return response;
    }

    /**
     * Result is only the server's status flag; no body is read.
     */
    @Override
    public boolean deletePlaylist(int playlistId) throws ConnectTimeoutException, SocketException, UnknownHostException {
        String url = DALServiceUrl.getInstance().BT_SERVICE_DELETEUSERCUSTOMPLAYLISTSERVICE;
        HashMap<String, Object> body = new HashMap<String, Object>();

        body.put("listenerdjid", SrvProfile.getInstance().getData("listenerdjid"));
        body.put("playlistid", playlistId);
        body.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));

        ResponseVO response = callWS(url, body, ResponseVO.class);

        return response.status;
    }

    /**
     * Same request shape as deletePlaylist plus seedid; true only if the server reports success.
     */
    @Override
    public boolean addSeedToPlaylist(int seedId, int playlistId) throws ConnectTimeoutException, SocketException, UnknownHostException {
        String url = DALServiceUrl.getInstance().BT_SERVICE_ADDSEEDTOPLAYLISTSERVICE;
        HashMap<String, Object> body = new HashMap<String, Object>();

        body.put("listenerdjid", SrvProfile.getInstance().getData("listenerdjid"));
        body.put("playlistid", playlistId);
        body.put("seedid", seedId);
        body.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));

        ResponseVO response = callWS(url, body, ResponseVO.class);

        return response.status;
    }

    /**
     * Asks for a single page of size 100 without a page number, so no later page of genres is ever
     * requested.
     */
    @Override
    public BTGenre[] getAllGenres() throws ConnectTimeoutException, SocketException, UnknownHostException {
        String url = DALServiceUrl.getInstance().BT_SERVICE_GETALLGENRES;
        HashMap<String, Object> body = new HashMap<String, Object>();

        body.put("listenerdjid", SrvProfile.getInstance().getData("listenerdjid"));
        body.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
        body.put("totalsongsperpreview", "1");
        body.put("type", "genre");
        body.put("pagesize", 100);

        // Uses callWSGet rather than callWS, as do the artist, sponsored and recommended lookups.
        BTGetAllGenresResponseVO response = (BTGetAllGenresResponseVO) callWSGet(url, body, BTGetAllGenresResponseVO.class);

        // Null on failure; on success the genre array is returned as sent, which may itself be
        // null.
        return response.status ? response.body.genres : null;
    }

    /**
     * Optional arguments are added only when present, so a null pageNumber or chunk or an empty
     * filtros leaves that key out of the request.
     */
    @Override
    public BTArtistList getAllArtists(Integer pageNumber, Integer chunk, String filtros, SortType sort) throws ConnectTimeoutException, SocketException, UnknownHostException {
        String url = DALServiceUrl.getInstance().BT_SERVICE_GETALLARTISTS;
        HashMap<String, Object> body = new HashMap<String, Object>();

        body.put("listenerdjid", SrvProfile.getInstance().getData("listenerdjid"));

        if (pageNumber != null) body.put("pagenumber", pageNumber);
        if (chunk != null) body.put("pagesize", chunk);
        if (!Utils.isNullOrEmpty(filtros)) body.put("tagids", filtros);
        // Sort parameters are merged after paging and tag filters, so a sort key with the same
        // name replaces them, while conntype and totalsongsperpreview, put afterwards, override
        // the sort.
        if (sort != null) body.putAll(sort.paramsValue());

        body.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
        body.put("totalsongsperpreview", "1");

        BTGetAllArtistsResponseVO response = (BTGetAllArtistsResponseVO) callWSGet(url, body, BTGetAllArtistsResponseVO.class);

        BTArtistList artistsResponse = null;

        // On failure the result is null; on success the artist page and both totals are copied
        // into a new BTArtistList.
        if (response.status) {
            artistsResponse = new BTArtistList();
            artistsResponse.setArtists(response.body.artists);
            artistsResponse.setTotalArtists(response.body.totalartists);
            artistsResponse.setTotalPages(response.body.totalpages);
        }
        return artistsResponse;
    }

    /**
     * newName is sent unchanged; no trimming or empty check happens here.
     */
    @Override
    public boolean renamePlaylist(int playlistId, String newName) throws ConnectTimeoutException, SocketException, UnknownHostException {
        String url = DALServiceUrl.getInstance().BT_SERVICE_RENAMEUSERCUSTOMPLAYLIST;
        HashMap<String, Object> body = new HashMap<String, Object>();

        body.put("listenerdjid", SrvProfile.getInstance().getData("listenerdjid"));
        body.put("playlistid", playlistId);
        body.put("newname", newName);
        body.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));

        ResponseVO response = callWS(url, body, ResponseVO.class);

        return response.status;
    }

    /**
     * Always returns a BTPlaylistSeeds, never null, and the status flag is not checked; if the
     * response has no body, both seed fields keep their initial values.
     */
    @Override
    public BTPlaylistSeeds getSeedsByPlaylist(int playlistId) throws ConnectTimeoutException, SocketException, UnknownHostException {
        BTSeed[] definitiveSeeds = null;
        String url = DALServiceUrl.getInstance().BT_SERVICE_GETALLSEEDSFORPLAYLIST;
        HashMap<String, Object> body = new HashMap<String, Object>();

        body.put("listenerdjid", SrvProfile.getInstance().getData("listenerdjid"));
        body.put("playlistid", playlistId);
        body.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));

        BTGetSeedsForPlaylistResponseVO response = (BTGetSeedsForPlaylistResponseVO) callWS(url, body, BTGetSeedsForPlaylistResponseVO.class);

        BTPlaylistSeeds seeds = new BTPlaylistSeeds();

        if (response.body != null) {
            seeds.includedSeeds = response.body.added == null ? null : response.body.added.seeds;
            // definitiveSeeds is null, so a missing excluded section yields null just as a missing
            // added section does.
            seeds.excludedSeeds = response.body.excluded == null ? definitiveSeeds : response.body.excluded.seeds;
        }

        return seeds;
    }

    /**
     * Queries the sponsor service at the caller's spotlightUrl, sending country and the staging
     * value from CoreApplication but no listener id.
     */
    @Override
    public BTSponsoredPlaylistRecommended[] getSponsoredStations(String spotlightUrl, String country) throws ConnectTimeoutException, SocketException, UnknownHostException {

        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("country", country);
        body.put("staging", CoreApplication.getSpotlightStagingValue());

        BTSponsor response = (BTSponsor) callWSGet(spotlightUrl, body, BTSponsor.class);

        BTSponsorRadio[] results = response.sponsorradios;

        BTSponsoredPlaylistRecommended[] resultsVO = new BTSponsoredPlaylistRecommended[0];

        // Wraps each BTSponsorRadio in order; ArrayUtils.add copies into a one-longer array each
        // time, so three radios grow the result from 0 to 1 to 2 to 3 elements, and no radios give
        // an empty array.
        for (BTSponsorRadio btr : results) {
            final BTSponsoredPlaylistRecommended sponsoredPlaylistRecommended = new BTSponsoredPlaylistRecommended(btr);
            resultsVO = ArrayUtils.add(resultsVO, sponsoredPlaylistRecommended);
        }

        return resultsVO;
    }

    @Override
    public BTPlaylistRecommended[] getRecommendedStations() throws ConnectTimeoutException, SocketException, UnknownHostException {
        final String url = DALServiceUrl.getInstance().BT_SERVICE_GETPLAYLISTRECOMMENDEDSTATIONS;

        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("listenerdjid", SrvProfile.getInstance().getData("listenerdjid"));
        body.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));

        // No status check: the recommendation array is returned straight from the response body.
        BTGetPlaylistRecommendationsVO response = (BTGetPlaylistRecommendationsVO) callWSGet(url, body, BTGetPlaylistRecommendationsVO.class);
        return response.body.playlist_recomended;
    }
}
