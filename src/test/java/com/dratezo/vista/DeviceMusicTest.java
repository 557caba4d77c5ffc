/*
 * Checks the report of on-device music that the app sends to the backend at its first start. The
 * device is given three songs, two of them by Luna Vega in Pop. With read-storage access granted,
 * the listener's first record has app "radio" and JSON arrays of name and song count per artist
 * and per genre. Restarting the process adds no second record. Without the permission, a record
 * still arrives, but its artists and genres are empty strings.
 */
package com.dratezo.vista;

import android.Manifest;

import com.dratezo.AppTestCase;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obdevik.aplicacion.SrvProfile;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DeviceMusicTest extends AppTestCase {

	@Test
	public void theMusicOnTheDeviceIsSentOnceAtTheFirstStart() throws Exception {
		shadowOf(host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		host.music(new String[] { "Luna Vega", "Pop" }, new String[] { "Neon Harbor", "Electronic" }, new String[] { "Luna Vega", "Pop" });
		startApp();
		String me = SrvProfile.getInstance().getData("listenerdjid");
		// The records are filtered by this listener's id so that records from other listeners
		// don't count, and the first one is taken.
		Map<String, String> sent = host.until(10000, () -> sent(me).isEmpty() ? null : sent(me).get(0));
		assertEquals("radio", sent.get("app"));
		// Three songs, two of them by Luna Vega, give {Luna Vega=2, Neon Harbor=1}; the TreeMap
		// sorts the keys, so the string is stable.
		assertEquals("{Luna Vega=2, Neon Harbor=1}", counts(sent.get("artists")).toString());
		assertEquals("{Electronic=1, Pop=2}", counts(sent.get("genres")).toString());

		host.killProcess();
		startApp();
		// One second is given for a repeat upload to show up before the count is checked.
		host.run(1000);
		assertEquals(1, sent(me).size());
	}

	@Test
	public void withoutStorageAccessNoMusicIsRead() {
		host.music(new String[] { "Luna Vega", "Pop" }, new String[] { "Neon Harbor", "Electronic" });
		startApp();
		String me = SrvProfile.getInstance().getData("listenerdjid");
		Map<String, String> sent = host.until(10000, () -> sent(me).isEmpty() ? null : sent(me).get(0));
		assertEquals("", sent.get("artists"));
		assertEquals("", sent.get("genres"));
	}

	private List<Map<String, String>> sent(String listener) {
		List<Map<String, String>> mine = new ArrayList<>();
		for (Map<String, String> music : backend.deviceMusic()) {
			if (listener.equals(music.get("listener"))) {
				mine.add(music);
			}
		}
		return mine;
	}

	/** Name to number of songs, from the list the app sent. */
	private static Map<String, Integer> counts(String json) {
		Map<String, Integer> counts = new TreeMap<>();
		for (JsonElement item : new JsonParser().parse(json).getAsJsonArray()) {
			// Each array element is an object with "name" and "cantidad_canciones". A repeated
			// name would overwrite the earlier count.
			counts.put(item.getAsJsonObject().get("name").getAsString(), item.getAsJsonObject().get("cantidad_canciones").getAsInt());
		}
		return counts;
	}
}
