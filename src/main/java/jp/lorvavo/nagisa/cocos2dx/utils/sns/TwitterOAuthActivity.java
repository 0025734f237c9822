/*
 * Runs the Twitter OAuth flow with twitter4j. It fetches a request token, opens the authorization
 * URL in a browser, receives the redirect in onNewIntent and exchanges the verifier for an access
 * token. Each step commits its state under PREFERENCE_KEY in the default shared preferences,
 * moving through START, PROCESS, then SUCCESS or FAIL, and ShareTwitter reads that state after
 * this activity finishes. The token exchange reuses mTwitter and mRequestToken, so it depends on
 * the request step having set them.
 */
package jp.lorvavo.nagisa.cocos2dx.utils.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import jp.lorvavo.nagisa.buricat.R;
import jp.lorvavo.nagisa.utils.ActivityUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterOAuthActivity extends Activity
{
    public static final String TAG = "TwitterOAuthActivity";

    public static final String CALLBACK_URL_INTENT_KEY = "callback_url_intent_key";

    /**
     * Key of the int state; its values are the STATE_OAUTH_ constants below.
     */
    public static final String PREFERENCE_KEY = "preference_key_oauth";

    // 開始待ち
    public static final int STATE_OAUTH_NONE = 0;

    // 開始
    public static final int STATE_OAUTH_START = 1;

    // 処理中
    public static final int STATE_OAUTH_PROCESS = 2;

    // 成功
    public static final int STATE_OAUTH_SUCCESS = 3;

    // 失敗
    public static final int STATE_OAUTH_FAIL = 4;

    // 終了
    public static final int STATE_OAUTH_END = 5;

    /**
     * Twitter Instance
     */
    private Twitter mTwitter;

    /**
     * Request Token
     */
    private RequestToken mRequestToken;

    /**
     * Callback URL
     */
    private String mCallbackURL;

    // preference setting
    private SharedPreferences mPreference;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_oauth);

        mCallbackURL = getIntent().getStringExtra(CALLBACK_URL_INTENT_KEY);

        mPreference = PreferenceManager.getDefaultSharedPreferences(this);
        int oauth = mPreference.getInt(PREFERENCE_KEY, STATE_OAUTH_NONE);
        
        // OAuthが終了しているかチェック
        if(TwitterUtils.hasAccessToken(this) && (oauth != STATE_OAUTH_SUCCESS || oauth != STATE_OAUTH_END)){
        	// When a token is already stored, the condition above holds for every state, so the
        	// state becomes END and the activity finishes without starting authorization.
        	oauth = STATE_OAUTH_END;
        }
        
        switch(oauth){
        case STATE_OAUTH_NONE:
        case STATE_OAUTH_START:
        case STATE_OAUTH_PROCESS:
        case STATE_OAUTH_FAIL:
        	// These states restart the flow: START is written, then the case falls through to
        	// default, which also catches unknown values.
        	mPreference.edit().putInt(PREFERENCE_KEY, STATE_OAUTH_START).commit();
        default:
        	mTwitter = TwitterUtils.getTwitterInstance(this);
        	startAuthorize();
        	break;
            
        // SUCCESS is recorded as END and falls through to finish; END finishes directly.
        case STATE_OAUTH_SUCCESS:
        	mPreference.edit().putInt(PREFERENCE_KEY, STATE_OAUTH_END).commit();
        case STATE_OAUTH_END:
        	finish();
        	break;
        }
    }

    /**
     * アプリを認証します
     */
    private void startAuthorize() {

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){

            @Override
            protected String doInBackground(Void... params) {
                String url = null;
                try {
                    mRequestToken = mTwitter.getOAuthRequestToken(mCallbackURL);
                    url = mRequestToken.getAuthorizationURL();
                } catch (TwitterException e) {
                    e.printStackTrace();
                }

                return url;
            }

            @Override
            protected void onPostExecute(String result) {
                // With no URL no browser opens: the state turns FAIL and the activity finishes.
                if(result != null){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                    startActivity(intent);
                } else {
                    failOAuth();
                }
            }

        };

        task.execute();

        // This is written on the UI thread right after execute, so it is stored before
        // onPostExecute can write FAIL.
        mPreference.edit().putInt(PREFERENCE_KEY, STATE_OAUTH_PROCESS).commit();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only a redirect whose URI starts with the callback URL is handled; any other intent is
        // ignored and the activity stays open.
        if(intent != null
                && intent.getData() != null
                && intent.getData().toString().startsWith(mCallbackURL)){

            // The access token is obtained from this verifier together with the request token
            // stored by startAuthorize.
            String verifier = intent.getData().getQueryParameter("oauth_verifier");

            AsyncTask<String, Void, AccessToken> task = new AsyncTask<String, Void, AccessToken>() {

                @Override
                protected AccessToken doInBackground(String... verifier) {
                    AccessToken result = null;

                    try {
                        // A TwitterException leaves the token null, which onPostExecute treats as
                        // a failure.
                        result = mTwitter.getOAuthAccessToken(mRequestToken, verifier[0]);
                    } catch (TwitterException e) {
                        e.printStackTrace();
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(AccessToken result) {
                    if(result != null){
                        ActivityUtils.showToast(TwitterOAuthActivity.this, "認証に成功しました");
                        Log.d(TAG, "OAuth Success");
                        successOAuth(result);
                    }
                    else{
                    	ActivityUtils.showToast(TwitterOAuthActivity.this, "認証に失敗しました");
                    	failOAuth();
                        Log.d(TAG, "OAuth Fail");
                    }
                }
            };

            task.execute(verifier);
        }
    }

    /**
     * OAuth認証成功時の処理
     */
    private void successOAuth(AccessToken accessToken){
        // Stores the token and commits SUCCESS for ShareTwitter.onResume to report, then closes
        // the activity.
        TwitterUtils.storeAccessToken(this, accessToken);
        mPreference.edit().putInt(PREFERENCE_KEY, STATE_OAUTH_SUCCESS).commit();
        finish();
    }
    
    /*
     * OAuth失敗時の処理
     */
    private void failOAuth(){
    	// FAIL makes ShareTwitter.onResume fire the failed callback, and the next authorize
    	// restarts the flow from START.
    	mPreference.edit().putInt(PREFERENCE_KEY, STATE_OAUTH_FAIL).commit();
    	finish();
    }
}
