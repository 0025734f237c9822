/*
 * Tests the Twitter share through MainActivity against a local TwitterStandIn server. authorize
 * starts a share with no token and plays the browser's part through the OAuth redirect. Tests then
 * check the token and the OAuth state preference, the posted status and media, the cancel and
 * refusal paths, and which token and state combinations isAuthorize accepts. Native results come
 * from ShadowMainActivity.calls.
 */
package jp.lorvavo.nagisa.buricat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import jp.lorvavo.nagisa.cocos2dx.utils.sns.ShareTwitter;
import jp.lorvavo.nagisa.cocos2dx.utils.sns.TwitterOAuthActivity;
import jp.lorvavo.nagisa.cocos2dx.utils.sns.TwitterUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.twitter.TwitterStandIn;
import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainActivity.class)
public class TwitterShareTest {

	/**
	 * One server per class; its recorded posts are cleared before each test.
	 */
	private static TwitterStandIn server;

	private ActivityController<MainActivity> main;

	private SharedPreferences prefs;

	@BeforeClass
	public static void startServer() throws Exception {
		// The port comes from the twitter4j REST base URL property, so the client's calls reach
		// this server.
		server = new TwitterStandIn(URI.create(System.getProperty("twitter4j.restBaseURL")).getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void launch() {
		server.posts.clear();
		ShadowMainActivity.calls.clear();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// The OAuth state sits here under PREFERENCE_KEY, apart from the token file that
		// TwitterUtils keeps.
		prefs = PreferenceManager.getDefaultSharedPreferences(main.get());
	}

	@Test
	public void shareAuthorizesThenPostsStatusWithImage() throws Exception {
		authorize(null);
		assertTrue(TwitterUtils.hasAccessToken(main.get()));
		assertEquals(TwitterOAuthActivity.STATE_OAUTH_SUCCESS, prefs.getInt(TwitterOAuthActivity.PREFERENCE_KEY, 0));

		// Returning to MainActivity picks up the pending share and shows its dialog with the
		// original text.
		main.restart().resume();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hello", ((EditText) shadowOf(dialog).getView()).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The post completes asynchronously, so the test waits until a native callback is
		// recorded.
		await(() -> !ShadowMainActivity.calls.isEmpty());
		// The server records the text, then the URL, then the 4-byte image written by authorize.
		assertEquals("[Hello http://example.com/x [media 4 bytes]]", server.posts.toString());
		assertEquals("Twitterへ投稿しました", ShadowToast.getTextOfLatestToast());
		// Service 1 is Twitter; with no suffix, the call came on the GL thread.
		assertEquals("[success 1]", ShadowMainActivity.calls.toString());
	}

	@Test
	public void refusedVerifierFailsWithoutPost() throws Exception {
		// The server refuses the replaced verifier, so no token is stored and the resumed share
		// reports "fail 1" without posting.
		authorize("forged");
		assertFalse(TwitterUtils.hasAccessToken(main.get()));

		main.restart().resume();
		assertEquals("[fail 1]", ShadowMainActivity.calls.toString());
		assertTrue(server.posts.isEmpty());
	}

	@Test
	public void authorizedShareCancelsOrFailsWhenServerRefuses() throws Exception {
		// A stored token together with STATE_OAUTH_END counts as authorized, so the share skips
		// OAuth and goes straight to the dialog.
		TwitterUtils.storeAccessToken(main.get(), new AccessToken("9-unknown", "s"));
		prefs.edit().putInt(TwitterOAuthActivity.PREFERENCE_KEY, TwitterOAuthActivity.STATE_OAUTH_END).commit();

		MainActivity.postWithDialog(1, "Hi", null, null);
		// Cancelling the dialog reports "cancel 1" and makes no request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[cancel 1]", ShadowMainActivity.calls.toString());

		ShadowMainActivity.calls.clear();
		MainActivity.postWithDialog(1, "Hi", null, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> !ShadowMainActivity.calls.isEmpty());
		// The server rejects the unknown token, so the share reports failure and shows the failure
		// toast.
		assertEquals("[fail 1]", ShadowMainActivity.calls.toString());
		assertEquals("Twitterへ投稿できませんでした", ShadowToast.getTextOfLatestToast());
		assertTrue(server.posts.isEmpty());
	}

	@Test
	public void isAuthorizeNeedsTokenAndFinishedState() {
		ShareTwitter twitter = new ShareTwitter(main.get());
		for (boolean token : new boolean[] {false, true}) {
			if (token) {
				TwitterUtils.storeAccessToken(main.get(), new AccessToken("1-v", "s"));
			}
			for (int state = TwitterOAuthActivity.STATE_OAUTH_NONE; state <= TwitterOAuthActivity.STATE_OAUTH_END; state++) {
				prefs.edit().putInt(TwitterOAuthActivity.PREFERENCE_KEY, state).commit();
				// Only a stored token with state SUCCESS or END counts; for example, no token with
				// END gives false, and a token with NONE gives false.
				assertEquals(token && (state == TwitterOAuthActivity.STATE_OAUTH_SUCCESS
						|| state == TwitterOAuthActivity.STATE_OAUTH_END), twitter.isAuthorize());
			}
		}
	}

	/**
	 * Starts the share with no token and plays the browser: opens the authorization URL and hands
	 * its redirect (with the verifier replaced, if one is given) to TwitterOAuthActivity.
	 */
	private void authorize(String verifier) throws Exception {
		File image = new File(main.get().getCacheDir(), "shot.png");
		Files.write(image.toPath(), new byte[] {1, 2, 3, 4});
		// With no token stored, the share starts TwitterOAuthActivity instead of opening the
		// dialog.
		MainActivity.postWithDialog(1, "Hello", "http://example.com/x", image.getPath());
		Intent start = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(TwitterOAuthActivity.class.getName(), start.getComponent().getClassName());
		// The main activity is stopped as it would be behind the OAuth screen; the tests later
		// restart it.
		main.pause().stop();

		ActivityController<TwitterOAuthActivity> oauth = Robolectric.buildActivity(TwitterOAuthActivity.class, start).setup();
		Intent[] browser = new Intent[1];
		// getNextStartedActivity consumes the intent, so the lambda keeps the first one it gets in
		// browser[0].
		await(() -> browser[0] != null || (browser[0] = shadowOf(oauth.get()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
		HttpURLConnection page = (HttpURLConnection) new URL(browser[0].getDataString()).openConnection();
		// Not following the redirect leaves its Location header, the callback URL, readable.
		page.setInstanceFollowRedirects(false);
		String redirect = page.getHeaderField("Location");
		if (verifier != null) {
			// The pattern also swallows anything after the verifier, so the URL ends with the
			// given value.
			redirect = redirect.replaceFirst("oauth_verifier=.*", "oauth_verifier=" + verifier);
		}
		// Delivers the callback as a new intent, as a browser returning to the app would.
		oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
		await(() -> oauth.get().isFinishing());
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 × 10 ms, about five seconds, idling the main looper each time.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
