/*
 * Runnable that starts the ad activity's video view playing again when it runs.
 */
package com.nordelin.ad;

final class AdActivityRetryRunnable implements Runnable {
    private AdActivity activity;

    AdActivityRetryRunnable(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.videoView.start();
    }
}
