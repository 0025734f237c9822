/*
 * When a finger lifts and replay is enabled, hides the replay view, restarts the video and
 * schedules the start tracker ten seconds later; all touches are consumed.
 */
package com.nordelin.ad;

import android.view.MotionEvent;
import android.view.View;

final class ReplayTouchListener implements View.OnTouchListener {
    private AdActivity activity;

    ReplayTouchListener(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent me) {
        if (activity.replayEnabled && me.getAction() == MotionEvent.ACTION_UP) {
            activity.replayView.setVisibility(View.INVISIBLE);
            activity.videoView.start();
            activity.handler.postDelayed(activity.startTracker, 10000);
        }
        return true;
    }
}
