/*
 * Plugs the Dropbox service into the share framework: it reads the app key and secret, authorizes
 * through the shared DropboxApi, and uploads a file or image as its only share action.
 * Authorization stores the token, token secret, user id and state in db and hands the token to
 * DropboxApi. On later calls, restoreSession reloads them from db so that share and getUserInfo
 * can sign their requests. Results go to the framework listener with numeric action codes, and the
 * unsupported actions (following a user, friend lists, custom requests) answer with onCancel.
 */
package cn.sharesdk.dropbox;

import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.records.share.ShareRecord;

import java.util.HashMap;

/** 
* Dropbox平台插件
*/
public class Dropbox extends Platform {
	/** 平台名称 */
	public static final String NAME = Dropbox.class.getSimpleName();
	
	/** Dropbox应用的Key */
	private String appKey;
	
	/** Dropbox应用的秘钥 */
	private String appSecret;	
	
	public Dropbox(Context context) {
	    super(context);
	}
	
	/**
	 * Reads the same two keys as loadConfig, but through getDevinfo rather than getServerConfig.
	 */
	protected void readDevInfo(String sdkConfigTag) {
		appKey = getDevinfo("AppKey");
		appSecret = getDevinfo("AppSecret");
	}
	
	/** 获取平台名称*/
	public String getName() {
		return NAME;
	}
	
	/** 获取版本号 */
	public int getVersion() {
		return 1;
	}
	
	/** 获取平台ID，这是一个唯一标识，跟平台名称一样是区分平台的唯一标识 */
	protected int getPlatformId() {
		return 35;
	}
	
	/** 读取配置中的AppKey和AppSecret */
	protected void loadConfig() {
		appKey = getServerConfig("app_key", "AppKey");
		appSecret = getServerConfig("app_secret", "AppSecret");
	}
	
	/** 执行授权，成功后保存Token、TokenSecret、用户ID和state */
	protected void authorize(final String[] permissions) {
		// DropboxApi is one shared instance, so the app info set here and the token set on success
		// carry over to later share and account calls.
		final DropboxApi api = DropboxApi.getInstance(this);
		api.setAppInfo(appKey, appSecret);
		
		AuthorizeListener webListener = new AuthorizeListener() {			
			public void onError(Throwable t) {
				if (Dropbox.this.listener != null) {
					Dropbox.this.listener.onError(Dropbox.this, 1, t);
				}
			}
			
			public void onComplete(Bundle values) {
				// These four keys are the names both DropboxAuthWebClient.onComplete and
				// DropboxSsoAuth.handleAuthResult put into the Bundle.
				String token = values.getString("oauth_token");
				String tokenSecret = values.getString("oauth_token_secret");
				String uid = values.getString("uid");
				String state = values.getString("state");

				Dropbox.this.db.putToken(token);
				Dropbox.this.db.putTokenSecret(tokenSecret);
				Dropbox.this.db.putUserId(uid);
				Dropbox.this.db.put("state", state);
				
				// Stores the new pair on the shared API so later signed requests use it without
				// reading db again.
				api.setToken(token, tokenSecret);				
				Dropbox.this.afterAuthorize(1, null);
			}			

			public void onCancel() {
				if (Dropbox.this.listener != null) {
					Dropbox.this.listener.onCancel(Dropbox.this, 1);
				}
			}
		};
		
		api.authorize(webListener, ssoDisabled);
	}

	/** 检查本地授权信息，有效则恢复Token，否则先执行授权 */
	protected boolean restoreSession(int action, Object customInterface) {
		// A valid session with both token and secret in db is restored into the shared API and
		// returns true. If either is null, even when isValid passes, it falls through to
		// requestAuthorization and returns false.
		if (isValid()) {
			DropboxApi api = DropboxApi.getInstance(this);
			api.setAppInfo(appKey, appSecret);			
			String token = db.getToken();
			String tokenSecret = db.getTokenSecret();
			if (token != null && tokenSecret != null) {
				api.setToken(token, tokenSecret);
				return true;
			}
		}
		
		requestAuthorization(action, customInterface);
		return false;
	}
	
