/*
 * Runnable that restarts playback of the ad activity's video view when it is posted to a handler.
 */
package com.nordelin.ad;

final class AdActivityResumeRunnable implements Runnable {
    private AdActivity activity;

    AdActivityResumeRunnable(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.videoView.start();
    }
}
