package jp.lorvavo.nagisa.popad;

import jp.lorvavo.nagisa.popad.model.AdBody;

/** Stand-in for PopAd's callback: each method does nothing unless overridden. */
public class AdCallback {

	public void onAdLoaded(AdBody[] bodies) {
	}

	public void onAdIgnored() {
	}

	public void onAdResult(boolean result, String select, boolean arg2) {
	}

	public void onShowAd(AdBody body) {
	}
}
