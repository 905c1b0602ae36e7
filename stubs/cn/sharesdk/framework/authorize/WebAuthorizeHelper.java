/* Stand-in for the sharing framework's sign-in page: the framework can't be had (see README). */
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import cn.sharesdk.framework.PlatformApi;

public class WebAuthorizeHelper extends Activity {
	// An Intent can't carry them, so they wait here for the page.
	private static PlatformApi api;
	private static AuthorizeListener listener;

	public static void open(PlatformApi api, AuthorizeListener listener) {
		WebAuthorizeHelper.api = api;
		WebAuthorizeHelper.listener = listener;
		Context context = api.getPlatform().getContext();
		context.startActivity(new Intent(context, WebAuthorizeHelper.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.setWebViewClient(api.getAuthorizeWebviewClient(this));
		webView.loadUrl(api.getAuthorizeUrl());
	}

	public PlatformApi getApi() {
		return api;
	}

	public AuthorizeListener getListener() {
		return listener;
	}
}
