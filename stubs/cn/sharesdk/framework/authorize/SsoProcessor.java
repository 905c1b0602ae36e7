/* Stand-in for the sharing framework's SSO processor: the framework can't be had (see README). */
package cn.sharesdk.framework.authorize;

import android.content.Intent;

public abstract class SsoProcessor {
	protected SsoAuthorizeHelper helper;
	protected SSOListener ssoListener;

	public SsoProcessor(SsoAuthorizeHelper helper) {
		this.helper = helper;
	}

	public abstract void startDropboxAuth();

	protected abstract void handleAuthResult(Intent data);
}
