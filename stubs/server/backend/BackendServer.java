/*
 * Backend replacement: a small working stand-in for the app's backend, which can't be had.
 * It answers every path the app calls (contract: shared/API.md, derived from the client code)
 * on 127.0.0.1:80 (system property "backend.port" overrides the port), whatever the placeholder
 * host name; the hosts file in stubs/ points those names at this machine. JDK only
 * (com.sun.net.httpserver). Data is in memory: schools, campuses, clubs, events, office
 * notices, job ads and the version come from a JSON seed file (whose folder is also the root
 * of the static pictures); users, comments, likes, collects, joins, sign-ins, follows, points
 * and feedback are created by the app's own requests. Every answer is computed from that data.
 *
 * In-process: BackendServer.start(seedFile) ... BackendServer.stop().
 * From a shell: java -cp <classes> backend.BackendServer [seed.json]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
	private static BackendServer running;

	private final HttpServer server;
	private final ExecutorService pool;
	private final File root;
	final Api api;

	/** one request: its path (no leading slash), parameters, and uploaded files of a multipart body */
	static final class Req {
		String path;
		boolean multipart;
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();

		String s(String name) {
			String v = p.get(name);
			return v == null ? "" : v;
		}

		boolean has(String name) {
			return p.containsKey(name);
		}

		int i(String name, int def) {
			try {
				return Integer.parseInt(s(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private BackendServer(File seedFile, int port) throws IOException {
		@SuppressWarnings("unchecked")
		Map<String, Object> seed = (Map<String, Object>) Json.parse(
				new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		root = seedFile.getAbsoluteFile().getParentFile();
		api = new Api(new Store(seed));
		pool = Executors.newFixedThreadPool(6, r -> {
			Thread t = new Thread(r, "backend-server");
			t.setDaemon(true);
			return t;
		});
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		server.setExecutor(pool);
		server.createContext("/", this::serve);
		server.start();
	}

	/** stops any running instance, loads the seed and listens on 127.0.0.1:80 (or "backend.port") */
	public static synchronized BackendServer start(File seedFile) {
		stop();
		try {
			running = new BackendServer(seedFile, Integer.getInteger("backend.port", 80));
		} catch (IOException e) {
			throw new IllegalStateException("backend replacement: can't start on " + seedFile, e);
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running.pool.shutdownNow();
			running = null;
		}
	}

	public static void main(String[] args) throws Exception {
		File seed = new File(args.length > 0 ? args[0] : "stubs/server/seed.json");
		start(seed);
		System.out.println("backend replacement on 127.0.0.1:" + Integer.getInteger("backend.port", 80) + ", seed "
				+ seed.getAbsolutePath());
		new CountDownLatch(1).await();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			r.path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			String query = ex.getRequestURI().getRawQuery();
			if (query != null)
				form(query, r);
			byte[] body = read(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
				multipart(body, type, r);
			else if (body.length > 0)
				form(new String(body, StandardCharsets.UTF_8), r);
			Map<String, Object> answer = api.handle(r);
			if (answer != null) {
				send(ex, 200, "application/json; charset=UTF-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] file = file(r.path);
			if (file != null)
				send(ex, 200, contentType(r.path), file);
			else if (r.path.equals("xiaoxiao/forgot_step1.jsp"))
				send(ex, 200, "text/html; charset=UTF-8", FORGOT.getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 404, "text/plain; charset=UTF-8", ("not found: /" + r.path).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static final String FORGOT = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>找回密码</title></head>"
			+ "<body><h3>找回密码</h3><p>这里不能重置密码。</p></body></html>";

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** "a=1&b=%E4%B8%AD&c": UTF-8, a pair without '=' is "", the last of a repeated name wins */
	static void form(String text, Req r) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			r.p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** a multipart body; the boundary comes from the header or else from the body's first line */
	static void multipart(byte[] body, String type, Req r) {
		r.multipart = true;
		String s = new String(body, StandardCharsets.ISO_8859_1);
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		String boundary;
		if (b.find()) {
			boundary = "--" + b.group(1);
		} else {
			int eol = s.indexOf("\r\n");
			if (eol < 0)
				return;
			boundary = s.substring(0, eol).trim();
		}
		int at = s.indexOf(boundary);
		while (at >= 0) {
			int start = at + boundary.length();
			if (s.startsWith("--", start))
				break;
			int next = s.indexOf("\r\n" + boundary, start);
			if (next < 0)
				break;
			String part = s.substring(start, next);
			int split = part.indexOf("\r\n\r\n");
			if (split >= 0) {
				String headers = part.substring(0, split);
				byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
				Matcher n = NAME.matcher(headers);
				if (n.find()) {
					Matcher f = FILENAME.matcher(headers);
					if (f.find()) {
						r.files.put(n.group(1), content);
						r.fileNames.put(n.group(1), f.group(1));
					} else {
						r.p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			at = next + 2;
		}
	}

	/** an uploaded avatar, or a file under the seed's folder */
	private byte[] file(String path) throws IOException {
		synchronized (api.store) {
			byte[] up = api.store.uploads.get(path);
			if (up != null)
				return up;
		}
		if (path.isEmpty())
			return null;
		File f = new File(root, path).getCanonicalFile();
		if (!f.getPath().startsWith(root.getCanonicalPath() + File.separator) || !f.isFile())
			return null;
		return Files.readAllBytes(f.toPath());
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png"))
			return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg"))
			return "image/jpeg";
		if (p.endsWith(".gif"))
			return "image/gif";
		if (p.endsWith(".html") || p.endsWith(".htm") || p.endsWith(".jsp"))
			return "text/html; charset=UTF-8";
		if (p.endsWith(".json"))
			return "application/json; charset=UTF-8";
		if (p.endsWith(".txt"))
			return "text/plain; charset=UTF-8";
		if (p.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}
}
