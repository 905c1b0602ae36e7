/* Stand-in for the sharing framework's log: the framework can't be had (see README). */
package cn.sharesdk.framework.utils;

import android.util.Log;

public class LogHelper {
	public static void logError(Throwable t) {
		Log.e("ShareSDK", String.valueOf(t.getMessage()), t);
	}
}
