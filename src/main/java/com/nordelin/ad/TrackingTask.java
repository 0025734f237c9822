/*
 * Background task that sends one tracking GET for the ad activity, taking the URL and a kind tag.
 * Offline, it reposts the activity's start tracker for the start tag, or its end tracker for any
 * other tag, ten seconds later. Online, it fetches with ten-second timeouts, ignores the reply and
 * any IO errors, and always shuts the client down. The result is null and nothing runs afterwards.
 */
package com.nordelin.ad;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

final class TrackingTask extends AsyncTask<String, Void, String> {
    private AdActivity activity;

    TrackingTask(AdActivity activity) {
        this.activity = activity;
    }

    private String sendTrackingRequest(String... params) {
        if (!AdView.isNetworkAvailable(activity.context)) {
            if (params[1] == "start") {
                activity.handler.postDelayed(activity.startTracker, 10000);
            } else {
                activity.handler.postDelayed(activity.endTracker, 10000);
            }
        } else {
            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
            HttpGet httpget = new HttpGet(params[0]);
            try {
                client.execute(httpget).getStatusLine().getStatusCode();
            } catch (IOException e) {
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    @Override
    protected final String doInBackground(String... params) {
        return sendTrackingRequest(params);
    }

    @Override
    protected final void onPostExecute(String result) {}
}
