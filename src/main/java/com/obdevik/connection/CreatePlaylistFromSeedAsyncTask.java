/*
 * Asks the server to build a playlist from the seeds in playlistInfo, acting as its own Volley
 * listener, and keeps the resulting playlist in data.
 */
package com.obdevik.connection;

import com.obdevik.aplicacion.PlaylistInfo;
import com.obdevik.connection.request.BTCreatePlaylistFromSeedRequest;
import com.obdevik.dominio.BTPlaylist;
import com.obdevik.dominio.vo.BTCreatePlaylistFromSeedResponseVO;

public class CreatePlaylistFromSeedAsyncTask extends AsyncProcedure<BTCreatePlaylistFromSeedResponseVO>{
	public BTPlaylist data;
	PlaylistInfo playlistInfo;

	public CreatePlaylistFromSeedAsyncTask(PlaylistInfo playlistInfo, Listener<BTCreatePlaylistFromSeedResponseVO> listener) {
		super(listener);
		this.playlistInfo = playlistInfo;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		BTCreatePlaylistFromSeedRequest request = ConnectionManager.getInstance().createPlaylistFromSeed(playlistInfo, this, this);
		// A null request makes onPostExecute report an error; otherwise the reply arrives through
		// onResponse.
		return request != null;
	}

	@Override
	protected void extractDataFrom(BTCreatePlaylistFromSeedResponseVO response) {
		this.data = response.getData().getPlaylist();
	}

	@Override
	protected boolean validate(BTCreatePlaylistFromSeedResponseVO response) {
		// Only a non-null response with non-null data passes; the playlist inside may still be
		// null.
		return response != null && response.getData() != null;
	}
}
