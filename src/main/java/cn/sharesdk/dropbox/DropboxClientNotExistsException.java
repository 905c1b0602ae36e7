/*
 * Checked exception whose only behavior is its fixed message saying the Dropbox client is not
 * installed.
 */
package cn.sharesdk.dropbox;

/** 未安装Dropbox客户端 */
public class DropboxClientNotExistsException extends Exception {
	public DropboxClientNotExistsException() {
		super("the Dropbox client is not installed");
	}
}
