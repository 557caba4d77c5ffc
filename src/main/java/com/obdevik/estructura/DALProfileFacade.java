/*
 * Offers station and account operations through one lazily created singleton, passing each call
 * straight to an IDALStation or IDALConfiguration implementation from a Guice injector built with
 * DALModule. Each method looks up its implementation from the injector again before delegating, so
 * the bindings in DALModule decide which code runs. Results are returned unchanged, and network
 * exceptions from the delegates pass through to the caller.
 */
package com.obdevik.estructura;

import com.obdevik.dominio.BTPlaylistSeeds;
import com.obdevik.dominio.BTSettingsSplash;
import com.obdevik.dominio.BTUser;
import com.obdevik.dominio.vo.BTGetUserCustomPlaylistsResponseVO;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public class DALProfileFacade
{
	private static DALProfileFacade _facade;
	/**
	 * Built once, when the singleton is first created; every lookup below goes through it.
	 */
	Injector injector = Guice.createInjector(new DALModule());
	/**
	 * These fields only keep the last looked-up implementation. Each method overwrites them before
	 * use, so nothing depends on their earlier value.
	 */
	IDALStation dalStation;
	IDALConfiguration dalConfiguration;

	/**
	 * A private constructor makes getInstance the only way to obtain the facade.
	 */
	private DALProfileFacade()
	{
	}

	public static DALProfileFacade getInstance()
	{
		// The first call creates the facade, and with it the injector; later calls return the same
		// instance.
		if (_facade == null)
		{
			_facade = new DALProfileFacade();
		}
		return _facade;
	}

	public BTGetUserCustomPlaylistsResponseVO getMyStations(int pageNumber, int chunk) throws ConnectTimeoutException,
			SocketException, UnknownHostException
	{
		dalStation = injector.getInstance(IDALStation.class);
		return dalStation.getMyStations(pageNumber, chunk);
	}

	public boolean deletePlaylist(int playlistId) throws ConnectTimeoutException, SocketException, UnknownHostException
	{
		dalStation = injector.getInstance(IDALStation.class);
		return dalStation.deletePlaylist(playlistId);
	}

	public boolean addSeedToPlaylist(int seedId, int playlistId) throws ConnectTimeoutException, SocketException,
			UnknownHostException
	{
		dalStation = injector.getInstance(IDALStation.class);
		return dalStation.addSeedToPlaylist(seedId, playlistId);
	}

	public BTSettingsSplash getSettings(String appVersion, boolean asGuest) throws ConnectTimeoutException,
			SocketException, UnknownHostException
	{
		dalConfiguration = injector.getInstance(IDALConfiguration.class);
		return dalConfiguration.getOnLoadSettings(appVersion, asGuest);
	}

	public BTUser login(String username, String password) throws ConnectTimeoutException, SocketException,
			UnknownHostException
	{
		dalConfiguration = injector.getInstance(IDALConfiguration.class);
		return dalConfiguration.login(username, password);
	}

	public String checkUsername(String username) throws ConnectTimeoutException, SocketException, UnknownHostException
	{
		dalConfiguration = injector.getInstance(IDALConfiguration.class);
		return dalConfiguration.checkUsername(username);
	}

	public boolean forgotPassword(String mail) throws ConnectTimeoutException, SocketException, UnknownHostException
	{
		dalConfiguration = injector.getInstance(IDALConfiguration.class);
		// Delegates to ForgotYourPassword and returns its boolean result as is.
		return dalConfiguration.ForgotYourPassword(mail);
	}

	public boolean signup(BTUser user) throws ConnectTimeoutException, SocketException, UnknownHostException
	{
		dalConfiguration = injector.getInstance(IDALConfiguration.class);
		return dalConfiguration.signup(user);
	}

	public boolean updateProfile(String field, String value) throws ConnectTimeoutException, SocketException,
			UnknownHostException
	{
		dalConfiguration = injector.getInstance(IDALConfiguration.class);
		return dalConfiguration.updateProfile(field, value);
	}

	public boolean renamePlaylist(int playlistId, String newName) throws ConnectTimeoutException, SocketException,
			UnknownHostException
	{
		dalStation = injector.getInstance(IDALStation.class);
		return dalStation.renamePlaylist(playlistId, newName);
	}

	public BTPlaylistSeeds getSeedsByPlaylist(int playlistId) throws ConnectTimeoutException, SocketException,
			UnknownHostException
	{
		dalStation = injector.getInstance(IDALStation.class);
		return dalStation.getSeedsByPlaylist(playlistId);
	}

	public BTUser loginSignUpExternal(String token) throws ConnectTimeoutException, SocketException,
			UnknownHostException
	{
		dalConfiguration = injector.getInstance(IDALConfiguration.class);
		// Trades the token for a user through the configuration implementation, returning whatever
		// BTUser it produces.
		return dalConfiguration.loginSignUpExternal(token);
	}
}
