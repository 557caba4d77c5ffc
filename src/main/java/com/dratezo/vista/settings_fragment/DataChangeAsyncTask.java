/*
 * Updates the user's first or last name through the profile service off the main thread, choosing
 * the field by the id of the clicked edit button. The loading indicator is shown before the
 * request and closed after it. The matching label changes only when the service reports success.
 */
package com.dratezo.vista.settings_fragment;

import android.os.AsyncTask;

import com.dratezo.R;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.utils.Logger;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * An {@link AsyncTask} for changing the first name or last name.
 */
class DataChangeAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private String userInput;
    private SettingsFragment settingsFragment;
    private int clickedViewId;

    public DataChangeAsyncTask(SettingsFragment settingsFragment, int clickedViewId, String userInput) {
        this.settingsFragment = settingsFragment;
        this.clickedViewId = clickedViewId;
        this.userInput = userInput;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean result = false;
        try {
            // An id matching neither edit button sends no request, so the task returns false and
            // no label changes.
            switch (clickedViewId) {
                case R.id.btnEditFirstName:
                    result = SrvProfile.getInstance().updateFirstname(userInput);
                    break;
                case R.id.btnEditLastName:
                    result = SrvProfile.getInstance().updateLastname(userInput);
                    break;
            }
        } catch (SocketException | UnknownHostException | ConnectTimeoutException e) {
            Logger.logException(e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // isAdded keeps the task from writing to the views of a fragment that is no longer
        // attached, for example after the user leaves the screen during the request.
        if (result && settingsFragment.isAdded()) {
            switch (clickedViewId) {
                case R.id.btnEditFirstName:
                    settingsFragment.tvFirstName.setText(userInput);
                    break;
                case R.id.btnEditLastName:
                    settingsFragment.tvLastName.setText(userInput);
                    break;
            }
        }
        // Called on every path through this method, including failure and a detached fragment, so
        // the indicator does not stay open.
        settingsFragment.closeLoading();
    }

    @Override
    protected void onPreExecute() {
        settingsFragment.showLoading();
    }
}
