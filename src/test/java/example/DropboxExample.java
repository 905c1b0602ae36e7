/*
 * Runs one full session, end to end, against a local DropboxServer, printing each callback instead
 * of asserting. It configures the platform and authorizes. It then launches every screen the
 * platform starts, until none remain, answering the sign-in page with the server's redirect. Next
 * it shares a real PNG and then a text file, reads the account and prints what the platform saved
 * and the share records.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sharesdk.dropbox.Dropbox;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.records.share.ShareRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.DropboxServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** The app's part and the device's: sign in, share an image and a file, read the account. */
@RunWith(RobolectricTestRunner.class)
public class DropboxExample {
	@Test
	public void run() throws Exception {
		// The key and secret must match the devinfo below, or the server's redirects and
		// signatures would be for another app.
		DropboxServer server = new DropboxServer("examplekey", "examplesecret", "Ada Lovelace");
		server.start();
		// Routes every stub NetworkHelper request to the local server.
		System.setProperty("network.server", server.url());
		Application app = RuntimeEnvironment.getApplication();

		Dropbox dropbox = new Dropbox(app);
		HashMap<String, Object> devinfo = new HashMap<String, Object>();
		devinfo.put("AppKey", "examplekey");
		devinfo.put("AppSecret", "examplesecret");
		dropbox.setDevinfo(devinfo);
		dropbox.setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				System.out.println("onComplete " + action + " " + res);
			}

			public void onError(Platform platform, int action, Throwable t) {
				System.out.println("onError " + action + " " + t);
			}

			public void onCancel(Platform platform, int action) {
				System.out.println("onCancel " + action);
			}
		});

		dropbox.authorize();
		// The device shows each screen the platform starts: with no Dropbox client, the SSO screen
		// gives way to the sign-in page, where the user agrees and Dropbox redirects.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			// asSubclass throws ClassCastException if a started component is not an Activity.
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			View content = ((ViewGroup) Robolectric.buildActivity(screen, next).setup().get()
					.findViewById(android.R.id.content)).getChildAt(0);
			System.out.println("screen " + screen.getSimpleName());
			// The SSO screen sets no content view, so getChildAt(0) gives null there and only the
			// sign-in page's WebView gets an answer.
			if (content instanceof WebView) {
				WebView page = (WebView) content;
				// The redirect goes straight to the page's client, which saves the session and
				// reports authorize complete.
				shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.authorize(shadowOf(page).getLastLoadedUrl()));
			}
		}

		Dropbox.ShareParams image = new Dropbox.ShareParams();
		image.text = "A photo";
		image.imagePath = new File(app.getCacheDir(), "photo.png").getPath();
		FileOutputStream out = new FileOutputStream(image.imagePath);
		// PNG is lossless, so the quality argument of 100 has no effect; a real image gives the
		// server valid image bytes.
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Already signed in, so this uploads at once; with imagePath set the file goes to the
		// Photos folder.
		dropbox.shareContent(image);

		Dropbox.ShareParams file = new Dropbox.ShareParams();
		file.text = "Notes";
		file.filePath = new File(app.getCacheDir(), "notes.txt").getPath();
		out = new FileOutputStream(file.filePath);
		out.write("Shared from the example.\n".getBytes("UTF-8"));
		out.close();
		// Only filePath is set, so this file goes to the root folder.
		dropbox.shareContent(file);

		// Fetches the account and saves its display name as the nickname read back on the next
		// line.
		dropbox.userInfo(null);
		System.out.println("db: token " + dropbox.getDb().getToken() + ", uid " + dropbox.getDb().get("userId")
				+ ", nickname " + dropbox.getDb().get("nickname"));
		// These records were added by the stub Platform's wrapped listener, one per completed
		// share.
		for (ShareRecord.Content record : ShareRecord.records) {
			System.out.println("share record: id " + record.id + ", text " + record.text + ", images " + record.imagePaths);
		}
		server.stop();
	}
}
