/*
 * Plays a sequence of video ads inside a layout and sends start, end and click tracking hits for
 * them. A constructor given an app id loads or creates a device id, then runs initAd, or posts a
 * retry ten seconds later while offline. initAd builds the player and progress bar; adStart
 * registers a screen receiver, and requestAd fetches the ad list on an AdInfoTask. Playback
 * callbacks drive the cycle: onPrepared starts the video and schedules the start hit, and
 * onCompletion sends the end hit, then plays the next ad or fetches a new list. stop cancels tasks
 * and empties the view.
 */
package com.nordelin.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class AdView extends RelativeLayout implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {

		/**
		 * Set by onWindowVisibilityChanged; onPrepared starts playback only while it is true.
		 */
		protected boolean windowVisible;

	AdListener adListener;
	String appId;
	Context context;
	/**
	 * Ad entries as string maps holding movie URLs, tracking paths and ids; adIndex selects the
	 * one in use.
	 */
	ArrayList<HashMap<String, String>> ads;
	boolean expanded;
	/**
	 * Set by stop and on detach; AdRequestTask skips its request while it is true.
	 */
	boolean stopped;
	/**
	 * Per-view monitor that AdRequestTask holds for the whole of each tracking request.
	 */
	Object lock;
    /**
     * Index into ads of the playing ad; onCompletion advances it until the last entry.
     */
    int adIndex;
	private String sdkVersion;
	boolean squareLayout;
	/**
	 * Random UUID kept in shared preferences so it stays the same across runs.
	 */
	String deviceId;
	public boolean showIcon;
	/**
	 * True only when the attribute constructor got an app id; it lets initAd call adStart by
	 * itself.
	 */
	private boolean started;
	private BroadcastReceiver screenReceiver;
	String simOperator;
	VideoView videoView;
	/**
	 * Playback position in milliseconds, saved on pause and used to resume; zero marks a fresh
	 * start.
	 */
	private int savedPosition;
    private boolean testMode;

	final Handler handler = new Handler();
	/**
	 * Fixed id that initAd gives this view; if the view already carries it, initAd reports
	 * DuplicateError instead of building a second layout.
	 */
	private static int VIEW_ID = 1713033990;
	private ProgressBar progressBar;
	private final Runnable retryInitTask = new InitRetryRunnable(this);
	HashMap extras;
	private AdInfoTask infoTask;
	AdRequestTask trackingTask;
	/**
	 * The tracker runnables are fields so the same instance can be reposted by AdRequestTask when
	 * it retries.
	 */
	final Runnable startTracker = new StartTrackerRunnable(this);
	final Runnable endTracker = new EndTrackerRunnable(this);
	final Runnable clickTracker = new ClickTrackerRunnable(this);

	String movieUrl;

    int mode;

	public AdView(Context context) {
		super(context);
		started = false;
		sdkVersion = "1.0.9";
		simOperator = "";
		stopped = false;
		showIcon = true;
		savedPosition = 0;
        testMode = false;
        adIndex = 0;
		lock = new Object();
		videoView = null;
	}

	public AdView(Context context, AttributeSet attr) {
		super(context, attr);
		started = false;
		sdkVersion = "1.0.9";
		simOperator = "";
		stopped = false;
		savedPosition = 0;
        testMode = false;
        adIndex = 0;
		lock = new Object();
        showIcon = true;
		videoView = null;

		// Attributes are read without a namespace; with no appid attribute the view stays inert,
		// with videoView null.
		appId = attr.getAttributeValue(null, "appid");

		if (appId != null) {
            showIcon = attr.getAttributeBooleanValue(null, "icon", true);
            testMode = attr.getAttributeBooleanValue(null, "test", false);

			// A stored device id is reused; otherwise a new random UUID is saved with commit,
			// which writes synchronously.
			SharedPreferences prefs = context.getSharedPreferences("ty", Context.MODE_PRIVATE);
			deviceId = prefs.getString("ty", null);
			if (deviceId == null) {
				UUID uuid = UUID.randomUUID();
				deviceId = uuid.toString();
				prefs.edit().putString("ty", deviceId).commit();
			}

			started = true;
            this.context = context;

            if (isNetworkAvailable(context)) {
				initAd();
			} else {
				handler.postDelayed(retryInitTask, 10000);
			}
		}
	}

	/**
	 * Programmatic constructor; only the first value of test is used as test mode. It does not set
	 * started, so the caller must call adStart afterwards for an ad to load.
	 */
	public AdView(Context context, String appId, boolean showIcon, boolean... test) {
		super(context);
		this.sdkVersion = "1.0.9";
		simOperator = "";
		stopped = false;
		this.showIcon = true;
		savedPosition = 0;
        testMode = false;
        adIndex = 0;
		lock = new Object();
		videoView = null;

		if (appId != null) {
			this.showIcon = showIcon;
            this.context = context;
			this.appId = appId;

			SharedPreferences prefs = context.getSharedPreferences("ty", Context.MODE_PRIVATE);
			deviceId = prefs.getString("ty", null);
			if (deviceId == null) {
				UUID uuid = UUID.randomUUID();
				deviceId = uuid.toString();
				prefs.edit().putString("ty", deviceId).commit();
			}

            if (test.length > 0) {
                testMode = test[0];
            }

			if (isNetworkAvailable(context)) {
				initAd();
			} else {
				handler.postDelayed(retryInitTask, 10000);
			}
		}
	}

	final void initAd() {
        // Check network connectivity.
        if (!isNetworkAvailable(this.context)) {
            handler.postDelayed(retryInitTask, 10000);
        }

        // Attempt to read device carrier name.
        if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE",
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The carrier stays empty when the permission is missing or no telephony service is
            // returned.
            if (teleMgr != null) simOperator = teleMgr.getSimOperatorName();
        }

        // Create the video player.
        videoView = new VideoView(context);
        // Colour 0 is fully transparent, for both the layout and the video surface.
        setBackgroundColor(0);
        videoView.setBackgroundColor(0);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        if (getId() == VIEW_ID) {
            if (adListener != null) {
                AdEvent e = new AdEvent(this, "DuplicateError");
                adListener.failedToReceiveAd(e);
            }
        } else {
            videoView.requestFocus();
            videoView.setZOrderMediaOverlay(true);
            setId(VIEW_ID);
            float density = getDisplayScale(getContext());
            // Without the icon the view becomes a 60 dp square; with it, a 50 dp tall strip as
            // wide as its content.
            if (!showIcon) {
                squareLayout = true;
                // Density-scaled size rounded to the nearest pixel: at density 1.5, 60 dp gives
                // (int)(90 + 0.5) = 90 px.
                LayoutParams params = new LayoutParams((int) (density * 60 + 0.5f), (int) (density * 60 + 0.5f));
                addView(videoView, params);
                params = new LayoutParams((int) (density * 60 + 0.5f), (int) (density * 60 + 0.5f));
                setLayoutParams(params);
            } else {
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (density * 50 + 0.5f));
                addView(videoView, params);
            }

            progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setIndeterminate(true);
            addView(progressBar);

            // Only the attribute constructor reaches adStart from here; other callers start the ad
            // themselves.
            if (started) adStart();
        }
	}

    private void registerScreenReceiver() {
        screenReceiver = new ScreenReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, filter);
    }

    /**
     * True only when an active network exists and is connected; no active network gives false.
     */
    static boolean isNetworkAvailable(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo == null?false:activeNetworkInfo.isConnected();
    }

    private void unregisterScreenReceiver() {
        try {
            // Unregistering a receiver that is not registered throws; the error is ignored so
            // adStart can call this without checking first.
            context.unregisterReceiver(screenReceiver);
        } catch (Exception err) {}
    }

    /**
     * Builds the ad-list query from app id, device id, OS release, carrier and SDK version, then
     * fetches it on an AdInfoTask.
     */
    final void requestAd() {
        Uri.Builder base = new Uri.Builder();
        base.scheme("http");
        // Test mode replaces the carrier with a fixed marker, and it stays in simOperator for
        // later tracking hits.
        if (this.testMode) simOperator = "Simulator";

        base.authority("apvdr.com");
        base.path("/v5/vdr.php");

        base.appendQueryParameter("s", appId);
        base.appendQueryParameter("ty", deviceId);
        base.appendQueryParameter("dt", "Android");
        base.appendQueryParameter("dv", Build.VERSION.RELEASE);
        base.appendQueryParameter("cr", simOperator);
        base.appendQueryParameter("sv", sdkVersion);

        String adUri = base.toString();
        infoTask = new AdInfoTask(this);
        infoTask.execute(adUri);
    }

	/**
	 * The position is recorded after pausing so resumeVideo can seek back to it before starting.
	 */
	final void pauseVideo() {
		videoView.pause();
		savedPosition = videoView.getCurrentPosition();
	}

	final void resumeVideo() {
		videoView.seekTo(savedPosition);
		videoView.start();
	}

    /**
     * Builds the start hit from the current ad's decoded endUrl value as base plus its startPath,
     * then sends it tagged start.
     */
    void trackStart() {
        String vdrStartPixel = null, carrier = null;
        try {
            vdrStartPixel = URLDecoder.decode(ads.get(adIndex).get("endUrl"), "UTF-8");
            carrier = URLEncoder.encode(simOperator, "UTF-8");
        } catch (UnsupportedEncodingException e) {}

        // With base B and startPath /p this gives
        // B/p?t=<transactionId>&s=<appId>&ty=<deviceId>..., and the null last argument prints
        // lb=null.
        vdrStartPixel = String.format("%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s&lb=%s",
                vdrStartPixel, ads.get(adIndex).get("startPath"), ads.get(adIndex).get("transactionId"),
                appId, deviceId, ads.get(adIndex).get("campaignId"), ads.get(adIndex).get("bannerId"),
                "Android", Build.VERSION.RELEASE, carrier, null);

        trackingTask = new AdRequestTask(this);
        trackingTask.execute(vdrStartPixel, "start");
    }

	/**
	 * Returns the default display's density factor, used to turn dp sizes into pixels.
	 */
	public static float getDisplayScale(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.density;
	}

    /**
     * Same URL shape as trackStart but with endPath and the end tag, so a missing network
     * reschedules endTracker.
     */
    final void trackEnd() {
        String vdrEndPixel = null, carrier = null;
        try {
            vdrEndPixel = URLDecoder.decode(ads.get(adIndex).get("endUrl"), "UTF-8");
            carrier = URLEncoder.encode(simOperator, "UTF-8");
        } catch (UnsupportedEncodingException e) {}

        vdrEndPixel = String.format("%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s&lb=%s",
                vdrEndPixel, ads.get(adIndex).get("endPath"), ads.get(adIndex).get("transactionId"),
                appId, deviceId, ads.get(adIndex).get("campaignId"), ads.get(adIndex).get("bannerId"),
                "Android", Build.VERSION.RELEASE, carrier, null);

        trackingTask = new AdRequestTask(this);
        trackingTask.execute(vdrEndPixel, "end");
    }

    /**
     * Same URL shape as trackStart but with clickPath and the click tag, so a missing network
     * reschedules clickTracker.
     */
    void trackClick() {
        String vdrClickPixel = null, carrier = null;
        try {
            vdrClickPixel = URLDecoder.decode(ads.get(adIndex).get("endUrl"), "UTF-8");
            carrier = URLEncoder.encode(simOperator, "UTF-8");
        } catch (UnsupportedEncodingException e) {}

        vdrClickPixel = String.format("%s%s?t=%s&s=%s&ty=%s&c=%s&a=%s&dt=%s&dv=%s&cr=%s&lb=%s",
                vdrClickPixel, ads.get(adIndex).get("clickPath"), ads.get(adIndex).get("transactionId"),
                appId, deviceId, ads.get(adIndex).get("campaignId"), ads.get(adIndex).get("bannerId"),
                "Android", Build.VERSION.RELEASE, carrier, null);

        trackingTask = new AdRequestTask(this);
        trackingTask.execute(vdrClickPixel, "click");
    }

	public void adStart() {
		// Does nothing until initAd has created the player and an app id is set. It clears
		// stopped, swaps any old screen receiver for a new one, then requests ads.
		if (videoView != null && appId != null) {
            stopped = false;

            unregisterScreenReceiver();
            screenReceiver = new ScreenReceiver(this);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(screenReceiver, filter);
            requestAd();
		}
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Registers the current screenReceiver for screen-off and user-present broadcasts each
        // time the view is attached.
        getContext().registerReceiver(screenReceiver, screenFilter);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
		// The progress bar shows while the next video loads; onPrepared hides it again.
		progressBar.setVisibility(View.VISIBLE);
        trackEnd();

		// Resetting to zero makes onPrepared treat the next video as a fresh start and schedule
		// the start tracker.
		savedPosition = 0;
		// With 3 ads and adIndex 1, 3 > 2, so index 2 plays next; at index 2, 3 > 3 fails and a
		// new list is requested.
		if (ads.size() > adIndex + 1) {
            adIndex++;
			// The square movie goes with the iconless layout, the banner movie otherwise.
			if (showIcon == false) movieUrl = ads.get(adIndex).get("squareMovieUrl");
            else movieUrl = ads.get(adIndex).get("bannerMovieUrl");

			videoView.setVideoURI(Uri.parse(movieUrl));
		} else {
            // Same query as requestAd, sent again to fetch a fresh ad list after the last ad ends.
            if (this.testMode) simOperator = "Simulator";

            Uri.Builder base = new Uri.Builder();
            base.scheme("http");
            base.authority("apvdr.com");
            base.path("/v5/vdr.php");

            base.appendQueryParameter("s", appId);
            base.appendQueryParameter("ty", deviceId);
            base.appendQueryParameter("dt", "Android");
            base.appendQueryParameter("dv", Build.VERSION.RELEASE);
            base.appendQueryParameter("cr", simOperator);
            base.appendQueryParameter("sv", sdkVersion);

            String adUri = base.toString();
            infoTask = new AdInfoTask(this);
            infoTask.execute(adUri);
		}
	}

    @Override
    protected void onDetachedFromWindow() {
        // The listener hears of the detach first, then stop tears down playback before the
        // receiver is unregistered; unregister errors are ignored.
        stopped = true;
        if (adListener != null) {
            AdEvent e = new AdEvent(this, "Detached from window");
            adListener.detachedFromWindow(e);
        }
        stop();
        super.onDetachedFromWindow();
        try {
            context.unregisterReceiver(screenReceiver);
        } catch (Exception err) {}
    }

    @Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Reloads the current movie URL; returning false lets the media framework also call the
		// completion listener.
		videoView.setVideoURI(Uri.parse(movieUrl));
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Plays only while the window is visible; otherwise it stays paused at the recorded
		// position until visibility returns.
		if (windowVisible == true) {
            progressBar.setVisibility(View.INVISIBLE);
			videoView.seekTo(savedPosition);
			videoView.start();

            // At the start of playback, send the start tracking request after a second.
			if (savedPosition == 0) {
                // Only a fresh start at position 0 schedules the tracker, so resuming mid-video
                // sends no second start hit.
                handler.postDelayed(startTracker, 1000);
            }
		} else {
			videoView.pause();
			savedPosition = videoView.getCurrentPosition();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);


        // Before initAd or after stop, videoView is null and visibility changes are ignored.
        if (videoView != null) {
            if (visibility == View.VISIBLE) {
				resumeVideo();
                windowVisible = true;
			}
			else {
				videoView.pause();
				windowVisible = false;
                savedPosition = videoView.getCurrentPosition();
			}
		}
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Cancels pending tasks and releases the player, nulling videoView, so adStart does nothing
	 * afterwards until initAd runs again.
	 */
	public void stop() {
		stopped = true;
		if (infoTask != null) infoTask.cancel(true);
		if (trackingTask != null) trackingTask.cancel(true);

		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
		}
		if (progressBar != null) progressBar.setVisibility(View.GONE);
		removeAllViews();
		setVisibility(View.GONE);
	}

}
