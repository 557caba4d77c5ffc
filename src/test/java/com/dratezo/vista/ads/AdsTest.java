package com.dratezo.vista.ads;

import android.app.Activity;
import android.view.View;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelView;
import com.dratezo.R;
import com.dratezo.vista.UIFullPlayer;
import com.dratezo.vista.PlayerTestCase;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.vista.UIAudioAdCompanion;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdsTest extends PlayerTestCase {

	private final List<Integer> songs = new ArrayList<>();
	private final List<Class<?>> screens = new ArrayList<>();

	@Test
	public void guestStationCarriesTheAdsTheServerDecides() {
		UIFullPlayer player = play("Luna Vega");
		String me = SrvProfile.getInstance().getData("listenerdjid");

		// the first banner of the song is received and shown; the user closes it
		View banner = player.getView().findViewById(R.id.bannerPopUp);
		AdMarvelView view = player.getView().findViewById(R.id.ad);
		follow(() -> banner.getVisibility() == View.VISIBLE);
		assertTrue(view.siteId.matches("bt-320x50|bt-300x250"));
		assertEquals("localpartner", view.partnerId);
		assertEquals(me, view.targetParams.get("listener"));
		assertEquals("pop", view.targetParams.get("genre"));
		player.getView().findViewById(R.id.popupButton).performClick();
		follow(() -> banner.getVisibility() == View.GONE);

		// before the third song an audio ad plays, its companion shown and its pixel fetched
		Activity companion = follow(() -> host.top() instanceof UIAudioAdCompanion ? host.top() : null);
		assertEquals(2, songs.size());
		assertTrue(SrvPlayer.getInstance().isPlayingAudioAd());
		assertTrue(companion.getIntent().getStringExtra(UIAudioAdCompanion.KEY_COVER_URL).contains("/images/ad/101.png"));
		assertTrue(impressions(me).contains("101"));
		follow(() -> companion.isFinishing() && songs.size() == 3);

		// the fourth song comes with an interstitial, which the user closes
		Activity interstitial = follow(() -> host.top() instanceof AdMarvelActivity ? host.top() : null);
		assertEquals(4, songs.size());
		assertEquals("[bt-html]", Host.texts(interstitial.getWindow().getDecorView()).toString());
		interstitial.onBackPressed();

		// the fifth song comes with a skin (its pixel is fetched as it is shown)
		follow(() -> impressions(me).contains("skin-102"));
		assertEquals(5, songs.size());
		assertEquals(List.of("101", "skin-102"), new ArrayList<>(new LinkedHashSet<>(impressions(me))));
	}

	@Test
	public void withNoCampaignForTheGenreNoAdComesAndTheSongsPlayOn() {
		play("Coral Static");
		String me = SrvProfile.getInstance().getData("listenerdjid");
		follow(() -> songs.size() == 6);
		assertTrue(impressions(me).isEmpty());
		assertFalse(screens.contains(UIAudioAdCompanion.class));
	}

	/** Starts the app with short songs and plays the station of the recommended seed with this name. */
	private UIFullPlayer play(String seed) {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 10));
		return startStation(startApp(), seed);
	}

	/** Runs the host until the condition holds, noting each song started and each screen shown. */
	private <T> T follow(java.util.function.Supplier<T> condition) {
		return host.until(30000, () -> {
			if (SrvPlayer.getInstance().getCurrentPlayable() != null && !SrvPlayer.getInstance().isPlayingAudioAd()
					&& SrvPlayer.getInstance().isPlaying()) {
				int id = SrvPlayer.getInstance().getCurrentPlayable().getId();
				if (songs.isEmpty() || songs.get(songs.size() - 1) != id) {
					songs.add(id);
				}
			}
			if (host.top() != null && !screens.contains(host.top().getClass())) {
				screens.add(host.top().getClass());
			}
			return condition.get();
		});
	}

	private List<String> impressions(String listener) {
		List<String> ads = new ArrayList<>();
		for (Map<String, String> pixel : backend.adImpressions()) {
			if (listener.equals(pixel.get("listener"))) {
				ads.add(pixel.get("ad"));
			}
		}
		return ads;
	}

}
