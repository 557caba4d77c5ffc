/*
 * User data in start settings: listener id, names, contact, location, language, birth year,
 * avatars, face and playlist counts.
 */
package com.obdevik.dominio.vo;

public class BTOnLoadSettingsResponseUserData {
	public int listenerDJID;
	public String firstname;
	public String lastname;
	public String gender;
	public String screenname;
	public String email;
	public String zipcode;
	public String city;
	public String country;

	public String preferredlanguage;
	public int yearofbirth;
	public String avatar50;
	public String avatar200;
	public int happyfaces;
	public int sadfaces;
	public int numberofplaylists;
}
