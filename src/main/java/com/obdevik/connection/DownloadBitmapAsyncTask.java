/*
 * Downloads an image over the network, saves it as a PNG file and reports the outcome once to a
 * listener. start() queues a Volley image request with this object as both the success and the
 * error callback. A decoded bitmap triggers execute(), which writes the file on a background
 * thread, and onPostExecute then passes the result to sendResult(). Error responses and null
 * bitmaps go straight to sendResult() with result still false and fileUrl still null. An AsyncTask
 * can execute only once, so each instance serves a single start() call.
 */
package com.obdevik.connection;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.obdevik.CoreApplication;
import com.obdevik.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadBitmapAsyncTask  extends AsyncTask<Bitmap, Void, Boolean> implements Response.Listener<Bitmap>, Response.ErrorListener {

    public interface DownloadAsyncTaskListener {
	    public void update(boolean sucess, String tag, String filePath);
    }

    DownloadAsyncTaskListener listener;
    boolean result;
    String folder;
    String tag;
	String fileUrl;
	
	/**
	 * fileName is used twice: as the request tag and as the name of the saved file inside the
	 * chosen folder.
	 */
	public DownloadBitmapAsyncTask(DownloadAsyncTaskListener l, String fileName){
		super();
		listener = l;
		tag = fileName;
		result = false;
		fileUrl = null;
	}
	
	@Override
	protected Boolean doInBackground(Bitmap... params) {
		boolean ok = true;
		// folder is set in start(), which queues the request that leads here.
		File outputFile = new File(folder, tag);
        if (!outputFile.exists()){
            try {
                outputFile.createNewFile();
            }
            catch (IOException e) {
                Logger.logException(e);
            }
        }
		if (outputFile.exists()){
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(outputFile, false);
				
				// PNG is lossless, so the quality argument of 85 does not change the output.
				params[0].compress(Bitmap.CompressFormat.PNG, 85, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				ok = false;
				Logger.logException(e);
			} catch (IOException e){
				ok = false;
				Logger.logException(e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						Logger.logException(e);
					}
				}
			}
			fileUrl = "file://" + outputFile.getAbsolutePath();
		} else {
			ok = false;
		}
		
		return ok;
	}
	
	@Override
	protected void onPostExecute(Boolean ok) {
		result = ok;
		sendResult();
	}

	@Override
	public void onResponse(Bitmap bitmap) {
		if (bitmap == null){
			sendResult();
		} else {
			this.execute(bitmap);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		sendResult();		
	}
	
	public void start(String url, String folder){
		// A null or empty url does nothing, and the listener is never called.
		if (!TextUtils.isEmpty(url)) {
			if (TextUtils.isEmpty(folder)) {
				this.folder = CoreApplication.getFolderPath();
			} else {
				this.folder = folder;
			}
			// A max width and height of 0 ask Volley for the image at its full decoded size, with
			// no scaling.
			ImageRequest request = new ImageRequest(url, this, 0, 0, null, this);
			request.setTag(tag);
			ConnectionManager.getInstance().addImageRequest(request);
		}
	}
	
	private void sendResult(){
		if (listener != null){
			listener.update(result, tag, fileUrl);
		}
	}
}
