/* Stand-in for the sharing framework's sign-in page client: the framework can't be had (see README). */
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.webkit.WebViewClient;

public abstract class AuthorizeWebviewClient extends WebViewClient {
	protected Activity activity;
	protected String redirectUri;
	protected AuthorizeListener listener;

	public AuthorizeWebviewClient(WebAuthorizeHelper helper) {
		activity = helper;
		redirectUri = helper.getApi().getRedirectUri();
		listener = helper.getListener();
	}

	protected abstract void onComplete(String url);
}
