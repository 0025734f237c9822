/*
 * Touch handler that toggles the ad activity between fullscreen landscape and portrait each time a
 * finger lifts. Entering fullscreen stretches the video to fill its parent, locks landscape,
 * records the video's right and bottom edges and sets the fullscreen window flag. Leaving switches
 * back to portrait, lays the video out to the recorded edges and gives it the parent's width with
 * wrapped height. The activity's fullscreen field tracks which state is current.
 */
package com.nordelin.ad;

import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

final class FullscreenTouchListener implements View.OnTouchListener {
    private AdActivity activity;

    FullscreenTouchListener(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent me) {
        switch (me.getAction()) {
            case MotionEvent.ACTION_UP:
                if (activity.fullscreen == false) {
                    activity.fullscreen = true;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    activity.videoView.setLayoutParams(params);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    // The edges are read right after setLayoutParams, before a new layout pass, so
                    // they hold the video's previous bounds.
                    activity.savedRight = activity.videoView.getRight();
                    activity.savedBottom = activity.videoView.getBottom();
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    activity.fullscreen = false;
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_BASELINE);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_LEFT);
                    params.addRule(RelativeLayout.ALIGN_RIGHT);
                    activity.videoView.layout(activity.videoView.getLeft(), activity.videoView.getTop(), (int) activity.savedRight, (int) activity.savedBottom);
                    activity.videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                }
                break;
        }
        // Returning true consumes every touch, including the down and move events that fall
        // through the switch.
        return true;
    }
}
