// Stand-in for the app's own backend, which can't be had: a small working server on 127.0.0.1 (JDK
// HttpServer + Gson) that answers every endpoint the app calls from its state in memory and the
// catalog in catalog.json. Base paths: /api (old API), /rest (REST API), /ads/ (ad server); the
// files its URLs point at are under /media/.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import backend.Catalog.Song;
import backend.State.Session;
import backend.State.Station;
import backend.State.User;

/**
 * Old API replies are ResponseVO-shaped ({status, message, id, body}, HTTP 200 also on a refusal);
 * REST replies carry "Status" (200 or the HTTP error code) and data.
 */
public class Backend {
	public static final int DEFAULT_PORT = 8089;
	private static final String PARTNER = "localpartner";
	private static final String EMPTY_JSON = "{}";
	private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

	private HttpServer server;
	private final ExecutorService executor;
	private final Catalog catalog;
	private final State state;
	private final String base;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private volatile boolean maintenance;
	private volatile Catalog.Skips skipQuota;

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Backend backend = start(port);
		System.out.println("Backend listening on " + backend.baseUrl());
	}

	/** Port 0 takes a free port; the URLs in the replies use the one bound. */
	public static Backend start(int port) {
		try {
			return new Backend(port);
		} catch (IOException e) {
			throw new IllegalStateException("Backend could not listen on port " + port, e);
		}
	}

	private Backend(int port) throws IOException {
		catalog = Catalog.load();
		state = new State(catalog);
		executor = Executors.newFixedThreadPool(8, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}
		});
		listen(port);
		base = "http://localhost:" + server.getAddress().getPort();
	}

	private void listen(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	public synchronized void stop() {
		if (server != null) server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * Off, the server stops listening, so every call is refused as when it can't be reached; on,
	 * it listens again on its port with the same state.
	 */
	public synchronized void setReachable(boolean on) {
		try {
			if (!on && server != null) {
				server.stop(0);
				server = null;
			} else if (on && server == null) {
				listen(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)));
			}
		} catch (IOException e) {
			throw new IllegalStateException("Backend could not listen again on " + base, e);
		}
	}

	public String baseUrl() {
		return base;
	}

	/** While on, every /api, /rest and /ads call answers 503 with a ResponseVO body. */
	public void setMaintenance(boolean on) {
		maintenance = on;
	}

	/** The oldest app version still supported; older ones are told they are not the active version. */
	public void setMinAppVersion(String version) {
		synchronized (state) {
			catalog.minappversion = version;
		}
	}

	/**
	 * The skip quota the settings give from now on to guests and users alike: bullets skips per ttl
	 * seconds. Bullets 0 gives back the catalog's quota.
	 */
	public void setSkipQuota(int bullets, int ttl) {
		Catalog.Skips quota = null;
		if (bullets > 0) {
			quota = new Catalog.Skips();
			quota.guest = bullets;
			quota.registered = bullets;
			quota.ttl = ttl;
		}
		skipQuota = quota;
	}

	// State read methods for tests: copies of what the app sent.

	/** Song events (kind "song": eventid, playlistid, sessionid ...) and podcast audio events (kind "audio"). */
	public List<Map<String, String>> events() {
		return copy(state.events);
	}

	/** listener, playlistid, songid, vote. */
	public List<Map<String, String>> votes() {
		return copy(state.votes);
	}

	/** The fields received, plus screenshotbytes when a screenshot came. */
	public List<Map<String, String>> feedback() {
		return copy(state.feedback);
	}

	/** listener, app, artists, genres (uncompressed). */
	public List<Map<String, String>> deviceMusic() {
		return copy(state.deviceMusic);
	}

	/** listener, keyword, fullsearch, matches. */
	public List<Map<String, String>> unsatisfiedSearches() {
		return copy(state.unsatisfiedSearches);
	}

	/** ad, listener: one per impression pixel the app called. */
	public List<Map<String, String>> adImpressions() {
		return copy(state.adImpressions);
	}

	/** E-mails a password reminder went to. */
	public List<String> passwordMails() {
		synchronized (state) {
			return new ArrayList<String>(state.passwordMails);
		}
	}

	/** Names of the listener's stations in creation order. */
	public List<String> stationNames(int listenerId) {
		synchronized (state) {
			List<String> names = new ArrayList<String>();
			for (Station s : state.stationsOf(listenerId)) names.add(s.name);
			return names;
		}
	}

	/** The station's seeds: "added" and "excluded" ids in order; null when there is no such station. */
	public Map<String, List<Integer>> stationSeeds(int playlistId) {
		synchronized (state) {
			Station s = state.stations.get(playlistId);
			if (s == null) return null;
			Map<String, List<Integer>> seeds = new LinkedHashMap<String, List<Integer>>();
			seeds.put("added", new ArrayList<Integer>(s.added));
			seeds.put("excluded", new ArrayList<Integer>(s.excluded));
			return seeds;
		}
	}

	/** Id of the registered user with this e-mail, 0 when there is none. */
	public int listenerId(String email) {
		synchronized (state) {
			User u = state.userByEmail(email);
			return u == null ? 0 : u.id;
		}
	}

	/** The Facebook access token the listener signed in with, null when there is none. */
	public String facebookToken(int listenerId) {
		synchronized (state) {
			User u = state.user(listenerId);
			return u == null ? null : u.facebookToken;
		}
	}

	private List<Map<String, String>> copy(List<Map<String, String>> records) {
		synchronized (state) {
			List<Map<String, String>> result = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : records) result.add(new LinkedHashMap<String, String>(r));
			return result;
		}
	}

	// HTTP

	static class Req {
		String method;
		String path;
		String remote;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, String> headers = new HashMap<String, String>();
		byte[] file;
		String fileType;

		String get(String key) {
			return params.get(key);
		}

		int getInt(String key, int fallback) {
			return toInt(params.get(key), fallback);
		}

		String header(String name) {
			return headers.get(name.toLowerCase(Locale.US));
		}
	}

	static class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = route(read(exchange));
		} catch (Exception e) {
			reply = json(500, map("status", false, "message", "Server error: " + e, "Status", 500));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	/** Parameters come from the query string and from the body: a form, a JSON object or multipart. */
	private Req read(HttpExchange exchange) throws IOException {
		Req r = new Req();
		r.method = exchange.getRequestMethod();
		r.path = exchange.getRequestURI().getRawPath();
		r.remote = exchange.getRemoteAddress().getAddress().getHostAddress();
		for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
			if (!h.getValue().isEmpty()) r.headers.put(h.getKey().toLowerCase(Locale.US), h.getValue().get(0));
		}
		parseForm(exchange.getRequestURI().getRawQuery(), r.params);
		byte[] body = readAll(exchange.getRequestBody());
		String type = r.header("Content-Type") == null ? "" : r.header("Content-Type").toLowerCase(Locale.US);
		String text = new String(body, "UTF-8").trim();
		if (type.startsWith("multipart/")) {
			parseMultipart(body, exchange.getRequestHeaders().getFirst("Content-Type"), r);
		} else if (text.startsWith("{")) {
			JsonElement json = new JsonParser().parse(text);
			if (json.isJsonObject()) {
				for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
					if (e.getValue().isJsonPrimitive()) r.params.put(e.getKey(), e.getValue().getAsString());
				}
			}
		} else if (text.length() > 0) {
			parseForm(text, r.params);
		}
		return r;
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(key), decode(value));
		}
	}

	/** Lenient: the app also sends values it did not encode. */
	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/** Text parts become parameters; the first part with a file name (or not text) is the file. */
	private static void parseMultipart(byte[] body, String contentType, Req r) throws IOException {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!m.find()) return;
		byte[] delimiter = ("--" + m.group(1)).getBytes("ISO-8859-1");
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, delimiter, start);
			if (next < 0) break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (headerEnd > 0 && headerEnd < next) {
				String headers = new String(body, start, headerEnd - start, "UTF-8");
				int contentEnd = next - 2;
				byte[] content = new byte[Math.max(0, contentEnd - (headerEnd + 4))];
				System.arraycopy(body, headerEnd + 4, content, 0, content.length);
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				Matcher partType = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(headers);
				String type = partType.find() ? partType.group(1).trim() : "text/plain";
				boolean isFile = headers.contains("filename=") || !type.startsWith("text/");
				if (isFile && r.file == null) {
					r.file = content;
					r.fileType = type;
				} else if (name.find()) {
					r.params.put(name.group(1), new String(content, "UTF-8"));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private Reply route(Req r) throws IOException {
		String path = r.path.length() > 1 && r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
		if (path.startsWith("/media/")) {
			synchronized (state) {
				return media(r, path);
			}
		}
		if (maintenance && (path.startsWith("/api") || path.startsWith("/rest") || path.startsWith("/ads"))) {
			return json(503, map("status", false, "message", "The service is under maintenance, please try again later", "Status", 503));
		}
		synchronized (state) {
			switch (path) {
				case "/api/configurations/getonloadsettings": return onLoadSettings(r);
				case "/api/users/login": return login(r);
				case "/api/users/loginorsignupthroughexternalservice": return loginExternal(r);
				case "/api/users/checkforvalidemail": return checkEmail(r);
				case "/api/users/signup": return signup(r);
				case "/api/users/sendpassword": return sendPassword(r);
				case "/api/users/signout": return ok("Signed out", null);
				case "/api/users/updateprofile": return updateProfile(r);
				case "/api/users/devicemusic": return deviceMusic(r);
				case "/api/users/updateavatar": return updateAvatar(r);
				case "/api/playlists/getusercustomplaylists": return myStations(r);
				case "/api/playlists/renameusercustomplaylist": return rename(r);
				case "/api/playlists/deleteusercustomplaylist": return delete(r);
				case "/api/playlists/createplaylistfromseed": return createFromSeed(r);
				case "/api/playlists/getfirstsongforplaylist": return firstSong(r);
				case "/api/playlists/getnextsongsforplaylist": return nextSongs(r);
				case "/api/playlists/registersongforplaylist": return registerSong(r);
				case "/api/playlists/castvoteforsongonplaylist": return vote(r);
				case "/api/playlists/getplaylistrecommendations": return recommendedStations(r);
				case "/api/playlists/getallseedsforplaylist": return stationSeeds(r);
				case "/api/playlists/addseedtoplaylist": return editSeeds(r, "add");
				case "/api/playlists/removeseedfromplaylist": return editSeeds(r, "remove");
				case "/api/playlists/addseedtoexclusionlist": return editSeeds(r, "exclude");
				case "/api/playlists/removeseedfromexclusionlist": return editSeeds(r, "include");
				case "/api/music/getallartists": return artists(r);
				case "/api/music/getallgenres": return genres(r);
				case "/api/musicrelations/getsimilarsongs": return similarSongs(r);
				case "/api/search/searchseedsbykeyword": return search(r);
				case "/api/search/recommendations": return recommendedSeeds(r);
				case "/api/feedback/send": return feedback(r);
				case "/api/videos/playlist": return videos(r);
				case "/api/spotlight": return spotlight(r);
				case "/faq": return html("<h1>" + (Catalog.isSpanish(r.get("lang")) ? "Preguntas frecuentes" : "FAQ") + "</h1>");
				case "/privacy": return html("<h1>" + (Catalog.isSpanish(r.get("lang")) ? "Política de privacidad" : "Privacy policy") + "</h1>");
				case "/terms":
				case "/api/terms": return html("<h1>" + (Catalog.isSpanish(r.get("lang")) ? "Términos y condiciones" : "Terms and conditions") + "</h1>");
				case "/rest/authentication": return authenticate(r);
				case "/rest/audios/register": return registerAudio(r);
				case "/rest/podcasts": return "POST".equals(r.method) ? podcast(r) : podcasts(r, null);
				case "/rest/search/unsatisfied/result": return unsatisfiedSearch(r);
				case "/ads": return ads(r);
				case "/ads/pixel": return adPixel(r);
				case "/ads/click": return html("<p>" + r.get("ad") + "</p>");
				default:
					if (path.startsWith("/rest/podcasts/")) return podcasts(r, path.substring("/rest/podcasts/".length()));
					return json(404, map("status", false, "message", "Unknown endpoint " + path, "Status", 404));
			}
		}
	}

	// Start-up settings and users

	private Reply onLoadSettings(Req r) {
		int id = r.getInt("listenerdjid", 0);
		boolean asGuest = "true".equals(r.get("loginasguest"));
		User u = state.user(id);
		// An id this server does not know (or a guest login with a user's id) gets a new guest.
		boolean authorized = id <= 0 || (u != null && !asGuest);
		if (u == null || (asGuest && !u.isGuest())) {
			u = state.newUser(true);
			u.preferredlanguage = State.language(r.get("preferredlanguage"), "EN");
			u.country = "ES".equals(u.preferredlanguage) ? "ES" : "US";
		}
		Catalog.Skips skips = skipQuota != null ? skipQuota : catalog.skips;
		boolean spanish = "ES".equals(u.preferredlanguage);
		Map<String, Object> body = map(
				"authorized", authorized,
				"userdata", userData(u),
				"share_preferences", map("shareplaylist", "#!/playlist/", "shareseed", "#!/seed/",
						"sharedomain", base + "/", "sharelanguagees", "es", "sharelanguageen", "en"),
				"urlspotlightradio", base + "/api/spotlight/",
				"clientip", r.remote,
				"skip_configuration", map("bullets", u.isGuest() ? skips.guest : skips.registered, "ttl", skips.ttl, "enabled", true),
				"adserverstring", "bt/" + PARTNER + ";listener=" + u.id + ";usertype=" + userType(u),
				"termsandconds", base + "/api/terms/?lang=" + u.preferredlanguage.toLowerCase(Locale.US),
				"slogan", spanish ? "Tu música, tu radio" : "Your music, your radio",
				"splash", splash(),
				"artistsdata", !u.sentDeviceMusic,
				"cuatroxcuatro", map("usertype", userType(u)),
				"preferredlanguage", u.preferredlanguage,
				"activeversion", isActiveVersion(r.get("appversion")));
		return ok("OK", body);
	}

	private Map<String, Object> splash() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, 7);
		return map("desde", format.format(Calendar.getInstance().getTime()), "hasta", format.format(end.getTime()),
				"background_color", "#1b1b2f", "url_fondo", image("splash", "background", 480),
				"url_logo", image("splash", "logo", 200), "duracion", 1, "duracion_virgen", 2);
	}

	private boolean isActiveVersion(String appVersion) {
		if (appVersion == null || appVersion.isEmpty()) return true;
		String[] have = appVersion.split("\\.");
		String[] need = catalog.minappversion.split("\\.");
		for (int i = 0; i < Math.max(have.length, need.length); i++) {
			int h = i < have.length ? toInt(have[i].replaceAll("\\D.*", ""), 0) : 0;
			int n = i < need.length ? toInt(need[i], 0) : 0;
			if (h != n) return h > n;
		}
		return true;
	}

	private Map<String, Object> userData(User u) {
		Map<String, Object> data = profile(u);
		data.put("city", u.city);
		data.put("country", u.country);
		return data;
	}

	private Map<String, Object> profile(User u) {
		return map("listenerDJID", u.id, "firstname", u.firstname, "lastname", u.lastname, "gender", u.gender,
				"screenname", u.screenname(), "email", u.email, "zipcode", u.zipcode,
				"preferredlanguage", u.preferredlanguage, "yearofbirth", u.yearofbirth,
				"avatar50", avatarUrl(u), "avatar200", avatarUrl(u),
				"happyfaces", state.countVotes(u.id, 5), "sadfaces", state.countVotes(u.id, 1),
				"numberofplaylists", myStationsOf(u).size());
	}

	private Map<String, Object> loginBody(User u) {
		Map<String, Object> body = profile(u);
		body.put("isfbconnected", u.facebookToken != null);
		body.put("hasdeclinedtofbconnect", false);
		return body;
	}

	private Reply login(Req r) {
		String email = r.get("email");
		String password = r.get("password");
		if (isBlank(email) || isBlank(password)) return fail("E-mail and password are required");
		User u = state.userByEmail(email);
		if (u == null || !password.equals(u.password)) return fail("Wrong e-mail or password");
		state.adoptGuest(r.getInt("guestlistenerdjid", 0), u);
		return ok("OK", loginBody(u));
	}

	/** The access token stands for the external account: the same token, the same user. */
	private Reply loginExternal(Req r) {
		if (!"fbk".equals(r.get("servicetype"))) return fail("Unsupported service");
		String token = r.get("access_token");
		if (isBlank(token)) return fail("An access token is required");
		User u = state.userByFacebookToken(token);
		if (u == null) {
			u = state.newUser(false);
			u.facebookToken = token;
			u.firstname = "Facebook";
			u.lastname = "Listener " + u.id;
		}
		state.adoptGuest(r.getInt("listenerdjid", 0), u);
		return ok("OK", loginBody(u));
	}

	private Reply checkEmail(Req r) {
		String email = r.get("email");
		if (!isEmail(email)) return fail("Invalid e-mail");
		if (state.userByEmail(email) != null) return fail("This e-mail is already registered");
		return ok("E-mail available", null);
	}

	private Reply signup(Req r) {
		String email = r.get("email");
		int year = r.getInt("yearofbirth", 0);
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		if (isBlank(r.get("firstname"))) return fail("The first name is required");
		if (!isEmail(email)) return fail("Invalid e-mail");
		if (state.userByEmail(email) != null) return fail("This e-mail is already registered");
		if (r.get("password") == null || r.get("password").length() < 5) return fail("The password needs at least 5 characters");
		if (year < thisYear - 100 || year > thisYear - 13) return fail("Invalid year of birth");
		if (!isGender(r.get("gender"))) return fail("Invalid gender");
		User u = state.newUser(false);
		u.email = email.trim();
		u.password = r.get("password");
		u.firstname = r.get("firstname").trim();
		u.yearofbirth = year;
		u.gender = r.get("gender");
		u.optedin = "true".equals(r.get("optedin"));
		u.preferredlanguage = State.language(r.get("preferredlanguage"), "EN");
		u.country = "ES".equals(u.preferredlanguage) ? "ES" : "US";
		state.adoptGuest(r.getInt("guestlistenerdjid", 0), u);
		return ok("OK", map("firstname", u.firstname, "lastname", u.lastname, "gender", u.gender, "screenname", u.screenname(),
				"listenerDJID", u.id, "preferredlanguage", u.preferredlanguage, "avatar200", avatarUrl(u),
				"avatar50", avatarUrl(u), "numberofplaylists", myStationsOf(u).size()));
	}

	private Reply sendPassword(Req r) {
		String email = r.get("email");
		if (!isEmail(email)) return fail("Invalid e-mail");
		if (state.userByEmail(email) == null) return fail("There is no account with this e-mail");
		state.passwordMails.add(email.trim());
		return ok("We sent you an e-mail with your password", null);
	}

	/** Every field sent is checked before any is changed. */
	private Reply updateProfile(Req r) {
		User u = listener(r);
		if (u == null) return fail("Unknown listener");
		if (u.isGuest()) return fail("Guests have no profile to update");
		boolean any = false;
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		if (r.get("firstname") != null) {
			if (isBlank(r.get("firstname"))) return fail("The first name can't be empty");
			any = true;
		}
		if (r.get("lastname") != null) any = true;
		if (r.get("yearofbirth") != null) {
			int year = r.getInt("yearofbirth", 0);
			if (year < thisYear - 100 || year > thisYear - 13) return fail("Invalid year of birth");
			any = true;
		}
		if (r.get("gender") != null) {
			if (!isGender(r.get("gender"))) return fail("Invalid gender");
			any = true;
		}
		if (r.get("preferredlanguage") != null) {
			String lang = r.get("preferredlanguage").trim().toUpperCase(Locale.US);
			if (!lang.equals("ES") && !lang.equals("EN")) return fail("Unsupported language");
			any = true;
		}
		if (!any) return fail("Nothing to update");
		if (r.get("firstname") != null) u.firstname = r.get("firstname").trim();
		if (r.get("lastname") != null) u.lastname = r.get("lastname").trim();
		if (r.get("yearofbirth") != null) u.yearofbirth = r.getInt("yearofbirth", 0);
		if (r.get("gender") != null) u.gender = r.get("gender");
		if (r.get("preferredlanguage") != null) u.preferredlanguage = r.get("preferredlanguage").trim().toUpperCase(Locale.US);
		return ok("Profile updated", null);
	}

	/** artists and genres arrive gzipped and base64-encoded. */
	private Reply deviceMusic(Req r) {
		User u = listener(r);
		if (u == null) return fail("Unknown listener");
		String artists;
		String genres;
		try {
			artists = gunzip(r.get("artists"));
			genres = gunzip(r.get("genres"));
		} catch (Exception e) {
			return fail("The device music could not be read");
		}
		state.deviceMusic.add(strings("listener", u.id, "app", r.get("app"), "artists", artists, "genres", genres));
		u.sentDeviceMusic = true;
		return ok("OK", null);
	}

	private static String gunzip(String base64) throws IOException {
		if (base64 == null || base64.isEmpty()) return "";
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
		return new String(readAll(in), "UTF-8");
	}

	private Reply updateAvatar(Req r) {
		User u = listener(r);
		if (u == null || u.isGuest()) return fail("Only registered users have an avatar");
		if (r.file == null || r.file.length == 0) return fail("No image received");
		u.avatar = r.file;
		u.avatarType = r.fileType.contains("*") ? "image/jpeg" : r.fileType;
		u.avatarVersion++;
		String url = avatarUrl(u);
		return ok("Avatar updated", map("newavatarurl", url, "avatarurl200", url, "avatarurl100", url));
	}

	// Stations

	/** Registered users list the stations they saved, guests all of theirs. */
	private List<Station> myStationsOf(User u) {
		List<Station> result = new ArrayList<Station>();
		for (Station s : state.stationsOf(u.id)) if (u.isGuest() || s.saved) result.add(s);
		return result;
	}

	/** Ordered by name (case and accents ignored), so the pages join into one sorted list. */
	private Reply myStations(Req r) {
		User u = listener(r);
		if (u == null) return fail("Unknown listener");
		List<Station> all = "false".equals(r.get("savetomyradios")) ? state.stationsOf(u.id) : myStationsOf(u);
		Collections.sort(all, new Comparator<Station>() {
			@Override
			public int compare(Station a, Station b) {
				return Catalog.fold(a.name).compareTo(Catalog.fold(b.name));
			}
		});
		int size = Math.max(1, r.getInt("pagesize", 20));
		int page = Math.max(1, r.getInt("pagenumber", 1));
		List<Object> playlists = new ArrayList<Object>();
		for (Station s : page(all, page, size)) playlists.add(playlistJson(s, u));
		return ok("OK", map("numberofplaylists", all.size(), "totalpages", (all.size() + size - 1) / size, "playlists", playlists));
	}

	private Map<String, Object> playlistJson(Station s, User u) {
		List<Song> songs = state.playable(s);
		return map("playlistid", s.id, "playlistname", s.name, "seedid", s.seedid, "seednames", seedNames(s.added, u.preferredlanguage),
				"playlisturl", base + "/" + u.preferredlanguage.toLowerCase(Locale.US) + "/#!/playlist/" + s.id,
				"songpreview", songs.isEmpty() ? null : songJson(songs.get(0), u.id, s));
	}

	/** The listener's own station, or null. */
	private Station ownStation(Req r, User u) {
		Station s = state.stations.get(r.getInt("playlistid", 0));
		return s == null || u == null || s.owner != u.id ? null : s;
	}

	private Reply rename(Req r) {
		Station s = ownStation(r, listener(r));
		if (s == null) return fail("Station not found");
		String name = r.get("newname");
		if (isBlank(name)) return fail("The name can't be empty");
		if (name.trim().length() > 60) return fail("The name is too long");
		s.name = name.trim();
		return ok("Station renamed", null);
	}

	private Reply delete(Req r) {
		Station s = ownStation(r, listener(r));
		if (s == null) return fail("Station not found");
		state.stations.remove(s.id);
		return ok("Station deleted", null);
	}

	/** A seed the listener already has a station on gives that station back. */
	private Reply createFromSeed(Req r) {
		User u = listener(r);
		if (u == null) return fail("Unknown listener");
		int seedid = r.getInt("seedid", 0);
		if (catalog.seedKind(seedid) == null) return fail("Unknown seed");
		boolean save = !"false".equals(r.get("savetomyradios"));
		Station s = state.stationOn(u.id, seedid);
		if (s == null) {
			s = state.newStation(u.id, seedid, save);
		} else if (save) {
			s.saved = true;
		}
		return json(200, map("status", true, "message", "OK", "Status", 200,
				"data", map("playlistid", s.id, "seedid", s.seedid, "playlistname", s.name)));
	}

	/** Any station can be played (shared links); each start opens a new session. */
	private Reply firstSong(Req r) {
		Station s = state.stations.get(r.getInt("playlistid", 0));
		if (s == null) return fail("Station not found");
		int listener = listenerIdOf(r);
		Session session = state.newSession(listener, s.id);
		Song song = state.nextSong(session);
		if (song == null) return fail("There is nothing left to play on this station");
		String language = language(r, state.user(listener));
		return ok("OK", map("playlistid", s.id, "playlistname", s.name, "sessionid", session.id,
				"seedids", s.added, "seednames", seedNames(s.added, language), "song", servedSongJson(song, listener, s, session)));
	}

	/** A session this server does not know is opened again under the same id. */
	private Reply nextSongs(Req r) {
		Station s = state.stations.get(r.getInt("playlistid", 0));
		List<Object> songs = new ArrayList<Object>();
		if (s == null) return json(200, map("status", false, "message", "Station not found", "body", map("songs", songs)));
		int listener = listenerIdOf(r);
		int sessionId = r.getInt("sessionid", 0);
		Session session = state.sessions.get(sessionId);
		if (session == null || session.station != s.id) session = state.newSession(sessionId, listener, s.id);
		int count = Math.min(10, Math.max(0, r.getInt("numberofsongs", 1)));
		for (int i = 0; i < count; i++) {
			Song song = state.nextSong(session);
			if (song == null) break;
			songs.add(servedSongJson(song, listener, s, session));
		}
		return ok("OK", map("songs", songs));
	}

	/** The adserverstring of a song served on a session also tells the ad server the song's place in it. */
	private Map<String, Object> servedSongJson(Song song, int listener, Station s, Session session) {
		Map<String, Object> json = songJson(song, listener, s);
		json.put("adserverstring", json.get("adserverstring") + ";position=" + session.served.size());
		return json;
	}

	private Reply registerSong(Req r) {
		int event = r.getInt("eventid", 0);
		if (event < 1 || event > 5) return fail("Unknown event");
		if (state.stations.get(r.getInt("playlistid", 0)) == null) return fail("Station not found");
		Map<String, String> record = new LinkedHashMap<String, String>(r.params);
		record.put("kind", "song");
		state.events.add(record);
		return ok("Event registered", null);
	}

	/** A dislike (1) keeps the song off that station from then on. */
	private Reply vote(Req r) {
		User u = listener(r);
		int value = r.getInt("vote", 0);
		Song song = catalog.song(r.getInt("songid", 0));
		Station s = state.stations.get(r.getInt("playlistid", 0));
		if (u == null) return fail("Unknown listener");
		if (value != 1 && value != 5) return fail("A vote is 1 or 5");
		if (song == null || s == null) return fail("Unknown song or station");
		state.voteByKey.put(u.id + ":" + s.id + ":" + song.id, value);
		state.votes.add(strings("listener", u.id, "playlistid", s.id, "songid", song.id, "vote", value));
		return ok("Vote registered", null);
	}

	private Reply stationSeeds(Req r) {
		Station s = state.stations.get(r.getInt("playlistid", 0));
		if (s == null) return fail("Station not found");
		String language = language(r, listener(r));
		return ok("OK", map("added", map("seeds", seedList(s.added, language)), "excluded", map("seeds", seedList(s.excluded, language))));
	}

	/** A station keeps at least one seed of its own. */
	private Reply editSeeds(Req r, String operation) {
		Station s = ownStation(r, listener(r));
		int seed = r.getInt("seedid", 0);
		if (s == null) return fail("Station not found");
		if (catalog.seedKind(seed) == null) return fail("Unknown seed");
		switch (operation) {
			case "add":
				if (s.added.contains(seed)) return fail("The seed is already in the station");
				s.excluded.remove(Integer.valueOf(seed));
				s.added.add(seed);
				return ok("Seed added", null);
			case "remove":
				if (!s.added.contains(seed)) return fail("The seed is not in the station");
				if (s.added.size() == 1) return fail("A station needs at least one seed");
				s.added.remove(Integer.valueOf(seed));
				return ok("Seed removed", null);
			case "exclude":
				if (s.excluded.contains(seed)) return fail("The seed is already excluded");
				if (s.added.contains(seed) && s.added.size() == 1) return fail("A station needs at least one seed");
				s.added.remove(Integer.valueOf(seed));
				s.excluded.add(seed);
				return ok("Seed excluded", null);
			default:
				if (!s.excluded.remove(Integer.valueOf(seed))) return fail("The seed is not excluded");
				return ok("Seed included again", null);
		}
	}

	/** Seeds the listener has no station on yet, those closest to its likes and most used first. */
	private Reply recommendedStations(Req r) {
		User u = listener(r);
		String language = language(r, u);
		List<Integer> seeds = new ArrayList<Integer>();
		for (Catalog.Tag t : catalog.genres) seeds.add(t.seedid);
		for (Catalog.Tag t : catalog.moods) seeds.add(t.seedid);
		for (Catalog.Artist a : catalog.artists) seeds.add(a.seedid);
		List<Object> playlists = new ArrayList<Object>();
		for (int seed : ranked(seeds, u, 6)) {
			List<Song> songs = catalog.songsOfSeed(seed);
			playlists.add(map("type", catalog.seedKind(seed), "name", catalog.seedName(seed, language), "urlid", String.valueOf(seed),
					"seeds", new String[] { String.valueOf(seed) }, "songspreview", new Object[] { songJson(songs.get(0), listenerIdOf(r), null) }));
		}
		return ok("OK", map("playlist_recomended", playlists, "count_playlist_recomended", playlists.size()));
	}

	/** Seeds without a station of the listener, by affinity; at most max. */
	private List<Integer> ranked(List<Integer> seeds, final User u, int max) {
		List<Integer> result = new ArrayList<Integer>();
		for (int seed : seeds) {
			boolean has = false;
			if (u != null) for (Station s : state.stationsOf(u.id)) has |= s.added.contains(seed);
			if (!has) result.add(seed);
		}
		final Map<Integer, Integer> score = new HashMap<Integer, Integer>();
		for (int seed : result) score.put(seed, affinity(seed, u));
		Collections.sort(result, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return score.get(b) - score.get(a);
			}
		});
		return result.subList(0, Math.min(max, result.size()));
	}

	/** Likes of the listener on the seed's songs weigh 3, other likes and stations on it 1. */
	private int affinity(int seed, User u) {
		int score = state.stationsOnSeed(seed) + state.likesOnSeed(seed);
		if (u != null) {
			List<Song> songs = catalog.songsOfSeed(seed);
			for (Map.Entry<String, Integer> e : state.voteByKey.entrySet()) {
				if (e.getValue() != 5 || !e.getKey().startsWith(u.id + ":")) continue;
				Song liked = catalog.song(toInt(e.getKey().substring(e.getKey().lastIndexOf(':') + 1), 0));
				if (songs.contains(liked)) score += 3;
			}
		}
		return score;
	}

	// Music

	private Reply artists(Req r) {
		final String order = r.get("orderBy") == null ? "artistname" : r.get("orderBy");
		List<Catalog.Artist> all = new ArrayList<Catalog.Artist>(catalog.artists);
		Collections.sort(all, new Comparator<Catalog.Artist>() {
			@Override
			public int compare(Catalog.Artist a, Catalog.Artist b) {
				switch (order) {
					case "nsongs": return catalog.songsOfSeed(a.seedid).size() - catalog.songsOfSeed(b.seedid).size();
					case "nstations": return state.stationsOnSeed(a.seedid) - state.stationsOnSeed(b.seedid);
					case "votes": return state.likesOnSeed(a.seedid) - state.likesOnSeed(b.seedid);
					default: return a.name.compareToIgnoreCase(b.name);
				}
			}
		});
		if ("descending".equals(r.get("orderbydirection"))) Collections.reverse(all);
		int size = Math.max(1, r.getInt("pagesize", all.size()));
		int previews = r.getInt("totalsongsperpreview", 1);
		List<Object> artists = new ArrayList<Object>();
		for (Catalog.Artist a : page(all, Math.max(1, r.getInt("pagenumber", 1)), size)) {
			artists.add(map("seedid", a.seedid, "artistname", a.name, "url", image("artist", String.valueOf(a.seedid), 170),
					"songspreviews", previews(a.seedid, previews, listenerIdOf(r))));
		}
		return ok("OK", map("artists", artists, "totalartists", all.size(), "totalpages", (all.size() + size - 1) / size));
	}

	/** type=mood lists the moods. */
	private Reply genres(Req r) {
		List<Catalog.Tag> all = "mood".equals(r.get("type")) ? catalog.moods : catalog.genres;
		String language = language(r, listener(r));
		int size = Math.max(1, r.getInt("pagesize", 100));
		List<Object> genres = new ArrayList<Object>();
		for (Catalog.Tag t : page(all, Math.max(1, r.getInt("pagenumber", 1)), size)) {
			genres.add(map("seedid", t.seedid, "genrename", Catalog.tagName(t, language),
					"songspreviews", previews(t.seedid, r.getInt("totalsongsperpreview", 1), listenerIdOf(r))));
		}
		return ok("OK", map("genres", genres, "totalgenres", all.size()));
	}

	private List<Object> previews(int seed, int count, int listener) {
		List<Object> result = new ArrayList<Object>();
		for (Song s : catalog.songsOfSeed(seed)) if (result.size() < count) result.add(songJson(s, listener, null));
		return result;
	}

	private Reply similarSongs(Req r) {
		Song song = catalog.song(r.getInt("songid", 0));
		if (song == null) return fail("Unknown song");
		List<Object> songs = new ArrayList<Object>();
		for (Song s : catalog.similarSongs(song, 8)) songs.add(songJson(s, listenerIdOf(r), null));
		return ok("OK", map("songs", songs));
	}

	private Reply search(Req r) {
		String keyword = r.get("keyword");
		String language = language(r, listener(r));
		List<Object> types = new ArrayList<Object>();
		if (isBlank(keyword)) return json(200, map("status", false, "message", "A keyword is required", "body", map("seedtypes", types)));
		int max = Math.min(50, Math.max(1, r.getInt("maxresults", 30)));
		for (Map.Entry<String, List<Integer>> e : catalog.search(keyword, max, language).entrySet()) {
			types.add(seedType(e.getKey(), e.getValue(), language));
		}
		return ok("OK", map("seedtypes", types));
	}

	/** Artists, genres and moods the listener has no station on, by affinity. */
	private Reply recommendedSeeds(Req r) {
		User u = listener(r);
		String language = language(r, u);
		List<Integer> artists = new ArrayList<Integer>();
		for (Catalog.Artist a : catalog.artists) artists.add(a.seedid);
		List<Integer> genres = new ArrayList<Integer>();
		for (Catalog.Tag t : catalog.genres) genres.add(t.seedid);
		List<Integer> moods = new ArrayList<Integer>();
		for (Catalog.Tag t : catalog.moods) moods.add(t.seedid);
		List<Object> types = new ArrayList<Object>();
		String[] kinds = { "artist", "genre", "mood" };
		List<List<Integer>> lists = new ArrayList<List<Integer>>();
		lists.add(ranked(artists, u, 4));
		lists.add(ranked(genres, u, 3));
		lists.add(ranked(moods, u, 3));
		for (int i = 0; i < kinds.length; i++) if (!lists.get(i).isEmpty()) types.add(seedType(kinds[i], lists.get(i), language));
		return ok("OK", map("seedtypes", types));
	}

	private Map<String, Object> seedType(String kind, List<Integer> seeds, String language) {
		boolean es = Catalog.isSpanish(language);
		String name;
		switch (kind) {
			case "artist": name = es ? "Artistas" : "Artists"; break;
			case "song": name = es ? "Canciones" : "Songs"; break;
			case "genre": name = es ? "Géneros" : "Genres"; break;
			default: name = es ? "Estados de ánimo" : "Moods"; break;
		}
		List<Object> list = new ArrayList<Object>();
		for (int seed : seeds) {
			Song first = catalog.songsOfSeed(seed).get(0);
			list.add(map("seedid", seed, "name", catalog.seedName(seed, language), "description", describe(seed, kind, es),
					"cover", map("songimageURL500", albumImage(first, 500), "songimageURL170", albumImage(first, 170))));
		}
		return map("seedtypename", name, "seeds", list);
	}

	private String describe(int seed, String kind, boolean es) {
		switch (kind) {
			case "artist": return (es ? "Artista · " : "Artist · ") + Catalog.tagName(catalog.genre(catalog.artist(seed).genre), es ? "ES" : "EN");
			case "song": return (es ? "Canción de " : "Song by ") + catalog.artist(catalog.song(seed - Catalog.SONG_SEED_BASE).artist).name;
			case "genre": return es ? "Género" : "Genre";
			default: return es ? "Estado de ánimo" : "Mood";
		}
	}

	private List<Object> seedList(List<Integer> seeds, String language) {
		List<Object> result = new ArrayList<Object>();
		for (int seed : seeds) {
			Song first = catalog.songsOfSeed(seed).get(0);
			result.add(map("seedid", seed, "seedname", catalog.seedName(seed, language),
					"songspreview", new Object[] { map("songimageURL170", albumImage(first, 170), "songimageURL500", albumImage(first, 500)) }));
		}
		return result;
	}

	private List<String> seedNames(List<Integer> seeds, String language) {
		List<String> names = new ArrayList<String>();
		for (int seed : seeds) names.add(catalog.seedName(seed, language));
		return names;
	}

	/** Station may be null (previews); the vote shown is the listener's on that station. */
	private Map<String, Object> songJson(Song s, int listener, Station station) {
		User u = state.user(listener);
		Catalog.Artist artist = catalog.artist(s.artist);
		String genre = Catalog.fold(catalog.genre(artist.genre).name);
		return map("songid", s.id, "seedid", s.seedid(), "songname", s.name, "artistname", artist.name, "artistseedid", artist.seedid,
				"albumname", s.album, "songmp3url_high", base + "/media/songs/" + s.id + ".wav",
				"songmp3url_low", base + "/media/songs/" + s.id + ".wav?q=low", "urlexpirationtime", 30,
				"songimageURL500", albumImage(s, 500), "songimageURL170", albumImage(s, 170), "songimageURL50", albumImage(s, 50),
				"songbuylinks", new Object[] { map("sellername", "Amazon", "songbuyurl", base + "/media/store/" + s.id + ".html") },
				"vote", station == null ? 0 : state.vote(listener, station.id, s.id),
				"showad", u == null || u.isGuest(), "showhtmlad", false,
				"adserverconf", map("audio", "bt-audio", "video", "bt-video"),
				"adserverstring", "bt/" + PARTNER + ";listener=" + listener + ";genre=" + genre + ";songid=" + s.id);
	}

	// Feedback, videos, sponsors

	private Reply feedback(Req r) {
		String comments = r.get("comments");
		String email = r.get("email");
		if (isBlank(comments) || "empty".equals(comments)) return fail("Please write a comment");
		if (!isEmail(email)) return fail("Invalid e-mail");
		Map<String, String> record = new LinkedHashMap<String, String>(r.params);
		if (r.file != null) record.put("screenshotbytes", String.valueOf(r.file.length));
		state.feedback.add(record);
		return ok("Thanks for your feedback", null);
	}

	/** Videos of the artists the listener likes or has stations on come first. */
	private Reply videos(Req r) {
		final User u = listener(r);
		List<Catalog.Video> all = new ArrayList<Catalog.Video>(catalog.videos);
		Collections.sort(all, new Comparator<Catalog.Video>() {
			@Override
			public int compare(Catalog.Video a, Catalog.Video b) {
				return affinity(b.artist, u) - affinity(a.artist, u);
			}
		});
		List<Object> body = new ArrayList<Object>();
		for (Catalog.Video v : all) {
			body.add(map("title", v.title, "id", v.id, "coverUrlBig", image("video", v.id, 480), "coverUrlSmall", image("video", v.id, 170)));
		}
		return json(200, map("status", true, "message", "OK", "body", body));
	}

	/** Sponsors for the country (or for all); staging ones only when staging=true. */
	private Reply spotlight(Req r) {
		String country = r.get("country") == null ? "" : r.get("country").trim();
		boolean staging = "true".equals(r.get("staging"));
		List<Object> radios = new ArrayList<Object>();
		for (Catalog.Sponsor s : catalog.sponsors) {
			if (s.staging && !staging) continue;
			boolean here = s.countries == null || s.countries.isEmpty();
			if (s.countries != null) for (String c : s.countries) here |= c.equalsIgnoreCase(country);
			if (!here) continue;
			radios.add(map("seedid", String.valueOf(s.seedid), "name", s.name, "brandname", s.brandname, "type", s.type,
					"position", s.position, "urllogo", image("brand", Catalog.fold(s.brandname).replace(' ', '-'), 100),
					"urlsquare", albumImage(catalog.songsOfSeed(s.seedid).get(0), 500)));
		}
		return json(200, map("status", true, "message", "OK", "sponsorradios", radios));
	}

	// REST

	/** Tokens carry the listener id they were made for, so they outlive a restart. */
	private static String token(int listener) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(("backend-token:" + listener).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(listener + ".");
			for (int i = 0; i < 12; i++) hex.append(String.format("%02x", hash[i]));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean validToken(Req r) {
		String auth = r.header("Authorization");
		if (auth == null || !auth.startsWith("Token ")) return false;
		String token = auth.substring("Token ".length()).trim();
		int dot = token.indexOf('.');
		return dot > 0 && token.equals(token(toInt(token.substring(0, dot), 0)));
	}

	private Reply authenticate(Req r) {
		User u = state.user(r.getInt("listenerdjid", 0));
		if (u == null) return rest(404, "Unknown listener", null);
		return rest(200, "OK", map("Token", token(u.id)));
	}

	private Reply registerAudio(Req r) {
		if (!validToken(r)) return rest(401, "Invalid token", null);
		int type = r.getInt("type", 0);
		if (catalog.podcast(r.getInt("podcastid", 0)) == null) return rest(404, "Podcast not found", null);
		if (type < 1 || type > 5) return rest(400, "Unknown event type", null);
		Map<String, String> record = new LinkedHashMap<String, String>(r.params);
		record.put("kind", "audio");
		state.events.add(record);
		return rest(200, "OK", null);
	}

	/** The whole list, or the podcast of the id as a one-item list. */
	private Reply podcasts(Req r, String id) {
		if (!validToken(r)) return rest(401, "Invalid token", null);
		List<Object> data = new ArrayList<Object>();
		for (Catalog.Podcast p : catalog.podcasts) {
			if (id == null || String.valueOf(p.id).equals(id)) {
				data.add(map("id", p.id, "name", p.name, "imageUrl", podcastImages(p)));
			}
		}
		if (data.isEmpty() && id != null) return rest(404, "Podcast not found", null);
		return rest(200, "OK", data);
	}

	/** The podcast with its audios; after them the listener goes on with a station on its seed. */
	private Reply podcast(Req r) {
		if (!validToken(r)) return rest(401, "Invalid token", null);
		Catalog.Podcast p = catalog.podcast(r.getInt("podcastid", 0));
		if (p == null) return rest(404, "Podcast not found", null);
		int listener = listenerIdOf(r);
		Station next = state.stationOn(listener, p.nextseed);
		if (next == null) next = state.newStation(listener, p.nextseed, false);
		List<Object> audios = new ArrayList<Object>();
		for (Catalog.Audio a : p.audios) {
			audios.add(map("id", a.id, "name", a.name, "highUrl", base + "/media/audios/" + a.id + ".wav",
					"lowUrl", base + "/media/audios/" + a.id + ".wav?q=low",
					"adserverstring", "bt/" + PARTNER + ";listener=" + listener + ";podcast=" + p.id + ";position=" + (audios.size() + 1)));
		}
		return rest(200, "OK", map("id", p.id, "name", p.name, "imageUrls", podcastImages(p), "nextPlaylistId", next.id, "audios", audios));
	}

	private Map<String, Object> podcastImages(Catalog.Podcast p) {
		return map("500x500", image("podcast", String.valueOf(p.id), 500), "170x170", image("podcast", String.valueOf(p.id), 170));
	}

	private Reply unsatisfiedSearch(Req r) {
		if (!validToken(r)) return rest(401, "Invalid token", null);
		String keyword = r.get("keyword");
		if (isBlank(keyword)) return rest(400, "A keyword is required", null);
		int matches = 0;
		for (List<Integer> seeds : catalog.search(keyword, 50, "EN").values()) matches += seeds.size();
		state.unsatisfiedSearches.add(strings("listener", listenerIdOf(r), "keyword", keyword, "fullsearch", r.get("fullsearch"), "matches", matches));
		return rest(200, "OK", null);
	}

	// Ad server

	/**
	 * site_id picks the reply: the audio and skin site ids get an ad when one is due, any other the
	 * rules. The listener, the song's genre and its place in the session come in target_params (from
	 * the song's adserverstring): an audio ad is due before every fbysongaudio-th song, and only
	 * campaigns that take in the song's genre are served. "{}" is no ad.
	 */
	private Reply ads(Req r) {
		Map<String, String> target = new HashMap<String, String>();
		if (r.get("target_params") != null) {
			for (String pair : r.get("target_params").split("\\|\\|")) {
				int arrow = pair.indexOf("=>");
				if (arrow > 0) target.put(pair.substring(0, arrow), pair.substring(arrow + 2));
			}
		}
		if (!PARTNER.equals(r.get("partner_id"))) return raw(EMPTY_JSON);
		User u = state.user(toInt(target.get("listener"), 0));
		int userType = u == null ? toInt(target.get("usertype"), 1) : userType(u);
		Catalog.AdRules rules = catalog.adRules(userType);
		String site = r.get("site_id") == null ? "" : r.get("site_id");
		int position = toInt(target.get("position"), 0);
		List<Catalog.AudioAd> campaigns = catalog.audioAdsFor(target.get("genre"));
		if (site.equals("bt-audio")) {
			boolean second = "1".equals(target.get("secondAudioAd"));
			if (u == null || rules.fbysongaudio <= 0 || campaigns.isEmpty()) return raw(EMPTY_JSON);
			if (!second && (position <= 0 || position % rules.fbysongaudio != 0)) return raw(EMPTY_JSON);
			Catalog.AudioAd ad = campaigns.get(u.adsServed % campaigns.size());
			u.adsServed++;
			String picture = image("ad", ad.id, 720);
			return json(200, map("siteid", site, "adid", "0", "imppixels", new String[] { pixel(ad.id, u.id) }, "bgcolor", "#202020",
					"companionimages", map("720x1280", picture), "audio", base + "/media/ads/" + ad.id + ".wav",
					"cover", picture, "click_url", base + "/ads/click?ad=" + ad.id, "other_audioads", new Object[0]));
		}
		if (site.equals("bt-skin")) {
			if (u == null || rules.fbysongskin <= 0 || campaigns.isEmpty()) return raw(EMPTY_JSON);
			Catalog.AudioAd ad = campaigns.get(position % campaigns.size());
			return json(200, map("imppixels", new String[] { pixel("skin-" + ad.id, u.id) }, "default_image", image("skin", ad.id, 320),
					"android_low_img", image("skin", ad.id, 240), "android_mid_img", image("skin", ad.id, 320),
					"android_high_img", image("skin", ad.id, 480), "click_url", base + "/ads/click?ad=" + ad.id));
		}
		return json(200, map("siteid300x250", "bt-300x250", "siteid320x50", "bt-320x50", "siteidaudio", "bt-audio",
				"siteidHTML", "bt-html", "siteidvideo", "bt-video", "siteidskin", "bt-skin",
				"fbysongaudio", rules.fbysongaudio, "fbysongvideo", rules.fbysongvideo, "fbysongdoubleaudio", rules.fbysongdoubleaudio,
				"fbysongHTML", rules.fbysongHTML, "fbysongskin", rules.fbysongskin, "skindeadzonecolor", "#000000",
				"frefresh320x50", rules.frefresh320x50, "frefresh300x250", rules.frefresh300x250,
				"initstationAUDIO", false, "initstationHTML", false, "initstationVIDEO", false, "initstationDOUBLEAUDIO", false,
				"floatingsBySong", rules.floatingsBySong));
	}

	private String pixel(String ad, int listener) {
		return base + "/ads/pixel?ad=" + ad + "&listener=" + listener;
	}

	private Reply adPixel(Req r) {
		state.adImpressions.add(strings("ad", r.get("ad"), "listener", r.get("listener")));
		return new Reply(200, "image/png", Media.png("pixel", 1));
	}

	// Files

	private Reply media(Req r, String path) throws IOException {
		String[] parts = path.split("/");
		if (parts.length < 4) return new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		String kind = parts[2];
		String name = parts[parts.length - 1].replaceAll("\\.[a-z0-9]+$", "");
		boolean low = "low".equals(r.get("q"));
		switch (kind) {
			case "songs":
				if (catalog.song(toInt(name, 0)) != null) return new Reply(200, "audio/wav", Media.wav(low ? 8000 : 22050, 1000));
				break;
			case "audios":
				if (catalog.audio(toInt(name, 0)) != null) return new Reply(200, "audio/wav", Media.wav(low ? 8000 : 22050, 1000));
				break;
			case "ads":
				if (catalog.audioAd(name) != null) return new Reply(200, "audio/wav", Media.wav(22050, 1000));
				break;
			case "images":
				int size = Math.min(720, Math.max(1, r.getInt("size", 170)));
				return new Reply(200, "image/png", Media.png(parts[3] + "/" + name, size));
			case "avatars":
				User u = state.user(toInt(parts[3], 0));
				if (u != null && u.avatar != null) return new Reply(200, u.avatarType, u.avatar);
				break;
			case "store":
				Song s = catalog.song(toInt(name, 0));
				if (s != null) return html("<h1>" + s.name + "</h1>");
				break;
		}
		return new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
	}

	private String image(String kind, String key, int size) {
		return base + "/media/images/" + kind + "/" + key + ".png?size=" + size;
	}

	private String albumImage(Song s, int size) {
		try {
			return image("album", s.artist + "-" + URLEncoder.encode(Catalog.fold(s.album).replace(' ', '-'), "UTF-8"), size);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private String avatarUrl(User u) {
		if (u.avatar == null) return image("avatar", String.valueOf(u.id), 200);
		return base + "/media/avatars/" + u.id + "/" + u.avatarVersion + ".jpg";
	}

	// Helpers

	/** From listenerdjid, else the Listener-DJ-ID header. */
	private User listener(Req r) {
		return state.user(listenerIdOf(r));
	}

	private static int listenerIdOf(Req r) {
		int id = r.getInt("listenerdjid", 0);
		return id != 0 ? id : toInt(r.header("Listener-DJ-ID"), 0);
	}

	private String language(Req r, User u) {
		if (u != null) return u.preferredlanguage;
		String lang = r.get("preferredlanguage") != null ? r.get("preferredlanguage") : r.header("Preferred-Language");
		return State.language(lang, "EN");
	}

	private static int userType(User u) {
		return u.isGuest() ? 1 : 2;
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.min(all.size(), (page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	private static boolean isGender(String s) {
		return s != null && s.trim().toLowerCase(Locale.US).matches("male|female|m|f");
	}

	static int toInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	private static Map<String, String> strings(Object... keysAndValues) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
		return m;
	}

	private Reply ok(String message, Object body) {
		Map<String, Object> reply = map("status", true, "message", message, "id", 0);
		if (body != null) reply.put("body", body);
		return json(200, reply);
	}

	private Reply fail(String message) {
		return json(200, map("status", false, "message", message, "id", 0));
	}

	private Reply rest(int status, String message, Object data) {
		Map<String, Object> reply = map("Status", status, "message", message);
		if (data != null) reply.put("data", data);
		return json(status, reply);
	}

	private Reply json(int code, Object value) {
		return new Reply(code, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
	}

	private Reply raw(String text) {
		return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private Reply html(String body) {
		return new Reply(200, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}
}
