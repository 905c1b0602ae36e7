/*
 * Robolectric tests of the Dropbox platform, run against a local DropboxServer that issues sign-in
 * redirects, keeps uploaded files and answers API calls. setUp starts that server and routes every
 * stub NetworkHelper request to it. It also clears the static DropboxApi instance and the share
 * records, then builds a configured platform whose listener logs each callback into calls and
 * keeps the last success map in res. Each test drives sign-in through the web page or the SSO
 * screen that Robolectric launches, then shares or reads the account. Assertions check the logged
 * callbacks, the server's files and the values saved in the platform's PlatformDb. Action numbers
 * follow the stub Platform: 1 is authorize, 8 is user info and 9 is share.
 */
package cn.sharesdk.dropbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.authorize.SsoAuthorizeHelper;
import cn.sharesdk.framework.authorize.WebAuthorizeHelper;
import cn.sharesdk.framework.records.share.ShareRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import server.DropboxServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
	/**
	 * The key and secret must be the ones given to the server below and to the platform's devinfo;
	 * the sign-in URL is expected to carry k=appkey1.
	 */
	private static final String KEY = "appkey1";
	private static final String SECRET = "appsecret1";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The display name given here is what userInfoStoresTheNickname expects back as display_name
	 * and as the saved nickname.
	 */
	private DropboxServer server = new DropboxServer(KEY, SECRET, "Ada Lovelace");
	private Dropbox platform;
	/** each callback as "complete 9", "error 8 message" or "cancel 6" */
	private final ArrayList<String> calls = new ArrayList<String>();
	/**
	 * Result map of the latest onComplete, or null until one arrives; shareUploads... reads it
	 * again after its second share.
	 */
	private HashMap<String, Object> res;

	@Before
	public void setUp() throws Exception {
		server.start();
		// The stub NetworkHelper sends each request to this address in place of the URL's scheme,
		// host and port; tearDown clears it so it does not reach other test classes.
		System.setProperty("network.server", server.url());
		// DropboxApi keeps the first platform it is given; each test has a new one.
		Field instance = DropboxApi.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The records list is static, so without this, records.get(0) in a test could be another
		// test's share.
		ShareRecord.records.clear();

		platform = new Dropbox(RuntimeEnvironment.getApplication());
		HashMap<String, Object> devinfo = new HashMap<String, Object>();
		devinfo.put("AppKey", KEY);
		devinfo.put("AppSecret", SECRET);
		// In the stub, setDevinfo also runs readDevInfo and loadConfig, so it must come before any
		// authorize or share call.
		platform.setDevinfo(devinfo);
		// The stub wraps this listener, adding a ShareRecord before onComplete passes on a share
		// (action 9) whose result holds ShareParams.
		platform.setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform p, int action, HashMap<String, Object> res) {
				calls.add("complete " + action);
				DropboxTest.this.res = res;
			}

			public void onError(Platform p, int action, Throwable t) {
				calls.add("error " + action + " " + t.getMessage());
			}

			public void onCancel(Platform p, int action) {
				calls.add("cancel " + action);
			}
		});
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("network.server");
	}

	/** Signs in on the web page, as the user would. */
	private void signIn() throws Exception {
		// Disabling SSO makes authorize open the web page directly; clearing calls drops the
		// "complete 1" of sign-in so tests only see their own callbacks.
		platform.setSsoDisabled(true);
		platform.authorize();
		agreeOnWebPage();
		calls.clear();
	}

	/** Launches the screen that the platform started last. */
	private <T extends Activity> T launch(Class<T> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails at once when the platform started a different screen; setup() runs onCreate, which
		// is where the stub screens load the page or start SSO.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private WebView openWebPage() {
		// The stub WebAuthorizeHelper sets a WebView as its whole content view, so it is the first
		// child of android.R.id.content.
		return (WebView) ((ViewGroup) launch(WebAuthorizeHelper.class).findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The user agrees on the sign-in page, and Dropbox redirects. */
	private void agreeOnWebPage() throws Exception {
		WebView page = openWebPage();
		// The server answers the URL the page loaded with the redirect URL Dropbox would send
		// after the user agrees.
		redirect(page, server.authorize(shadowOf(page).getLastLoadedUrl()));
	}

	private void redirect(WebView page, String url) {
		// Calling the client's hook directly stands for the browser following the redirect;
		// nothing is actually loaded.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
	}

	/**
	 * Files live in the TemporaryFolder, so each test starts with none; the returned path goes
	 * into ShareParams.
	 */
	private String write(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file.getPath();
	}

	@Test
	public void unsupportedActionsAreCancelled() {
		platform.followAccount("someone");
		platform.friendList(0, 20, null);
		platform.apiRequest("https://api.dropbox.com/1/metadata", "GET", 42, null, null);
		// followAccount is expected to cancel with action 6, friendList with 2, and apiRequest
		// with the action it was given, here 42.
		assertEquals(Arrays.asList("cancel 6", "cancel 2", "cancel 42"), calls);
	}

	@Test
	public void webAuthorizationStoresTheSession() throws Exception {
		platform.setSsoDisabled(true);
		platform.authorize();
		WebView page = openWebPage();
		String url = shadowOf(page).getLastLoadedUrl();
		// Passing url as the message shows the loaded URL when the check fails.
		assertTrue(url, url.contains("k=" + KEY));
		String redirect = server.authorize(url);
		redirect(page, redirect);

		assertEquals(Arrays.asList("complete 1"), calls);
		// The saved token, secret, uid and state must appear in the redirect query, in that order.
		assertTrue(redirect.contains("oauth_token=" + platform.getDb().getToken() + "&oauth_token_secret="
				+ platform.getDb().getTokenSecret() + "&uid=" + platform.getDb().get("userId") + "&state="
				+ platform.getDb().get("state")));
	}

	@Test
	public void webRedirectsWithAnotherStateOrNoTokenFail() throws Exception {
		platform.setSsoDisabled(true);
		platform.authorize();
		WebView page = openWebPage();
		// replaceFirst turns "state=" and everything after it into "state=other", so the redirect
		// no longer carries the state the platform sent.
		redirect(page, server.authorize(shadowOf(page).getLastLoadedUrl()).replaceFirst("state=.*", "state=other"));
		platform.authorize();
		// A hand-written redirect with only a uid and no token.
		redirect(openWebPage(), "db-" + KEY + "://1/connect?uid=1");
		// Both failures report action 1, and the token stays null, so neither redirect saved
		// anything.
		assertEquals(Arrays.asList("error 1 state mismatch", "error 1 response is empty"), calls);
		assertEquals(null, platform.getDb().getToken());
	}

	@Test
	public void ssoAuthorizationThroughTheDropboxClient() throws Exception {
		PackageInfo client = new PackageInfo();
		client.packageName = "com.dropbox.android";
		Field certificates = DropboxSsoAuth.class.getDeclaredField("validSignatures");
		certificates.setAccessible(true);
		// Uses the second entry of DropboxSsoAuth's private validSignatures as the fake client's
		// certificate; this fails if the array has fewer than two entries.
		client.signatures = new Signature[] { new Signature(((String[]) certificates.get(null))[1]) };
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.installPackage(client);
		ResolveInfo auth = new ResolveInfo();
		auth.activityInfo = new ActivityInfo();
		auth.activityInfo.packageName = client.packageName;
		auth.activityInfo.name = "AuthActivity";
		// Registers the fake client's AuthActivity for the AUTHENTICATE_V2 action in its package,
		// which is all the client this test installs.
		packages.addResolveInfoForIntent(new Intent("com.dropbox.android.AUTHENTICATE_V2").setPackage(client.packageName), auth);

		platform.authorize();
		SsoAuthorizeHelper screen = launch(SsoAuthorizeHelper.class);
		// The stub SsoAuthorizeHelper turns startActivity into startActivityForResult, so the
		// client intent is found among the for-result starts.
		Intent sent = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.dropbox.android.AUTHENTICATE_V1", sent.getAction());
		assertEquals(KEY, sent.getStringExtra("CONSUMER_KEY"));
		// Echoes back the AUTH_STATE the platform sent, as the client would, with the token,
		// secret and uid.
		shadowOf(screen).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("ACCESS_TOKEN", "token1")
				.putExtra("ACCESS_SECRET", "secret1").putExtra("UID", "7").putExtra("AUTH_STATE", sent.getStringExtra("AUTH_STATE")));
		assertEquals("token1", platform.getDb().getToken());
		assertEquals("7", platform.getDb().get("userId"));

		platform.authorize();
		screen = launch(SsoAuthorizeHelper.class);
		// RESULT_CANCELED with null data takes the stub's else branch, which finishes the screen
		// and reports cancel with action 1.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("complete 1", "cancel 1"), calls);
	}

	@Test
	public void ssoWithoutTheClientOpensTheWebPage() {
		platform.authorize();
		// With no client installed, the SSO screen is expected to finish itself, and openWebPage
		// then asserts that the sign-in page was started next.
		assertTrue(launch(SsoAuthorizeHelper.class).isFinishing());
		openWebPage();
	}

	@Test
	public void shareWithoutASessionAuthorizesFirst() throws Exception {
		platform.setSsoDisabled(true);
		Dropbox.ShareParams params = new Dropbox.ShareParams();
		params.imagePath = write("sunset.png", "png bytes");
		platform.shareContent(params);
		// With no token saved, shareContent starts authorization instead of sharing, so no
		// callback has come yet.
		assertEquals(0, calls.size());
		agreeOnWebPage();
		// After sign-in, the stub's afterAuthorize runs the saved share instead of reporting
		// authorize, so only "complete 9" arrives.
		assertEquals(Arrays.asList("complete 9"), calls);
		assertArrayEquals("png bytes".getBytes("UTF-8"), server.file("Photos/sunset.png"));
	}

	@Test
	public void shareUploadsTheImageToPhotosElseTheFileToTheRoot() throws Exception {
		signIn();
		Dropbox.ShareParams params = new Dropbox.ShareParams();
		params.text = "sunset";
		// A space and a non-ASCII letter in the name check that the name reaches the server
		// unchanged.
		params.imagePath = write("sunset at sée.png", "png bytes");
		params.filePath = write("my notes.txt", "notes");
		platform.shareContent(params);

		assertEquals(Arrays.asList("complete 9"), calls);
		// With both paths set, only the image is checked: it goes to the Photos folder.
		assertArrayEquals("png bytes".getBytes("UTF-8"), server.file("Photos/sunset at sée.png"));
		assertSame(params, res.get("ShareParams"));
		ShareRecord.Content record = ShareRecord.records.get(0);
		assertEquals("sunset", record.text);
		assertEquals(Arrays.asList(params.imagePath), record.imagePaths);
		// The record's id is expected to be the rev from the upload result.
		assertEquals(res.get("rev"), record.id);

		params.imagePath = null;
		platform.shareContent(params);
		// Once imagePath is null, filePath is uploaded to the root, reported as "/my notes.txt".
		assertEquals("/my notes.txt", res.get("path"));
		assertArrayEquals("notes".getBytes("UTF-8"), server.file("my notes.txt"));
	}

	@Test
	public void shareWithoutAnExistingFileFails() throws Exception {
		signIn();
		Dropbox.ShareParams params = new Dropbox.ShareParams();
		// The file is never written, so the share must fail with the message below.
		params.imagePath = new File(folder.getRoot(), "gone.png").getPath();
		platform.shareContent(params);
		assertEquals(Arrays.asList("error 9 Neither filePath nor imagePath is exist"), calls);
	}

	@Test
	public void userInfoStoresTheNickname() throws Exception {
		signIn();
		// A null user id asks for the signed-in account.
		platform.userInfo(null);
		assertEquals(Arrays.asList("complete 8"), calls);
		assertEquals("Ada Lovelace", res.get("display_name"));
		assertEquals("Ada Lovelace", platform.getDb().get("nickname"));
	}

	@Test
	public void aTokenTheServerDidNotIssueIsRefused() throws Exception {
		// Saves a token directly, skipping sign-in, so the request goes out signed with a token
		// the server never issued.
		platform.getDb().putToken("forged");
		platform.getDb().putTokenSecret("forged");
		platform.userInfo(null);
		assertEquals(1, calls.size());
		// The error text starts with the server's JSON body, which the stub NetworkHelper returns
		// for error statuses too.
		assertTrue(calls.get(0), calls.get(0).startsWith("error 8 {\"error\": \"Unauthorized"));
	}
}
