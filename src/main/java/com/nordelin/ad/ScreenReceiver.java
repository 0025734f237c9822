/*
 * Pauses the AdView's video when the screen turns off and resumes it on ACTION_USER_PRESENT, which
 * follows unlocking. Any other action is ignored.
 */
package com.nordelin.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenReceiver extends BroadcastReceiver {
    private AdView adView;

    ScreenReceiver(AdView adView) {
        this.adView = adView;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // With no VideoView there is nothing to pause or resume, so both actions are dropped.
        if (adView.videoView == null) return;
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            adView.pauseVideo();
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            adView.resumeVideo();
        }
    }
}
