/*
 * Blocking HTTP helpers: get and post each open a fresh HttpURLConnection. post sends its data as
 * a UTF-8 form body, and both hand the connection to read, which collects the whole response and
 * decodes it as UTF-8.
 */
package bratenor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//HTTP请求工具
public class HttpKit {

	private static final String DEFAULT_CHARSET = "UTF-8";

	public static String get(String url) throws IOException {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	public static String post(String url, String data) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// The data is sent as given, so callers must pass text that is already form-encoded, such
		// as a=1&b=2.
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + DEFAULT_CHARSET);
		OutputStream out = conn.getOutputStream();
		out.write(data.getBytes(DEFAULT_CHARSET));
		out.close();
		return read(conn);
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// HttpURLConnection throws an IOException here for an error status such as 404 or 500, so
		// error bodies never reach the caller.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		// Decoding happens only after all bytes are collected, so a multibyte UTF-8 character
		// split across two 8192-byte reads stays intact.
		return new String(body.toByteArray(), DEFAULT_CHARSET);
	}
}
