package net.talbera.android.rankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the game's ranking server, which can't be had here. It answers the three pages
 * RankClient calls, under any base path: uid.php (GET) hands out a new uid; regrank.php (POST
 * type, uid, score, name, cn) keeps one entry per uid and type at its best and answers the
 * player's rank; getRank.php (POST type) answers that type's best 100 entries, best first, as
 * "score TAB uid TAB name TAB cn" lines joined by LF. Types 0 (rescue) and 1 (endless) rank the
 * higher score first, type 2 (time attack) the lower time. Entries live in memory.
 *
 * Start: java -cp target/classes net.talbera.android.rankserver.RankServer [port]
 */
public class RankServer implements HttpHandler {
	public static final int TYPE_NUM = 3;
	public static final int LIST_MAX = 100;

	private static class Entry {
		String uid, name, cn;
		int score;
	}

	/** Entries per type, in the order of their first registration (ties keep that order). */
	private final List<List<Entry>> entries = new ArrayList<List<Entry>>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	public RankServer() {
		for (int t = 0; t < TYPE_NUM; t++) {
			entries.add(new ArrayList<Entry>());
		}
	}

	/** Listens on host:port (port 0 picks a free one) and returns the port. */
	public int start(String host, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static boolean better(int type, int a, int b) {
		return type == 2 ? a < b : a > b;
	}

	/** The body is a URL-encoded form, as the client sends it (UTF-8). */
	private static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).replaceAll("[\t\r\n]", " ").trim());
			}
		}
		return fields;
	}

	private synchronized String uid() {
		return String.format(Locale.US, "%012X", random.nextLong() & 0xFFFFFFFFFFFFL);
	}

	private synchronized String register(Map<String, String> form) {
		int type = Integer.parseInt(form.get("type"));
		int score = Integer.parseInt(form.get("score"));
		String uid = form.get("uid").toUpperCase(Locale.US);
		if (uid.length() == 0) {
			throw new IllegalArgumentException("no uid");
		}
		List<Entry> list = entries.get(type);
		Entry own = null;
		for (Entry e : list) {
			if (e.uid.equals(uid)) {
				own = e;
			}
		}
		if (own == null) {
			own = new Entry();
			own.uid = uid;
			own.score = score;
			list.add(own);
		} else if (better(type, score, own.score)) {
			own.score = score;
		}
		own.name = form.containsKey("name") ? form.get("name") : "";
		own.cn = form.containsKey("cn") ? form.get("cn") : "";
		// Tied entries share a rank: one more than the number of strictly better entries.
		int rank = 1;
		for (Entry e : list) {
			if (better(type, e.score, own.score)) {
				rank++;
			}
		}
		return String.valueOf(rank);
	}

	private synchronized String table(Map<String, String> form) {
		final int type = Integer.parseInt(form.get("type"));
		List<Entry> sorted = new ArrayList<Entry>(entries.get(type));
		// A stable sort, so ties stay in the order they were first registered.
		sorted.sort((a, b) -> better(type, a.score, b.score) ? -1 : better(type, b.score, a.score) ? 1 : 0);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < sorted.size() && i < LIST_MAX; i++) {
			Entry e = sorted.get(i);
			if (i > 0) {
				s.append('\n');
			}
			s.append(e.score).append('\t').append(e.uid).append('\t').append(e.name).append('\t').append(e.cn);
		}
		return s.toString();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String page = path.substring(path.lastIndexOf('/') + 1);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply;
		int status = 200;
		try {
			if (page.equals("uid.php")) {
				reply = uid();
			} else if (page.equals("regrank.php")) {
				reply = register(form(body));
			} else if (page.equals("getRank.php")) {
				reply = table(form(body));
			} else {
				status = 404;
				reply = "";
			}
		} catch (RuntimeException e) {
			// A missing or malformed field (or an unknown type) is a bad request.
			status = 400;
			reply = "";
		}
		System.out.println(ex.getRequestMethod() + " " + page + " " + body + " -> " + status + " " + reply.replace('\n', '|'));
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream o = ex.getResponseBody();
		o.write(out);
		o.close();
	}

	public static void main(String[] args) throws IOException {
		int port = new RankServer().start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("RankServer (stand-in) on port " + port + ": base URL http://127.0.0.1:" + port + "/kurukuru/android/");
	}
}
