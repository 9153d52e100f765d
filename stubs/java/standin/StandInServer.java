/*
 * Stand-in (kein Produktcode) für die Server, welche die App anspricht; nur auf Loopback:
 *  - http  nas.example:5000         Dateiserver (FileStation-Web-API: query.cgi, auth.cgi, entry.cgi List/Download)
 *                                   über einem Ordner (Volume: Pfad /freigabe/datei = ordner/freigabe/datei)
 *  - https maps.googleapis.com:443  Höhen-Dienst /maps/api/elevation/xml (Höhenraster unten, bilinear)
 *                                   und Geocoding-Dienst /maps/api/geocode/json (nächster Ort aus Places)
 *  - https play.google.com:443      Store-Seite /store/apps/details?id=... mit der Version des Starts
 * Start: StandInServer.start(ordner, version) / StandInServer.stop(), oder java standin.StandInServer [ordner] [version].
 * System-Properties: standin.folder, standin.storeVersion (für main), standin.keystore, standin.keystorePassword
 * (sonst javax.net.ssl.trustStore/-Password, sonst target/standin.p12 / changeit).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

	// Web-API des Dateiservers: Name, CGI, kleinste und grösste Version, Methoden
	static final String[][] API = {
			{"SYNO.API.Info", "query.cgi", "1", "1", "query"},
			{"SYNO.API.Auth", "auth.cgi", "1", "3", "login,logout"},
			{"SYNO.FileStation.List", "entry.cgi", "1", "2", "getinfo"},
			{"SYNO.FileStation.Download", "entry.cgi", "1", "2", "download"}};

	// Höhenraster in m: Zeilen 47.30, 47.35 .. 47.50 N, Spalten 7.95, 8.025 .. 8.25 E
	static final double LAT0 = 47.30, LON0 = 7.95, DLAT = 0.05, DLON = 0.075;
	static final int[][] HEIGHT = {
			{520, 560, 470, 440, 500},
			{430, 470, 420, 400, 450},
			{390, 440, 510, 430, 370},
			{460, 580, 690, 520, 390},
			{420, 510, 610, 480, 360}};

	private static HttpServer http;
	private static HttpsServer https;
	private static File volume;
	private static String version, published;
	private static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();
	private static final SecureRandom RANDOM = new SecureRandom();

	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : System.getProperty("standin.folder", ".")),
				args.length > 1 ? args[1] : System.getProperty("standin.storeVersion", "1.0"));
		System.out.println("stand-in: http 5000 (" + volume.getAbsolutePath() + "), https 443, store version " + version);
	}

	// startet beide Server (ein laufender Start wird vorher beendet)
	public static synchronized void start(File folder, String storeVersion) throws IOException, GeneralSecurityException {
		stop();
		char[] pw = System.getProperty("standin.keystorePassword",
				System.getProperty("javax.net.ssl.trustStorePassword", "changeit")).toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore",
				System.getProperty("javax.net.ssl.trustStore", "target/standin.p12")))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		volume = folder;
		version = storeVersion;
		published = String.format(Locale.ROOT, "%1$tB %1$te, %1$tY", System.currentTimeMillis());
		InetAddress lo = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(lo, 5000), 0);
		http.createContext("/webapi/", StandInServer::nas);
		https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/maps/api/elevation/xml", StandInServer::elevation);
		https.createContext("/maps/api/geocode/json", StandInServer::geocode);
		https.createContext("/store/apps/details", StandInServer::store);
		http.start();
		https.start();
	}

	public static synchronized void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		http = null;
		https = null;
		SESSIONS.clear();
	}

	//region Dateiserver
	static void nas(HttpExchange ex) throws IOException {
		Map<String, String> p = query(ex);
		String cgi = ex.getRequestURI().getPath().substring("/webapi/".length());
		String api = p.getOrDefault("api", ""), method = p.getOrDefault("method", "");
		String[] a = Arrays.stream(API).filter(e -> e[0].equals(api) && e[1].equals(cgi)).findFirst().orElse(null);
		int v;
		try {
			v = Integer.parseInt(p.getOrDefault("version", ""));
		} catch (NumberFormatException e) {
			v = -1;
		}
		if (api.isEmpty() || method.isEmpty() || !p.containsKey("version")) error(ex, 101);
		else if (a == null) error(ex, 102);
		else if (!Arrays.asList(a[4].split(",")).contains(method)) error(ex, 103);
		else if (v < Integer.parseInt(a[2]) || v > Integer.parseInt(a[3])) error(ex, 104);
		else if (method.equals("query")) {
			String q = p.getOrDefault("query", "ALL");
			StringJoiner j = new StringJoiner(",", "{", "}");
			for (String[] e : API)
				if (q.equals("ALL") || Arrays.asList(q.split(",")).contains(e[0]))
					j.add(str(e[0]) + ":{\"maxVersion\":" + e[3] + ",\"minVersion\":" + e[2] + ",\"path\":" + str(e[1]) + "}");
			ok(ex, j.toString());
		} else if (method.equals("login")) {
			// Any non-empty account and password logs in here, whereas the real file server checks
			// them against its accounts.
			if (p.getOrDefault("account", "").isEmpty() || p.getOrDefault("passwd", "").isEmpty()) {
				error(ex, 400); // kein solches Konto oder falsches Passwort
				return;
			}
			byte[] b = new byte[16];
			RANDOM.nextBytes(b);
			String sid = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
			SESSIONS.add(sid);
			ok(ex, "{\"sid\":" + str(sid) + "}");
		} else if (method.equals("logout")) {
			SESSIONS.remove(p.getOrDefault("_sid", ""));
			ok(ex, null);
		} else if (!SESSIONS.contains(p.getOrDefault("_sid", ""))) error(ex, 119); // SID unbekannt
		else {
			String[] paths = paths(p.getOrDefault("path", ""));
			for (String path : paths)
				if (path.isEmpty() || !new File(volume, path).exists()) {
					error(ex, 408); // Datei oder Ordner fehlt
					return;
				}
			if (method.equals("download")) {
				File f = new File(volume, paths[0]);
				if (f.isDirectory()) {
					error(ex, 408);
					return;
				}
				ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.getName() + "\"");
				send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
			} else {
				StringJoiner files = new StringJoiner(",", "{\"files\":[", "]}");
				for (String path : paths) files.add(info(new File(volume, path), path, p.getOrDefault("additional", "")));
				ok(ex, files.toString());
			}
		}
	}

	// Pfade als Liste "a,b" oder JSON-Feld ["a","b"]
	static String[] paths(String s) {
		String[] r = s.trim().replaceAll("^\\[|\\]$", "").split(",");
		for (int i = 0; i < r.length; i++) r[i] = r[i].trim().replaceAll("^\"|\"$", "");
		return r;
	}

	static String info(File f, String path, String additional) throws IOException {
		BasicFileAttributes at = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
		StringJoiner j = new StringJoiner(",", "{", "}");
		if (additional.contains("real_path")) j.add("\"real_path\":" + str(f.getCanonicalPath()));
		if (additional.contains("size")) j.add("\"size\":" + at.size());
		if (additional.contains("owner")) j.add("\"owner\":{\"user\":" + str(Files.getOwner(f.toPath()).getName()) + "}");
		if (additional.contains("time"))
			j.add("\"time\":{\"atime\":" + sec(at.lastAccessTime()) + ",\"crtime\":" + sec(at.creationTime())
					+ ",\"ctime\":" + sec(at.lastModifiedTime()) + ",\"mtime\":" + sec(at.lastModifiedTime()) + "}");
		if (additional.contains("perm"))
			j.add("\"perm\":{\"acl\":{\"read\":" + f.canRead() + ",\"write\":" + f.canWrite() + "},\"is_acl_mode\":false}");
		return "{\"additional\":" + j + ",\"isdir\":" + f.isDirectory() + ",\"name\":" + str(f.getName()) + ",\"path\":" + str(path) + "}";
	}

	static long sec(FileTime t) {
		return t.toMillis() / 1000L;
	}

	static void ok(HttpExchange ex, String data) throws IOException {
		json(ex, (data == null ? "{" : "{\"data\":" + data + ",") + "\"success\":true}");
	}

	static void error(HttpExchange ex, int code) throws IOException {
		json(ex, "{\"error\":{\"code\":" + code + "},\"success\":false}");
	}
	//endregion

	//region Google-Dienste und Store-Seite
	static void elevation(HttpExchange ex) throws IOException {
		Map<String, String> p = query(ex);
		StringBuilder r = new StringBuilder();
		// Only the presence of key is checked, not whether the key is valid, unlike the real
		// service.
		String status = p.containsKey("key") ? "OK" : "REQUEST_DENIED";
		if (status.equals("OK"))
			for (String loc : p.getOrDefault("locations", "").split("\\|")) {
				double[] ll = position(loc);
				if (ll == null) {
					status = "INVALID_REQUEST";
					r.setLength(0);
					break;
				}
				// The elevation is interpolated from the 5x5 grid, and points outside it take the
				// border values, so it is not real terrain. The reported resolution is the same
				// for every point: 0.05 × 111320 = 5566 m.
				r.append(String.format(Locale.ROOT, " <result>\n  <location>\n   <lat>%.7f</lat>\n   <lng>%.7f</lng>\n  </location>\n"
						+ "  <elevation>%.7f</elevation>\n  <resolution>%.1f</resolution>\n </result>\n",
						ll[0], ll[1], height(ll[0], ll[1]), DLAT * 111320));
			}
		send(ex, 200, "application/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ElevationResponse>\n <status>"
				+ status + "</status>\n" + r + "</ElevationResponse>\n").getBytes(StandardCharsets.UTF_8));
	}

	// bilinear im Höhenraster, ausserhalb der Randwert
	static double height(double lat, double lon) {
		double y = Math.max(0, Math.min(HEIGHT.length - 1, (lat - LAT0) / DLAT));
		double x = Math.max(0, Math.min(HEIGHT[0].length - 1, (lon - LON0) / DLON));
		int i = Math.min((int) y, HEIGHT.length - 2), k = Math.min((int) x, HEIGHT[0].length - 2);
		double fy = y - i, fx = x - k;
		return (HEIGHT[i][k] * (1 - fx) + HEIGHT[i][k + 1] * fx) * (1 - fy) + (HEIGHT[i + 1][k] * (1 - fx) + HEIGHT[i + 1][k + 1] * fx) * fy;
	}

	static void geocode(HttpExchange ex) throws IOException {
		Map<String, String> p = query(ex);
		double[] ll = position(p.getOrDefault("address", ""));
		// The address parameter must be "lat,lon" here, and free text, which the real service
		// geocodes, gives ZERO_RESULTS. On success only the single nearest invented place comes
		// back, however far away it is.
		String status = !p.containsKey("key") ? "REQUEST_DENIED" : !p.containsKey("address") ? "INVALID_REQUEST" : ll == null ? "ZERO_RESULTS" : "OK";
		String results = "";
		if (status.equals("OK")) {
			Places.Place pl = Places.nearest(ll[0], ll[1], 1).get(0);
			results = "{\"address_components\":[" + component(pl.nr, pl.nr, "\"street_number\"") + "," + component(pl.street, pl.street, "\"route\"")
					+ "," + component(pl.name, pl.name, "\"locality\",\"political\"") + "," + component(Places.CANTON, Places.CANTON_CODE, "\"administrative_area_level_1\",\"political\"")
					+ "," + component(Places.COUNTRY, Places.COUNTRY_CODE, "\"country\",\"political\"") + "," + component(pl.plz, pl.plz, "\"postal_code\"")
					+ "],\"formatted_address\":" + str(pl.formatted()) + ",\"geometry\":{\"location\":{\"lat\":" + pl.lat + ",\"lng\":" + pl.lon
					+ "},\"location_type\":\"ROOFTOP\"},\"types\":[\"street_address\"]}";
		}
		json(ex, "{\"results\":[" + results + "],\"status\":\"" + status + "\"}");
	}

	static String component(String longName, String shortName, String types) {
		return "{\"long_name\":" + str(longName) + ",\"short_name\":" + str(shortName) + ",\"types\":[" + types + "]}";
	}

	// "lat,lon" als Position, sonst null
	static double[] position(String s) {
		String[] t = s.split(",");
		try {
			double lat = Double.parseDouble(t[0].trim()), lon = Double.parseDouble(t[1].trim());
			return t.length == 2 && Math.abs(lat) <= 90 && Math.abs(lon) <= 180 ? new double[] {lat, lon} : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	// Store-Seite: Angaben-Zeilen ".hAyfc", Wert je in ".htlgb" (aussen und innen), Zeile 4 innen = Element 7 = Version
	static void store(HttpExchange ex) throws IOException {
		String id = query(ex).get("id");
		if (id == null || id.isEmpty()) {
			send(ex, 404, "text/html; charset=UTF-8", "<html><body>Not Found</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><title>" + id + "</title></head><body><div class=\"IxB2fe\">");
		// Only four rows are built. Updated is the date this server was started, not a release
		// date, and Current Version is whatever start() received.
		String[][] rows = {{"Updated", published}, {"Package", id}, {"Language", query(ex).getOrDefault("hl", "en")}, {"Current Version", version}};
		for (String[] row : rows)
			b.append("<div class=\"hAyfc\"><div class=\"BgcNfc\">").append(row[0]).append("</div><span class=\"htlgb\"><div class=\"IQ1z0d\"><span class=\"htlgb\">")
					.append(row[1]).append("</span></div></span></div>");
		send(ex, 200, "text/html; charset=UTF-8", b.append("</div></body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}
	//endregion

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> m = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	static String str(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}

	static void json(HttpExchange ex, String s) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}
}
