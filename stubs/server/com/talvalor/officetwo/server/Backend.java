/*
 * Starts an HTTP and an HTTPS server on the loopback address that share one serve method and one
 * in-memory Store. start first stops any servers that an earlier Backend recorded in a system
 * property. It then registers every module's routes and binds ports 80 and 443, using the key
 * store read from a relative path. serve answers paths outside /apis/ from store.files. For /apis/
 * it merges the query, then the form or multipart body, into one Req. It runs the registered Api
 * under a lock on store, so handlers never run at the same time. Refusals are answered with their
 * code and message under HTTP 200, and other runtime failures as status 500 with the exception
 * text.
 */
package com.talvalor.officetwo.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend: one HTTP server on 127.0.0.1:80 (every host name of the app points here through
 * stubs/hosts), in the same JVM as the app. It answers http://host/apis/module/action as the app parses it,
 * {"code":"200","message":...,"result":...}, from data that it stores in memory for one run, and serves the
 * files that were uploaded at the paths that the app loads them from. The app's https addresses are answered on
 * 127.0.0.1:443 with the certificate in stubs/backend.p12, which the tests' JVM trusts.
 */
public class Backend {

	/** One API path's work: returns the result, or throws a Refusal. */
	public interface Api {
		Object handle(Req req);
	}

	/** A refusal: answered as {"code": code, "message": message}. */
	public static class Refusal extends RuntimeException {
		final String code;

		public Refusal(String message) {
			this("400", message);
		}

		public Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A request: the query string and the form or multipart fields, and the uploaded files. */
	public static class Req {
		public final String path;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Req(String path) {
			this.path = path;
		}

		/** The value of a field, or "" when it was not sent. */
		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		/** The value of a field that the path cannot do without. */
		public String need(String name) {
			String value = get(name);
			if (value.isEmpty()) {
				throw new Refusal("缺少参数" + name);
			}
			return value;
		}

		public boolean has(String name) {
			return params.containsKey(name);
		}

		public byte[] file(String name) {
			return files.get(name);
		}

		/** The first uploaded file, whatever its field name. */
		public byte[] anyFile() {
			return files.isEmpty() ? null : files.values().iterator().next();
		}
	}

	private static final String RUNNING = "officetwo.backend";
	private static final String KEYS = "stubs/backend.p12";
	private static final char[] KEYS_PASSWORD = "officetwo".toCharArray();

	public final Store store = new Store();
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private HttpsServer secureServer;

	/** Starts a new backend with empty data, in place of one that runs already in this JVM. */
	public static synchronized Backend start() throws IOException {
		Object old = System.getProperties().get(RUNNING);
		if (old instanceof HttpServer[]) {
			for (HttpServer running : (HttpServer[]) old) {
				running.stop(0);
			}
		}
		Backend backend = new Backend();
		Modules.register(backend);
		backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		backend.server.createContext("/", backend::serve);
		backend.server.start();
		backend.secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		backend.secureServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
		backend.secureServer.createContext("/", backend::serve);
		backend.secureServer.start();
		System.getProperties().put(RUNNING, new HttpServer[] {backend.server, backend.secureServer});
		return backend;
	}

	private static SSLContext tls() throws IOException {
		try (InputStream in = new java.io.FileInputStream(KEYS)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEYS_PASSWORD);
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, KEYS_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(managers.getKeyManagers(), null, null);
			return context;
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public void on(String path, Api api) {
		apis.put(path, api);
	}

	/** Writes a line to the server's log (printed too), such as the verification codes that it sends. */
	public void log(String line) {
		log.add(line);
		System.out.println("[backend] " + line);
	}

	public List<String> log() {
		return new ArrayList<String>(log);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (!path.startsWith("/apis/")) {
				byte[] file = store.files.get(path.substring(1));
				reply(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file,
						path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
				return;
			}
			Req req = new Req(path.substring("/apis/".length()));
			readParams(req, exchange.getRequestURI().getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				readMultipart(req, body, type.substring(type.indexOf("boundary=") + "boundary=".length()));
			} else if (body.length > 0) {
				readParams(req, new String(body, StandardCharsets.UTF_8));
			}
			JSONObject answer = new JSONObject(true);
			Api api = apis.get(req.path);
			try {
				if (api == null) {
					throw new Refusal("404", "没有这个接口: " + req.path);
				}
				Object result;
				synchronized (store) {
					result = api.handle(req);
				}
				if (result instanceof byte[]) { // a picture that the path draws (user/code)
					reply(exchange, 200, (byte[]) result, "image/png");
					return;
				}
				answer.put("code", "200");
				answer.put("message", "成功");
				answer.put("result", result == null ? "" : result);
			} catch (Refusal refusal) {
				answer.put("code", refusal.code);
				answer.put("message", refusal.getMessage());
			}
			reply(exchange, 200, JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue)
					.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private static void readParams(Req req, String query) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			req.params.put(name.replace("[]", ""), value);
		}
	}

	/** Splits a multipart body into its text fields and its files. */
	private static void readMultipart(Req req, byte[] body, String boundary) {
		byte[] mark = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, mark, 0);
		while (start >= 0) {
			int headStart = start + mark.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(body, mark, headStart);
			if (headEnd < 0 || next < 0) {
				return;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = field(head, "name");
			if (head.contains("filename=")) {
				req.files.put(name, content);
			} else if (name != null) {
				req.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String field(String head, String key) {
		int at = head.indexOf(key + "=\"");
		if (at < 0) {
			return null;
		}
		int from = at + key.length() + 2;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
