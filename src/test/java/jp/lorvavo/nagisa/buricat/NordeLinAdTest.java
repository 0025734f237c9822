/*
 * Drives the NordeLin AdView inside MainActivity's app_vador container while AdServerStandIn
 * records each request it gets. show() makes the static call and returns the container's first
 * child, and loaded waits until its VideoView holds the first ad's banner movie. The second icon
 * row's visibility tracks the ad's outcome: a load success hides it and a failure shows it. Hiding
 * removes an ad that is playing, but only sets GONE on one that is not yet playing or has failed.
 */
package jp.lorvavo.nagisa.buricat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.nordelin.ad.AdEvent;
import com.nordelin.ad.AdListener;
import com.nordelin.ad.AdView;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.nordelin.AdServerStandIn;

/** The NordeLin video ad, its requests going to AdServerStandIn (apvdr.com via the hosts file of pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class NordeLinAdTest {

	/**
	 * Request paths with query, in arrival order; the tests expect index 0 to be the ad list
	 * request.
	 */
	private final List<String> requests = AdServerStandIn.requests;
	private MainActivity activity;
	private View row2;

	@Before
	public void setUp() throws Exception {
		AdServerStandIn.start();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		row2 = activity.findViewById(R.id.gamefeat_icon_layout2);
	}

	@After
	public void tearDown() {
		AdServerStandIn.stop();
	}

	// Tasks run on their own threads and post to the main looper: poll it.
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 200 × 50 ms, about ten seconds, idling each time so posted results run; the last
		// assert fails the test on timeout.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private AdView show() {
		MainActivity.setNordeLinAdVisiblity(true);
		shadowOf(Looper.getMainLooper()).idle();
		return (AdView) ((ViewGroup) activity.findViewById(R.id.app_vador)).getChildAt(0);
	}

	private VideoView loaded(AdView ad) throws InterruptedException {
		VideoView video = (VideoView) ad.getChildAt(0);
		await(() -> shadowOf(video).getVideoURIString() != null);
		// The first ad's banner movie, which AdInfoTask chooses when showIcon is set.
		assertEquals("http://apvdr.com/movie/b1_banner.mp4", shadowOf(video).getVideoURIString());
		return video;
	}

	@Test
	public void adPlaysTracksItsStartAndGoes() throws Exception {
		row2.setVisibility(View.VISIBLE);
		AdView ad = show();
		VideoView video = loaded(ad);
		// The list request names the slot from the nordelin_id string resource.
		assertTrue(requests.get(0).startsWith("/v5/vdr.php?s=" + activity.getString(R.string.nordelin_id) + "&"));

		// Robolectric never shows the window itself.
		ad.dispatchWindowVisibilityChanged(View.VISIBLE);
		// Calls the prepared callback by hand to start playback.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// Advances the looper clock so that work posted with a delay of up to one second runs.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// The success reaches the layout only through the UI thread.
		for (int i = 0; i < 200 && requests.size() < 2; i++) Thread.sleep(50);
		// Sleeping without idling leaves the row VISIBLE, so the hide is queued on the main looper
		// until await drains it.
		Thread.sleep(300);
		assertEquals(View.VISIBLE, row2.getVisibility());
		await(() -> row2.getVisibility() == View.INVISIBLE);
		// The second request is the start tracking call, carrying the ad's transaction id t1.
		assertTrue(requests.get(1).startsWith("/v5/start?t=t1&s=YOUR_NORDELIN_ID&"));

		MainActivity.setNordeLinAdVisiblity(false);
		shadowOf(Looper.getMainLooper()).idle();
		// A playing ad is removed from its container when hidden.
		assertNull(ad.getParent());
	}

	@Test
	public void unreachableServerOrNoAdFails() throws Exception {
		// With nothing listening, the list request fails, as it does when no ad comes back.
		AdServerStandIn.stop();
		AdView ad = show();
		await(() -> row2.getVisibility() == View.VISIBLE);
		assertEquals(0, ad.getChildCount());
		// The failed view gets no VideoView child and is GONE, and the second icon row is shown in
		// its place.
		assertEquals(View.GONE, ad.getVisibility());
		MainActivity.setNordeLinAdVisiblity(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, row2.getVisibility());
		// Hiding after a failure hides the row again but leaves the view in the container.
		assertSame(activity.findViewById(R.id.app_vador), ad.getParent());

		AdServerStandIn.start();
		AdEvent[] failed = new AdEvent[1];
		// A slot the server has no ads for must reach failedToReceiveAd through the listener.
		AdView other = new AdView(activity, "NO_SUCH_SLOT", true, false);
		other.setAdListener(new AdListener() {
			public void failedToReceiveAd(AdEvent e) {
				failed[0] = e;
			}
			public void detachedFromWindow(AdEvent e) {}
			public void adLoadSucceeded(AdEvent e) {}
		});
		other.adStart();
		await(() -> failed[0] != null);
		// Only this request has been recorded since the server was started again.
		assertTrue(requests.get(0).startsWith("/v5/vdr.php?s=NO_SUCH_SLOT&"));

		// A view with no slot asks nothing, even once attached.
		AdView none = new AdView(activity);
		((ViewGroup) activity.findViewById(R.id.app_vador)).addView(none);
		assertTrue(none.isAttachedToWindow());
		// The count stays at 1: the slot-less view made no request even though it is attached.
		assertEquals(1, requests.size());
	}

	@Test
	public void showingAgainReplacesTheAdAndHidingStopsOneNotYetPlaying() throws Exception {
		AdView first = show();
		loaded(first);
		AdView second = show();
		// The second show replaces the first view, so the container holds one child.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.app_vador)).getChildCount());
		assertNull(first.getParent());
		loaded(second);
		MainActivity.setNordeLinAdVisiblity(false);
		shadowOf(Looper.getMainLooper()).idle();
		// Hidden before playback began, so it is set GONE rather than removed.
		assertEquals(View.GONE, second.getVisibility());
	}

	@Test
	public void completionTracksTheEndAndPlaysTheNextAd() throws Exception {
		AdView ad = show();
		VideoView video = loaded(ad);
		row2.setVisibility(View.VISIBLE);
		// Calls the completion callback directly instead of waiting for the movie to end.
		ad.onCompletion(null);
		await(() -> requests.size() == 2);
		assertTrue(requests.get(1).startsWith("/v5/end?t=t1&"));
		// Completion moves on to the second ad's banner movie in the same VideoView.
		assertEquals("http://apvdr.com/movie/b2_banner.mp4", shadowOf(video).getVideoURIString());
		// Tasks run one after another: once this one is done, so is the end request. It is no load success.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute().get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		// The row stays VISIBLE, so finishing an ad does not count as a load success.
		assertEquals(View.VISIBLE, row2.getVisibility());
	}
}
