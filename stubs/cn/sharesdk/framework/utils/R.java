/* Stand-in for the sharing framework's utilities: the framework can't be had (see README). */
package cn.sharesdk.framework.utils;

import android.os.Bundle;

public class R {
	public static Bundle urlToBundle(String url) {
		throw new UnsupportedOperationException("URL parsing comes with issue 4");
	}
}
