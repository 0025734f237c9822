/*
 * Runnable that calls the given AdView's initAd, so the call can be posted or delayed.
 */
package com.nordelin.ad;

final class InitRetryRunnable implements Runnable {
    private AdView adView;

    InitRetryRunnable(AdView adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        adView.initAd();
    }
}
