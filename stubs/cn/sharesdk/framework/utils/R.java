/* Stand-in for the sharing framework's utilities: the framework can't be had (see README). */
package cn.sharesdk.framework.utils;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class R {
	/** The URL's query and fragment parameters, URL-decoded. */
	public static Bundle urlToBundle(String url) {
		Bundle values = new Bundle();
		String[] parts = url.split("[?#]");
		try {
			for (int i = 1; i < parts.length; i++) {
				for (String pair : parts[i].split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						values.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
								URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return values;
	}
}
