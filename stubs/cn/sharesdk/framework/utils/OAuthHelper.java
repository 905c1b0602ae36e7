/* Stand-in for the sharing framework's OAuth 1.0 signing: the framework can't be had (see README). */
package cn.sharesdk.framework.utils;

import cn.sharesdk.framework.net.KeyValuePair;

import java.util.ArrayList;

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

	public ArrayList<KeyValuePair> signGetRequest(String url, ArrayList<KeyValuePair> params, SignatureMethod method) {
		throw new UnsupportedOperationException("signing comes with issue 3");
	}

	public ArrayList<KeyValuePair> signPostRequest(String url, ArrayList<KeyValuePair> params, SignatureMethod method) {
		throw new UnsupportedOperationException("signing comes with issue 3");
	}

	public ArrayList<KeyValuePair> toAuthHeaders(ArrayList<KeyValuePair> signs) {
		throw new UnsupportedOperationException("signing comes with issue 3");
	}
}
