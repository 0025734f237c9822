package jp.lorvavo.nagisa.popad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import jp.lorvavo.nagisa.popad.model.AdBody;

/**
 * Stand-in for the PopAd ad service, which is not rebuilt: it keeps and logs the placements it is
 * asked to show and tells the callback an ad was shown.
 */
public class PopAd {

	private static AdCallback callback;

	public static String lastShown;

	public static void init(Context context, String appId, AdCallback adCallback) {
		callback = adCallback;
		Log.d("PopAd", "init " + appId);
	}

	public static void load() {
		Log.d("PopAd", "load");
	}

	public static void show(Activity activity, String what) {
		lastShown = what;
		Log.d("PopAd", "show " + what);
		if (callback != null) {
			callback.onShowAd(new AdBody());
		}
	}
}
