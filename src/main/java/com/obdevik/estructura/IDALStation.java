/*
 * Declares the station operations: paging through the user's stations, listing recommended and
 * sponsored ones, reading a station's seeds, browsing artists and genres, and adding seeds to,
 * renaming or deleting a playlist. Every method declares the same three network exceptions that
 * DALUtils.callWS, callWSGet and callWSPost throw. A dropped connection, a timeout or an unknown
 * host therefore reaches the caller as a checked exception.
 */
package com.obdevik.estructura;

import com.obdevik.dominio.BTArtistList;
import com.obdevik.dominio.BTGenre;
import com.obdevik.dominio.BTPlaylistRecommended;
import com.obdevik.dominio.BTPlaylistSeeds;
import com.obdevik.dominio.BTSponsoredPlaylistRecommended;
import com.obdevik.dominio.SortType;
import com.obdevik.dominio.vo.BTGetUserCustomPlaylistsResponseVO;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Package-private, so only types in com.obdevik.estructura can implement or use it.
 * getAllArtists takes boxed Integer arguments that may be null; sent through callWS, a null goes
 * out as an empty form value.
 */
interface IDALStation {

	//---------------------------------------------------------------------------------------------------------------------
	//		------ METODOS DE PLAYLISTS (ESTACIONES)
	//---------------------------------------------------------------------------------------------------------------------
	
	public BTGetUserCustomPlaylistsResponseVO getMyStations(int offset, int pageSize) throws ConnectTimeoutException, SocketException, UnknownHostException;
	/**
	 * Returns an array, not a list. The signature does not say whether an empty result comes back
	 * as an empty array or as null.
	 */
	public BTPlaylistRecommended[] getRecommendedStations() throws ConnectTimeoutException, SocketException, UnknownHostException;
	/**
	 * Both filters are plain strings. The signature fixes no format for passing several values.
	 */
	public BTSponsoredPlaylistRecommended[] getSponsoredStations(String categories, String cuisines) throws ConnectTimeoutException, SocketException, UnknownHostException;
	public BTPlaylistSeeds getSeedsByPlaylist (int stationId) throws ConnectTimeoutException, SocketException, UnknownHostException;

	//---------------------------------------------------------------------------------------------------------------------
	//		------ METODOS DE ADMINISTRACION DE SEMILLAS
	//---------------------------------------------------------------------------------------------------------------------
	
	public BTArtistList getAllArtists(Integer startpos, Integer size, String search, SortType sort) throws ConnectTimeoutException, SocketException, UnknownHostException;
	public BTGenre[] getAllGenres() throws ConnectTimeoutException, SocketException, UnknownHostException;

	//---------------------------------------------------------------------------------------------------------------------
	//		------ METODOS DE ADMINISTRACION PLAYLIST
	//---------------------------------------------------------------------------------------------------------------------
	
	public boolean addSeedToPlaylist (int playlistId, int seedId) throws ConnectTimeoutException, SocketException, UnknownHostException;
	/**
	 * The boolean result is the only success signal here. Network failures arrive as the declared
	 * exceptions instead.
	 */
	public boolean renamePlaylist (int playlistId, String newName) throws ConnectTimeoutException, SocketException, UnknownHostException;
	/**
	 * Like renamePlaylist, this reports success only through its boolean result.
	 */
	public boolean deletePlaylist (int playlistId) throws ConnectTimeoutException, SocketException, UnknownHostException;
}
