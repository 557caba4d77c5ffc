/*
 * Requests an authentication token through ConnectionManager, acting as its own Volley listener,
 * and keeps the token in data.
 */
package com.obdevik.connection;

import com.obdevik.dominio.vo.BTAuthenticationResponseVO;

public class AuthenticateAsyncTask extends AsyncProcedure<BTAuthenticationResponseVO> {
	public AuthenticateAsyncTask(Listener<BTAuthenticationResponseVO> listener) {
		super(listener);
	}

	public String data;

	@Override
	protected Boolean doInBackground(Void... params) {
		this.request = ConnectionManager.getInstance().authenticate(this, this);
		return this.request != null;
	}

	@Override
	protected void extractDataFrom(BTAuthenticationResponseVO response) {
		this.data = response.getData().getToken();
	}

	@Override
	protected boolean validate(BTAuthenticationResponseVO response) {
		// Only status 200 with non-null data and token passes, so extractDataFrom can read the
		// token without null checks.
		return response != null && response.getStatus() == 200 && response.getData() != null
				&& response.getData().getToken() != null;
	}
}
