/*
 * Profile returned on signup: names, gender, screen name, id, language, avatars and playlist
 * count.
 */
package com.obdevik.dominio.vo;

public class BTSignupResponseBody {

	public String firstname;
	public String lastname;
	public String gender;
	public String screenname;
	public int listenerDJID;
	public String preferredlanguage;
	public String avatar200;
	public String avatar50;
	public int numberofplaylists;

}
