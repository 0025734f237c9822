/*
 * Background task that sends one tracking request for an ad view; params[0] is the URL and
 * params[1] a kind tag such as start or click. It sends only while the view is not stopped, and it
 * holds the view's lock for the whole request, so sends from one view do not overlap. Without a
 * network it posts the matching tracker runnable on the view's handler ten seconds later instead
 * of sending. A 200 reply to a start request is reported to the listener on the handler's thread.
 */
package com.nordelin.ad;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

final class AdRequestTask extends AsyncTask<String, Void, String> {
    private AdView adView;

    AdRequestTask(AdView adView) {
        this.adView = adView;
    }

    private String sendAdRequest(String... params) {
        if (!adView.stopped) {
            synchronized (adView.lock) {
                if (!AdView.isNetworkAvailable(adView.context)) {
                    if (params[1] == "start") {
                        adView.handler.postDelayed(adView.startTracker, 10000);
                    } else if (params[1] == "click") {
                        adView.handler.postDelayed(adView.clickTracker, 10000);
                    } else {
                        // Any tag other than start or click falls back to the end tracker.
                        adView.handler.postDelayed(adView.endTracker, 10000);
                    }
                } else {
                    HttpClient client = new DefaultHttpClient();
                    // Ten-second socket and connect timeouts bound how long the lock stays held.
                    HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
                    HttpGet httpget = new HttpGet(params[0]);
                    try {
                        StatusLine sl = client.execute(httpget).getStatusLine();
                        int sc = sl.getStatusCode();
                        if (sc == 200 && params[1] == "start") {
                            if (adView.adListener != null) {
                                final AdEvent e = new AdEvent(adView, "Ad loaded");
                                // The listener call is posted to the view's handler so it runs on
                                // that handler's thread, not on this background thread.
                                adView.handler.post(new Runnable() {
                                    public void run() {
                                        adView.adListener.adLoadSucceeded(e);
                                    }
                                });
                            }
                        }
                    } catch (IOException e) {
                    } finally {
                        // Shutdown in finally releases the connection whether the request
                        // succeeded or threw; IO errors are dropped with no retry.
                        client.getConnectionManager().shutdown();
                    }
                }
            }
        }
        // The result is always null, and onPostExecute does nothing with it.
        return null;
    }

    @Override
    protected final String doInBackground(String... params) {
        return sendAdRequest(params);
    }

    @Override
    protected final void onPostExecute(String result) {}
}
