/* Stand-in for the sharing framework's SSO screen: the framework can't be had (see README). */
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.content.Context;

public class SsoAuthorizeHelper extends Activity {
	public Context getContext() {
		return this;
	}
}
