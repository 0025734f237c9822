/*
 * Wires push notifications into a host Activity that forwards its lifecycle callbacks here.
 * onCreate registers two broadcast receivers, starts the push manager, registers for notifications
 * and checks the launch intent. onResume and onPause register and unregister the receivers. Push
 * payloads, whether they arrive by broadcast or as an intent extra, are parsed as JSON, and their
 * "title" is shown as a toast. After an intent is checked, one recognized event extra is stripped
 * from the activity's current intent, so a later check of that intent won't see it again.
 */
package jp.lorvavo.nagisa.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

import twitter4j.internal.org.json.JSONException;
import twitter4j.internal.org.json.JSONObject;

public class PushWooshReceiver {

	private Activity mActivity;

	private String mApplicationId;

	@SuppressWarnings("unused")
	private String mSenderId;

	public PushWooshReceiver(Activity activity, String applicationId,
			String senderId) {
		mActivity = activity;
		mApplicationId = applicationId;
		mSenderId = senderId;
	}

	public void onCreate(Bundle savedInstanceState) {
		registerReceivers();

		PushManager pushManager;
		pushManager = PushManager.getInstance(mActivity);

		// Startup exceptions are printed and ignored, so registration for push notifications is
		// still attempted.
		try {
			pushManager.onStartup(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		pushManager.registerForPushNotifications();
		checkMessage(mActivity.getIntent());
	}

	public void onResume() {
		registerReceivers();
	}

	public void onPause() {
		unregisterReceivers();
	}

	/**
	 * The new intent is installed as the activity's intent only while checkMessage runs, because
	 * resetIntentValues reads and strips mActivity.getIntent(). Afterwards an empty Intent
	 * replaces it.
	 */
	public void onNewIntent(Intent intent) {
		mActivity.setIntent(intent);
		checkMessage(intent);
		mActivity.setIntent(new Intent());
	}

	/**
	 * Handles the registration broadcast through the same checkMessage path used for launch
	 * intents.
	 */
	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() {
		@Override
		public void onRegisterActionReceive(Context context, Intent intent) {
			checkMessage(intent);
		}
	};

	private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
		@Override
		protected void onMessageReceive(Intent intent) {
			// If this JSON has no "title" string or fails to parse, the literal text "null" is
			// toasted.
			String jsonData = intent.getExtras().getString(
					"pw_data_json_string");

			String message = parseReceiveString(jsonData);
			if (message != null) {
				ActivityUtils.showToast(mActivity, message);
			} else {
				ActivityUtils.showToast(mActivity, "null");
			}
		}
	};

	/**
	 * Both actions are prefixed with the app's package name. For example, package a.b listens for
	 * a.b.action.PUSH_MESSAGE_RECEIVE.
	 */
	public void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter(mActivity.getPackageName()
				+ ".action.PUSH_MESSAGE_RECEIVE");

		mActivity.registerReceiver(mReceiver, intentFilter);

		mActivity.registerReceiver(mBroadcastReceiver, new IntentFilter(mActivity.getPackageName()
				+ "." + "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	/**
	 * Each unregister has its own try block, so an exception on the first, such as a receiver not
	 * currently registered, doesn't skip the second.
	 */
	public void unregisterReceivers() {
		// Unregister receivers on pause
		try {
			mActivity.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			mActivity.unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only PUSH_RECEIVE_EVENT produces a toast, and only when a title is parsed. The other event
	 * extras take no action before the reset.
	 */
	private void checkMessage(Intent intent) {
		if (null != intent) {
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
				String data = intent.getExtras().getString(
						"PUSH_RECEIVE_EVENT");

				String message = parseReceiveString(data);
				if (message != null) {
					ActivityUtils.showToast(mActivity, message);
				}
			} else if (intent
					.hasExtra("REGISTER_EVENT")) {
			} else if (intent
					.hasExtra("UNREGISTER_EVENT")) {
			} else if (intent
					.hasExtra("REGISTER_ERROR_EVENT")) {
			} else if (intent
					.hasExtra("UNREGISTER_ERROR_EVENT")) {
			}

			resetIntentValues();
		}
	}

	/**
	 * Removes only the first extra found, in this fixed order, and then sets the same intent
	 * object back on the activity.
	 */
	private void resetIntentValues() {
		Intent mainAppIntent = mActivity.getIntent();

		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_EVENT");
		} else if (mainAppIntent
				.hasExtra("UNREGISTER_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_EVENT");
		} else if (mainAppIntent
				.hasExtra("REGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
		} else if (mainAppIntent
				.hasExtra("UNREGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}

		mActivity.setIntent(mainAppIntent);
	}

	/**
	 * Returns null when the input is not valid JSON or lacks a "title" key, after printing the
	 * stack trace.
	 */
	private String parseReceiveString(String receiveString) {
		String message = null;
		try {
			JSONObject jObject = new JSONObject(receiveString);
			message = jObject.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return message;
	}
}
