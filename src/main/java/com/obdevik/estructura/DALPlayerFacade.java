/*
 * Single entry point for player data calls. Each method asks the Guice injector built from
 * DALModule for an IDALPlayer, which that module binds to DALPlayerWeb, stores it in the shared
 * dalPlayer field and passes its arguments through, returning the result as is. The injector is
 * created once, in the private constructor, and getInstance creates the facade on first use.
 * Network exceptions from the player layer pass straight to callers. activatePixels alone does its
 * work off the calling thread.
 */
package com.obdevik.estructura;

import com.obdevik.dominio.BTPlaylist;
import com.obdevik.dominio.BTSong;
import com.obdevik.dominio.vo.BTAdsRules;
import com.obdevik.dominio.vo.BTAudioAdVO;
import com.obdevik.dominio.vo.BTSkin;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class DALPlayerFacade {
	/**
	 * Created by the first getInstance call and reused afterwards.
	 */
	private static DALPlayerFacade _facade;
	/**
	 * Overwritten by every call, including from the background thread in activatePixels, so it
	 * holds the player fetched most recently.
	 */
	IDALPlayer dalPlayer;
	Injector injector;

	private DALPlayerFacade() {
		// Built once per facade; every method resolves IDALPlayer through it.
		injector = Guice.createInjector(new DALModule());
	}

	public static DALPlayerFacade getInstance() {
		if (_facade == null)
			_facade = new DALPlayerFacade();
		return _facade;
	}	
	
	public List<BTSong> getMoreSongs(int numberOfSongs) throws ConnectTimeoutException, SocketException, UnknownHostException{
		
		// Resolved on each call rather than kept; whether this yields a new DALPlayerWeb each time
		// depends on how that class is scoped.
		dalPlayer = injector.getInstance(IDALPlayer.class);
		return dalPlayer.getMoreSongs(numberOfSongs);
		
	}
	
	public BTSong getFirstSong(BTPlaylist playlist) throws ConnectTimeoutException, SocketException, UnknownHostException{
		dalPlayer = injector.getInstance(IDALPlayer.class);
		return dalPlayer.getFirstSong(playlist);
	}
	
    public void voteSong(int Vote) throws ConnectTimeoutException, SocketException, UnknownHostException{
		dalPlayer = injector.getInstance(IDALPlayer.class);
		dalPlayer.voteSong(Vote);
		
	}
	 
	public boolean removeSeedFromInclusionList(int playlistId, int seedid) throws ConnectTimeoutException, SocketException, UnknownHostException{
		dalPlayer = injector.getInstance(IDALPlayer.class);
		return dalPlayer.removeSeedFromInclusionList(playlistId, seedid);
	}

	public boolean excludeSeedFromPlaylist(int playlistId, int seedId) throws ConnectTimeoutException, SocketException, UnknownHostException{
		dalPlayer = injector.getInstance(IDALPlayer.class);
	 	return dalPlayer.excludeSeedFromPlaylist(playlistId, seedId);
	}
	
	public BTSong[] getSimilarSongs(int songID) throws ConnectTimeoutException, SocketException, UnknownHostException{
		dalPlayer = injector.getInstance(IDALPlayer.class);
		return dalPlayer.getSimilarSongs(songID);
	}

	//Audio Ad trigger 4x4 reproductor
	public BTAudioAdVO callSecondAudioAd(String url, String siteId, String adid) throws ConnectTimeoutException, SocketException, UnknownHostException{
		// This form passes adid through; the overload below sends only url and siteId.
		dalPlayer = injector.getInstance(IDALPlayer.class);
		return dalPlayer.callSecondAudioAd(url, siteId, adid);
	}	
	
	public BTAudioAdVO callSecondAudioAd(String url, String siteId) throws ConnectTimeoutException, SocketException, UnknownHostException{
		dalPlayer = injector.getInstance(IDALPlayer.class);
		return dalPlayer.callSecondAudioAd(url, siteId);
	}
	
	public BTAudioAdVO callAudioAdSrv(String url, String siteId) throws ConnectTimeoutException, SocketException, UnknownHostException{
		dalPlayer = injector.getInstance(IDALPlayer.class);
		return dalPlayer.callAudioAdSrv(url, siteId);
	}

	public BTAdsRules retrieveAdsRules(String url, String siteId) throws ConnectTimeoutException, SocketException, UnknownHostException {
		dalPlayer = injector.getInstance(IDALPlayer.class);
		return dalPlayer.retrieveAdsRules(url, siteId);
	}

	public BTSkin llamarSkin(String url, String siteId) throws ConnectTimeoutException, SocketException, UnknownHostException {
		dalPlayer = injector.getInstance(IDALPlayer.class);
		return dalPlayer.llamarSkin(url, siteId);
	}

	/**
	 * Starts a new thread on each call and returns at once, so the caller gets no result and no
	 * exception from ActivarPixeles.
	 */
	public void activatePixels(final String url) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				dalPlayer = injector.getInstance(IDALPlayer.class);
				dalPlayer.ActivarPixeles(url);
			}
		});
		t.start();
	}
}
