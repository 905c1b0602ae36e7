/* Stand-in for the sharing framework's OAuth 1.0 signing: the framework can't be had (see README). */
package cn.sharesdk.framework.utils;

import android.util.Base64;

import cn.sharesdk.framework.net.KeyValuePair;

import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthHelper {
	public enum SignatureMethod {
		HMAC_SHA1
	}

	public static class ConsumerInfo {
		public String consumerKey;
		public String consumerSecret;
		public String redirectUri;
	}

	private ConsumerInfo consumer = new ConsumerInfo();
	private String token;
	private String tokenSecret;

	public void setAppInfo(String consumerKey, String consumerSecret, String redirectUri) {
		consumer.consumerKey = consumerKey;
		consumer.consumerSecret = consumerSecret;
		consumer.redirectUri = redirectUri;
	}

	public ConsumerInfo getConsumerInfo() {
		return consumer;
	}

	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public ArrayList<KeyValuePair> signGetRequest(String url, ArrayList<KeyValuePair> params, SignatureMethod method)
			throws Exception {
		return sign("GET", url, params);
	}

	public ArrayList<KeyValuePair> signPostRequest(String url, ArrayList<KeyValuePair> params, SignatureMethod method)
			throws Exception {
		return sign("POST", url, params);
	}

	/** The protocol parameters of a request, oauth_signature last (RFC 5849, HMAC-SHA1). */
	private ArrayList<KeyValuePair> sign(String httpMethod, String url, ArrayList<KeyValuePair> params)
			throws Exception {
		ArrayList<KeyValuePair> signs = new ArrayList<KeyValuePair>();
		signs.add(new KeyValuePair("oauth_consumer_key", consumer.consumerKey));
		signs.add(new KeyValuePair("oauth_nonce", Long.toHexString(new SecureRandom().nextLong())));
		signs.add(new KeyValuePair("oauth_signature_method", "HMAC-SHA1"));
		signs.add(new KeyValuePair("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		if (token != null) {
			signs.add(new KeyValuePair("oauth_token", token));
		}
		signs.add(new KeyValuePair("oauth_version", "1.0"));

		ArrayList<KeyValuePair> encoded = new ArrayList<KeyValuePair>();
		ArrayList<KeyValuePair> all = new ArrayList<KeyValuePair>(signs);
		all.addAll(params);
		for (KeyValuePair pair : all) {
			encoded.add(new KeyValuePair(encode(pair.name), encode(pair.value)));
		}
		Collections.sort(encoded, new Comparator<KeyValuePair>() {
			public int compare(KeyValuePair a, KeyValuePair b) {
				int byName = a.name.compareTo(b.name);
				return byName != 0 ? byName : a.value.compareTo(b.value);
			}
		});
		StringBuilder normalized = new StringBuilder();
		for (KeyValuePair pair : encoded) {
			normalized.append(normalized.length() == 0 ? "" : "&").append(pair.name).append('=').append(pair.value);
		}

		URL u = new URL(url);
		boolean defaultPort = u.getPort() == -1 || u.getPort() == u.getDefaultPort();
		String baseUri = u.getProtocol().toLowerCase(Locale.US) + "://" + u.getHost().toLowerCase(Locale.US)
				+ (defaultPort ? "" : ":" + u.getPort()) + u.getPath();
		String base = httpMethod + "&" + encode(baseUri) + "&" + encode(normalized.toString());
		String key = encode(consumer.consumerSecret) + "&" + encode(tokenSecret == null ? "" : tokenSecret);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		signs.add(new KeyValuePair("oauth_signature",
				Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP)));
		return signs;
	}

	/** The Authorization header first, the form Content-Type second. */
	public ArrayList<KeyValuePair> toAuthHeaders(ArrayList<KeyValuePair> signs) throws Exception {
		StringBuilder auth = new StringBuilder("OAuth ");
		for (KeyValuePair pair : signs) {
			auth.append(auth.length() == 6 ? "" : ", ").append(encode(pair.name)).append("=\"")
					.append(encode(pair.value)).append('"');
		}
		ArrayList<KeyValuePair> headers = new ArrayList<KeyValuePair>();
		headers.add(new KeyValuePair("Authorization", auth.toString()));
		headers.add(new KeyValuePair("Content-Type", "application/x-www-form-urlencoded"));
		return headers;
	}

	/** RFC 3986 percent-encoding. */
	private static String encode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
