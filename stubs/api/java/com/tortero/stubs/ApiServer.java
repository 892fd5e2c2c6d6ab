/*
 * The replacement of the app's HTTP API, for the tests and the start: a small server on port 80
 * of the address that stubs/hosts gives the app's hosts (127.0.0.1). It computes every answer
 * from the request and the data in stubs/api/data.json, serves the pictures and files of
 * stubs/api/files/ under /tortero/files/, and keeps the feedback messages on disk. Paths are answered whatever the host.
 */
package com.tortero.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

	private static final String STARTED = "tortero.api.started";
	private static final String ONCE = "tortero.api.once.";
	private static final String BASE = "stubs/api/";
	private static final String FILES_PATH = "/tortero/files/";
	private static final String MOVIELIST_URL = "http://api.cinema.example/tortero_api/fs/movielist/";
	private static final int PAGE_SIZE = 4;
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private static Data data;

	/**
	 * Starts the server once per JVM. The guard is a System property, so a second call from
	 * another classloader (a Robolectric sandbox) does not bind again.
	 */
	public static void start() {
		synchronized (System.getProperties()) {
			if (Boolean.getBoolean(STARTED)) {
				return;
			}
			try (Reader in = Files.newBufferedReader(Paths.get(BASE + "data.json"), StandardCharsets.UTF_8)) {
				data = GSON.fromJson(in, Data.class);
				// the address that stubs/hosts gives the app's hosts
				String address = Files.readAllLines(Paths.get("stubs/hosts")).get(0).trim().split("\\s+")[0];
				HttpServer server = HttpServer.create(new InetSocketAddress(address, 80), 0);
				server.createContext("/", ApiServer::handle);
				server.setExecutor(Executors.newFixedThreadPool(4, r -> {
					Thread t = new Thread(r, "api-stub");
					t.setDaemon(true);
					return t;
				}));
				server.start();
			} catch (IOException e) {
				throw new IllegalStateException("API replacement could not start", e);
			}
			System.setProperty(STARTED, "true");
		}
	}

	/**
	 * The next request for path (without its trailing "/") gets this status and body instead of
	 * its answer, for the tests of failed and unreadable answers. Kept in a System property, so it
	 * reaches the server that another sandbox started.
	 */
	public static void answerOnce(String path, int status, String body) {
		System.setProperty(ONCE + path, status + " " + body);
	}

	/**
	 * The messages received so far, oldest first, read back from the store directory.
	 */
	public static List<Message> messages() {
		List<Message> list = new ArrayList<>();
		File[] dirs = store().listFiles(f -> f.isDirectory() && !f.isHidden());
		if (dirs == null) {
			return list;
		}
		Arrays.sort(dirs);
		for (File dir : dirs) {
			File picture = null;
			File[] pics = dir.listFiles((d, name) -> name.startsWith("picture"));
			if (pics != null && pics.length > 0) {
				picture = pics[0];
			}
			list.add(new Message(read(new File(dir, "imei.txt")), read(new File(dir, "content.txt")), picture));
		}
		return list;
	}

	/**
	 * Empties the message store.
	 */
	public static void clearMessages() {
		File[] dirs = store().listFiles(File::isDirectory);
		if (dirs != null) {
			for (File dir : dirs) {
				for (File f : dir.listFiles()) {
					f.delete();
				}
				dir.delete();
			}
		}
	}

	/**
	 * One stored message; any part may be null when it was not sent.
	 */
	public static class Message {
		public final String imei;
		public final String content;
		public final File picture;

		Message(String imei, String content, File picture) {
			this.imei = imei;
			this.content = content;
			this.picture = picture;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (path.startsWith(FILES_PATH) && method.equals("GET")) {
				sendFile(ex, path.substring(FILES_PATH.length()));
				return;
			}
			if (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			String once = (String) System.getProperties().remove(ONCE + path);
			if (once != null) {
				int space = once.indexOf(' ');
				send(ex, Integer.parseInt(once.substring(0, space)), "application/json; charset=utf-8",
						once.substring(space + 1).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			Object answer = null;
			if (path.equals("/tortero_api/fs/message_send")) {
				answer = method.equals("POST") ? messageSend(ex) : null;
			} else if (method.equals("GET")) {
				switch (path) {
				case "/tortero_api/fw/updateversion": answer = updateVersion(q); break;
				case "/tortero_api/fs/adv_partner": answer = ad(q); break;
				case "/tortero_api/fs/cityinfo": answer = cityInfo(q); break;
				case "/tortero_api/fs/citylist": answer = cityList(); break;
				case "/tortero_api/fs/near_cinemalist": answer = nearCinemas(q); break;
				case "/tortero_api/fs/cinemalist": answer = cinemaList(q); break;
				case "/tortero_api/fs/movielist": answer = movieList(q); break;
				case "/tortero_api/fs/filmsessionlist": answer = sessions(q); break;
				case "/tortero_api/fs/filmsessionlist_multi_cinema": answer = multiCinema(q); break;
				default: break;
				}
			}
			if (answer == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// ---- endpoints ----

	private static Object updateVersion(Map<String, String> q) {
		boolean client = newer(data.client.version, q.get("cversion"));
		boolean guide = newer(data.guide.version, q.get("gversion"));
		List<String> guideUrls = new ArrayList<>();
		for (String f : data.guide.files) {
			guideUrls.add(data.files + f);
		}
		return map("clientversion", map("version", client ? data.client.version : null, "url", client ? data.files + data.client.file : null),
				"guideversion", map("version", guide ? data.guide.version : null, "url", guide ? guideUrls : null));
	}

	/**
	 * The ad for place p: the one for channel ch when the data has it, else the default for p.
	 */
	private static Object ad(Map<String, String> q) {
		Ad found = null;
		for (Ad a : data.ads) {
			if (a.p.equals(q.get("p")) && (a.ch.isEmpty() && found == null || a.ch.equals(q.get("ch")))) {
				found = a;
			}
		}
		return found == null ? null : map("title", found.title, "go_url", found.go_url, "imgurl", data.files + found.img);
	}

	private static Object cityInfo(Map<String, String> q) {
		String name = q.getOrDefault("cityname", "").replace("市", "");
		for (City c : data.cities) {
			if (c.name.equals(name)) {
				return city(c);
			}
		}
		return null;
	}

	private static Object cityList() {
		Map<String, List<Object>> groups = new TreeMap<>();
		for (City c : data.cities) {
			groups.computeIfAbsent(c.spelling.substring(0, 1).toUpperCase(), k -> new ArrayList<>()).add(city(c));
		}
		List<Object> list = new ArrayList<>();
		groups.forEach((letter, cities) -> list.add(map("letter", letter, "citylist", cities)));
		return list;
	}

	private static Object nearCinemas(Map<String, String> q) {
		City city = findCity(q.get("cityid"));
		if (city == null) {
			return null;
		}
		double[] at = position(q);
		List<Cinema> cinemas = cinemasOf(city);
		if (at != null) {
			cinemas.sort(Comparator.comparingDouble(c -> metres(at, c)));
		}
		List<Object> list = new ArrayList<>();
		for (Cinema c : cinemas.subList(0, Math.min(3, cinemas.size()))) {
			list.add(map("id", String.valueOf(c.id), "name", c.name, "districtname", c.district,
					"distance", distance(at, c), "district_index", String.valueOf(city.districts.indexOf(c.district))));
		}
		return list;
	}

	private static Object cinemaList(Map<String, String> q) {
		City city = findCity(q.get("cityid"));
		if (city == null) {
			return null;
		}
		double[] at = position(q);
		List<Object> results = new ArrayList<>();
		for (String district : city.districts) {
			List<Object> list = new ArrayList<>();
			for (Cinema c : cinemasOf(city)) {
				if (c.district.equals(district)) {
					list.add(map("id", String.valueOf(c.id), "name", c.name, "districtname", c.district, "address", c.address,
							"distance", distance(at, c), "district_index", String.valueOf(city.districts.indexOf(district)),
							"has_session", data.sessions.stream().anyMatch(s -> s.cinema == c.id),
							"has_groupon", !vouchers(c).isEmpty()));
				}
			}
			if (!list.isEmpty()) {
				results.add(map("districtname", map("name", district), "cinema_list", list));
			}
		}
		return map("results", results);
	}

	private static Object movieList(Map<String, String> q) {
		City city = findCity(q.get("cityid"));
		if (city == null) {
			return null;
		}
		List<Cinema> cinemas = cinemasOf(city);
		List<Object> films = new ArrayList<>();
		for (Movie m : data.films) {
			if (data.sessions.stream().anyMatch(s -> s.movie == m.id && cinemas.stream().anyMatch(c -> c.id == s.cinema))) {
				films.add(map("id", String.valueOf(m.id), "title", m.title, "delta_day", m.delta_day, "score", m.score,
						"optional_movie_status", m.status, "poster", data.files + m.poster, "vertical_poster", data.files + m.vposter));
			}
		}
		int page = Math.max(1, number(q.get("page"), 1));
		int from = Math.min(films.size(), (page - 1) * PAGE_SIZE);
		int to = Math.min(films.size(), from + PAGE_SIZE);
		String next = to < films.size() ? MOVIELIST_URL + "?cityid=" + city.cityid + "&page=" + (page + 1) : null;
		return map("count", films.size(), "next", next, "results", films.subList(from, to));
	}

	private static Object sessions(Map<String, String> q) {
		Cinema cinema = findCinema(q.getOrDefault("cinema", "").split(",")[0]);
		Movie movie = findMovie(q.get("movie"));
		if (cinema == null || movie == null) {
			return null;
		}
		LocalDate date = date(q.get("date"));
		List<Object> list = new ArrayList<>();
		for (Session s : sessionsOf(cinema, movie, date)) {
			List<Object> channels = new ArrayList<>();
			double min = minPrice(s);
			boolean recommended = false;
			for (Channel ch : channelsOf(s)) {
				double price = s.price.get(ch.key);
				boolean cheapest = !recommended && price == min;
				recommended |= cheapest;
				String path = "session/" + sessionId(s) + "?date=" + date;
				channels.add(map("id", ch.id, "price", money(price), "logo_url", data.files + ch.logo, "name", ch.name,
						"is_recommended", cheapest ? "1" : "0", "puter_url", link(ch.pc, path), "outer_h5_url", link(ch.h5, path),
						"android_package_name", ch.pkg, "android_apk_url", ch.apk, "mark_id", sessionId(s)));
			}
			list.add(session(s, channels));
		}
		return map("cinema", map("id", String.valueOf(cinema.id), "name", cinema.name, "address", cinema.address),
				"movie", map("id", String.valueOf(movie.id), "poster", data.files + movie.poster, "title", movie.title),
				"filmsession_list", list, "coupon_list", new ArrayList<>(), "groupon_list", vouchers(cinema));
	}

	private static Object multiCinema(Map<String, String> q) {
		Movie movie = findMovie(q.get("movie"));
		if (movie == null) {
			return null;
		}
		LocalDate date = date(q.get("date"));
		Map<String, Object> channelInfo = new LinkedHashMap<>();
		for (Channel ch : data.channels) {
			channelInfo.put(ch.key, map("id", ch.id, "name", ch.name, "logo_url", data.files + ch.logo, "outer_h5_url", ch.h5,
					"puter_url", ch.pc, "android_package_name", ch.pkg, "android_apk_url", ch.apk, "mark_id", ch.id));
		}
		List<Object> cinemaList = new ArrayList<>();
		for (String id : q.getOrDefault("cinema", "").split(",")) {
			Cinema cinema = findCinema(id);
			if (cinema == null) {
				continue;
			}
			List<Session> day = sessionsOf(cinema, movie, date);
			Map<String, List<Object>> periods = new LinkedHashMap<>();
			for (Period p : data.periods) {
				periods.put(p.name, new ArrayList<>());
			}
			double min = Double.MAX_VALUE;
			for (Session s : day) {
				List<Object> channels = new ArrayList<>();
				for (Channel ch : channelsOf(s)) {
					channels.add(map("ckey", ch.key, "price", money(s.price.get(ch.key)),
							"outer_h5_url", link(ch.h5, "session/" + sessionId(s) + "?date=" + date), "mark_id", sessionId(s)));
				}
				periods.get(period(s.time).name).add(session(s, channels));
				min = Math.min(min, minPrice(s));
			}
			List<Object> filmsessions = new ArrayList<>();
			periods.forEach((name, sessions) -> {
				if (!sessions.isEmpty()) {
					filmsessions.add(map("period_name", name, "session_list", sessions));
				}
			});
			cinemaList.add(map("cinema_info", map("id", cinema.id, "name", cinema.name, "address", cinema.address,
					"left_count", String.valueOf(day.size()), "price_min", day.isEmpty() ? "" : money(min)),
					"filmsession_list", filmsessions, "groupon_list", vouchers(cinema)));
		}
		return map("movie_info", map("id", movie.id, "title", movie.title), "channel_info", channelInfo, "cinema_list", cinemaList);
	}

	private static Object messageSend(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> fields;
		String fileName = null;
		byte[] picture = null;
		if (type.startsWith("multipart/form-data")) {
			fields = new LinkedHashMap<>();
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			for (Object[] part : b.find() ? parts(body, b.group(1)) : new ArrayList<Object[]>()) {
				if (part[1] != null) {
					fileName = (String) part[1];
					picture = (byte[]) part[2];
				} else {
					fields.put((String) part[0], new String((byte[]) part[2], StandardCharsets.UTF_8));
				}
			}
		} else {
			fields = query(new String(body, StandardCharsets.UTF_8));
		}
		if (fields.get("content") == null && picture == null) {
			return map("status", "1", "msg", "empty message");
		}
		Files.createDirectories(store().toPath());
		Path dir = Files.createTempDirectory(store().toPath(), ".incoming");
		write(dir.resolve("imei.txt"), fields.get("imei"));
		write(dir.resolve("content.txt"), fields.get("content"));
		if (picture != null) {
			int dot = fileName.lastIndexOf('.');
			String ext = dot >= 0 ? fileName.substring(dot).replaceAll("[^A-Za-z0-9.]", "") : "";
			Files.write(dir.resolve("picture" + ext), picture);
		}
		keep(dir);
		return map("status", "0", "msg", "ok");
	}

	// ---- data helpers ----

	private static Map<String, Object> city(City c) {
		return map("id", c.id, "cityname", c.name, "cityid", c.cityid, "province", c.province);
	}

	private static Map<String, Object> session(Session s, List<Object> channels) {
		return map("channel_num", String.valueOf(channels.size()), "screening_mode", s.mode, "showtime", s.time,
				"min_price", money(minPrice(s)), "language_version", s.lang, "hall_num", s.hall, "channel_list", channels);
	}

	private static List<Object> vouchers(Cinema cinema) {
		List<Object> list = new ArrayList<>();
		for (Voucher v : data.vouchers) {
			if (v.cinema == cinema.id) {
				Channel ch = findChannel(v.ckey);
				list.add(map("id", v.id, "price", money(v.price), "title", v.title, "outer_h5_url", link(ch.h5, "groupon/" + v.id),
						"android_package_name", ch.pkg, "android_apk_url", ch.apk, "mark_id", v.id, "cname", ch.name,
						"ckey", ch.key, "outer_url", link(ch.pc, "groupon/" + v.id)));
			}
		}
		return list;
	}

	/**
	 * A page of a channel: its page address and the path, or empty for a channel without pages (its
	 * app or download is offered instead).
	 */
	private static String link(String page, String path) {
		return page.isEmpty() ? "" : page + path;
	}

	/**
	 * The sessions of a film at a cinema on a date, by showtime; none for a missing date.
	 */
	private static List<Session> sessionsOf(Cinema cinema, Movie movie, LocalDate date) {
		List<Session> list = new ArrayList<>();
		if (date != null) {
			long offset = ChronoUnit.DAYS.between(LocalDate.now(), date);
			for (Session s : data.sessions) {
				if (s.cinema == cinema.id && s.movie == movie.id && s.days.contains((int) offset)) {
					list.add(s);
				}
			}
		}
		list.sort(Comparator.comparing(s -> s.time));
		return list;
	}

	private static List<Channel> channelsOf(Session s) {
		List<Channel> list = new ArrayList<>();
		for (Channel ch : data.channels) {
			if (s.price.containsKey(ch.key)) {
				list.add(ch);
			}
		}
		return list;
	}

	private static double minPrice(Session s) {
		return s.price.values().stream().mapToDouble(Double::doubleValue).min().orElse(0);
	}

	private static String sessionId(Session s) {
		return s.cinema + "-" + s.movie + "-" + s.time.replace(":", "");
	}

	private static Period period(String time) {
		Period found = data.periods.get(0);
		for (Period p : data.periods) {
			if (p.start.compareTo(time) <= 0) {
				found = p;
			}
		}
		return found;
	}

	private static List<Cinema> cinemasOf(City city) {
		List<Cinema> list = new ArrayList<>();
		for (Cinema c : data.cinemas) {
			if (c.city.equals(city.cityid)) {
				list.add(c);
			}
		}
		return list;
	}

	private static City findCity(String cityid) {
		return data.cities.stream().filter(c -> c.cityid.equals(cityid)).findFirst().orElse(null);
	}

	private static Cinema findCinema(String id) {
		int n = number(id, -1);
		return data.cinemas.stream().filter(c -> c.id == n).findFirst().orElse(null);
	}

	private static Movie findMovie(String id) {
		int n = number(id, -1);
		return data.films.stream().filter(m -> m.id == n).findFirst().orElse(null);
	}

	private static Channel findChannel(String key) {
		return data.channels.stream().filter(c -> c.key.equals(key)).findFirst().orElse(null);
	}

	// ---- small helpers ----

	/**
	 * True when version a is numerically newer than b, compared part by part ("1.0.10" > "1.0.9").
	 */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? number(x[i], 0) : 0, r = i < y.length ? number(y[i], 0) : 0;
			if (p != r) {
				return p > r;
			}
		}
		return false;
	}

	/**
	 * The request's lon/lat, or null when either is missing or unparsable.
	 */
	private static double[] position(Map<String, String> q) {
		try {
			return new double[] { Double.parseDouble(q.get("lon")), Double.parseDouble(q.get("lat")) };
		} catch (NullPointerException | NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Great-circle distance in metres.
	 */
	private static double metres(double[] at, Cinema c) {
		double la1 = Math.toRadians(at[1]), la2 = Math.toRadians(c.lat);
		double dLa = la2 - la1, dLo = Math.toRadians(c.lon - at[0]);
		double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static String distance(double[] at, Cinema c) {
		if (at == null) {
			return "";
		}
		double m = metres(at, c);
		return m < 1000 ? Math.round(m) + "m" : String.format(Locale.ROOT, "%.1fkm", m / 1000);
	}

	/**
	 * The day of a "yyyy-MM-dd" date, or of 三天后 (home's fourth date): three days from today.
	 */
	private static LocalDate date(String s) {
		if ("三天后".equals(s)) {
			return LocalDate.now().plusDays(3);
		}
		try {
			return LocalDate.parse(String.valueOf(s));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static String money(double d) {
		return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	/**
	 * The parts of a multipart body, each as {name, file name or null, bytes}.
	 */
	private static List<Object[]> parts(byte[] body, String boundary) {
		List<Object[]> list = new ArrayList<>();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			list.add(new Object[] { header(head, "name"), header(head, "filename"), content });
			pos = next;
		}
		return list;
	}

	private static String header(String head, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static File store() {
		return new File(System.getProperty("tortero.api.store", "target/api-store"));
	}

	/**
	 * Moves a written message into the store under its time and a sequence number, so the names
	 * sort in arrival order and a reader never sees a message half written.
	 */
	private static synchronized void keep(Path written) throws IOException {
		String time = String.format("%013d", System.currentTimeMillis());
		for (int n = 0; ; n++) {
			Path dir = store().toPath().resolve(time + "-" + String.format("%04d", n));
			if (!Files.exists(dir)) {
				Files.move(written, dir, StandardCopyOption.ATOMIC_MOVE);
				return;
			}
		}
	}

	private static void write(Path file, String text) throws IOException {
		if (text != null) {
			Files.write(file, text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String read(File file) {
		try {
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static void sendFile(HttpExchange ex, String name) throws IOException {
		File file = new File(BASE + "files", name);
		if (!name.matches("[A-Za-z0-9._-]+") || !file.isFile()) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---- the data file's shape ----

	static class Data {
		String files;
		Version client, guide;
		List<Ad> ads;
		List<City> cities;
		List<Cinema> cinemas;
		List<Movie> films;
		List<Channel> channels;
		List<Period> periods;
		List<Session> sessions;
		List<Voucher> vouchers;
	}

	static class Version {
		String version, file;
		List<String> files;
	}

	static class Ad {
		String p, ch, title, go_url, img;
	}

	static class City {
		String cityid, id, name, spelling, province;
		List<String> districts;
	}

	static class Cinema {
		int id;
		String city, district, name, address;
		double lon, lat;
	}

	static class Movie {
		int id;
		String title, score, delta_day, status, poster, vposter;
	}

	static class Channel {
		String key, id, name, logo, h5, pc, pkg, apk;
	}

	static class Period {
		String start, name;
	}

	static class Session {
		int cinema, movie;
		String time, hall, lang, mode;
		List<Integer> days;
		Map<String, Double> price;
	}

	static class Voucher {
		String id, ckey, title;
		int cinema;
		double price;
	}
}
