package jp.basicinc.gamefeat.android.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the GameFeat ad controller. The ad service is not rebuilt: it keeps and logs what it
 * is asked to do.
 */
public class GameFeatAppController {

	public boolean iconAdStarted;

	public int wallShown;

	public void init(Context context) {
		Log.d("GameFeat", "init");
	}

	public void setRefreshInterval(int seconds) {
		Log.d("GameFeat", "setRefreshInterval " + seconds);
	}

	public void startIconAd() {
		iconAdStarted = true;
		Log.d("GameFeat", "startIconAd");
	}

	public void stopIconAd() {
		iconAdStarted = false;
		Log.d("GameFeat", "stopIconAd");
	}

	public void activateGF(Activity activity, boolean a, boolean b, boolean c) {
		Log.d("GameFeat", "activateGF");
	}

	public void show(Context context) {
		wallShown++;
		Log.d("GameFeat", "show wall");
	}
}
