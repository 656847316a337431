// Replacement for the app's servers: answers every path the app requests (hosts mapped by stubs/hosts)
// from the seed in stubs/data and keeps what the app posts in memory while it runs.
package jokeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Reads jokes.txt from the data folder into in-memory jokes, comments and uploads, then answers
 * HTTP requests through one handler that chooses the reply by path while holding the instance's
 * lock. Joke lists come back as XML, comments, upload status and pushes as JSON, and games and
 * share pages as HTML, with images read from files. Likes, shares, posted comments and uploads
 * change only that memory. A Robolectric sandbox's copy of the class hands ensureStarted, data and
 * logs to the copy loaded by the system class loader through reflection, so one server runs per
 * JVM. Unmatched paths get a 404 "not found".
 */
public class JokeServer {
	static final int PAGE = 8, CPAGE = 10;
	static final long BASE = 1733018400L;
	static final String HOST = "http://joke.server.example";
	static final String XML = "text/xml; charset=utf-8", JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
	static final Map<String, String> GAMES = Map.of("", "默契大考验", "color/", "颜色测试", "hafo/", "录取通知书", "name1/", "名字配对");
	static final String APP_PAGE = page("笑话大全", "<p>每天都有新笑话，快来下载吧！</p>");
	private static boolean started;
	/**
	 * Each Robolectric sandbox loads its own copy of this class; the one the JVM's class loader holds
	 * runs the server, and these two are that copy's, so every test reaches the same ones.
	 */
	static final Class<?> HOME = home();
	/** Set in place of a stubs/data file (by its name) or of the UploadJoke or CheckJokeStatus reply (by that name), for a run that needs another answer. */
	public static final Map<String, String> data = shared("data", Collections.synchronizedMap(new HashMap<>()));
	/** The requests to logUrl.svr and ClientLog, as path?query. */
	public static final List<String> logs = shared("logs", Collections.synchronizedList(new ArrayList<>()));

