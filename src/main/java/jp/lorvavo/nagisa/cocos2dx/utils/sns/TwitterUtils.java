/*
 * Builds twitter4j clients with the app's consumer key and secret, which are read from string
 * resources, and keeps the user's token pair in a private preferences file. getTwitterInstance
 * attaches the stored token only when loadAccessToken finds both halves. hasAccessToken is that
 * same lookup reduced to a null test. storeAccessToken writes both halves in one commit.
 */
package jp.lorvavo.nagisa.cocos2dx.utils.sns;

import android.content.Context;
import android.content.SharedPreferences;

import jp.lorvavo.nagisa.buricat.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Makes twitter4j instances with this app's consumer key and keeps the user's access token in the
 * app's preferences.
 */
public class TwitterUtils {

	/**
	 * A preferences file of its own, kept apart from the default shared preferences.
	 */
	private static final String PREFERENCE_NAME = "twitter_access_token";

	private static final String TOKEN = "token";

	private static final String TOKEN_SECRET = "token_secret";

	private TwitterUtils() {
	}

	// 保存済みのアクセストークンがあれば設定したTwitterインスタンスを取得
	public static Twitter getTwitterInstance(Context context) {
		// A fresh client on each call; nothing is cached between calls.
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(context.getString(R.string.twitter_consumer_key),
				context.getString(R.string.twitter_consumer_secret));

		if (hasAccessToken(context)) {
			twitter.setOAuthAccessToken(loadAccessToken(context));
		}
		return twitter;
	}

	// アクセストークンを保存
	public static void storeAccessToken(Context context, AccessToken accessToken) {
		// Both strings go in one edit, so a later load sees the pair together; commit writes
		// synchronously before returning.
		getPreferences(context).edit()
				.putString(TOKEN, accessToken.getToken())
				.putString(TOKEN_SECRET, accessToken.getTokenSecret())
				.commit();
	}

	// アクセストークンが保存されているか判定
	public static boolean hasAccessToken(Context context) {
		return loadAccessToken(context) != null;
	}

	private static AccessToken loadAccessToken(Context context) {
		SharedPreferences preferences = getPreferences(context);
		String token = preferences.getString(TOKEN, null);
		String tokenSecret = preferences.getString(TOKEN_SECRET, null);
		// A pair with either half missing counts as no token at all.
		if (token == null || tokenSecret == null) {
			return null;
		}
		return new AccessToken(token, tokenSecret);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
}
