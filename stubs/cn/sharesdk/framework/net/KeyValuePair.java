/* Stand-in for the sharing framework's name and value pair: the framework can't be had (see README). */
package cn.sharesdk.framework.net;

public class KeyValuePair {
	public String name;
	public String value;

	public KeyValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
