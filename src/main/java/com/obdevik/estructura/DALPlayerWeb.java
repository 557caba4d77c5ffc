/*
 * Builds request parameters for the player's song services and for the ad server, sends them
 * through the inherited callWS, callWSPost and callPixelUrlGet helpers, and turns the parsed
 * responses into songs, playlist updates, ad rules, skins and audio ads. Song and vote calls read
 * the listener id, current playlist, session id and device details from the SrvProfile, SrvPlayer
 * and SrvBase singletons. getFirstSong writes a new session id back into SrvPlayer, and
 * getMoreSongs sends that id on later requests. Ad calls share the targetParams field: the public
 * entry points seed it, callAdsServer appends the current playable's ad-server settings, sends it
 * and then empties it.
 */
package com.obdevik.estructura;

import com.obdevik.CoreApplication;
import com.obdevik.aplicacion.SrvAds;
import com.obdevik.aplicacion.SrvBase;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTPlayable;
import com.obdevik.dominio.BTPlaylist;
import com.obdevik.dominio.BTSong;
import com.obdevik.dominio.vo.BTAdsRules;
import com.obdevik.dominio.vo.BTAdsSettings;
import com.obdevik.dominio.vo.BTAudioAdVO;
import com.obdevik.dominio.vo.BTGetFirstSongForPlaylistResponseVO;
import com.obdevik.dominio.vo.BTGetSkipNextSongForPlaylistResponseVO;
import com.obdevik.dominio.vo.BTGetTopSongsBySeedResponseVO;
import com.obdevik.dominio.vo.BTSkin;
import com.obdevik.dominio.vo.ResponseVO;
import com.obdevik.utils.Logger;
import com.obdevik.utils.Utils;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;

public class DALPlayerWeb extends DALUtils implements IDALPlayer
{
	/**
	 * Holds the ad-server target_params string for one request as key=>value pairs joined by ||.
	 * Callers seed it, extractTargetParamsFrom appends to it, and callAdsServer resets it to empty
	 * afterwards.
	 */
	private String targetParams = "";

	@Override
	public List<BTSong> getMoreSongs(int numberOfNextSongs) throws ConnectTimeoutException, SocketException,
			UnknownHostException
	{
		// Stays empty when zero or fewer songs are requested or the response lacks status, body or
		// songs, so those cases return an empty list rather than null.
		ArrayList<BTSong> lst = new ArrayList<BTSong>();

		String url = DALServiceUrl.getInstance().BT_SERVICE_GETNEXTXSONGSFORAPLAYLISTSERVICE;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("listenerdjid", SrvProfile.getInstance().getData("listenerdjid"));
		// The parameters are built before the count check, so getCurrentPlaylist must return a
		// playlist even when numberOfNextSongs is 0.
		params.put("playlistid", SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistId());
		params.put("devicetype", SrvBase.getDeviceType());
		// This is the session id that getFirstSong stored in SrvPlayer, so the request belongs to
		// the same playback session.
		params.put("sessionid", SrvPlayer.getInstance().getSessionID());
		params.put("numberofsongs", numberOfNextSongs);
		params.put("adv", SrvAds.Adv);
		params.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
		params.put("appversion", SrvBase.getAppVersion());

		if (numberOfNextSongs > 0)
		{
			BTGetSkipNextSongForPlaylistResponseVO response = (BTGetSkipNextSongForPlaylistResponseVO) callWS(url, params,
					BTGetSkipNextSongForPlaylistResponseVO.class);
			if (response.status && response.body != null && response.body.songs != null)
			{
				for (int i = 0; i < response.body.songs.length; i++)
				{
					lst.add(response.body.songs[i]);
				}
			}
		}
		return lst;
	}

	@Override
	public BTSong getFirstSong(BTPlaylist playlist) throws ConnectTimeoutException, SocketException,
			UnknownHostException
	{
		// This placeholder is replaced by the response song on success or by null on failure, so
		// it is never returned itself.
		BTSong song = new BTSong();
		String url = DALServiceUrl.getInstance().BT_SERVICE_GETFIRSTSONGFORAPLAYLISTSERVICE;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("listenerdjid", SrvProfile.getInstance().getData("listenerdjid"));
		params.put("playlistid", playlist.getPlaylistId());
		params.put("devicetype", SrvBase.getDeviceType());
		params.put("adv", SrvAds.Adv);
		params.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
		params.put("appversion", SrvBase.getAppVersion());
		// Asks the service to send playlist details with the first song; these details fill in the
		// passed playlist below.
		params.put("includeplaylist", true);

		BTGetFirstSongForPlaylistResponseVO response = null;
		// A ClassCastException from the cast is swallowed and leaves response null, and the check
		// below then returns null.
		try
		{
			response = (BTGetFirstSongForPlaylistResponseVO) callWS(url, params,
					BTGetFirstSongForPlaylistResponseVO.class);
		}
		catch (ClassCastException e)
		{
		}

		// Success changes the caller's playlist object in place, setting its id, name and preview
		// song from the response.
		if (response != null && response.body != null && response.status)
		{
			playlist.setPlaylistid(response.body.playlistid);
			playlist.setPlaylistname(response.body.playlistname);
			playlist.setSongpreview(response.body.song);

			// seedids[0] throws when seedids is null or empty, and the catch then sets the
			// placeholder seed. Seed names are only taken when a first seed id exists.
			try
			{
				playlist.setSeedid(response.body.seedids[0]);
				playlist.setSeednames(response.body.seednames);
			}
			catch (Exception e)
			{
				// No usable seeds in the response: mark the playlist with a placeholder seed
				playlist.setSeedid(-666);
				playlist.setSeednames(new String[] { "NULLSEED" });
			}

			song = response.body.song;
			// Stores the new session id so that getMoreSongs sends it on later requests.
			SrvPlayer.getInstance().setSessionID(response.body.sessionid);
		}
		else
		{
			song = null;
		}

		return song;
	}

