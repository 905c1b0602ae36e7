/* Stand-in for the sharing framework's JSON reader: the framework can't be had (see README). */
package cn.sharesdk.framework.utils;

import java.util.HashMap;

public class JsonHelper {
	public HashMap<String, Object> fromJson(String json) {
		throw new UnsupportedOperationException("JSON comes with issue 3");
	}
}
