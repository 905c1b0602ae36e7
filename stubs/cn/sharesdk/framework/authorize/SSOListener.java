/* Stand-in for the sharing framework's SSO callback: the framework can't be had (see README). */
package cn.sharesdk.framework.authorize;

import android.os.Bundle;

public interface SSOListener {
	void onComplete(Bundle values);

	void onFailed(Throwable t);

	void onCancel();
}
