/*
 * Stand-in for the sharing framework's share records: the framework and its statistics service
 * can't be had (see README), so the records stay in memory.
 */
package cn.sharesdk.framework.records.share;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareRecord {
	public static final ArrayList<Content> records = new ArrayList<Content>();

	public static class Content {
		public String id;
		public String text;
		public ArrayList<String> imagePaths = new ArrayList<String>();
		public HashMap<String, Object> extra;
	}
}
