/* Stand-in for the sharing framework's Platform: the framework can't be had (see README). */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.framework.records.share.ShareRecord;

import java.util.HashMap;

public abstract class Platform {
	protected PlatformActionListener listener;
	protected PlatformDb db;
	protected boolean ssoDisabled;
	private Context context;
	private HashMap<String, Object> devinfo = new HashMap<String, Object>();
	private int authAction;
	private Object authExtra;

	public Platform(Context context) {
		this.context = context;
		db = new PlatformDb(context, getName());
	}

	public Context getContext() {
		return context;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** The app's developer info for this platform ("AppKey", "AppSecret"). */
	public void setDevinfo(HashMap<String, Object> devinfo) {
		this.devinfo = devinfo;
		readDevInfo(getName());
		loadConfig();
	}

	protected String getDevinfo(String key) {
		Object value = devinfo.get(key);
		return value == null ? null : String.valueOf(value);
	}

	/** The framework's configuration server is not rebuilt: the app's developer info answers. */
	protected String getServerConfig(String serverKey, String devinfoKey) {
		return getDevinfo(devinfoKey);
	}

	/** Completed shares are recorded before the app hears of them. */
	public void setPlatformActionListener(final PlatformActionListener l) {
		listener = new PlatformActionListener() {
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				if (action == 9 && res != null && res.containsKey("ShareParams")) {
					ShareRecord.records.add(createShareData((ShareParams) res.get("ShareParams"), res));
				}
				l.onComplete(platform, action, res);
			}

			public void onError(Platform platform, int action, Throwable t) {
				l.onError(platform, action, t);
			}

			public void onCancel(Platform platform, int action) {
				l.onCancel(platform, action);
			}
		};
	}

	public void setSsoDisabled(boolean ssoDisabled) {
		this.ssoDisabled = ssoDisabled;
	}

	public boolean isValid() {
		return db.isValid();
	}

	public void authorize() {
		requestAuthorization(1, null);
	}

	public void shareContent(ShareParams params) {
		if (restoreSession(9, params)) {
			share(params);
		}
	}

	public void userInfo(String userId) {
		if (restoreSession(8, userId)) {
			getUserInfo(userId);
		}
	}

	public void followAccount(String account) {
		followUser(account);
	}

	public void friendList(int cursor, int count, String account) {
		getFriendList(cursor, count, account);
	}

	public void apiRequest(String url, String method, int action, HashMap<String, Object> params, HashMap<String, String> headers) {
		doApiRequest(url, method, action, params, headers);
	}

	protected void requestAuthorization(int action, Object extra) {
		authAction = action;
		authExtra = extra;
		authorize((String[]) null);
	}

	/** Runs the action that waited for authorization. */
	protected void afterAuthorize(int action, Object extra) {
		if (authAction == 9) {
			share((ShareParams) authExtra);
		} else if (authAction == 8) {
			getUserInfo((String) authExtra);
		} else if (listener != null) {
			listener.onComplete(this, 1, null);
		}
	}

	public abstract String getName();

	protected abstract int getPlatformId();

	protected abstract void readDevInfo(String sdkConfigTag);

	protected abstract void loadConfig();

	protected abstract void authorize(String[] permissions);

	protected abstract boolean restoreSession(int action, Object extra);

	protected abstract void share(ShareParams params);

	protected abstract void getUserInfo(String userId);

	protected abstract void followUser(String account);

	protected abstract void getFriendList(int cursor, int count, String account);

	protected abstract void doApiRequest(String url, String method, int action, HashMap<String, Object> params, HashMap<String, String> headers);

	protected abstract ShareRecord.Content createShareData(ShareParams params, HashMap<String, Object> res);

	public static class ShareParams {
		public String text;
		public String imagePath;
	}
}
