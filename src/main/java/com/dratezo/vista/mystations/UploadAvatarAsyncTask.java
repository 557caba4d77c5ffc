/*
 * Uploads an avatar image through a Volley request created by ConnectionManager and reports one
 * outcome to a weakly held listener. doInBackground only creates the request; this object's
 * response and error callbacks report the result. onPostExecute reports a failure only when no
 * request was created. cancel() sets a flag that blocks every later report and cancels pending
 * requests that carry the request's tag.
 */
package com.dratezo.vista.mystations;

import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdevik.connection.ConnectionManager;
import com.obdevik.dominio.vo.BTUpdateAvatarVO;

import java.lang.ref.WeakReference;

import org.apache.http.entity.mime.content.ContentBody;

public class UploadAvatarAsyncTask extends AsyncTask<Void, Void, Boolean> implements Response.Listener<BTUpdateAvatarVO>,
        Response.ErrorListener {
    /**
     * A weak reference, so a listener that has been collected is simply not notified.
     */
    WeakReference<Listener> listenerRef;
    ContentBody imageFile;
    BTUpdateAvatarVO data;
    private Request<BTUpdateAvatarVO> request;
    /**
     * Set by the no-argument cancel() below, which is separate from AsyncTask.cancel(boolean) and
     * does not stop the task itself.
     */
    boolean cancel;

    public UploadAvatarAsyncTask(final Listener listener, final ContentBody imageFile) {
        listenerRef = new WeakReference<>(listener);
        this.imageFile = imageFile;
        cancel = false;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        // result is false only when no request was created; when a request exists, the Volley
        // callbacks report the outcome.
        if (!result) {
            send(false);
        }
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        send(false);
    }

    @Override
    public void onResponse(final BTUpdateAvatarVO response) {
        // A success needs a non-null response with status true; the response is kept in data for
        // send.
        if (response != null && response.status) {
            data = response;
            send(true);
        } else {
            send(false);
        }
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        boolean result = true;
        // This object serves as both the success listener and the error listener.
        request = ConnectionManager.getInstance().sendAvatar(imageFile, this, this);
        if (request == null) {
            result = false;
        }
        return result;
    }

    public void cancel() {
        cancel = true;
        if (request != null) {
            ConnectionManager.getInstance().cancelPendingRequests(request.getTag());
        }
    }

    private void send(final boolean result) {
        final Listener listener = listenerRef.get();
        // Nothing is reported when the listener has been collected or cancel() was called.
        if (listener != null && !cancel) {
            if (result)
                listener.onSuccess(data);
            else
                listener.onError();
        }
    }

    public interface Listener {
        void onSuccess(BTUpdateAvatarVO response);
        void onError();
    }

}
