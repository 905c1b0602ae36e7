/*
 * Watches the authorization WebView for the redirect URI, stops the page and closes the activity
 * when it appears, then turns the redirect URL into a Bundle for the listener. It reports an error
 * unless both an oauth token and a token secret are present.
 */
package cn.sharesdk.dropbox;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;
import cn.sharesdk.framework.authorize.WebAuthorizeHelper;
import cn.sharesdk.framework.utils.R;

public class DropboxAuthWebClient extends AuthorizeWebviewClient {
	public DropboxAuthWebClient(WebAuthorizeHelper helper) {
	    super(helper);
    }
	
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The redirect is caught both here and in onPageStarted; either path stops the load and
		// closes the activity, then parses the URL.
		if (url.startsWith(redirectUri)) {
			view.stopLoading();
			activity.finish();
			onComplete(url);
			return true;
		} else {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (url.startsWith(redirectUri)) {
			view.stopLoading();
			activity.finish();
			onComplete(url);
		} else {
			super.onPageStarted(view, url, favicon);
		}
	}
	
	/** 捕获OAuth认证过程中的跳转地址，在此地址包含了Token、TokenSecret等重要信息 */
	protected void onComplete(String url) {
		Bundle values = R.urlToBundle(url.replace(redirectUri, "http://"));
		if (values == null || values.size() <= 0) {
			if(listener != null){
				listener.onError(new Throwable("response is empty"));
			}
			return;
		}
		
		String token = values.getString("oauth_token");
		String tokenSecret = values.getString("oauth_token_secret");
		
		// Both token and secret must be non-empty; state is passed through unchecked here.
		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret)) {
			if (listener != null) {
				listener.onComplete(values);
			}
		} else {
			if(listener != null) {
				listener.onError(new Throwable("response is empty"));
			}
		}
	}
	
}
