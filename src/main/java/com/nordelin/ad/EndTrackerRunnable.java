/*
 * Runnable that calls the given AdView's trackEnd, so the call can be posted to a handler.
 */
package com.nordelin.ad;

final class EndTrackerRunnable implements Runnable {
    private AdView adView;

    EndTrackerRunnable(AdView adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        adView.trackEnd();
    }
}
