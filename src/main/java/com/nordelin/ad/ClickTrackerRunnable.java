/*
 * Runnable that calls the given AdView's trackClick, so the call can be posted to a handler.
 */
package com.nordelin.ad;

final class ClickTrackerRunnable implements Runnable {
    private AdView adView;

    ClickTrackerRunnable(AdView adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        adView.trackClick();
    }
}
