package com.dratezo.extra;

import android.os.AsyncTask;

import com.dratezo.R;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.utils.Logger;
import com.obdevik.utils.Utils;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Checks in the background that an e-mail is valid and not already registered.
 */
public abstract class UserValidationTask extends AsyncTask<String, Void, TaskResponse> {

    /**
     * @param bundle the e-mail to check as first element
     * @return the response; on failure its message holds the string resource to show
     */
    @Override
    protected TaskResponse doInBackground(String... bundle) {

        // Only the first argument is used; executing with no arguments throws
        // ArrayIndexOutOfBoundsException.
        String email = bundle[0];

        TaskResponse response = new TaskResponse(email);

        try {
            // Invalid addresses never reach the server.
            if (Utils.isValidEmail(response.email)) {
                String uncheckedCall = SrvProfile.getInstance().checkUsername(response.email);

                // Any reply other than exactly "OK" is reported as already registered.
                if (uncheckedCall.equals(TaskResponse.CALL_RESPONSE_OK)) {
                    response.result = true;
                } else {
                    response.message = R.string.signupRegistered;
                }
            } else {
                response.message = R.string.enter_email;
            }
        } catch (ConnectTimeoutException e) {
            response.message = R.string.bt_timeout;
            Logger.logException(e);
        } catch (SocketException e) {
            response.message = R.string.bt_warningconnection;
            Logger.logException(e);
        } catch (UnknownHostException e) {
            response.message = R.string.bt_warningconnection;
            Logger.logException(e);
        }

        return response;
    }

    @Override
    protected void onPostExecute(TaskResponse result) {
        // Runs on the main thread, so subclasses can update the UI in onTaskEnded.
        onTaskEnded(result);
    }

    /**
     * Receives the response on the main thread. When result is false, message holds the string
     * resource to show.
     */
    protected abstract void onTaskEnded(TaskResponse response);
}
