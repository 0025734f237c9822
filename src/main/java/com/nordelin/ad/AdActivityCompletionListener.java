/*
 * Media completion callback for the ad activity: when playback ends it enables replay, shows the
 * replay view, then finishes the activity.
 */
package com.nordelin.ad;

import android.media.MediaPlayer;
import android.view.View;

final class AdActivityCompletionListener implements MediaPlayer.OnCompletionListener {
    private AdActivity activity;

    AdActivityCompletionListener(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer m) {
        activity.replayEnabled = true;
        activity.replayView.setVisibility(View.VISIBLE);
        activity.finish();
    }
}