	static Class<?> home() {
		try {
			return ClassLoader.getSystemClassLoader().loadClass(JokeServer.class.getName());
		} catch (ClassNotFoundException e) {
			return JokeServer.class;
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T shared(String field, T own) {
		try {
			return HOME == JokeServer.class ? own : (T) HOME.getField(field).get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static class Joke { String id, name, img, rm1, rf1, text; int sort, mark, forward, commend; long ts; }
	static class Comment { int id, status; String time, user, text, head; }
	static class Upload { String user, text; int status; }

	final File dir;
	final List<Joke> jokes = new ArrayList<>();
	final Map<String, Joke> byId = new HashMap<>();
	final Map<String, List<Comment>> comments = new HashMap<>();
	final Map<String, Upload> uploads = new HashMap<>();
	int nextId, nextCid = 1;

	JokeServer(File data) throws IOException {
		this.dir = data;
		for (String l : Files.readAllLines(new File(dir, "jokes.txt").toPath(), UTF_8)) {
			String[] f = l.split("\\|", -1);
			if (l.startsWith("#") || f.length < 5) {
				continue;
			}
			if (f[0].equals("c")) {
				Joke j = byId.get(f[1]);
				comment(f[1], Integer.parseInt(f[2]), f[3], f[4], HOST + "/img/head.png",
						(j == null ? BASE : j.ts) + 600 * (comments(f[1]).size() + 1));
			} else if (f[0].equals("u")) {
				Upload u = new Upload();
				u.status = Integer.parseInt(f[2]);
				u.user = f[3];
				u.text = f[4];
				uploads.put(f[1], u);
				nextId = Math.max(nextId, Integer.parseInt(f[1]) + 1);
			} else {
				Joke j = new Joke();
				j.id = f[0];
				j.sort = Integer.parseInt(f[1]);
				j.mark = Integer.parseInt(f[2]);
				j.name = f[3];
				j.img = f[4];
				j.rm1 = f[5];
				j.rf1 = f[6];
				j.text = f[7];
				j.ts = BASE - jokes.size() * 1800L;
				jokes.add(j);
				byId.put(j.id, j);
				nextId = Math.max(nextId, Integer.parseInt(f[0]) + 1);
			}
		}
	}

	/** Starts the server once per JVM on jokeserver.port (80); a port already taken is left to the server there. */
	public static synchronized void ensureStarted() {
		if (HOME != JokeServer.class) {
			try {
				HOME.getMethod("ensureStarted").invoke(null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			return;
		}
		if (started) {
			return;
		}
		started = true;
		// the server's threads inherit daemon from this thread, so they never keep the JVM alive
		Thread t = new Thread(() -> start(Integer.getInteger("jokeserver.port", 80)));
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("jokeserver.port", 80));
	}

	static void start(int port) {
		try {
			JokeServer s = new JokeServer(new File(System.getProperty("jokeserver.data", "stubs/data")));
			HttpServer h = HttpServer.create(new InetSocketAddress(System.getProperty("jokeserver.host", "127.0.0.1"), port), 0);
			h.createContext("/", s::handle);
			h.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}));
			h.start();
			System.err.println("jokeserver: listening on port " + port);
		} catch (BindException e) {
			System.err.println("jokeserver: port " + port + " is taken, using the server already there");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), type = XML;
		String raw = x.getRequestURI().getRawQuery();
		Map<String, String> q = query(raw);
		String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
		Object out;
		synchronized (this) {
			if (path.equals("/Joke/joke2.jsp") || path.equals("/Joke/jokeTopic.jsp")) {
				out = latest(q, path.endsWith("Topic.jsp") ? 3 : -1);
			} else if (path.equals("/Joke/joke2_random.jsp")) {
				out = random(q);
			} else if (path.equals("/Joke/good.jsp") || path.equals("/Joke/sharecount.jsp")) {
				Joke j = byId.get(q.get("id"));
				if (j != null && path.endsWith("good.jsp")) {
					j.commend++;
				} else if (j != null) {
					j.forward++;
				}
				type = JSON;
				out = j == null ? null : "{\"result\":\"ok\"}";
			} else if (path.equals("/Joke/GetComment")) {
				type = JSON;
				out = getComments(q.get("jokeid"), q.get("startid"));
			} else if (path.equals("/Joke/PubComment")) {
				type = JSON;
				comment(q.get("jokeid"), 0, str(body, "username"), str(body, "content"), str(body, "userhead"),
						System.currentTimeMillis() / 1000);
				out = "{\"result\":\"ok\"}";
			} else if (path.equals("/Joke/api/UploadJoke")) {
				Upload u = new Upload();
				u.user = str(body, "user");
				u.text = str(body, "text");
				uploads.put(String.valueOf(nextId), u);
				type = JSON;
				out = data.getOrDefault("UploadJoke", "{\"result\":\"ok\",\"data\":{\"id\":\"" + nextId++ + "\"}}");
			} else if (path.equals("/Joke/api/CheckJokeStatus")) {
				StringBuilder sb = new StringBuilder("{\"status\":[");
				for (String id : q.getOrDefault("id", "").split(",")) {
					Upload u = uploads.get(id);
					sb.append(sb.length() > 11 ? "," : "").append("{\"id\":\"").append(esc(id, true))
							.append("\",\"status\":").append(u == null ? 6 : u.status).append('}');
				}
				type = JSON;
				out = data.getOrDefault("CheckJokeStatus", sb.append("]}").toString());
			} else if (path.equals("/Joke/PushDeliever")) {
				type = JSON;
				out = push(q.get("cts"));
			} else if (path.equals("/Manager/st/StartupConfig")) {
				out = file("startup.xml");
			} else if (path.equals("/Manager/st/MoreApps")) {
				out = file("moreapps.xml");
			} else if (path.equals("/logUrl.svr") || path.equals("/ClientLog")) {
				logs.add(path + "?" + raw + (body.isEmpty() ? "" : " " + body));
				type = "text/plain";
				out = "ok";
			} else if (path.startsWith("/Joke/html5/") && path.endsWith("index.jsp")) {
				String g = GAMES.get(path.substring(12, path.length() - 9));
				type = HTML;
				out = g == null ? null : game(g, q.get("exp"));
			} else if (path.equals("/Joke/sharepage/appshare.html") || path.equals("/Joke/sharepage/download_meizi.jsp")) {
				type = HTML;
				out = APP_PAGE;
			} else if (path.startsWith("/Joke/jokeforweixin/android/")) {
				type = HTML;
				out = share(path.substring(28).split("/", 3));
			} else if (path.equals("/Joke/video.jsp") && byId.containsKey(q.get("id"))) {
				type = HTML;
				out = page(byId.get(q.get("id")).text, "<img src=\"/img/video.png\" width=\"100%\">");
			} else if (path.startsWith("/img/") && path.indexOf('/', 5) < 0 || path.startsWith("/avatar/")) {
				// avatars: the social-login stand-in's profile pictures
				File f = new File(dir, path.startsWith("/img/") ? path.substring(1) : "img/head.png");
				type = path.endsWith(".gif") ? "image/gif" : "image/png";
				out = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
			} else {
				out = null;
			}
		}
		byte[] b = out == null ? "not found".getBytes(UTF_8) : out instanceof byte[] ? (byte[]) out : ((String) out).getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", out == null ? "text/plain" : type);
		x.sendResponseHeaders(out == null ? 404 : 200, b.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(b);
		}
	}

	/** Page 0 is the newest PAGE jokes at or before timestamp (0 = now); page P skips P pages of those. */
	String latest(Map<String, String> q, int sort) {
		List<Joke> l = select(q, sort);
		long t = Long.parseLong(q.getOrDefault("timestamp", "0"));
		l.removeIf(j -> t > 0 && j.ts > t);
		int from = Math.min(l.size(), Integer.parseInt(q.getOrDefault("page", "0")) * PAGE);
		return jokesXml(l.subList(from, Math.min(l.size(), from + PAGE)));
	}

	/** PAGE jokes of the sort, shuffled by tryno: the same tryno gives the same batch. */
	String random(Map<String, String> q) {
		List<Joke> l = select(q, -1);
		Collections.shuffle(l, new Random(Long.parseLong(q.getOrDefault("tryno", "1"))));
		return jokesXml(l.subList(0, Math.min(l.size(), PAGE)));
	}

	/** Jokes of the sort asked (all without one), games only with havegame=1. */
	List<Joke> select(Map<String, String> q, int sort) {
		int s = q.containsKey("sort") ? Integer.parseInt(q.get("sort")) : sort;
		List<Joke> l = new ArrayList<>();
		for (Joke j : jokes) {
			if ((s < 0 || j.sort == s) && (j.mark != 3 || "1".equals(q.get("havegame")))) {
				l.add(j);
			}
		}
		return l;
	}

	String jokesXml(List<Joke> l) {
		StringBuilder sb = new StringBuilder("<jokes>\n");
		for (Joke j : l) {
			String img = j.img.isEmpty() ? "" : HOST + "/img/" + j.img;
			sb.append("<joke><id>").append(j.id).append("</id><name>").append(esc(j.name, false))
					.append("</name><time>").append(time(j.ts)).append("</time><text>").append(esc(j.text, false))
					.append("</text><imgurl>").append(img).append("</imgurl><thmurl>").append(img)
					.append("</thmurl><videourl>").append(j.sort == 4 ? HOST + "/Joke/video.jsp?id=" + j.id : "")
					.append("</videourl><forward>").append(j.forward).append("</forward><commend>").append(j.commend)
					.append("</commend><commentcount>").append(comments(j.id).size()).append("</commentcount><timestamp>")
					.append(j.ts).append("</timestamp><mark>").append(j.mark).append("</mark><ishot>")
					.append(j.mark == 1 ? 1 : 0).append("</ishot><rf1>").append(esc(j.rf1, false)).append("</rf1><rm1>")
					.append(esc(j.rm1, false)).append("</rm1></joke>\n");
		}
		return sb.append("</jokes>\n").toString();
	}

	List<Comment> comments(String jokeid) {
		return comments.computeIfAbsent(String.valueOf(jokeid), k -> new ArrayList<>());
	}

	void comment(String jokeid, int status, String user, String text, String head, long ts) {
		Comment c = new Comment();
		c.id = nextCid++;
		c.status = status;
		c.user = user;
		c.text = text;
		c.head = head;
		c.time = time(ts);
		comments(jokeid).add(0, c);
	}

	/** Newest first, CPAGE at a time; startid is the id of the last comment already shown (0 = none). */
	String getComments(String jokeid, String startid) {
		List<Comment> l = comments(jokeid);
		int from = 0;
		if (startid != null && !startid.equals("0")) {
			from = l.size();
			for (int i = 0; i < l.size(); i++) {
				if (String.valueOf(l.get(i).id).equals(startid)) {
					from = i + 1;
				}
			}
		}
		int to = Math.min(l.size(), from + CPAGE);
		StringBuilder sb = new StringBuilder("{\"result\":\"ok\",\"hasmore\":\"").append(to < l.size()).append("\",\"clist\":[");
		for (int i = from; i < to; i++) {
			Comment c = l.get(i);
			sb.append(i > from ? "," : "").append("{\"id\":").append(c.id).append(",\"pubtime\":\"").append(c.time)
					.append("\",\"pubuser\":\"").append(esc(c.user, true)).append("\",\"status\":").append(c.status)
					.append(",\"content\":\"").append(esc(c.text, true)).append("\",\"userhead\":\"").append(esc(c.head, true))
					.append("\"}");
		}
		return sb.append("]}").toString();
	}

	/** push.json's timestamp is the queued push's; with cts=0 the app learns the time just before it. */
	String push(String cts) throws IOException {
		String p = file("push.json");
		Matcher m = Pattern.compile("\"timestamp\"\\s*:\\s*(\\d+)").matcher(p);
		long t = m.find() ? Long.parseLong(m.group(1)) : 0, c = cts == null ? 0 : Long.parseLong(cts);
		boolean queued = p.matches("(?s).*\"content\"\\s*:\\s*\\{.*");
		if (queued && c > 0 && c < t) {
			return p;
		}
		return "{\"timestamp\":" + (queued && c == 0 ? t - 1 : t) + "}";
	}

	String game(String title, String exp) {
		String m1 = "小明", f1 = "小红";
		try {
			for (String kv : new String(Base64.getMimeDecoder().decode(exp), UTF_8).trim().split("&")) {
				if (kv.startsWith("m1=") && kv.length() > 3) {
					m1 = kv.substring(3);
				} else if (kv.startsWith("f1=") && kv.length() > 3) {
					f1 = kv.substring(3);
				}
			}
		} catch (RuntimeException e) {
			// no names given: keep the placeholders
		}
		String text = m1 + "和" + f1 + "的" + title + "结果：" + (60 + Math.abs((m1 + f1 + title).hashCode()) % 40) + "分！";
		return page(title, "<p>" + esc(text, false) + "</p><script>function phoneGetMessage(){window.game.clickToSendMessage("
				+ "JSON.stringify({status:\"success\",data:\"" + esc(text, true) + "\"}));}</script>");
	}

	/** jokeforweixin/android/{id}/{device}[/{Base64 "f1=..&m1=.."}]: the joke with the names swapped in. */
	String share(String[] seg) {
		Joke j = byId.get(seg[0]);
		Upload u = uploads.get(seg[0]);
		if (j == null && u == null) {
			// e.g. the quiz's fixed link (ShowOwnDialog): no joke of that id, so the app's page
			return APP_PAGE;
		}
		String text = j == null ? u.text : j.text;
		if (j != null && seg.length > 2) {
			// Base64 may hold "/", hence the split into at most three parts
			try {
				for (String kv : new String(Base64.getMimeDecoder().decode(seg[2]), UTF_8).trim().split("&")) {
					String[] p = kv.split("=", 2);
					String ph = p[0].equals("f1") ? j.rf1 : p[0].equals("m1") ? j.rm1 : "";
					if (p.length == 2 && !ph.isEmpty() && !p[1].isEmpty()) {
						text = text.replace(ph, p[1]);
					}
				}
			} catch (RuntimeException e) {
				// unreadable names: show the joke as it is
			}
		}
		return page("笑话分享", "<p>" + esc(text, false) + "</p>");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title, false) + "</title></head><body><h3>"
				+ esc(title, false) + "</h3>" + body + "</body></html>";
	}

	/** A data file without its first line (the comment). */
	String file(String name) throws IOException {
		if (data.containsKey(name)) {
			return data.get(name);
		}
		String s = new String(Files.readAllBytes(new File(dir, name).toPath()), UTF_8);
		return s.substring(s.indexOf('\n') + 1);
	}

	static String time(long ts) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return f.format(new Date(ts * 1000));
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			String[] p = kv.split("=", 2);
			if (p.length == 2) {
				try {
					m.put(p[0], URLDecoder.decode(p[1].replace("+", "%2B"), UTF_8));
				} catch (IllegalArgumentException e) {
					m.put(p[0], p[1]);
				}
			}
		}
		return m;
	}

	static String esc(String s, boolean json) {
		StringBuilder sb = new StringBuilder();
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (json) {
				sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			} else {
				sb.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : String.valueOf(c));
			}
		}
		return sb.toString();
	}

	/** The string value of key in a flat JSON object, "" when absent. */
	static String str(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		if (!m.find()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		String v = m.group(1);
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c == '\\') {
				c = v.charAt(++i);
				if (c == 'u') {
					c = (char) Integer.parseInt(v.substring(i + 1, i + 5), 16);
					i += 4;
				} else {
					c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
