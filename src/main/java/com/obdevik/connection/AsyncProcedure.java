/*
 * Runs a network call as an AsyncTask and reports its outcome to a weakly held listener. execute
 * runs the subclass's doInBackground on a worker thread, which is expected to enqueue a Volley
 * request with this object as both listeners. The reply passes through validate and, if valid,
 * extractDataFrom before the listener is told.
 */
package com.obdevik.connection;

import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdevik.connection.request.base.GsonRequest;

import java.lang.ref.WeakReference;

public abstract class AsyncProcedure<T> implements Response.Listener<T>, Response.ErrorListener {
	public interface Listener<T> {
		public void onResponse(AsyncProcedure<T> result);

		public void onError();
	}

	private AsyncTask<Void, Void, Boolean> asyncTask;
	WeakReference<Listener<T>> listenerRef;
	protected GsonRequest<T> request;
	boolean taskCanceled;

	public AsyncProcedure(Listener<T> listener) {
		this.listenerRef = new WeakReference<Listener<T>>(listener);

		this.asyncTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPostExecute(Boolean result) {
				// True means a request was queued and Volley's callbacks will report, so only
				// false reports an error here.
				if (!result) send(false);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return AsyncProcedure.this.doInBackground(params);
			}
		};
	}

	public void execute(Void... params) {
		asyncTask.execute(params);
	}

	protected Boolean doInBackground(Void... params) {
		return false;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		send(false);
	}

	public void cancel() {
		// The flag is set first, so a callback that still arrives after cancel is dropped by send.
		this.taskCanceled = true;
		if (request != null) ConnectionManager.getInstance().cancelPendingRequests(request.getTag());
	}

	private void send(boolean success) {
		Listener<T> listener = this.listenerRef.get();
		// Nothing is reported once the listener has been garbage collected or cancel has run.
		if (listener != null && !taskCanceled) {
			if (success) {
				listener.onResponse(this);
			} else {
				listener.onError();
			}
		}
	}

	@Override
	public void onResponse(T response) {
		if (this.validate(response)) {
			this.extractDataFrom(response);
			send(true);
		} else {
			send(false);
		}
	}

	protected abstract void extractDataFrom(T response);

	protected abstract boolean validate(T response);
}
