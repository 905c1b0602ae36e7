/*
 * Performs OAuth-signed Dropbox calls for the plugin through one process-wide instance that holds
 * the app key, secret and user token in an OAuthHelper. Authorization runs either in a WebView via
 * the connect URL or through the installed client via DropboxSsoAuth. Both paths carry a fresh
 * random state kept in authState, and authorize passes a result on only when the returned state
 * matches it. Once setToken has been called, getAccountInfo and the upload methods sign with
 * HMAC-SHA1, send through NetworkHelper, parse the JSON reply, and throw on empty or error replies
 * via sneakyThrow.
 */
package cn.sharesdk.dropbox;

import android.os.Bundle;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformApi;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;
import cn.sharesdk.framework.authorize.SSOListener;
import cn.sharesdk.framework.authorize.SsoAuthorizeHelper;
import cn.sharesdk.framework.authorize.SsoProcessor;
import cn.sharesdk.framework.authorize.WebAuthorizeHelper;
import cn.sharesdk.framework.net.KeyValuePair;
import cn.sharesdk.framework.net.NetworkHelper;
import cn.sharesdk.framework.utils.JsonHelper;
import cn.sharesdk.framework.utils.LogHelper;
import cn.sharesdk.framework.utils.OAuthHelper;

import java.io.File;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DropboxApi extends PlatformApi {
	/**
	 * Created by the first getInstance call and reused for every later Platform passed in.
	 */
	private static DropboxApi instance;
	private OAuthHelper oauthHelper;
	/**
	 * Set whenever an authorize URL or SSO processor is built; each new one replaces the last, so
	 * only the most recent attempt's state can match.
	 */
	private String authState;

	public static DropboxApi getInstance(Platform p) {
		// Later calls ignore p and return the instance bound to the first Platform.
		if (instance == null) {
			instance = new DropboxApi(p);
		}
		return instance;
	}

	private DropboxApi(Platform p) {
		super(p);
		oauthHelper = new OAuthHelper();
	}

	public void setAppInfo(String apiKey, String apiSecret) {
		// The redirect URI is derived from the key, e.g. key abc gives db-abc.
		String redirectUrl = "db-" + apiKey;
		oauthHelper.setAppInfo(apiKey, apiSecret, redirectUrl);
	}

	/**
	 * 获取用于授权的客户端
	 * 
	 * @param helper
	 *            WebView的辅助对象
	 * @return 授权对象
	 */
	public AuthorizeWebviewClient getAuthorizeWebviewClient(WebAuthorizeHelper helper) {
		return new DropboxAuthWebClient(helper);
	}

	public SsoProcessor getSSOProcessor(SsoAuthorizeHelper listener) {
		DropboxSsoAuth dsa = new DropboxSsoAuth(listener);
		// A fresh state is made before the processor is returned, so the SSO result can be checked
		// against it in authorize.
		authState = generateState();
		// The processor gets the consumer key, the short secret hash and the state; the raw secret
		// is not passed.
		dsa.setAuthParams(oauthHelper.getConsumerInfo().consumerKey, getSecretHash(), authState);
		return dsa;
	}

	/** 获取认证的url地址 */
	public String getAuthorizeUrl() {
		try {
			// Regenerated on each call, so building a new URL makes the state of any earlier URL
			// stop matching.
			authState = generateState();
			StringBuffer sb = new StringBuffer();
			sb.append("https://www.dropbox.com:443/1/connect");
			Locale locale = Locale.getDefault();
			// The default locale is joined as language_country, e.g. en_US. The parameters after
			// it are k (consumer key), s (secret hash) and state.
			String language = locale.getLanguage() + "_" + locale.getCountry();
			sb.append("?").append(
					URLEncoder.encode("locale", "UTF-8")
							+ "="
							+ URLEncoder.encode(language, "UTF-8"));
			sb.append("&").append(
					URLEncoder.encode("k", "UTF-8")
							+ "="
							+ URLEncoder.encode(oauthHelper.getConsumerInfo().consumerKey,
									"UTF-8"));
			sb.append("&").append(
					URLEncoder.encode("s", "UTF-8")
							+ "="
							+ URLEncoder.encode(getSecretHash(), "UTF-8"));
			sb.append("&").append(
					URLEncoder.encode("state", "UTF-8")
							+ "="
							+ URLEncoder.encode(authState, "UTF-8"));
			return sb.toString();
		} catch (Throwable t) {
			LogHelper.logError(t);
		}
		return null;
	}

	private String getSecretHash() {
		MessageDigest md;
		try {
			md = java.security.MessageDigest.getInstance("SHA-1");
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		// The secret is whatever setAppInfo last stored in oauthHelper.
		String s = oauthHelper.getConsumerInfo().consumerSecret;
		md.update(s.getBytes(), 0, s.length());
		byte[] sha1hash = md.digest();

		BigInteger bi = new BigInteger(1, sha1hash);
		// %040X pads the unsigned digest to 40 uppercase hex digits, keeping leading zeros, and
		// substring(32) keeps the last 8. For example, a digest whose hex ends in 1A2B3C4D gives
		// 1A2B3C4D.
		String result = String.format("%1$040X", bi);
		return result.substring(32);
	}

	private static String generateState() {
		byte[] bytes = new byte[16];
		SecureRandom random = new SecureRandom();
		random.nextBytes(bytes);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			// & 0xff turns a negative byte into 0–255 so that %02x prints two digits; e.g. byte -1
			// becomes ff. The 16 bytes give a 32-character lowercase string.
			builder.append(String.format("%02x", bytes[i] & 0xff));
		}
		return builder.toString();
	}

	public String getRedirectUri() {
		return oauthHelper.getConsumerInfo().redirectUri;
	}

	/**
	 * 执行授权
	 * 
	 * @param listener
	 *            授权结果回调接口
	 * @param disableSso
	 *            为true时直接使用webview进行认证；否则先尝试客户端SSO授权，失败时再使用webview认证
	 */
	public void authorize(AuthorizeListener listener, boolean disableSso) {
		// Wraps the caller's listener so that a completed result reaches it only when its state
		// equals authState. A null Bundle, a missing state or a null authState counts as a
		// mismatch and becomes onError.
		final AuthorizeListener stateListener = new AuthorizeListener() {
			public void onError(Throwable t) {
				listener.onError(t);
			}

			public void onComplete(Bundle values) {
				String state = values == null ? null : values.getString("state");
				if (authState != null && authState.equals(state)) {
					listener.onComplete(values);
				} else {
					listener.onError(new Throwable("state mismatch"));
				}
			}

			public void onCancel() {
				listener.onCancel();
			}
		};

		if (disableSso) {
			authorizeByWeb(stateListener);
		} else {
			authorizeBySso(new SSOListener(){
				// Any SSO failure, including a missing or unrecognized client, falls back to the
				// web flow with the same state check.
				public void onFailed(Throwable t) {
			        LogHelper.logError(t);
					DropboxApi.this.authorizeByWeb(stateListener);
				}

		        public void onComplete(Bundle values) {
		        	stateListener.onComplete(values);
		        }

		        public void onCancel() {
		        	// SSO cancel goes straight to the caller without trying the web flow.
		        	listener.onCancel();
		        }
			});
		}
	}
	
	/*
	 * 获取Dropbox Account Json Object
	 */
	public HashMap<String, Object> getAccountInfo() {
		HashMap<String, Object> res = null;
		
		try {

			String url = "https://api.dropbox.com:443/1/account/info";
			ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
			// Only the language code is sent here, e.g. en, unlike the en_US form in the connect
			// URL.
			params.add(new KeyValuePair("locale", Locale.getDefault()
					.getLanguage()));
			
			// The signature is computed over the URL and these params, then turned into auth
			// headers; the same params list is also passed to httpGet.
			ArrayList<KeyValuePair> signs = oauthHelper.signGetRequest(url, params,
					OAuthHelper.SignatureMethod.HMAC_SHA1);
			ArrayList<KeyValuePair> kvs = oauthHelper.toAuthHeaders(signs);
			
			String result = NetworkHelper.getInstance().httpGet(url, params, 
					kvs, null, "/1/account/info", getNetworkTag());
			if (TextUtils.isEmpty(result)) {
				throw new Throwable("response is empty");
			}

			res = new JsonHelper().fromJson(result);
			if (res != null && res.size() > 0) {
				// A parsed reply with an error key is thrown with the raw reply text as its
				// message.
				if (res.containsKey("error")) {
					throw new Throwable(result);
				}
			} else {
				throw new Throwable("response is empty");
			}
		} catch(Throwable t) {
			// sneakyThrow rethrows the original Throwable unchanged, so Dropbox.getUserInfo
			// catches it as is.
			throw sneakyThrow(t);
		}
		
		return res;
	}
	
	/**
	 * 手动设置token
	 */
	public void setToken(String token, String tokenSecret) {
		oauthHelper.setToken(token, tokenSecret);
	}

	public HashMap<String, Object> uploadFile(String filePath, String imagePath) {
		HashMap<String, Object> res = null;
		
		try {
			// imagePath wins when it names an existing file; filePath is tried only otherwise.
			// When neither exists, the call fails with a Throwable.
			if(!TextUtils.isEmpty(imagePath) && (new File(imagePath).exists())) {
				// check weather the imagePath file exists or not. If exist, upload it.
				res = uploadPhoto(imagePath);
			} else if(!TextUtils.isEmpty(filePath) && (new File(filePath).exists())) {
				// check weather the filePath file exists or not. If exist, upload it.
				res = uploadFileToSandbox(filePath);
			} else {
				throw new Throwable("Neither filePath nor imagePath is exist");
			}
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
		
		return res;
	}

	/*
	 * Upload Photo to Dropbox App Photo Folder 
	 * https://api-content.dropbox.com/1/files_put/sandbox
	 */
	@SuppressWarnings({ "unchecked" })
	private HashMap<String, Object> uploadPhoto(String filePath) {
		HashMap<String, Object> res = null;
		
		try {
			File uploadFile = new File(filePath);
			// URLEncoder turns spaces into +, which is swapped for %20 to suit the URL path; e.g.
			// my pic.jpg becomes my%20pic.jpg. Images go under Photos in the sandbox.
			String pathUrl = "/files_put/sandbox/Photos/" + URLEncoder.encode(uploadFile.getName(), "UTF-8").replace("+", "%20");
			String url = "https://api-content.dropbox.com:443/1" + pathUrl;

			ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
			// These params are also signed below, so changing any of them changes the signature.
			params.add(new KeyValuePair("overwrite", "true"));
			params.add(new KeyValuePair("parent_rev", ""));
			params.add(new KeyValuePair("locale", Locale.getDefault().getLanguage()));

			ArrayList<KeyValuePair> signs = oauthHelper.signPostRequest(url, params,
					OAuthHelper.SignatureMethod.HMAC_SHA1);
			ArrayList<KeyValuePair> kvs = oauthHelper.toAuthHeaders(signs);
			kvs.remove(1);

			// The pair carries the local path under the field name file for httpUpload.
			KeyValuePair file = new KeyValuePair("file", filePath);

			String result = NetworkHelper.getInstance().httpUpload(url, params, file, kvs, null, 
					"/1/files_put/sandbox/Photos", getNetworkTag());

			if (TextUtils.isEmpty(result)) {
				throw new Throwable("response is empty");
			}

			res = new JsonHelper().fromJson(result);
			if (res != null && res.size() > 0) {
				if (res.containsKey("error")) {
					throw new Throwable(result);
				}
			} else {
				throw new Throwable("response is empty");
			}

		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

		return res;
	}

	/*
	 * Upload File to Dropbox App Sandbox Folder 
	 * https://api-content.dropbox.com/1/files_put/sandbox
	 */
	@SuppressWarnings({ "unchecked" })
	private HashMap<String, Object> uploadFileToSandbox(String filePath) {
		HashMap<String, Object> res = null;

		try {
			File uploadFile = new File(filePath);
			// Same request as uploadPhoto, except the file lands at the sandbox root instead of
			// under Photos.
			String pathUrl = "/files_put/sandbox/" + URLEncoder.encode(uploadFile.getName(), "UTF-8").replace("+", "%20");
			String url = "https://api-content.dropbox.com:443/1" + pathUrl;
			ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>(); 
			params.add(new KeyValuePair("overwrite", "true"));
			params.add(new KeyValuePair("parent_rev", ""));
			params.add(new KeyValuePair("locale", Locale.getDefault().getLanguage()));

			ArrayList<KeyValuePair> signs = oauthHelper.signPostRequest(url, params,
					OAuthHelper.SignatureMethod.HMAC_SHA1);
			ArrayList<KeyValuePair> kvs = oauthHelper.toAuthHeaders(signs);
			kvs.remove(1);

			KeyValuePair file = new KeyValuePair("file", filePath);

			String result = NetworkHelper.getInstance().httpUpload(url, params, file, kvs, null, 
					"/1/files_put/sandbox", getNetworkTag());

			if (TextUtils.isEmpty(result)) {
				throw new Throwable("response is empty");
			}

			res = new JsonHelper().fromJson(result);
			if (res != null && res.size() > 0) {
				if (res.containsKey("error")) {
					throw new Throwable(result);
				}
			} else {
				throw new Throwable("response is empty");
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

		return res;
	}

	/** 不声明地重新抛出异常 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
