/*
 * Changes the user's gender on a background thread. The code passed as the first argument goes to
 * the profile service and then to analytics. On success the fragment's gender label is set to the
 * male or female string, with the loading indicator shown and closed around the work.
 */
package com.dratezo.vista.settings_fragment;

import android.os.AsyncTask;

import com.dratezo.R;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.utils.Logger;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

class GenderChangeAsyncTask extends AsyncTask<String, Void, Boolean> {
    String gender;
    private SettingsFragment settingsFragment;

    public GenderChangeAsyncTask(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;

    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean result = false;
        gender = params[0];
        try {
            result = SrvProfile.getInstance()
                    .updateGender(gender);
            // Runs whenever the profile call returns without throwing, whether it returned true or
            // false. It is skipped if one of the caught exceptions is thrown.
            SrvAnalytics.getInstance().updateGender(gender);

        } catch (SocketException | UnknownHostException | ConnectTimeoutException e) {
            Logger.logException(e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result && settingsFragment.isAdded()) {
            // The code is compared only with the male code resource, so any other value shows the
            // female label.
            if (gender.equals(settingsFragment.getString(R.string.sex_code_male))) {
                settingsFragment.tvGender.setText(R.string.male);
            } else {
                settingsFragment.tvGender.setText(R.string.female);
            }

        }
        // Closes the indicator regardless of the result or whether the fragment is still attached.
        settingsFragment.closeLoading();
    }

    @Override
    protected void onPreExecute() {
        settingsFragment.showLoading();
    }

}
