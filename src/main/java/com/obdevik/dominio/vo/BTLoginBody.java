/*
 * Profile returned on login: listener id, names, contact and locale data, birth year, avatars,
 * face counts, playlist count, and the account's Facebook-connection state.
 */
package com.obdevik.dominio.vo;

public class BTLoginBody {
	public int listenerDJID;
	public String firstname;
	public String lastname;
	public String gender;
	public String screenname;
	public String email;
	public String zipcode;
	public String preferredlanguage;
	public int yearofbirth;
	public String avatar50;
	public String avatar200;
	public int sadfaces;
	public int happyfaces;
	public int numberofplaylists;
	public boolean isfbconnected;
	public boolean hasdeclinedtofbconnect;
}
