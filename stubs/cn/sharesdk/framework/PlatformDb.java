/* Stand-in for the sharing framework's per-platform store: the framework can't be had (see README). */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PlatformDb {
	private SharedPreferences prefs;

	public PlatformDb(Context context, String platformName) {
		prefs = context.getSharedPreferences("cn_sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public void putToken(String token) {
		put("token", token);
	}

	public String getToken() {
		return get("token");
	}

	public void putTokenSecret(String tokenSecret) {
		put("tokenSecret", tokenSecret);
	}

	public String getTokenSecret() {
		return get("tokenSecret");
	}

	public void putUserId(String userId) {
		put("userId", userId);
	}

	public void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String get(String key) {
		return prefs.getString(key, null);
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(getToken());
	}
}
