// Part of the stand-in for the app's own backend, which can't be had: what the server keeps in
// memory (listeners, stations, play sessions and the records of what the app sent).
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered users have positive ids, guests negative ones. Callers hold the State's lock.
 */
class State {

	static class User {
		int id;
		String email;
		String password;
		String firstname;
		String lastname;
		String gender;
		int yearofbirth;
		String preferredlanguage;
		String country;
		String zipcode;
		String city;
		boolean optedin;
		String facebookToken;
		int avatarVersion;
		byte[] avatar;
		String avatarType;
		boolean sentDeviceMusic;
		int adsServed;

		boolean isGuest() {
			return id < 0;
		}

		String screenname() {
			if (isGuest()) return "Guest";
			return firstname == null ? email : firstname + (lastname == null ? "" : " " + lastname);
		}
	}

	static class Station {
		int id;
		int owner;
		String name;
		int seedid;
		boolean saved;
		List<Integer> added = new ArrayList<Integer>();
		List<Integer> excluded = new ArrayList<Integer>();
	}

	static class Session {
		int id;
		int listener;
		int station;
		List<Integer> served = new ArrayList<Integer>();
	}

	final Catalog catalog;
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<Integer, Station> stations = new LinkedHashMap<Integer, Station>();
	final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	/** "listener:playlist:song" to the vote, 5 like or 1 dislike. */
	final Map<String, Integer> voteByKey = new HashMap<String, Integer>();

	final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> votes = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> deviceMusic = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> unsatisfiedSearches = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> adImpressions = new ArrayList<Map<String, String>>();
	final List<String> passwordMails = new ArrayList<String>();

	private int nextUserId = 1;
	/** -1 is what the app sends when it has no listener, so guests start below it. */
	private int nextGuestId = -2;
	private int nextStationId = 1;
	private int nextSessionId = 1;

	State(Catalog catalog) {
		this.catalog = catalog;
		for (Catalog.Account a : catalog.accounts) {
			User u = newUser(false);
			u.email = a.email;
			u.password = a.password;
			u.firstname = a.firstname;
			u.lastname = a.lastname;
			u.gender = a.gender;
			u.yearofbirth = a.yearofbirth;
			u.preferredlanguage = a.preferredlanguage;
			u.country = a.country;
		}
	}

	User newUser(boolean guest) {
		User u = new User();
		u.id = guest ? nextGuestId-- : nextUserId++;
		u.preferredlanguage = "EN";
		u.country = "US";
		users.put(u.id, u);
		return u;
	}

	User user(int id) {
		return users.get(id);
	}

	User userByEmail(String email) {
		if (email == null) return null;
		for (User u : users.values()) {
			if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
		}
		return null;
	}

	User userByFacebookToken(String token) {
		for (User u : users.values()) if (token.equals(u.facebookToken)) return u;
		return null;
	}

	/** The listener's stations in creation order. */
	List<Station> stationsOf(int listener) {
		List<Station> result = new ArrayList<Station>();
		for (Station s : stations.values()) if (s.owner == listener) result.add(s);
		return result;
	}

	Station stationOn(int listener, int seedid) {
		for (Station s : stationsOf(listener)) if (s.seedid == seedid) return s;
		return null;
	}

	Station newStation(int owner, int seedid, boolean saved) {
		Station s = new Station();
		s.id = nextStationId++;
		s.owner = owner;
		s.seedid = seedid;
		s.saved = saved;
		s.name = catalog.seedName(seedid, user(owner) == null ? "EN" : user(owner).preferredlanguage);
		s.added.add(seedid);
		stations.put(s.id, s);
		return s;
	}

	/**
	 * A guest who logs in or signs up hands over its stations; a station on a seed the user
	 * already has is dropped.
	 */
	void adoptGuest(int guestId, User user) {
		User guest = user(guestId);
		if (guest == null || !guest.isGuest() || user.isGuest()) return;
		for (Station s : stationsOf(guestId)) {
			if (stationOn(user.id, s.seedid) == null) {
				s.owner = user.id;
				s.saved = true;
			} else {
				stations.remove(s.id);
			}
		}
		users.remove(guestId);
	}

	Session newSession(int listener, int station) {
		return newSession(nextSessionId++, listener, station);
	}

	Session newSession(int id, int listener, int station) {
		Session s = new Session();
		s.id = id;
		s.listener = listener;
		s.station = station;
		if (id >= nextSessionId) nextSessionId = id + 1;
		sessions.put(id, s);
		return s;
	}

	/**
	 * The songs the station may play now: those of its seeds, less the excluded seeds' songs and the
	 * songs its owner disliked on it.
	 */
	List<Catalog.Song> playable(Station st) {
		List<Catalog.Song> result = new ArrayList<Catalog.Song>();
		for (int seed : st.added) {
			for (Catalog.Song s : catalog.stationSongs(seed)) if (!result.contains(s)) result.add(s);
		}
		for (int seed : st.excluded) result.removeAll(catalog.songsOfSeed(seed));
		List<Catalog.Song> disliked = new ArrayList<Catalog.Song>();
		for (Catalog.Song s : result) {
			Integer vote = voteByKey.get(st.owner + ":" + st.id + ":" + s.id);
			if (vote != null && vote == 1) disliked.add(s);
		}
		result.removeAll(disliked);
		return result;
	}

	/**
	 * Next song of a session: the first playable one not served yet in it; once all were served,
	 * the one served longest ago. Null when the station has nothing left to play.
	 */
	Catalog.Song nextSong(Session session) {
		Station st = stations.get(session.station);
		List<Catalog.Song> pool = st == null ? new ArrayList<Catalog.Song>() : playable(st);
		if (pool.isEmpty()) return null;
		Catalog.Song chosen = null;
		for (Catalog.Song s : pool) {
			if (!session.served.contains(s.id)) {
				chosen = s;
				break;
			}
		}
		if (chosen == null) {
			int oldest = Integer.MAX_VALUE;
			for (Catalog.Song s : pool) {
				int last = session.served.lastIndexOf(s.id);
				if (last < oldest) {
					oldest = last;
					chosen = s;
				}
			}
		}
		session.served.add(chosen.id);
		return chosen;
	}

	int vote(int listener, int playlist, int song) {
		Integer v = voteByKey.get(listener + ":" + playlist + ":" + song);
		return v == null ? 0 : v;
	}

	int countVotes(int listener, int value) {
		int count = 0;
		for (Map.Entry<String, Integer> e : voteByKey.entrySet()) {
			if (e.getKey().startsWith(listener + ":") && e.getValue() == value) count++;
		}
		return count;
	}

	/** How many stations of any listener stand on the seed. */
	int stationsOnSeed(int seedid) {
		int count = 0;
		for (Station s : stations.values()) if (s.added.contains(seedid)) count++;
		return count;
	}

	/** Likes given to any song of the seed. */
	int likesOnSeed(int seedid) {
		List<Catalog.Song> songs = catalog.songsOfSeed(seedid);
		int count = 0;
		for (Map.Entry<String, Integer> e : voteByKey.entrySet()) {
			int song = Integer.parseInt(e.getKey().substring(e.getKey().lastIndexOf(':') + 1));
			if (e.getValue() == 5 && songs.contains(catalog.song(song))) count++;
		}
		return count;
	}

	static String language(String value, String fallback) {
		if (value == null || value.trim().isEmpty()) return fallback;
		String code = value.trim().toUpperCase(Locale.US);
		return code.startsWith("ES") ? "ES" : "EN";
	}
}
