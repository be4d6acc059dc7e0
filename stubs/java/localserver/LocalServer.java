// Stand-in for the app's data-download servers and the trace-upload server: serves files from a folder and takes upload batches.
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /path answers the file root/path (404 when there is none); POST /smartcd/upload takes a JSON
 * array of trace records and answers {"success":..,"description":..}. Point the app at it with the
 * system property smartcd.server=base().
 */
public final class LocalServer {
	public static final String UPLOAD_PATH = "/smartcd/upload";
	/** The keys that TraceUploadManager puts into each record. */
	static final String[] FIELDS = { "eid", "custom_id", "device_id", "timestamps", "reserve1", "x", "y", "gps_time",
			"speed", "direction", "altitude", "reserve2", "reserve3" };
	/** Those of them that must hold a number. */
	static final String[] NUMBERS = { "timestamps", "x", "y", "gps_time", "speed", "direction", "altitude" };

	private final HttpServer server;
	private final File root;
	private final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private LocalServer(File root, int port) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serveFile);
		server.createContext(UPLOAD_PATH, this::takeUpload);
		server.start();
	}

	/** Starts a server for the files under root on a free port of 127.0.0.1. */
	public static LocalServer start(File root) throws IOException {
		return new LocalServer(root, 0);
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public HttpServer http() {
		return server;
	}

	public void stop() {
		server.stop(0);
	}

	/** The records of the accepted upload batches, in arrival order. */
	public List<Map<String, String>> uploads() {
		synchronized (uploads) {
			return new ArrayList<Map<String, String>>(uploads);
		}
	}

	private void serveFile(HttpExchange ex) throws IOException {
		File file = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
		if (!"GET".equals(ex.getRequestMethod()) || !file.getPath().startsWith(root.getPath() + File.separator)
				|| !file.isFile()) {
			answer(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ex.sendResponseHeaders(200, file.length());
		try (OutputStream out = ex.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}

	private void takeUpload(HttpExchange ex) throws IOException {
		String refusal = null;
		List<Map<String, String>> batch = new ArrayList<Map<String, String>>();
		try (InputStream in = ex.getRequestBody()) {
			JSONArray records = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; records != null && i < records.size() && refusal == null; i++) {
				refusal = check(records.getJSONObject(i), i, batch);
			}
			if (records == null || records.isEmpty()) {
				refusal = "no records";
			}
		} catch (RuntimeException e) {
			refusal = "not a JSON array of records: " + e.getMessage();
		}
		if (refusal == null) {
			uploads.addAll(batch);
		}
		JSONObject reply = new JSONObject();
		reply.put("success", refusal == null);
		reply.put("description", refusal == null ? "accepted " + batch.size() + " records" : refusal);
		answer(ex, refusal == null ? 200 : 400, reply.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/** Adds record i to batch, or returns why it is refused. */
	private static String check(JSONObject record, int i, List<Map<String, String>> batch) {
		Map<String, String> kept = new LinkedHashMap<String, String>();
		for (String field : FIELDS) {
			if (!record.containsKey(field)) {
				return "record " + i + ": missing field " + field;
			}
			kept.put(field, record.getString(field));
		}
		for (String field : NUMBERS) {
			try {
				Double.parseDouble(kept.get(field));
			} catch (RuntimeException e) {
				return "record " + i + ": field " + field + " is not a number: " + kept.get(field);
			}
		}
		batch.add(kept);
		return null;
	}

	private static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** java localserver.LocalServer FOLDER [PORT] */
	public static void main(String[] args) throws IOException {
		LocalServer s = new LocalServer(new File(args.length > 0 ? args[0] : "."), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		IxnoriaServer.register(s.http());
		System.out.println("Serving " + s.root + " at " + s.base() + " (upload: POST " + s.base() + UPLOAD_PATH
				+ ", context SDK: " + s.base() + "/api/)");
	}
}
