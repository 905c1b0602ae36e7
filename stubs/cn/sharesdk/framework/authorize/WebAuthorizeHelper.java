/* Stand-in for the sharing framework's sign-in page: the framework can't be had (see README). */
package cn.sharesdk.framework.authorize;

import android.app.Activity;

import cn.sharesdk.framework.PlatformApi;

public class WebAuthorizeHelper extends Activity {
	private static PlatformApi api;
	private static AuthorizeListener listener;

	public PlatformApi getApi() {
		return api;
	}

	public AuthorizeListener getListener() {
		return listener;
	}
}
