/*
 * Runnable that closes the given ad activity by calling its finish method when run.
 */
package com.nordelin.ad;

final class AdActivityCloseRunnable implements Runnable {
    private AdActivity activity;

    AdActivityCloseRunnable(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
