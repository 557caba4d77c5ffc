/*
 * Loads a playable's cover bitmap through ImageUtils on a background thread, then sets it on the
 * main thread. The ImageView is held weakly so a discarded view can be collected before the task
 * finishes.
 */
package com.dratezo.extra;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.obdevik.dominio.BTPlayable;
import com.obdevik.utils.ImageUtils;
import com.obdevik.utils.Logger;

import java.lang.ref.WeakReference;

/**
 * AsyncTask to load the cover images using the @Link{ImageUtils}.
 */
public class LoadCoverAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    WeakReference<ImageView> coverRef;
    BTPlayable playable;

    public LoadCoverAsyncTask (ImageView cover, BTPlayable playable) {
        coverRef = new WeakReference<>(cover);
        this.playable = playable;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return ImageUtils.getBitmapForPlayable(playable);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        try {
            // A null bitmap or an already collected view leaves the image unchanged. Any throwable
            // raised while setting the bitmap is logged rather than propagated.
            if (result != null && coverRef.get() != null) {
                coverRef.get().setImageBitmap(result);
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }
}
