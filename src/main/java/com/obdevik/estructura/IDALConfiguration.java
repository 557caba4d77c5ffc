/*
 * Declares the account and startup operations: signup, login by credentials or by external access
 * token, loading splash settings, profile updates, password recovery and username checks. Every
 * method declares the three network exceptions that DALUtils.callWS, callWSGet and callWSPost
 * throw, so callers must handle connection timeouts, socket errors and unknown hosts.
 */
package com.obdevik.estructura;

import com.obdevik.dominio.BTSettingsSplash;
import com.obdevik.dominio.BTUser;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public interface IDALConfiguration
{
	public boolean signup (BTUser bean) throws ConnectTimeoutException, SocketException, UnknownHostException;
	public BTUser loginSignUpExternal (String accessToken) throws ConnectTimeoutException, SocketException, UnknownHostException;
	public BTUser login (String username, String password) throws ConnectTimeoutException, SocketException, UnknownHostException;
	public BTSettingsSplash getOnLoadSettings (String deviceCode, boolean firstSession) throws ConnectTimeoutException, SocketException, UnknownHostException;
	public boolean updateProfile (String key, String value) throws ConnectTimeoutException, SocketException, UnknownHostException;
	public boolean ForgotYourPassword (String email) throws ConnectTimeoutException, SocketException, UnknownHostException;
	public String checkUsername (String username) throws ConnectTimeoutException, SocketException, UnknownHostException;
}
