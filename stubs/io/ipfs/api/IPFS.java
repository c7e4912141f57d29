// Stand-in for the IPFS Java HTTP client (not served by Maven Central): only the members this library calls,
// speaking an IPFS node's HTTP API (/api/v0/add, /api/v0/cat).
package io.ipfs.api;

import com.alibaba.fastjson.JSON;

import io.ipfs.multihash.Multihash;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class IPFS {

	private final String host;
	private final int port;

	// multiaddr such as /ip4/127.0.0.1/tcp/5001
	public IPFS(String multiaddr) {
		// Fields 2 and 4 of the split text are taken, so only the /ip4/host/tcp/port shape works,
		// unlike the real client, which parses any multiaddr.
		this(multiaddr.split("/")[2], Integer.parseInt(multiaddr.split("/")[4]));
	}

	public IPFS(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public List<MerkleNode> add(NamedStreamable file) throws IOException {
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = post("add");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
				+ URLEncoder.encode(file.getName(), "UTF-8") + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		copy(file.getInputStream(), out);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		// Only Hash is read, unlike the real client, which also fills the name and size.
		String hash = JSON.parseObject(new String(read(conn), "UTF-8")).getString("Hash");
		return Collections.singletonList(new MerkleNode(Multihash.fromBase58(hash)));
	}

	public byte[] cat(Multihash hash) throws IOException {
		return read(post("cat?arg=" + hash));
	}

	private HttpURLConnection post(String command) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + ":" + port + "/api/v0/" + command).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		return conn;
	}

	// an error answer throws IOException here
	private static byte[] read(HttpURLConnection conn) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		copy(conn.getInputStream(), body);
		return body.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
	}
}
