/*
 * Uploads an optional JPEG file and the string values of a JSON object as multipart form parts,
 * with the reply parsed into ResponseVO. The entity is filled once in the constructor; getBody
 * writes it out and getBodyContentType reports its type with the boundary, so the two agree.
 */
package com.obdevik.connection.request.base;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdevik.dominio.vo.ResponseVO;
import com.obdevik.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipartRequest extends GsonRequest<ResponseVO> {

	/**
	 * Field initializers run after the superclass constructor and before the constructor body, so
	 * the entity exists when buildMultipartEntity fills it.
	 */
	MultipartEntity entity = new MultipartEntity();

	private JSONObject mParams;

	public static final String CONTENT_TYPE_IMAGE_JPEG = "image/jpeg";

	File mFile;
	String mFileKey;

	public MultipartRequest(int method, String url, JSONObject parameters, String fileKey, File file, Response.Listener<ResponseVO> listener, Response.ErrorListener errorListener) {
		super(method, url, parameters, listener, errorListener);
		mParams = parameters;
		mFile = file;
		mFileKey = fileKey;
		buildMultipartEntity();
	}

	@Override
	public String getBodyContentType() {
		return entity.getContentType().getValue();
	}

	/**
	 * Replaces the JSON text body set by the superclass, so only the multipart parts are sent.
	 */
	@Override
	public byte[] getBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			entity.writeTo(bos);
		} catch (Throwable any) {
			Logger.logException(any);
			// Failing here makes the request fail rather than be sent with no body.
			throw new RuntimeException(any);
		}
		return bos.toByteArray();
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
		Logger.debug("API - Error delivering feedback:  - " + error.getMessage());
		markDelivered();
	}

	private void buildMultipartEntity() {
		if (mFile != null)
			entity.addPart(mFileKey, new FileBody(mFile, CONTENT_TYPE_IMAGE_JPEG));

		try 
		{
			// parameters must not be null: names() would throw a NullPointerException, which the
			// catch below does not handle.
			JSONArray paramKeys = mParams.names();
			// names() is null when there are no parameters
			for (int keyPos = 0; paramKeys != null && keyPos < paramKeys.length(); keyPos++){
				String key = paramKeys.getString(keyPos);
				// The try wraps the whole loop, so one failing key stops the remaining fields from
				// being added.
				entity.addPart(key, new StringBody(mParams.getString(key), Charset.forName("UTF-8")));
			}
		} 
		catch (UnsupportedEncodingException|JSONException e) {
			Logger.logException(e);
		}
	}

}
