/* Stand-in for the sharing framework's authorization callback: the framework can't be had (see README). */
package cn.sharesdk.framework.authorize;

import android.os.Bundle;

public interface AuthorizeListener {
	void onComplete(Bundle values);

	void onError(Throwable t);

	void onCancel();
}
