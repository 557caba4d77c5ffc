/*
 * Writes a view's drawing cache to an image file off the UI thread and reports the outcome through
 * a weakly held listener. The bitmap is captured in onPreExecute on the UI thread and written in
 * doInBackground. onPostExecute then disables the cache, recycles the bitmap and calls onSuccess
 * or onError.
 */
package com.obdevik.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import java.lang.ref.WeakReference;

public class CreateSnapshotAsyncTask extends AsyncTask<Void, Void, Boolean> {

    String filePath;
    View view;
    Bitmap bitmap;
    WeakReference<Listener> listenerRef;

    public CreateSnapshotAsyncTask(View viewToSnap, String path, Listener listener) {
        this.filePath = path;
        this.view = viewToSnap;
        this.listenerRef = new WeakReference<Listener>(listener);
    }

    @Override
    protected void onPreExecute() {
        view.setDrawingCacheEnabled(true);
        bitmap = view.getDrawingCache();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return ImageUtils.generateImageFileFromBitmap(bitmap, filePath);
    }

    @Override
    protected void onPostExecute(Boolean generated) {
        view.setDrawingCacheEnabled(false);
        // The bitmap is recycled even when writing failed, and nothing is reported if the listener
        // is gone.
        bitmap.recycle();
        if (listenerRef.get() != null) {
            if (generated) {
                listenerRef.get().onSuccess();
            } else {
                listenerRef.get().onError();
            }
        }
    }

    public interface Listener {
        void onSuccess();

        void onError();
    }
}
