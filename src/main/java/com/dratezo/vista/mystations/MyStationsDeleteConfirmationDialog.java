/*
 * Shows a confirmation dialog and, on confirm, deletes a station list on the server in the
 * background, then refreshes the adapter. The caller must call setParameters with the adapter,
 * list position and a weak fragment reference before showing it, since these fields are not kept
 * in the bundle. The task reads the item id from the shared adapter, calls the profile service off
 * the main thread, then updates the stations or shows an error toast, toggling the fragment's
 * loading indicator around the work.
 */
package com.dratezo.vista.mystations;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.utils.Logger;
import com.obdevik.vista.BTFragment;
import com.obdevik.vista.BTListItem;

import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

@SuppressLint("ValidFragment")
public class MyStationsDeleteConfirmationDialog extends DialogFragment {

	SortedListItemAdapter	adapter;
	int						indexToDelete;
	WeakReference<BTFragment>	fragmentReference;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View v = inflater.inflate(R.layout.delete_radio, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		final Button delete = (Button) v.findViewById(R.id.right_button);
		final Button cancel = (Button) v.findViewById(R.id.left_button);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v)
			{
				getDialog().dismiss();
			}
		});

		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v)
			{
				// The dialog closes first, so it disappears even when the parameters were lost and
				// nothing is deleted.
				getDialog().dismiss();
				// The parameters are not restored when the system recreates the dialog.
				if (adapter == null || fragmentReference == null)
				{
					return;
				}
				new StationDeletionAsyncTask(fragmentReference).execute(indexToDelete);
			}
		});
		return v;
	}

	/**
	 * Returns this, so the call can be chained onto construction before the dialog is shown.
	 */
	public MyStationsDeleteConfirmationDialog setParameters(final SortedListItemAdapter adapterInUse,
			final int index, final WeakReference<BTFragment> fragmentRef)
	{
		this.adapter = adapterInUse;
		this.indexToDelete = index;
		this.fragmentReference = fragmentRef;
		return this;
	}

	private class StationDeletionAsyncTask extends AsyncTask<Integer, Void, Boolean> {

		WeakReference<BTFragment>	fragmentReference;
		int							listId;

		public StationDeletionAsyncTask(final WeakReference<BTFragment> fragmentRef)
		{
			this.fragmentReference = fragmentRef;
		}

		@Override
		protected Boolean doInBackground(final Integer... params)
		{
			final int indexToDelete = params[0];
			boolean result = false;
			// Reads the adapter from the worker thread, so the position must still point at the
			// same item when the task runs.
			final BTListItem item = adapter.getItem(indexToDelete);
			listId = Integer.valueOf(item.getId());
			// These three network failures are only logged and leave result false, which makes
			// onPostExecute show the error toast; other exceptions are not caught here.
			try
			{
				result = SrvProfile.getInstance().deletePlaylist(listId);
			}
			catch (final ConnectTimeoutException e)
			{
				Logger.logException(e);
			}
			catch (final SocketException e)
			{
				Logger.logException(e);
			}
			catch (final UnknownHostException e)
			{
				Logger.logException(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Boolean result)
		{
			if (result)
			{
				adapter.updateStations();
			}
			else
			{
				MyApplication.getErrorMessageToast().show();
				final Exception e = new Exception("Could not delete radio " + listId);
				Logger.logException(e);
			}
			// The fragment may already have been collected; then the loading indicator is simply
			// left alone.
			if (fragmentReference.get() != null)
			{
				fragmentReference.get().closeLoading();
			}
		}

		@Override
		protected void onPreExecute()
		{
			// The loading indicator is shown only if the fragment is still reachable.
			if (fragmentReference.get() != null)
			{
				fragmentReference.get().showLoading();
			}
		}
	}

}
