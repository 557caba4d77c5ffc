// Part of the stand-in for the app's own backend, which can't be had: the music catalog (artists,
// songs, genres, moods, videos, podcasts, sponsors, ads) read from catalog.json beside this file.
package backend;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Seed ids share one space: artists, genres and moods carry their own ids, a song's seed is
 * SONG_SEED_BASE plus its song id.
 */
class Catalog {
	static final int SONG_SEED_BASE = 1000;

	static class Artist { int seedid; String name; int genre; }
	static class Tag { int seedid; String name; String name_es; }
	static class Song {
		int id; String name; String album; int artist; int mood; int duration;
		int seedid() { return SONG_SEED_BASE + id; }
	}
	static class Video { String id; String title; int artist; }
	static class Audio { int id; String name; int duration; }
	static class Podcast { int id; String name; int nextseed; List<Audio> audios; }
	static class Sponsor { int seedid; String name; String brandname; String type; int position; List<String> countries; boolean staging; }
	static class AudioAd { String id; String advertiser; int seconds; List<String> genres; }
	static class AdRules {
		int usertype; int fbysongaudio; int fbysongvideo; int fbysongdoubleaudio; int fbysongHTML; int fbysongskin;
		int frefresh320x50; int frefresh300x250; List<String> floatingsBySong;
	}
	static class Skips { int guest; int registered; int ttl; }
	static class Account {
		String email; String password; String firstname; String lastname; String gender; int yearofbirth;
		String preferredlanguage; String country;
	}

	String minappversion;
	Skips skips;
	List<Artist> artists;
	List<Tag> genres;
	List<Tag> moods;
	List<Song> songs;
	List<Video> videos;
	List<Podcast> podcasts;
	List<Sponsor> sponsors;
	List<AudioAd> audioads;
	List<AdRules> adrules;
	List<Account> accounts;

	/**
	 * Reads /backend/catalog.json from the class path, else stubs/backend/backend/catalog.json from
	 * the working directory (a plain javac build).
	 */
	static Catalog load() {
		try {
			InputStream in = Catalog.class.getResourceAsStream("/backend/catalog.json");
			if (in == null) in = new FileInputStream(new File("stubs/backend/backend/catalog.json"));
			try {
				return new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Catalog.class);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("catalog.json could not be read", e);
		}
	}

	Artist artist(int seedid) {
		for (Artist a : artists) if (a.seedid == seedid) return a;
		return null;
	}

	Tag genre(int seedid) {
		for (Tag t : genres) if (t.seedid == seedid) return t;
		return null;
	}

	Tag mood(int seedid) {
		for (Tag t : moods) if (t.seedid == seedid) return t;
		return null;
	}

	Song song(int songid) {
		for (Song s : songs) if (s.id == songid) return s;
		return null;
	}

	Podcast podcast(int id) {
		for (Podcast p : podcasts) if (p.id == id) return p;
		return null;
	}

	Audio audio(int id) {
		for (Podcast p : podcasts) for (Audio a : p.audios) if (a.id == id) return a;
		return null;
	}

	AudioAd audioAd(String id) {
		for (AudioAd a : audioads) if (a.id.equals(id)) return a;
		return null;
	}

	/** The audio ads whose campaign takes in this genre (a folded name); any ad when there is no genre. */
	List<AudioAd> audioAdsFor(String genre) {
		List<AudioAd> fit = new ArrayList<AudioAd>();
		for (AudioAd a : audioads) if (genre == null || a.genres.contains(genre)) fit.add(a);
		return fit;
	}

	AdRules adRules(int usertype) {
		for (AdRules r : adrules) if (r.usertype == usertype) return r;
		return adrules.get(0);
	}

	int genreOf(Song s) {
		return artist(s.artist).genre;
	}

	/** "artist", "genre", "mood", "song" or null for an unknown seed. */
	String seedKind(int seedid) {
		if (artist(seedid) != null) return "artist";
		if (genre(seedid) != null) return "genre";
		if (mood(seedid) != null) return "mood";
		if (song(seedid - SONG_SEED_BASE) != null) return "song";
		return null;
	}

