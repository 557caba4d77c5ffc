// Stand-in for the Google Cast SDK (play-services-cast), which no registry serves: what is sent along with a media item.
package com.google.android.gms.cast;

import android.os.Bundle;

public class MediaMetadata {

	public static final int MEDIA_TYPE_MUSIC_TRACK = 3;
	public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

	private final int mediaType;
	private final Bundle values = new Bundle();

	public MediaMetadata(int mediaType) {
		this.mediaType = mediaType;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void putString(String key, String value) {
		values.putString(key, value);
	}

	public String getString(String key) {
		return values.getString(key);
	}

	public void putInt(String key, int value) {
		values.putInt(key, value);
	}

	public int getInt(String key) {
		return values.getInt(key);
	}
}
