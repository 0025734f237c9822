/*
 * Runnable that sends the ad view's start tracking request, so it can be posted with a delay.
 */
package com.nordelin.ad;

final class StartTrackerRunnable implements Runnable {
    private AdView adView;

    StartTrackerRunnable(AdView adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        adView.trackStart();
    }
}
