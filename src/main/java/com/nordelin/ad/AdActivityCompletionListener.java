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
        AdActivity.access$3200(activity, true);
        activity.replayView.setVisibility(View.VISIBLE);
        AdActivity.access$5100(activity);
    }
}
