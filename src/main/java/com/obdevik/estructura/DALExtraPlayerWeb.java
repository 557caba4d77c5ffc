/*
 * Sends the current listener's player actions to remote web services: song votes, song and artist
 * bookmarks, and an email template request for sharing. Each method reads the listener id from the
 * user info store, picks an endpoint from DALServiceUrl, fills a parameter map and passes it to
 * the inherited callWS with the expected response class. VoteSong and ShareMail also read the
 * current playlist and song from the player service, so both need something loaded in the player
 * first.
 */
package com.obdevik.estructura;

import com.obdevik.CoreApplication;
import com.obdevik.aplicacion.BTUserInfo;
import com.obdevik.aplicacion.SrvBase;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.dominio.vo.BTEmailTemplateResponseVO;
import com.obdevik.dominio.vo.BTVoidResponseVO;
import com.obdevik.utils.Utils;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

public class DALExtraPlayerWeb extends DALUtils implements IDALExtraPlayer {
	
	public DALExtraPlayerWeb(){
	}

	/**
	 * Sends the vote and the current playlist and song ids as strings, along with device and
	 * connection type. Network failures propagate as the declared exceptions.
	 */
	public void VoteSong(int Vote) throws ConnectTimeoutException,
			SocketException, UnknownHostException {
		String listenerdjid = BTUserInfo.getInstance().getData("listenerdjid");
		String url = DALServiceUrl.getInstance().BT_SERVICE_CASTVOTEFORASONGONRADIOSTATIONORPLAYLISTSERVICE;
		HashMap<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("listenerdjid", listenerdjid);
		parameters.put("playlistid", new Integer(
				SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistid())
				.toString());
		parameters.put("songid",  new Integer(
				SrvPlayer.getInstance().getCurrentSong().songid)
				.toString());
		parameters.put("vote", new Integer(Vote).toString());
		parameters.put("devicetype", SrvBase.getDeviceType());
		parameters.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));

		callWS(url, parameters, BTVoidResponseVO.class);
	}

	/**
	 * Unlike VoteSong, the song id goes in as an Integer rather than a string, and only the
	 * connection type is added.
	 */
	public void BookmarkSong(int songID) throws ConnectTimeoutException,
			SocketException, UnknownHostException {
		String listenerdjid = BTUserInfo.getInstance().getData("listenerdjid");
		String url = DALServiceUrl.getInstance().BT_SERVICE_BOOKMARKSONGSERVICE;
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("listenerdjid", listenerdjid);
		parameters.put("songid", songID);
		parameters.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
		callWS(url, parameters, BTVoidResponseVO.class);

	}

	/**
	 * Sends the same parameters as BookmarkSong, but to the endpoint that removes a bookmarked
	 * song.
	 */
	public void DeleteBookmarkSong(int songID)
			throws ConnectTimeoutException, SocketException,
			UnknownHostException {
		String listenerdjid = BTUserInfo.getInstance().getData("listenerdjid");
		String url = DALServiceUrl.getInstance().BT_SERVICE_DELETEBOOKMARKEDSONGSERVICE;
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("listenerdjid", listenerdjid);
		parameters.put("songid", songID);
		parameters.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
		callWS(url, parameters, BTVoidResponseVO.class);
	}
	
	public void BookmarkArtist(int artistID)
			throws ConnectTimeoutException, SocketException,
			UnknownHostException {
		String listenerdjid = BTUserInfo.getInstance().getData("listenerdjid");
		String url = DALServiceUrl.getInstance().BT_SERVICE_BOOKMARKARTISTSERVICE;
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("listenerdjid", listenerdjid);
		parameters.put("artistid", artistID);
		parameters.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
		callWS(url, parameters, BTVoidResponseVO.class);
		
	}

	/**
	 * Reports the outcome as a boolean instead of throwing. Any exception, including a missing
	 * current song or playlist, yields false, and the template response returned by callWS is not
	 * kept.
	 */
	public boolean ShareMail() {
	     boolean share=false;
	     try{
	    	 String listenerdjid = BTUserInfo.getInstance().getData("listenerdjid");
		     String url = DALServiceUrl.getInstance().BT_SERVICE_GETEMAILTMEPLATE;
		     HashMap<String, Object> parameters = new HashMap<String, Object>();
		     parameters.put("listenerdjid", listenerdjid);
		     parameters.put("songid", new Integer(SrvPlayer.getInstance().getCurrentSong().songid).toString());
		     parameters.put("playlistid",  new Integer(SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistid()).toString());
		     parameters.put("devicetype", SrvBase.getDeviceType());
		     parameters.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
		     callWS(url, parameters, BTEmailTemplateResponseVO.class);
		     // Reached only when callWS returns without throwing.
		     share=true;
	     }catch(Exception e){
	    	 e.getStackTrace();
	    	 share=false;
	     }
	     return share;
	}

}