	/** 分享，将图片或文件上传到Dropbox */
	protected void share(Platform.ShareParams reqData) {
		ShareParams data;
		// Params built by the framework are copied into the plugin type, taking only text and
		// imagePath. In that case filePath stays null, so only an image can be uploaded.
		if (!(reqData instanceof ShareParams)) {
			data =  new ShareParams(reqData);
		} else {
			data = (ShareParams) reqData;
		}	
		
		try {		
			DropboxApi api = DropboxApi.getInstance(this);
			// uploadFile throws on missing files, empty replies and error replies; all of these
			// are caught below and reported through onError with action code 9.
			HashMap<String, Object> res = api.uploadFile(data.filePath, data.imagePath);
			if(res != null && res.size() > 0) {
				// The request params ride along in the result map under the ShareParams key.
				res.put("ShareParams", data);
				if (listener != null) {
					listener.onComplete(this, 9, res);
				}
			} else {
				if (listener != null) {
					listener.onError(this, 9, new Throwable("response is empty"));
				}
			}
		} catch(Throwable t) {
			if (listener != null) {
				listener.onError(this, 9, t);
			}
		}				
	}
	
	/** 不支持关注用户，直接回调取消 */
	protected void followUser(String account) {
		if (listener != null) {
			listener.onCancel(this, 6);
		}
	}
	
	/** 不支持，直接回调取消 */
	protected void onFollowUserCancel(int action, int cancelReason, String customData) {
		if (listener != null) {
			listener.onCancel(this, 7);
		}
	}
	
	/** 获取用户资料 */
	protected void getUserInfo(String userId) {		
		DropboxApi api = DropboxApi.getInstance(this);
		try {
			HashMap<String, Object> res = api.getAccountInfo();
			if (res != null && res.size() > 0) {				
				// Only display_name is cached as the nickname; if the reply lacks it,
				// String.valueOf stores the text null.
				db.put("nickname", String.valueOf(res.get("display_name")));	
				if (listener != null) {
					listener.onComplete(this, 8, res);
				}
			} else {
				if (listener != null) {
					listener.onError(this, 8, new Throwable("response is empty"));
				}
			}
		} catch(Throwable t) {
			if (listener != null) {
				listener.onError(this, 8, t);
			}
		}
	}
	
	/** 不支持获取关注列表，直接回调取消 */
	protected void getFriendList(int cursor, int count, String account) {
		if (listener != null) {
			listener.onCancel(this, 2);
		}
	}
	
	/** 不支持自定义接口请求，直接回调取消 */
	protected void doApiRequest(String url, String method, int action, HashMap<String, Object> params, HashMap<String, String> headers) {
		if (listener != null) {
			listener.onCancel(this, action);
		}
	}
	
	/** 构建分享记录的数据 */
	protected ShareRecord.Content createShareData(Platform.ShareParams reqData, HashMap<String, Object> shareParamsMap) {
		// The cast assumes reqData is this plugin's ShareParams.
		ShareParams data = (ShareParams) reqData;
		ShareRecord.Content r = new ShareRecord.Content();			
		r.text = data.text;
		if (data.imagePath != null) {
			r.imagePaths.add(data.imagePath);
		}
		if(shareParamsMap != null) {
			// The rev from the upload reply becomes the record id; a map without rev gives the
			// text null.
			r.id = String.valueOf(shareParamsMap.get("rev"));										
		}
		r.extra = shareParamsMap;
		return r;
	}
	
	/** 插件分享的内容参数 */
	public static class ShareParams extends Platform.ShareParams  {
		/**
		 * Local path of a non-image file; uploadFile uses it only when imagePath is empty or names
		 * no existing file.
		 */
		public String filePath;
		
		public ShareParams() {}
		
		public ShareParams(Platform.ShareParams params) {
			text = params.text;
			imagePath = params.imagePath;			
		}
	}
}
