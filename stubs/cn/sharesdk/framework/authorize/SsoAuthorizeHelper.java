/* Stand-in for the sharing framework's SSO screen: the framework can't be had (see README). */
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.framework.PlatformApi;

public class SsoAuthorizeHelper extends Activity {
	// An Intent can't carry them, so they wait here for the screen.
	private static PlatformApi api;
	private static SSOListener listener;
	private SsoProcessor processor;

	public static void open(PlatformApi api, SSOListener listener) {
		SsoAuthorizeHelper.api = api;
		SsoAuthorizeHelper.listener = listener;
		Context context = api.getPlatform().getContext();
		context.startActivity(new Intent(context, SsoAuthorizeHelper.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		processor = api.getSSOProcessor(this);
		processor.ssoListener = listener;
		processor.startDropboxAuth();
	}

	public Context getContext() {
		return this;
	}

	/** The client is started for a result, so its answer comes back here. */
	public void startActivity(Intent intent) {
		startActivityForResult(intent, 1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			processor.handleAuthResult(data);
		} else {
			finish();
			listener.onCancel();
		}
	}
}
