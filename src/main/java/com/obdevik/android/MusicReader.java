package com.obdevik.android;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.content.ContextCompat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Clase que obtiene informaci√≥n de la m√∫sica en el dispositivo
 *
 */
public class MusicReader {

	private static String[]	mediaProjection = new String[] {
		BaseColumns._ID,
		AudioColumns.ARTIST,
		AudioColumns.ALBUM,
		AudioColumns.TITLE,
	};
	
	private static String[]	genresProjection = new String[] {
		MediaStore.Audio.Genres.NAME,
		MediaStore.Audio.Genres._ID,
	};
	
	public MusicReader(){}
	
	/*****************************************************************************************************************
	 * M√©todos p√∫blicos.															
	 *****************************************************************************************************************/
	
	/**
	 * Obtiene una lista en formato json de todos los artistas en el dispositivo, con cantidad de canciones para cada uno
	 * de ellos.
	 * 
	 * @param context
	 * @return Lista de artistas en formato JSON.
	 */
	public String getArtistsFromDevice(Context context) {
		String response = "";
		
		if (canReadStorage(context)) {
			HashMap<String, Integer> contents = new HashMap<>();
			String name;
			ContentResolver cr = context.getContentResolver();
	
			Cursor media = cr.query(Media.EXTERNAL_CONTENT_URI, mediaProjection, null, null, null);
			
			if (media != null) {
				int artist_column_index = media.getColumnIndexOrThrow(AudioColumns.ARTIST);
		
				if (media.moveToFirst()) {
					do {
						name = media.getString(artist_column_index);
		        		if (contents.containsKey(name))
		        			contents.put(name, contents.get(name)+1);
		        		else
		        			contents.put(name, 1);
			        } while (media.moveToNext());
				}
				
				media.close();
			}
			
			response = toJsonString(contents);
		}
		
		return  response;
	}
	
	/**
	 * Obtiene una lista en formato json de todos los generos en el dispositivo, con cantidad de canciones para cada uno
	 * de ellos.
	 * 
	 * @param context
	 * @return Lista de generos en formato JSON.
	 */
	@TargetApi(11)
	public String getGenresFromDevice(Context context) {
		// Requiere Honeycomb o superior.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return "";
		}
		String response = "";
		if (canReadStorage(context)) {		
			String name;
			HashMap<String, Integer> contents = new HashMap<>();
			ContentResolver cr = context.getContentResolver();
	
			Cursor media = cr.query(Media.EXTERNAL_CONTENT_URI, mediaProjection, null, null, null);

			if (media != null) {
				int id_column_index = media.getColumnIndexOrThrow(BaseColumns._ID);
			
				if (media.moveToFirst()) {
					do {
						int music_id = Integer.parseInt(media.getString(id_column_index));
		                Uri mUri = MediaStore.Audio.Genres.getContentUriForAudioId("external", music_id);		
		                Cursor genre = cr.query(mUri, genresProjection, null, null , null);
		                
		                if (genre != null) {
		                	int genre_column_index = genre.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
		                	
		                    if (genre.moveToFirst()) {
	                    		do {
	                    			name = genre.getString(genre_column_index);
	                        		if (contents.containsKey(name)) {
	                        			Integer count = contents.get(name);
	                        			contents.put(name, count+1);
	                        		}
	                        		else
	                        			contents.put(name, 1);
	                            } while (genre.moveToNext());
		                   }
		                   genre.close();
		                }
					} while (media.moveToNext());
				}
				media.close();
			}
			
			response = toJsonString(contents);
		}
		
		return  response;
	}

	/**
	 * Observes whether the app can read storage
	 *
	 * @param context
	 * @return Whether the app has permission to read storage
	 */
	private boolean canReadStorage(Context context) {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = ContextCompat.checkSelfPermission(context,
					Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			result = true;
		}
		return result;
	}

	/**
	 * Convierte los conteos en un arreglo JSON; vacía el mapa recibido.
	 */
	private String toJsonString(HashMap<String, Integer> contents) {
		String response = "[";
		String name;
		
		@SuppressWarnings("rawtypes")
		Iterator it = contents.entrySet().iterator();
		@SuppressWarnings("unchecked")
		Map.Entry<String, Integer> pair;
		while (it.hasNext()) {
	        pair = (Map.Entry<String, Integer>) it.next();
	        name = pair.getKey();
	        response += "{\"name\":" + JSONObject.quote(name) + ",\"cantidad_reproducciones\":0, \"cantidad_canciones\":";
	        response += pair.getValue().toString() ;
	        response += "}";
	        if (it.hasNext()) {
		        response += ",";
	        }
	        it.remove();
	    }
		
		return response + "]";
	}
}
