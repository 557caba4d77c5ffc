/*
 * Declares the player's data operations: fetching the first and further songs of a playlist and
 * similar songs, voting, excluding or removing seeds, and loading skins, audio ads, ad rules and
 * tracking pixels. All methods but the pixel call declare the three network exceptions that
 * DALUtils.callWS, callWSGet and callWSPost throw.
 */
package com.obdevik.estructura;

import com.obdevik.dominio.BTPlaylist;
import com.obdevik.dominio.BTSong;
import com.obdevik.dominio.vo.BTAdsRules;
import com.obdevik.dominio.vo.BTAudioAdVO;
import com.obdevik.dominio.vo.BTSkin;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/*********************************************************************************************************************
 *
 *	Interface de acceso a los datos para funcionalidades relacionadas con el reproductor.
 *	
 *********************************************************************************************************************/

public interface IDALPlayer {

	/**
	 * NullPointerException is unchecked, so listing it only documents it; callers are not required
	 * to catch it.
	 */
	public BTSong getFirstSong(BTPlaylist bean) throws ConnectTimeoutException, SocketException, UnknownHostException, NullPointerException;
	public List<BTSong> getMoreSongs(int playlistId) throws ConnectTimeoutException, SocketException, UnknownHostException;
	public void voteSong(int seedId) throws ConnectTimeoutException, SocketException, UnknownHostException;
	public boolean excludeSeedFromPlaylist(int seedId, int playlistId) throws ConnectTimeoutException, SocketException, UnknownHostException;
	public boolean removeSeedFromInclusionList(int seedId, int playlistId) throws ConnectTimeoutException, SocketException, UnknownHostException;
	public BTSkin llamarSkin(String adId, String deviceCode) throws ConnectTimeoutException, SocketException, UnknownHostException;
	public BTAudioAdVO callAudioAdSrv(String adId, String deviceCode) throws ConnectTimeoutException, SocketException, UnknownHostException;
	/**
	 * Declares no checked exceptions, unlike every other method here, so this signature gives a
	 * caller no way to learn whether the URL was reached.
	 */
	public void ActivarPixeles(String urlToCapture);
	public BTAdsRules retrieveAdsRules(String adId, String deviceCode) throws ConnectTimeoutException, SocketException, UnknownHostException;
	public BTAudioAdVO callSecondAudioAd(String clickThroughURL, String trackingURLExtension) throws ConnectTimeoutException, SocketException, UnknownHostException;
	/**
	 * Without the public modifier this method and the next are still public, as every interface
	 * method is.
	 */
	BTSong[] getSimilarSongs(int songId) throws ConnectTimeoutException,
			SocketException, UnknownHostException;
	/**
	 * Overloads the two-argument callSecondAudioAd by taking the tracking URL and its extension as
	 * separate strings.
	 */
	BTAudioAdVO callSecondAudioAd(String clickThroughURL,
			String trackingURL, String extension) throws ConnectTimeoutException,
			SocketException, UnknownHostException;
}
