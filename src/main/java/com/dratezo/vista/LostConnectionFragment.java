package com.dratezo.vista;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dratezo.R;
import com.dratezo.util.InternetConnectionUtils;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.vista.BTFragment;
import com.obdevik.vista.IBTTrackedView;

import java.util.Observable;
import java.util.Observer;

/**
 * Tap-to-retry screen. The most recently created instance is kept in a static field for
 * getInstance.
 */
public class LostConnectionFragment extends BTFragment implements Observer {

	private static LostConnectionFragment miInstance;
	ProgressBar loading;
	Button retry;
	// Set when the connection came back while this screen was not resumed.
	boolean popOnResume;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Fragment options menu
		setHasOptionsMenu(true);

		View v = inflater.inflate(com.dratezo.R.layout.ui_tap_to_retry, container, false);
		loading = (ProgressBar) v.findViewById(R.id.loading);
		retry = (Button) v.findViewById(R.id.btnRetry);

		retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loading.setVisibility(View.VISIBLE);

				// Intento de reconectarse
				SrvPlayer.getInstance().attemptReconnection();
				// Retry stays disabled until playlistNotStarted re-enables it, or until the
				// connection check pops this screen.
				v.setClickable(false);
				
				CheckConnectionTask checkConnectionTask = new CheckConnectionTask(LostConnectionFragment.this.getActivity());
				checkConnectionTask.execute();
			}

		});

		// Set on every onCreateView and never cleared here, so getInstance can return a fragment
		// whose view is gone.
		miInstance = this;
		SrvPlayer.getInstance().addObserver(this);
		SrvPlayer.getInstance().isInTryToRetryScreen(true);
		return v;
	}

	/**
	 * The action bar is hidden only while this screen is resumed and shown again in onPause.
	 */
	@Override
	public void onResume() {
		// ocultamos el ActionBar en esta pantalla
		getSupportActionBar().hide();
		super.onResume();
		if (popOnResume) {
			popOnResume = false;
			getFragmentManager().popBackStack();
		}
	}
	
	@Override
	public void onPause() {
		// volvemos a mostrar el ActionBar
		getSupportActionBar().show();
		super.onPause();
	}

	public static LostConnectionFragment getInstance() {
		return miInstance;
	}

	@Override
	public void update(Observable observable, Object data) {

		// no hay manera de reconectarse: permitimos retry
		if (data.toString().equals("playlistNotStarted")) {

			loading.setVisibility(View.INVISIBLE);
			retry.setClickable(true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the addObserver in onCreateView, so updates stop once the view is destroyed.
		SrvPlayer.getInstance().deleteObserver(this);
	}

	@Override
	public IBTTrackedView.PageViewName getNameForPageView() {
		return IBTTrackedView.PageViewName.TAP_TO_RETRY;
	}

	@Override
	protected boolean isStandAlone() {
		return true;
	}

	// obtenemos el ActionBar
	private ActionBar getSupportActionBar() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	class CheckConnectionTask extends AsyncTask<Context, Void, Boolean> {

		private Context context;

		public CheckConnectionTask(Context context) {
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(Context... voids) {

			// Runs off the main thread. It uses the context passed to the constructor, not the
			// execute arguments.
			return InternetConnectionUtils.hasActiveInternetConnection(context);
		}

		protected void onPostExecute(Boolean hasConnection) {
			super.onPostExecute(hasConnection);
			// With no connection nothing happens here, and retry stays unclickable until
			// playlistNotStarted. A screen that is no longer resumed is popped when it resumes,
			// and one that was left is not popped at all.
			if (hasConnection && isResumed())
				getFragmentManager().popBackStack();
			else if (hasConnection)
				popOnResume = true;
		}
	}
}
