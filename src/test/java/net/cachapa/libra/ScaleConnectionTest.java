/*
 * Tests the scale connection end to end against ScaleServer, which stands in for the Withings
 * service and runs locally. setUp gives the server two measurements and points WithingsApi at the
 * server through a system property. It also makes AsyncTasks run at once on the calling thread.
 * The tests log in by fetching the server's login page and its "allow" redirect as a browser
 * would, then hand the redirect to WithingsApi or OAuthActivity. They check the values that come
 * back, logout, a refused code, the sync screen's connect and disconnect, and a pull request
 * stored through ValuesManager.
 */
package net.cachapa.libra;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import net.cachapa.libra.business.action.PullFromServer;
import net.cachapa.libra.business.manager.ValuesManager;
import net.cachapa.libra.fragment.preference.SyncFragment;
import net.cachapa.libra.util.BusHelper;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.repository.WithingsApi;
import net.cachapa.libra.util.Registry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.scale.ScaleServer;

@RunWith(RobolectricTestRunner.class)
public class ScaleConnectionTest {
	private ScaleServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new ScaleServer(0);
		// The second measurement has no fat figure (null), and the first test expects
		// Value.UNDEFINED for it.
		server.addMeasurement(1700000000L, 80.0, 20.0);
		server.addMeasurement(1700086400L, 79.5, null);
		// Set before any WithingsApi.getInstance call in the tests, so the API talks to the local
		// server.
		System.setProperty(WithingsApi.URL_PROPERTY, server.getUrl());
		app = RuntimeEnvironment.getApplication();
		// With this executor every AsyncTask runs inline, so its work is done when execute
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// Cleared, and the server stopped, so a later test class does not reach this test's
		// server.
		System.clearProperty(WithingsApi.URL_PROPERTY);
		server.stop();
	}

	/** What the browser does on the login page: press "Allow", get the redirect to the app. */
	private String allow(String loginUrl) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(loginUrl).openConnection();
		try (InputStream in = page.getInputStream()) {
			// The first request only checks that the page holds a form, as the login page a user
			// would see.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<form"));
		}
		HttpURLConnection allow = (HttpURLConnection) new URL(loginUrl + "&accept=1").openConnection();
		// With redirects not followed, the 302 and its Location header, the app's redirect
		// carrying the code, can be read directly.
		allow.setInstanceFollowRedirects(false);
		assertEquals(302, allow.getResponseCode());
		return allow.getHeaderField("Location");
	}

	@Test
	public void valuesComeFromTheScaleUntilLogout() throws Exception {
		WithingsApi api = WithingsApi.getInstance(app);
		api.completeLogin(Uri.parse(allow(api.getLoginUrl())));

		List<Value> values = api.getAllValues();
		assertEquals(2, values.size());
		// The server is given seconds, and the values come back in milliseconds: 1700000000 ×
		// 1000.
		assertEquals(1700000000000L, values.get(0).getTime());
		assertEquals(80f, values.get(0).getWeight(), 0.001f);
		// The 20.0 sent with 80 kg comes back as 16, which is 20 % of 80.
		assertEquals(16f, values.get(0).getFat(), 0.001f);
		assertEquals(79.5f, values.get(1).getWeight(), 0.001f);
		assertEquals(Value.UNDEFINED, values.get(1).getFat(), 0f);
		// Nothing reached the service since that sync
		assertTrue(api.getNewValues().isEmpty());

		Registry.getWithingsInteractor().logout();
		assertFalse(api.isLoggedIn());
		assertFalse(Registry.getWithingsInteractor().getLoggedIn());
		// After logout a call to the service is expected to throw, so fail() is reached only if it
		// answers.
		try {
			api.getAllValues();
			fail("the service answered without a login");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void aRefusedCodeLeavesTheAccountLoggedOut() throws Exception {
		WithingsApi api = WithingsApi.getInstance(app);
		try {
			// The server never issued "forged", so completing the login with it has to throw and
			// leave the account logged out.
			api.completeLogin(Uri.parse("libra://withings?code=forged"));
			fail("a forged code was taken");
		} catch (Exception expected) {
		}
		assertFalse(Registry.getWithingsInteractor().getLoggedIn());

		// The login screen shows the refusal, not a connection
		OAuthActivity login = Robolectric.buildActivity(OAuthActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView webView = login.findViewById(R.id.webView);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "libra://withings?code=forged");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals("Connected to Withings", ShadowToast.getTextOfLatestToast());
		assertFalse(Registry.getWithingsInteractor().getLoggedIn());
	}

	@Test
	public void theSyncScreenConnectsThroughOAuthActivityAndDisconnects() throws Exception {
		Intent intent = new Intent(app, Preferences.class)
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SyncFragment.class.getName());
		ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class, intent).setup();
		PreferenceFragment screen = (PreferenceFragment) controller.get().getFragmentManager().getFragments().get(0);
		Preference scale = screen.findPreference("scalePreference");
		assertEquals(app.getString(R.string.connect_scale), scale.getTitle());

		// The vendor picked, the authorize address is handed to OAuthActivity, which logs in
		scale.performClick(screen.getPreferenceScreen());
		// Item 0 of the vendor list is picked. That should start OAuthActivity with the authorize
		// address.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent authorize = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Registry.getWithingsInteractor().getAuthorizeUrl(), authorize.getDataString());
		assertEquals(OAuthActivity.class.getName(), authorize.getComponent().getClassName());
		OAuthActivity login = Robolectric.buildActivity(OAuthActivity.class, authorize).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView webView = login.findViewById(R.id.webView);
		String loginUrl = shadowOf(webView).getLastLoadedUrl();
		assertTrue(loginUrl, loginUrl.startsWith(server.getUrl() + "oauth2_user/authorize2?"));
		String redirect = allow(loginUrl);
		assertTrue(redirect, redirect.startsWith("libra://withings?code="));
		// The WebView client is handed the redirect the way the browser would. Returning true
		// means it handles the redirect itself and does not load it in the WebView.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Registry.getWithingsInteractor().getLoggedIn());
		assertEquals(server.getUserId(), Registry.getWithingsInteractor().getNotificationId());
		assertEquals("Connected to Withings", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());

		// The title is read again after the settings host pauses and resumes, when the screen
		// shows the new login state.
		controller.pause().resume();
		assertEquals(app.getString(R.string.disconnect_scale), scale.getTitle());
		// Clicking again while connected disconnects the account and sets the title back.
		scale.performClick(screen.getPreferenceScreen());
		assertFalse(WithingsApi.getInstance(app).isLoggedIn());
		assertEquals(app.getString(R.string.connect_scale), scale.getTitle());
	}

	@Test
	public void aPullRequestStoresTheScalesValues() throws Exception {
		WithingsApi api = WithingsApi.getInstance(app);
		api.completeLogin(Uri.parse(allow(api.getLoginUrl())));
		// The application's SyncManager answers
		BusHelper.post(new PullFromServer(true));
		// The pull finishes away from the main looper, so the test polls the stored count: at most
		// 500 waits of 20 ms, ten seconds in all.
		for (int i = 0; i < 500 && ValuesManager.getInstance(app).getSize() < 2; i++) {
			Thread.sleep(20);
		}
		assertEquals(2, ValuesManager.getInstance(app).getSize());
	}
}
