package com.nordelin.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.VideoView;

// Full-screen player of an ad movie, with the members that its runnables, listeners and
// TrackingTask use. The tracking URLs come with the intent that opens it.
public class AdActivity extends Activity {
    final Context context = this;
    final Handler handler = new Handler();
    VideoView videoView;
    View replayView;
    boolean fullscreen;
    boolean replayEnabled;
    float savedRight;
    float savedBottom;
    final Runnable startTracker = new Runnable() {
        @Override
        public void run() {
            track("startUrl", "start");
        }
    };
    final Runnable endTracker = new Runnable() {
        @Override
        public void run() {
            track("endUrl", "end");
        }
    };

    private void track(String key, String kind) {
        new TrackingTask(this).execute(getIntent().getStringExtra(key), kind);
    }
}