	@Override
	public boolean removeSeedFromInclusionList(int playlistId, int seedid) throws ConnectTimeoutException,
			SocketException, UnknownHostException
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		String url = DALServiceUrl.getInstance().BT_SERVICE_REMOVESEEDFROMPLAYLISTSERVICE;
		map.put("listenerdjid", SrvProfile.getInstance().getData("listenerdjid"));
		map.put("playlistid", playlistId);
		map.put("seedid", seedid);
		map.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
		// Only the service status flag is returned; no body is read.
		ResponseVO response = this.callWS(url, map, ResponseVO.class);
		return response.status;
	}

	@Override
	public boolean excludeSeedFromPlaylist(int playlistId, int seedId) throws ConnectTimeoutException, SocketException,
			UnknownHostException
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Differs from removeSeedFromInclusionList only in the service URL; the parameters and the
		// status-only result are the same.
		String url = DALServiceUrl.getInstance().BT_SERVICE_ADDSEEDTOEXCLUSIONLIST;
		map.put("listenerdjid", SrvProfile.getInstance().getData("listenerdjid"));
		map.put("playlistid", playlistId);
		map.put("seedid", seedId);
		map.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
		ResponseVO response = this.callWS(url, map, ResponseVO.class);
		return response.status;
	}

	@Override
	public BTSong[] getSimilarSongs(int songID) throws ConnectTimeoutException, SocketException, UnknownHostException
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		String url = DALServiceUrl.getInstance().BT_SERVICE_GETSIMILARSONGS;
		map.put("devicetype", SrvBase.getDeviceType());
		map.put("listenerdjid", SrvProfile.getInstance().getData("listenerdjid"));
		map.put("songid", String.valueOf(songID));
		map.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
		BTGetTopSongsBySeedResponseVO response = (BTGetTopSongsBySeedResponseVO) this.callWS(url, map,
				BTGetTopSongsBySeedResponseVO.class);
		// Returns null when status is false. On success it returns the body's songs array as
		// parsed.
		return response.status ? response.body.songs : null;
	}

	@Override
	public BTAudioAdVO callSecondAudioAd(String url, String siteId, String adid) throws ConnectTimeoutException,
			SocketException, UnknownHostException
	{
		// Overwrites any earlier target params with the ad id and a trailing || so the overload
		// below can append to it. For example, adid 42 gives adid=>42||secondAudioAd=>1.
		this.targetParams = "adid=>" + adid + "||";
		return this.callSecondAudioAd(url, siteId);
	}

	@Override
	public BTAudioAdVO callSecondAudioAd(String url, String siteId) throws ConnectTimeoutException, SocketException,
			UnknownHostException
	{
		// Appends without resetting, so a direct call adds to whatever targetParams holds, which
		// callAdsServer leaves empty after each request.
		this.targetParams += "secondAudioAd=>1";
		return this.callAudioAdSrv(url, siteId);
	}

	@Override
	public BTAudioAdVO callAudioAdSrv(String url, String siteId) throws ConnectTimeoutException, SocketException,
			UnknownHostException
	{
		// Passing false leaves out the usertype and podcast extras that only the rules request
		// adds.
		return (BTAudioAdVO) this.callAdsServer(url, siteId, BTAudioAdVO.class, false);
	}

	@Override
	public BTAdsRules retrieveAdsRules(String url, String siteId) throws ConnectTimeoutException, SocketException,
			UnknownHostException, NullPointerException
	{
		// Replaces the prefix rather than appending to it, then asks callAdsServer to add the
		// usertype and podcast extras.
		this.targetParams = "4x4version=>1";
		BTAdsRules response = (BTAdsRules) this.callAdsServer(url, siteId, BTAdsRules.class, true);
		// A null result, such as when no playable is current, becomes a NullPointerException, so
		// callers get either a rules object or an exception.
		if (response == null) throw new NullPointerException();
		return response;
	}

	@Override
	public BTSkin llamarSkin(String url, String siteId) throws ConnectTimeoutException, SocketException,
			UnknownHostException
	{
		BTSkin response = (BTSkin) this.callAdsServer(url, siteId, BTSkin.class, false);
		return response;
	}

	@Override
	public void ActivarPixeles(String url)
	{
		this.callPixelUrlGet(url);
	}

	private ResponseVO callAdsServer(String url, String siteId, Class<?> classToParse,
			boolean useExtraParams) throws ConnectTimeoutException, SocketException, UnknownHostException
	{
		ResponseVO result = null;
		// Without a current playable no request is sent and null is returned. The playable's
		// ad-server string supplies partner_id and the target params.
		if (SrvPlayer.getInstance().getCurrentPlayable() != null)
		{
			String adServerString = SrvPlayer.getInstance().getCurrentPlayable().getAdInfo().getAdServerString();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("site_id", siteId));
			nameValuePairs.add(new BasicNameValuePair("devicetype", SrvBase.getDeviceType()));
			// partner_id is the part of the ad-server string between '/' and ';', as cut out by
			// Utils.getSubstringBoundedBy.
			nameValuePairs.add(new BasicNameValuePair("partner_id", Utils.getSubstringBoundedBy(adServerString, '/',
					';')));
			nameValuePairs.add(new BasicNameValuePair("timeout", "5000"));
			nameValuePairs.add(new BasicNameValuePair("version", "1.5"));
			nameValuePairs.add(new BasicNameValuePair("language", "jsp"));
			nameValuePairs.add(new BasicNameValuePair("format", "wap"));
			// This must run before the target_params pair is added, so that the pair carries the
			// prefix plus the playable's settings.
			this.extractTargetParamsFrom(adServerString, useExtraParams);
			nameValuePairs.add(new BasicNameValuePair("target_params", this.targetParams));
			nameValuePairs.add(new BasicNameValuePair(
					"phone_headers",
					"REMOTE_ADDR=>"
							+ DALUtils.ADS_CLIENT_IP
							+ "||HTTP_USER_AGENT=>Mozilla/5.0 (iPhone; U; CPU iPhone OS 4_0 like Mac OS X; en-us) AppleWebKit/532.9 (KHTML, like Gecko) Version/4.0.5 Mobile/8A293 Safari/6531.22.7"));

			Logger.debug("AdMarvel - Getting " + classToParse.getSimpleName());

			try
			{
				result = this.callWSPost(url, nameValuePairs, classToParse);
			}
			finally
			{
				// Clears the shared prefix even when the post throws, so a failed request does not
				// carry its params into the next ad call.
				this.targetParams = "";
			}
		}
		// Also clears the prefix on the no-playable path, where the try block never ran.
		this.targetParams = "";
		return result;
	}

	private void extractTargetParamsFrom(String adServerString, boolean useExtraParams)
	{
		// Everything after the first ';' is kept. When there is no ';', indexOf returns -1, index
		// becomes 0 and the whole string is used. For example, a/p;k=v;m=n gives k=>v||m=>n.
		int index = adServerString.indexOf(";") + 1;
		// This local variable shadows the field; the field is only changed on the last line of the
		// method.
		String targetParams = adServerString.substring(index).replaceAll("=", "=>").replaceAll(";", "||");
		BTAdsSettings settings = SrvProfile.getInstance().getLoadSettings().getAdsSettings();
		if (settings != null && useExtraParams)
		{
			targetParams += "||usertype=>" + settings.getUserType();
			BTPlayable playable = SrvPlayer.getInstance().getCurrentPlayable();
			// type 1 is a podcast
			if (playable != null && playable.getType() == BTPlayable.TYPE_AUDIO)
			{
				targetParams += "||podcast=>" + SrvPlayer.getInstance().getCurrentPodcast();
			}
		}
		// Joins with ||, so the 4x4version=>1 prefix and the example above give
		// 4x4version=>1||k=>v||m=>n||usertype=>X when extras apply.
		this.targetParams += "||" + targetParams;
	}

	@Override
	public void voteSong(int vote) throws ConnectTimeoutException, SocketException, UnknownHostException
	{
		// With no current playable the vote is skipped, and the service response is never checked.
		if (SrvPlayer.getInstance().getCurrentPlayable() != null)
		{
			String listenerdjid = SrvProfile.getInstance().getData("listenerdjid");
			String url = DALServiceUrl.getInstance().BT_SERVICE_CASTVOTEFORASONGONRADIOSTATIONORPLAYLISTSERVICE;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("listenerdjid", listenerdjid);
			map.put("playlistid", String.valueOf(SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistId()));
			map.put("songid", String.valueOf(SrvPlayer.getInstance().getCurrentPlayable().getId()));
			map.put("vote", String.valueOf(vote));
			map.put("devicetype", SrvBase.getDeviceType());
			map.put("conntype", Utils.getConnType(CoreApplication.getAppContext()));
			this.callWS(url, map, ResponseVO.class);
		}
	}
}
