/*
 * Defines the player's extra web actions: song votes, song and artist bookmarks, and mail sharing.
 * The four void actions surface network failures as checked exceptions, while ShareMail reports
 * success as a boolean.
 */
package com.obdevik.estructura;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public interface IDALExtraPlayer {
	void VoteSong(int Vote)throws ConnectTimeoutException,SocketException,UnknownHostException;
	void BookmarkSong(int songID)throws ConnectTimeoutException,SocketException,UnknownHostException;
	void DeleteBookmarkSong(int songID) throws ConnectTimeoutException,SocketException,UnknownHostException;
	void BookmarkArtist(int artistID) throws ConnectTimeoutException,SocketException,UnknownHostException;
	boolean ShareMail();
}
