/*
 * Fetches a slot's ad list off the main thread and hands the first ad's movie to the AdView it was
 * built with. doInBackground passes its parameters to requestAdInfo, which GETs the URL in
 * params[0] and parses the body as a JSON array. Each array element becomes a map of the fixed
 * KEYS. A non-200 status, an IO error or bad JSON all give null. onPostExecute runs on the UI
 * thread and turns null or an empty list into a "No ad" failure event; otherwise it stores the
 * list in the view and sets the video URI. Both steps return early once adView.stopped is set.
 */
package com.nordelin.ad;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Asks the ad server for the slot's ads: a JSON array, one object per ad.
final class AdInfoTask extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
    /**
     * Fields copied out of each ad object; any other field in the JSON is dropped.
     */
    private static final String[] KEYS = {"endUrl", "startPath", "endPath", "clickPath", "transactionId",
            "campaignId", "bannerId", "squareMovieUrl", "bannerMovieUrl"};

    /**
     * The view is shared state: the task reads stopped, showIcon and adListener from it, and
     * writes ads, adIndex, movieUrl and the VideoView's URI.
     */
    private AdView adView;

    AdInfoTask(AdView adView) {
        this.adView = adView;
    }

    private ArrayList<HashMap<String, String>> requestAdInfo(String... params) {
        // Checked before connecting, so a view stopped between execute and the background run
        // sends no request.
        if (adView.stopped) return null;
        HttpClient client = new DefaultHttpClient();
        // Both limits are 10000 ms, so a silent server fails the task after about ten seconds
        // rather than hanging.
        HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        try {
            HttpResponse response = client.execute(new HttpGet(params[0]));
            // Any status other than 200 ends here with null, which onPostExecute treats the same
            // as an empty list.
            if (response.getStatusLine().getStatusCode() != 200) return null;
            JSONArray list = new JSONArray(EntityUtils.toString(response.getEntity(), "UTF-8"));
            ArrayList<HashMap<String, String>> ads = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                HashMap<String, String> ad = new HashMap<String, String>();
                // The null fallback means an absent key is stored as null, so every map holds all
                // nine keys.
                for (String key : KEYS) ad.put(key, item.optString(key, null));
                ads.add(ad);
            }
            return ads;
        } catch (IOException e) {
        } catch (JSONException e) {
        } finally {
            // Runs on the success return and on both caught exceptions, releasing the client's
            // connections either way.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected final ArrayList<HashMap<String, String>> doInBackground(String... params) {
        return requestAdInfo(params);
    }

    @Override
    protected final void onPostExecute(ArrayList<HashMap<String, String>> ads) {
        // A stop that arrived while the request ran leaves the view and listener untouched.
        if (adView.stopped) return;
        // A failed request (null) and an empty array lead to the same event; with no listener set,
        // nothing is reported.
        if (ads == null || ads.isEmpty()) {
            if (adView.adListener != null) {
                AdEvent e = new AdEvent(adView, "No ad");
                adView.adListener.failedToReceiveAd(e);
            }
            return;
        }
        adView.ads = ads;
        adView.adIndex = 0;
        // Playback restarts from the first ad; showIcon picks the banner movie, otherwise the
        // square one.
        adView.movieUrl = ads.get(0).get(adView.showIcon ? "bannerMovieUrl" : "squareMovieUrl");
        adView.videoView.setVideoURI(Uri.parse(adView.movieUrl));
    }
}
