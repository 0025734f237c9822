/*
 * Exercises MainActivity's static calls into analytics, crash logging, ad SDKs, the store and the
 * browser, plus push-message toasts. The test-side library classes expose their state as fields
 * (hits, activities, keys, wallShown, iconAdStarted, lastShown), which the tests read directly.
 * launch builds the activity with an optional push payload. Helpers idle the main looper before
 * reading views or started intents.
 */
package jp.lorvavo.nagisa.buricat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;
import java.util.Map;

import jp.basicinc.gamefeat.android.sdk.controller.GameFeatAppController;
import jp.basicinc.gamefeat.android.sdk.view.GameFeatIconView;
import jp.lorvavo.nagisa.popad.PopAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * A null push builds an intent without the PUSH_RECEIVE_EVENT extra.
	 */
	private void launch(String push) {
		Intent intent = new Intent();
		if (push != null) intent.putExtra("PUSH_RECEIVE_EVENT", push);
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Resets toasts first, so a null result means this broadcast showed no toast; the payload's
	 * title is "B".
	 */
	private String broadcast() {
		ShadowToast.reset();
		activity.sendBroadcast(new Intent(activity.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE")
				.putExtra("pw_data_json_string", "{\"title\":\"B\"}"));
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void pushMessagesToastTheirTitle() {
		launch("{\"title\":\"Hi\"}");
		assertEquals("Hi", ShadowToast.getTextOfLatestToast());
		// The payload is shown once and then removed from the launch intent.
		assertFalse(activity.getIntent().hasExtra("PUSH_RECEIVE_EVENT"));
		ShadowToast.reset();
		Intent push = new Intent().putExtra("PUSH_RECEIVE_EVENT", "{\"title\":\"New\"}");
		// The same holds for a new intent: its title is toasted and the extra is taken off the
		// passed intent itself.
		controller.newIntent(push);
		assertEquals("New", ShadowToast.getTextOfLatestToast());
		assertFalse(push.hasExtra("PUSH_RECEIVE_EVENT"));
		assertEquals("B", broadcast());
		controller.pause();
		// After pause the broadcast shows no toast, so the receiver only answers while the
		// activity is resumed.
		assertNull(broadcast());
	}

	@Test
	public void pushTextThatIsNotJsonShowsNoToast() {
		launch("Hi");
		// Text that does not parse as JSON gives no toast and no failure.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void analyticsGetsEventsAndActivityStartStop() {
		launch(null);
		EasyTracker tracker = EasyTracker.getInstance(activity);
		// Cleared to drop any hits made during launch, so index 0 is this event.
		tracker.hits.clear();
		MainActivity.sendAnalyticsEvent("c", "a", "l", 3);
		Map<String, String> hit = tracker.hits.get(0);
		// Category, action, label and value arrive under the keys &ec, &ea, &el and &ev.
		assertEquals("c a l 3", hit.get("&ec") + " " + hit.get("&ea") + " " + hit.get("&el") + " " + hit.get("&ev"));
		List<String> seen = tracker.activities;
		int before = seen.size();
		// Stop then restart must add exactly a stop entry followed by a start entry.
		controller.pause().stop().restart();
		assertEquals("[stop MainActivity, start MainActivity]", seen.subList(before, seen.size()).toString());
	}

	@Test
	public void crashLogKeepsTheLatestMessage() {
		launch(null);
		MainActivity.SendCrashlyticsLog("x");
		MainActivity.SendCrashlyticsLog("y");
		// Both messages use the same key, so the second overwrites the first.
		assertEquals("y", Crashlytics.keys.get("BuricatAndroid"));
	}

	@Test
	public void gameFeatWallIconsAndIconAds() {
		launch(null);
		GameFeatAppController gf = ((GameFeatIconView) activity.findViewById(R.id.gamefeat_icon)).loader;
		int shown = gf.wallShown;
		MainActivity.showGameFeatWallAd();
		idle();
		assertEquals(shown + 1, gf.wallShown);
		// Hiding makes the layout INVISIBLE rather than GONE, so it still holds its space.
		assertVisibility(R.id.gamefeat_icon_layout, () -> MainActivity.setGameFeatIconAd(false),
				() -> MainActivity.setGameFeatIconAd(true));
		assertTrue(gf.iconAdStarted);
		controller.pause().stop();
		// Icon ads stop with the activity and start again on restart and resume.
		assertFalse(gf.iconAdStarted);
		controller.restart().resume();
		assertTrue(gf.iconAdStarted);
	}

	/**
	 * Idles after each step, because the visibility change is posted to the main looper.
	 */
	private void assertVisibility(int id, Runnable hide, Runnable show) {
		hide.run();
		idle();
		assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
		show.run();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
	}

	@Test
	public void nendHidesAndShows() {
		launch(null);
		assertVisibility(R.id.nend, () -> MainActivity.setNendAdVisiblity(false),
				() -> MainActivity.setNendAdVisiblity(true));
	}

	@Test
	public void popAdShowsThePlacement() {
		launch(null);
		MainActivity.showAdPop("Stage");
		idle();
		assertEquals("Stage", PopAd.lastShown);
	}

	private void assertViewStarted(String uri) {
		idle();
		// The next started activity must be an ACTION_VIEW intent carrying exactly the given URI.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(uri, started.getDataString());
	}

	@Test
	public void marketReviewOpensTheStorePage() {
		launch(null);
		MainActivity.showMarketReview("jp.example.game");
		assertViewStarted("market://details?id=jp.example.game");
	}

	@Test
	public void webBrowserOpensTheUrl() {
		launch(null);
		MainActivity.openWebBrowser("http://example.com/");
		assertViewStarted("http://example.com/");
	}
}
