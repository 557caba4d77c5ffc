/*
 * Exposes four station and playlist queries behind a lazily created shared object. A Guice
 * injector built once from DALModule supplies the IDALStation implementation on every call. Each
 * method forwards its arguments and returns the result unchanged, including null results and the
 * network exceptions.
 */
package com.obdevik.estructura;

import com.obdevik.dominio.BTArtistList;
import com.obdevik.dominio.BTGenre;
import com.obdevik.dominio.BTPlaylistRecommended;
import com.obdevik.dominio.BTSponsoredPlaylistRecommended;
import com.obdevik.dominio.SortType;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Singleton que representa una fachada para los estaciones y Playlists.
 *
 */
public class DALStationFacade {

    /**
     * Created once in the constructor and reused for every lookup.
     */
    Injector injector;
    /**
     * Reassigned from the injector on each call; holds only the implementation used by the latest
     * call.
     */
    IDALStation dalStations;
    private static DALStationFacade _facade;

    private DALStationFacade() {
        injector = Guice.createInjector(new DALModule());
    }

    public static DALStationFacade getInstance() {
        if (_facade == null) {
            _facade = new DALStationFacade();
        }
        return _facade;
    }


    /**
     * Looking the implementation up per call means the scope DALModule binds IDALStation with
     * decides whether the same object is reused.
     */
    public BTGenre[] getAllGenres() throws ConnectTimeoutException, SocketException, UnknownHostException {
        dalStations = injector.getInstance(IDALStation.class);
        return dalStations.getAllGenres();
    }

    public BTArtistList getAllArtists(Integer pageNumber, Integer chunk, String filtros, SortType sort) throws ConnectTimeoutException, SocketException, UnknownHostException {
        dalStations = injector.getInstance(IDALStation.class);
        return dalStations.getAllArtists(pageNumber, chunk, filtros, sort);
    }

    public BTPlaylistRecommended[] getPlaylistRecommendations() throws ConnectTimeoutException, SocketException, UnknownHostException {
        dalStations = injector.getInstance(IDALStation.class);
        return dalStations.getRecommendedStations();
    }

    /**
     * spotlightUrl is passed through as the full request URL, not looked up in DALServiceUrl.
     */
    public BTSponsoredPlaylistRecommended[] getSponsoredPlaylists(String spotlightUrl, String country) throws ConnectTimeoutException, SocketException, UnknownHostException {
        dalStations = injector.getInstance(IDALStation.class);
        return dalStations.getSponsoredStations(spotlightUrl, country);
    }
}
