/* Stand-in for the sharing framework's HTTP client: the framework can't be had (see README). */
package cn.sharesdk.framework.net;

import java.util.ArrayList;

public class NetworkHelper {
	private static NetworkHelper instance;

	public static NetworkHelper getInstance() {
		if (instance == null) {
			instance = new NetworkHelper();
		}
		return instance;
	}

	public String httpGet(String url, ArrayList<KeyValuePair> values, ArrayList<KeyValuePair> headers,
			Object options, String apiPath, int networkTag) {
		throw new UnsupportedOperationException("HTTP comes with issue 3");
	}

	public String httpUpload(String url, ArrayList<KeyValuePair> values, KeyValuePair file,
			ArrayList<KeyValuePair> headers, Object options, String apiPath, int networkTag) {
		throw new UnsupportedOperationException("HTTP comes with issue 3");
	}
}
