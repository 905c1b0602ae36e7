/* Stand-in for the sharing framework's PlatformApi: the framework can't be had (see README). */
package cn.sharesdk.framework;

import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.authorize.AuthorizeWebviewClient;
import cn.sharesdk.framework.authorize.SSOListener;
import cn.sharesdk.framework.authorize.SsoAuthorizeHelper;
import cn.sharesdk.framework.authorize.SsoProcessor;
import cn.sharesdk.framework.authorize.WebAuthorizeHelper;

public abstract class PlatformApi {
	private Platform platform;

	public PlatformApi(Platform platform) {
		this.platform = platform;
	}

	public Platform getPlatform() {
		return platform;
	}

	protected int getNetworkTag() {
		return platform.getPlatformId();
	}

	public abstract String getAuthorizeUrl();

	public abstract String getRedirectUri();

	public abstract AuthorizeWebviewClient getAuthorizeWebviewClient(WebAuthorizeHelper helper);

	public abstract SsoProcessor getSSOProcessor(SsoAuthorizeHelper helper);

	protected void authorizeByWeb(AuthorizeListener listener) {
		WebAuthorizeHelper.open(this, listener);
	}

	protected void authorizeBySso(SSOListener listener) {
		SsoAuthorizeHelper.open(this, listener);
	}
}