	String seedName(int seedid, String language) {
		String kind = seedKind(seedid);
		if (kind == null) return null;
		switch (kind) {
			case "artist": return artist(seedid).name;
			case "genre": return tagName(genre(seedid), language);
			case "mood": return tagName(mood(seedid), language);
			default: return song(seedid - SONG_SEED_BASE).name;
		}
	}

	static String tagName(Tag t, String language) {
		return isSpanish(language) && t.name_es != null ? t.name_es : t.name;
	}

	static boolean isSpanish(String language) {
		return language != null && language.trim().toLowerCase(Locale.US).startsWith("es");
	}

	/** The songs a seed stands for, in catalog order. */
	List<Song> songsOfSeed(int seedid) {
		List<Song> result = new ArrayList<Song>();
		String kind = seedKind(seedid);
		if (kind == null) return result;
		for (Song s : songs) {
			if ((kind.equals("artist") && s.artist == seedid)
					|| (kind.equals("genre") && genreOf(s) == seedid)
					|| (kind.equals("mood") && s.mood == seedid)
					|| (kind.equals("song") && s.seedid() == seedid)) {
				result.add(s);
			}
		}
		return result;
	}

	/**
	 * The songs a station on this seed plays: the seed's own songs first, then those of the same
	 * genre (artist or song seeds) or, for a song seed, of the same mood.
	 */
	List<Song> stationSongs(int seedid) {
		List<Song> result = songsOfSeed(seedid);
		String kind = seedKind(seedid);
		int genre = -1;
		int mood = -1;
		if ("artist".equals(kind)) genre = artist(seedid).genre;
		if ("song".equals(kind)) {
			Song s = song(seedid - SONG_SEED_BASE);
			genre = genreOf(s);
			mood = s.mood;
			for (Song other : songsOfSeed(s.artist)) if (!result.contains(other)) result.add(other);
		}
		for (Song s : songs) {
			if (!result.contains(s) && (genreOf(s) == genre || s.mood == mood)) result.add(s);
		}
		return result;
	}

	/** Songs like the given one: same genre and mood first, then same genre or same mood. */
	List<Song> similarSongs(Song song, int max) {
		List<Song> result = new ArrayList<Song>();
		for (int pass = 0; pass < 2; pass++) {
			for (Song s : songs) {
				if (s == song || result.contains(s) || result.size() >= max) continue;
				boolean sameGenre = genreOf(s) == genreOf(song);
				boolean sameMood = s.mood == song.mood;
				if (pass == 0 ? (sameGenre && sameMood) : (sameGenre || sameMood)) result.add(s);
			}
		}
		return result;
	}

	/**
	 * Seeds whose name holds the keyword (case and accents ignored), grouped by kind in the order
	 * artists, songs, genres, moods; at most max per kind, empty kinds left out.
	 */
	Map<String, List<Integer>> search(String keyword, int max, String language) {
		String key = fold(keyword);
		Map<String, List<Integer>> result = new LinkedHashMap<String, List<Integer>>();
		List<Integer> found = new ArrayList<Integer>();
		for (Artist a : artists) if (fold(a.name).contains(key)) found.add(a.seedid);
		put(result, "artist", found, max);
		found = new ArrayList<Integer>();
		for (Song s : songs) {
			if (fold(s.name).contains(key) || fold(artist(s.artist).name + " " + s.name).contains(key)) found.add(s.seedid());
		}
		put(result, "song", found, max);
		found = new ArrayList<Integer>();
		for (Tag t : genres) if (fold(t.name).contains(key) || fold(tagName(t, language)).contains(key)) found.add(t.seedid);
		put(result, "genre", found, max);
		found = new ArrayList<Integer>();
		for (Tag t : moods) if (fold(t.name).contains(key) || fold(tagName(t, language)).contains(key)) found.add(t.seedid);
		put(result, "mood", found, max);
		return result;
	}

	private static void put(Map<String, List<Integer>> result, String kind, List<Integer> found, int max) {
		if (!found.isEmpty()) result.put(kind, new ArrayList<Integer>(found.subList(0, Math.min(max, found.size()))));
	}

	static String fold(String text) {
		if (text == null) return "";
		String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return plain.toLowerCase(Locale.US).trim().replaceAll("\\s+", " ");
	}
}
