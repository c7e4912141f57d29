// Stand-in for the BDC chain service (token, IPFS settings, chain records) and for the IPFS node it names,
// neither of which can be had here. In memory, on 127.0.0.1; a real deployment points the URLs at the real service.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.ipfs.multihash.Multihash;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

public class BdcStandIn {

	private final String appId;
	private final String appKey;
	private final HttpServer server;
	private final Set<String> tokens = new HashSet<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, Map<String, JSONObject>> records = new HashMap<String, Map<String, JSONObject>>();

	public BdcStandIn(int port, String appId, String appKey) throws IOException {
		this.appId = appId;
		this.appKey = appKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		BdcStandIn standIn = new BdcStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? args[1] : "appId", args.length > 2 ? args[2] : "appKey");
		System.out.println("token URL:         " + standIn.getBaseUrl() + "/token");
		System.out.println("chain URL prefix:  " + standIn.getBaseUrl() + "/chain/");
		System.out.println("IPFS settings URL: " + standIn.getBaseUrl() + "/ipfsSet");
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
		Scanner scanner = new Scanner(exchange.getRequestBody(), "ISO-8859-1").useDelimiter("\\A");
		String body = scanner.hasNext() ? scanner.next() : "";
		JSONObject result = new JSONObject();
		if (path.equals("/token")) {
			boolean hasOk = appId.equals(query.get("app_id")) && appKey.equals(query.get("app_key"));
			result.put("hasOk", hasOk);
			if (hasOk) {
				String token = UUID.randomUUID().toString();
				tokens.add(token);
				result.put("token", token);
			}
		} else if (path.equals("/ipfsSet")) {
			JSONObject ipfsSet = new JSONObject();
			ipfsSet.put("serverIp", "127.0.0.1");
			ipfsSet.put("apiPort", String.valueOf(server.getAddress().getPort()));
			success(result, ipfsSet);
		} else if (path.equals("/api/v0/add")) {
			// Only the first part of the multipart body is read, whereas a real IPFS node accepts
			// several files in one add.
			String boundary = "--" + exchange.getRequestHeaders().getFirst("Content-Type").split("boundary=")[1];
			int start = body.indexOf("\r\n\r\n", body.indexOf(boundary)) + 4;
			byte[] content = body.substring(start, body.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
			// The hash here is SHA-256 of the raw bytes. A real IPFS node hashes the
			// UnixFS-wrapped block, so the same file gets a different Qm… hash than it would here.
			String hash = sha256Multihash(content);
			files.put(hash, content);
			result.put("Hash", hash);
			result.put("Size", content.length);
		} else if (path.equals("/api/v0/cat")) {
			byte[] content = files.get(query.get("arg"));
			answer(exchange, content == null ? 404 : 200, content == null ? "no such hash".getBytes(StandardCharsets.UTF_8) : content);
			return;
		} else if (path.startsWith("/chain/")) {
			chain(path.substring("/chain/".length()).split("/"), query, exchange.getRequestMethod(), decode(body), result);
		} else {
			answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		answer(exchange, 200, result.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	// path: channel, network, interface and an optional id
	private void chain(String[] path, Map<String, String> query, String method, Map<String, String> form, JSONObject result) {
		if (path.length < 3 || !tokens.contains(query.get("token"))) {
			fail(result, "invalid token or path");
			return;
		}
		String table = path[0] + "/" + path[1] + "/" + path[2];
		if (!records.containsKey(table)) {
			records.put(table, new LinkedHashMap<String, JSONObject>());
		}
		Map<String, JSONObject> rows = records.get(table);
		if ("GET".equals(method)) {
			Object data = path.length > 3 ? rows.get(path[3]) : rows.values();
			if (data == null) {
				fail(result, "no record " + path[3]);
			} else {
				success(result, data);
			}
			return;
		}
		JSONObject record = JSON.parseObject(form.get("jsonStr"));
		String id = record == null ? null : record.getString("id");
		boolean put = "put".equals(form.get("_method"));
		if (id == null || put != rows.containsKey(id)) {
			fail(result, id == null ? "jsonStr has no id" : put ? "no record " + id : "record " + id + " exists");
			return;
		}
		rows.put(id, record);
		success(result, record);
	}

	private static void success(JSONObject result, Object data) {
		result.put("return_code", "SUCCESS");
		result.put("return_data", data);
	}

	private static void fail(JSONObject result, String message) {
		result.put("return_code", "FAIL");
		result.put("return_msg", message);
	}

	private static String sha256Multihash(byte[] content) throws IOException {
		byte[] raw = new byte[34];
		raw[0] = 0x12;
		raw[1] = 32;
		try {
			System.arraycopy(MessageDigest.getInstance("SHA-256").digest(content), 0, raw, 2, 32);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		return new Multihash(raw).toString();
	}

	private static Map<String, String> decode(String encoded) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
			String[] field = pair.split("=", 2);
			fields.put(URLDecoder.decode(field[0], "UTF-8"), field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
		}
		return fields;
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
