/*
 * Stand-in for the sharing framework's HTTP client: the framework can't be had (see README).
 * The system property network.server (such as http://127.0.0.1:8080) sends each request there in
 * place of its URL's scheme, host and port.
 */
package cn.sharesdk.framework.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class NetworkHelper {
	private static NetworkHelper instance;

	public static NetworkHelper getInstance() {
		if (instance == null) {
			instance = new NetworkHelper();
		}
		return instance;
	}

	/** The response body, for an error status too. */
	public String httpGet(String url, ArrayList<KeyValuePair> values, ArrayList<KeyValuePair> headers,
			Object options, String apiPath, int networkTag) throws IOException {
		return read(open(url, values, headers));
	}

	/** A multipart/form-data POST of the file at path file.value, in the part named file.name. */
	public String httpUpload(String url, ArrayList<KeyValuePair> values, KeyValuePair file,
			ArrayList<KeyValuePair> headers, Object options, String apiPath, int networkTag) throws IOException {
		HttpURLConnection conn = open(url, values, headers);
		String boundary = "----" + Long.toHexString(System.nanoTime());
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		File f = new File(file.value);
		OutputStream out = conn.getOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.name + "\"; filename=\""
				+ f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(f);
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private static HttpURLConnection open(String url, ArrayList<KeyValuePair> values,
			ArrayList<KeyValuePair> headers) throws IOException {
		String server = System.getProperty("network.server");
		StringBuilder target = new StringBuilder(server == null ? url : server + new URL(url).getFile());
		char separator = target.indexOf("?") < 0 ? '?' : '&';
		for (KeyValuePair value : values) {
			target.append(separator).append(URLEncoder.encode(value.name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value.value, "UTF-8"));
			separator = '&';
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target.toString()).openConnection();
		for (KeyValuePair header : headers) {
			conn.setRequestProperty(header.name, header.value);
		}
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			copy(in, body);
		} finally {
			in.close();
		}
		return body.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
	}
}
