/*
 * Sends a new birth year to the profile service on a background thread. The settings fragment's
 * loading indicator brackets the call: onPreExecute shows it, doInBackground reads the year from
 * the first argument, and onPostExecute closes it.
 */
package com.dratezo.vista.settings_fragment;

import android.os.AsyncTask;

import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.utils.Logger;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

class BirthYearChangeAsyncTask extends AsyncTask<String, Void, Boolean> {

    String yearAsString;
    private SettingsFragment settingsFragment;

    public BirthYearChangeAsyncTask(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean result = false;
        yearAsString = params[0];
        try {
            result = SrvProfile.getInstance()
                    .updateBirthdate(yearAsString);
        } catch (SocketException | ConnectTimeoutException | UnknownHostException e) {
            Logger.logException(e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The indicator is closed whatever result the service call produced.
        settingsFragment.closeLoading();
    }

    @Override
    protected void onPreExecute() {
        settingsFragment.showLoading();
    }
}
