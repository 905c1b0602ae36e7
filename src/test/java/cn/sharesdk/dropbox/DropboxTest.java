package cn.sharesdk.dropbox;

import static org.junit.Assert.assertEquals;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
	private Dropbox platform;
	/** each callback as "complete 9", "error 8 message" or "cancel 6" */
	private final ArrayList<String> calls = new ArrayList<String>();
	private HashMap<String, Object> res;

	@Before
	public void setUp() {
		platform = new Dropbox(RuntimeEnvironment.getApplication());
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

	@Test
	public void unsupportedActionsAreCancelled() {
		platform.followAccount("someone");
		platform.friendList(0, 20, null);
		platform.apiRequest("https://api.dropbox.com/1/metadata", "GET", 42, null, null);
		assertEquals(Arrays.asList("cancel 6", "cancel 2", "cancel 42"), calls);
	}
}
